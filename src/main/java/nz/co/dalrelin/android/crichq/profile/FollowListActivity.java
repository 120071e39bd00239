/*
 * Lists the followers or followings of one entity, one page per request, in a PageRecyclerView.
 * The entity ID, entity type and follow type come from the starting intent and are formatted into
 * each page URL together with currentPage. Each response is parsed into PlayerProfile or
 * FanProfile objects, and its page count is stored for shouldGetNextPage. The profiles go to a
 * single FollowAdapter created on the first page. Tapping a row opens ProfileActivity, and the Up
 * button finishes with RESULT_OK.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.discover.FollowAdapter;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the list of follows / followings
 */
public class FollowListActivity extends GoogleAnalyticsAppCompatActivity
        implements PageListener, FollowAdapter.FollowRowClick {
    /**
     * Formatted with the entity type, backend ID, follow type and page; type T, ID 42,
     * "followings" and page 1 give "/api/v2/public/T/42/followings.json?page=1".
     */
    public static final String FOLLOW_LIST_URL_PATH = "/api/v2/public/%s/%s/%s.json?page=%d";
    public static final String EXTRA_FOLLOW_TYPE = "EXTRA_FOLLOW_TYPE";
    public static final String EXTRA_ENTITY_BACKEND_ID = "EXTRA_ENTITY_BACKEND_ID";
    public static final String EXTRA_ENTITY_TYPE = "EXTRA_ENTITY_TYPE";
    private static final String ITEMS_JSON_KEY = "items";
    private static final String META_JSON_KEY = "meta";
    private static final String TOTAL_PAGES_JSON_KEY = "total_pages";
    private static final String ENTITY_TYPE_JSON_KEY = "entity_type";

    private static final int FIRST_PAGE = 1;
    /**
     * This value selects the following title and empty text; any other follow type gets the
     * followers versions.
     */
    private static final String FOLLOW_TYPE_FOLLOWING = "followings";

    @Bind(R.id.list)
    PageRecyclerView pageRecyclerView;

    private long entityBackendId;
    @Nullable
    private String followType;
    @Nullable
    private String entityType;
    private int currentPage = FIRST_PAGE;
    /**
     * Before the first response this is 0, so no further page is requested until one arrives.
     */
    private int numOfPages;
    private FollowAdapter followListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_following_follower);
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        // A missing ID extra falls back to 0.
        entityBackendId = intent.getLongExtra(EXTRA_ENTITY_BACKEND_ID, 0);
        followType = intent.getStringExtra(EXTRA_FOLLOW_TYPE);
        entityType = intent.getStringExtra(EXTRA_ENTITY_TYPE);
        if (followType.equals(FOLLOW_TYPE_FOLLOWING)) {
            setTitle(R.string.text_following_screen_title);
        } else {
            setTitle(R.string.text_followers_screen_title);
        }
        // Registers this activity as the list's PageListener, the interface that supplies getPage
        // and shouldGetNextPage.
        pageRecyclerView.setPageListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getPage();
    }

    @Override
    public void getPage() {
        String path = String.format(Locale.US, FOLLOW_LIST_URL_PATH, entityType, entityBackendId,
                followType, currentPage);
        String url = UrlHelper.createUrl(path);

        // Given to setError on failure, so that a completed login repeats the request for the same
        // page, since currentPage has not advanced.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getPage();
            }
        };

        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Profile> result = new ArrayList<>();

                        try {
                            // The whole page is built in a local list before the adapter sees it,
                            // so a JSON error partway through leaves the adapter untouched.
                            JSONArray items = response.getJSONArray(ITEMS_JSON_KEY);
                            numOfPages = response.getJSONObject(META_JSON_KEY).getInt(TOTAL_PAGES_JSON_KEY);
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject object = items.getJSONObject(i);
                                LogManager.d(this, object.toString());

                                // Matched case-sensitively against "Player" and "User"; an item
                                // with any other entity_type is dropped from the page.
                                String entityType = object.getString(ENTITY_TYPE_JSON_KEY);
                                if (entityType.equals(EntityType.PLAYER.getType())) {
                                    final PlayerProfile playerProfile = new PlayerProfile(object);
                                    result.add(playerProfile);
                                } else if (entityType.equals(EntityType.FAN.getType())) {
                                    FanProfile fanProfile = new FanProfile(object);
                                    result.add(fanProfile);
                                }
                            }
                        } catch (JSONException e) {
                            // The parse error goes to UncheckedThrow and is thrown from the
                            // callback, so neither the adapter nor currentPage changes.
                            throw UncheckedThrow.throwUncheckedWithLog(this, e);
                        }

                        TextView emptyView = (TextView) pageRecyclerView.getEmptyView();
                        // The empty text is set only when the adapter is first created, and it is
                        // chosen by follow type, ignoring case.
                        if (followListAdapter == null) {
                            emptyView.setText(followType.equalsIgnoreCase(FOLLOW_TYPE_FOLLOWING)
                                    ? R.string.text_nothing_followed : R.string.text_no_followers);

                            followListAdapter = new FollowAdapter(FollowListActivity.this,
                                    FollowListActivity.this, result);
                            pageRecyclerView.setAdapter(followListAdapter);
                        } else {
                            followListAdapter.addAll(result);
                        }
                        // Advances only after a successful page; with total_pages 2 it goes from 1
                        // to 2 to 3, and shouldGetNextPage then returns false.
                        currentPage++;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pageRecyclerView.setError(error, loginListener);
            }
        }));
    }

    @Override
    public boolean shouldGetNextPage() {
        return currentPage <= numOfPages;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up reports RESULT_OK to the caller and finishes, and the event still falls
                // through to the superclass.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRowClick(Profile profile) {
        // ProfileActivity gets the profile's server ID and entity type under these literal keys,
        // which have to stay equal to the keys it reads.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("EXTRA_ENTITY_ID", profile.getServerId());
        intent.putExtra("EXTRA_ENTITY_TYPE", profile.getEntityType());
        startActivity(intent);
    }
}
