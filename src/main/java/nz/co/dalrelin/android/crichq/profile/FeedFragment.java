/*
 * Shows a profile's activity feed one page at a time in a PageRecyclerView. Once the hosting
 * ProfileActivity exists, the fragment reads its profile, registers itself as the list's page
 * listener and requests the current page. Each successful response is turned into Broadcast
 * subclasses, which go to a single BroadcastAdapter, and currentPage then advances.
 * shouldGetNextPage compares currentPage with the total page count from the last response, and
 * failed requests are reported through the list.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqFeedJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment for activity feed
 */
public class FeedFragment extends TitleFragment implements PageListener {
    /**
     * Filled with the profile's feed ID and the page number, so page 2 ends in "?page=2"; the
     * result is then passed to UrlHelper.createFeedUrl.
     */
    public static final String ACTIVITY_FEED_URL_PATH = "/feeds/%s.json/?page=%d";
    private static final String VERB_JSON_KEY = "verb";
    private static final String ACTIVITY_JSON_KEY = "activity";
    private static final String ITEMS_JSON_KEY = "items";
    private static final String META_JSON_KEY = "meta";
    private static final String TOTAL_JSON_KEY = "total_pages";
    private static final int FIRST_PAGE_NUM = 1;

    @Bind(R.id.list)
    PageRecyclerView pageRecyclerView;

    private Profile profile;
    private int currentPage = FIRST_PAGE_NUM;
    /**
     * Taken from the last response's meta; it stays 0 until the first response arrives, so
     * shouldGetNextPage is false until then.
     */
    private int numOfPages = 0;
    private BroadcastAdapter broadcastAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment requires its activity to be a ProfileActivity; the profile supplies the
        // feed ID used by every page request.
        profile = ((ProfileActivity)getActivity()).getProfile();
        pageRecyclerView.setPageListener(this);
        initEmptyView(pageRecyclerView.getEmptyView());
        // When the view is recreated but the fragment keeps its adapter, the broadcasts already
        // loaded are reattached, and getPage below continues from currentPage instead of starting
        // over at the first page.
        if (broadcastAdapter != null) {
            pageRecyclerView.setAdapter(broadcastAdapter);
        }
        getPage();
    }

    @Override
    public void getPage() {
        String url = UrlHelper.createFeedUrl(String.format(Locale.US, ACTIVITY_FEED_URL_PATH,
                profile.getFeedId(), currentPage));

        // Handed to setFeedError: a fresh claim token repeats this same request, because
        // currentPage has not advanced, and a further error goes to setError.
        final ClaimTokenListener claimTokenListener = new ClaimTokenListener() {
            @Override
            public void onNewClaimToken() {
                getPage();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                pageRecyclerView.setError(error);
            }
        };

        NetworkManager.getInstance().addForegroundRequest(new CricHqFeedJsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(@NotNull JSONObject response) {
                activityFeedSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pageRecyclerView.setFeedError(error, claimTokenListener);
            }
        }));
    }

    @Override
    public boolean shouldGetNextPage() {
        // With total_pages 3, pages 1 to 3 are fetched and currentPage becomes 4, so 4 <= 3 is
        // false and paging stops.
        return currentPage <= numOfPages;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_label_activity;
    }

    private void activityFeedSuccess(@NotNull JSONObject response) {
        try {
            // Items are collected locally first, so a parse error part way through adds none of
            // this page's items to the adapter.
            List<NativeAdRecyclerAdapter.RecyclableListItem> broadcastList = new ArrayList<>();

            numOfPages = response.getJSONObject(META_JSON_KEY).getInt(TOTAL_JSON_KEY);

            JSONArray jsonArray = response.getJSONArray(ITEMS_JSON_KEY);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                String broadcastTypeString = jsonObject.getJSONObject(ACTIVITY_JSON_KEY).
                        getString(VERB_JSON_KEY);
                // Dispatches on the activity verb, and each subclass parses the whole item; verbs
                // with no matching class are logged and left out.
                switch (broadcastTypeString) {
                    case Broadcast.POST_JSON_VALUE:
                        broadcastList.add(new PostBroadcast(jsonObject));
                        break;
                    case Broadcast.LINK_JSON_VALUE:
                        broadcastList.add(new LinkBroadcast(jsonObject));
                        break;
                    case Broadcast.MATCH_JSON_VALUE:
                        broadcastList.add(new MatchBroadcast(jsonObject));
                        break;
                    case Broadcast.IMAGE_JSON_VALUE:
                        broadcastList.add(new ImageBroadcast(jsonObject));
                        break;
                    case Broadcast.VIDEO_JSON_VALUE:
                        broadcastList.add(new VideoBroadcast(jsonObject));
                        break;
                    default:
                        LogManager.d(this, "Unsupported broadcast type (ignoring): " + broadcastTypeString);
                }
            }

            // The first successful page creates and attaches the adapter; later pages are appended
            // to it.
            if (broadcastAdapter == null) {
                broadcastAdapter = new BroadcastAdapter(broadcastList, getActivity(), profile);
                pageRecyclerView.setAdapter(broadcastAdapter);
            } else {
                broadcastAdapter.addAll(broadcastList);
            }
            currentPage++;

        } catch (JSONException e) {
            // A malformed response is not skipped: the exception goes to UncheckedThrow and is
            // thrown from the callback, leaving currentPage unchanged.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Fills the shared empty-feed layout with the activity-feed title, subtitle and image, and
     * hides its discover button.
     */
    private void initEmptyView(View emptyView) {
        ((TextView) emptyView.findViewById(R.id.empty_feed_title)).setText(R.string.text_empty_activity_feed_title);
        ((TextView) emptyView.findViewById(R.id.empty_feed_subtitle)).setText(R.string.text_empty_activity_feed_subtitle);
        ((ImageView) emptyView.findViewById(R.id.empty_feed_image)).setImageResource(R.drawable.empty_activity_feed);

        emptyView.findViewById(R.id.click_to_discover_btn).setVisibility(View.GONE);
    }

}
