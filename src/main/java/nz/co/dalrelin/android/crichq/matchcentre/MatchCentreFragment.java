/*
 * Base for match centre list fragments that load matches one page at a time from a JSON endpoint.
 * A subclass only supplies the path segment through getUrlPath. createUrl builds each request from
 * the current page, the fragment's query and date, and the location and level filters stored in
 * AppManager. getPage sends the request and appends the parsed matches to a MatchRecyclerAdapter.
 * search and filter reset the paging through clear and load again from page one. PageRecyclerView
 * asks shouldGetNextPage and calls getPage for each further page.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.fixture.MatchLevel;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.view.MatchRecyclerAdapter;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MatchCentreFragment extends Fragment implements PageListener {

    private static final String STATE_QUERY = "STATE_QUERY";
    private static final String STATE_DATE = "STATE_DATE";

    /**
     * Example: for path segment p on page 2, the formatted path is
     * /api/v2/public/match_center/p.json?&page=2.
     */
    private static final String URL = "/api/v2/public/match_center/%s.json?&page=%d";
    private static final String URL_QUERY = "&query=";
    private static final String URL_LOCATION = "&location=";
    private static final String URL_MATCH_LEVEL = "&competition_match_level_id=";
    private static final String URL_DATE = "&date=";
    private static final int FIRST_PAGE_NUM = 1;

    private static final String JKEY_META = "meta";
    private static final String JKEY_ITEMS = "items";
    private static final String JKEY_TOTAL_PAGES = "total_pages";

    @Bind(R.id.list) PageRecyclerView pageRecyclerView;
    protected MatchRecyclerAdapter matchAdapter;

    private String query;
    private Date date;
    /**
     * currentPage is the next page to fetch, not the last one loaded. totalPages stays 0 until the
     * first response arrives.
     */
    private int currentPage = FIRST_PAGE_NUM;
    private int totalPages;
    /**
     * Increases each time the paging state is reset, so responses to earlier requests are ignored.
     */
    private int requestGeneration;

    ////////////////////////////////////////////////////////
    ///////////// BETWEEN LIFE CYCLE METHODS ///////////////
    ////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Is the data being re-initialized (like it is when the screen
        // orientation changes)? If so, restore the query and date
        if(savedInstanceState != null) {
            // The saved state wins over the activity's search text, so a restored fragment keeps
            // the query it had.
            query = savedInstanceState.getString(STATE_QUERY);
            date = (Date) savedInstanceState.getSerializable(STATE_DATE);
        } else if (getActivity() instanceof MatchCentreActivity) {
            query = ((MatchCentreActivity) getActivity()).getSearchQueryText();
        }

        //set the listener
        pageRecyclerView.setPageListener(this);

        // This runs every time onActivityCreated does, without checking whether matchAdapter
        // already holds matches.
        getPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_QUERY, query);
        outState.putSerializable(STATE_DATE, date);
    }

    ////////////////////////////////////////////////////////
    //////////////////// NETWORK METHODS ///////////////////
    ////////////////////////////////////////////////////////

    public void filter(Date date) {
        this.date = date;
        clear();
        getPage();
    }

    public void search(String query) {
        this.query = query;
        clear();
        getPage();
    }

    /**
     * Bumping requestGeneration makes responses to requests sent before the reset return early
     * instead of mixing old pages into the new list.
     */
    private void clear() {
        if(matchAdapter != null) {
            matchAdapter.clear();
        }

        currentPage = FIRST_PAGE_NUM;
        totalPages = 0;
        requestGeneration++;
        pageRecyclerView.showProgress();
    }

    @Override
    public void getPage() {
        // The generation is captured when the request is built and compared in both callbacks.
        final int generation = requestGeneration;

        //set the update function
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                // After a login triggered from the error view, getPage runs again with the current
                // page and generation.
                getPage();
            }
        };

        //initialise the request
        CricHqJsonObjectRequest request = new CricHqJsonObjectRequest(createUrl(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if(generation != requestGeneration) {
                    return;
                }

                //create the list to be added to adapter
                List<FixedBannerAdRecyclerAdapter.RecyclableListItem> matchList = new ArrayList<>();

                try {
                    //calculate the total number of pages
                    totalPages = response.getJSONObject(JKEY_META).getInt(JKEY_TOTAL_PAGES);

                    //now populate the match list
                    JSONArray matchesJson = response.getJSONArray(JKEY_ITEMS);
                    for(int i = 0; i < matchesJson.length(); i++) {
                        JSONObject matchJson = matchesJson.getJSONObject(i);
                        Match match = new Match();
                        match.fromCloudJson(matchJson);
                        matchList.add(match);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is rethrown unchecked, so the callback ends before any
                    // matches are added or the page count advances.
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }

                //add matches to list
                if(matchAdapter == null) {
                    matchAdapter = new MatchRecyclerAdapter(
                            matchList,
                            getActivity());
                    pageRecyclerView.setAdapter(matchAdapter);
                } else {
                    matchAdapter.addAll(matchList);
                }

                //move on to the next page
                currentPage++;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(generation != requestGeneration) {
                    return;
                }
                // The error goes to the list view, and loginListener lets it retry the load after
                // a login. currentPage is not advanced, so the same page is fetched again.
                pageRecyclerView.setError(error, loginListener);
            }
        });
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    private String createUrl() {
        Integer locationId = AppManager.getInstance().getMcFilterLocationId();
        MatchLevel matchLevel = AppManager.getInstance().getMcFilterMatchLevel();

        // Locale.US keeps the page number in ASCII digits whatever the device locale. Each
        // following parameter is appended only when its value is set.
        String url = UrlHelper.createUrl(String.format(Locale.US, URL, getUrlPath(), currentPage));

        if(query != null) {
            url += URL_QUERY + UrlHelper.encodeUrl(query);
        }

        if(locationId != null) {
            url += URL_LOCATION + locationId;
        }

        if(date != null) {
            url += URL_DATE + DateHelper.createShortServerDate(date);
        }

        // Neither null nor UNOFFICIAL adds a level parameter, so those cases request matches at
        // every level.
        if(matchLevel != null && matchLevel != MatchLevel.UNOFFICIAL) {
            url += URL_MATCH_LEVEL + matchLevel.getBackendId();
        }

        return url;
    }

    public abstract String getUrlPath();

    @Override
    public boolean shouldGetNextPage() {
        // Example: the first response reports 3 pages and currentPage becomes 2, so this returns
        // true. After page 3 loads, currentPage is 4 and it returns false. Before any response,
        // totalPages is 0, so it also returns false.
        return currentPage <= totalPages;
    }
}
