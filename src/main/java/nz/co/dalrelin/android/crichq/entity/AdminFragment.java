/*
 * Shows one kind of syncable entity in a swipe-to-refresh list, with subclasses choosing the kind
 * through getEntityClass and supplying a tab title through getTitleResId. On every resume the list
 * is refilled from SyncableEntityManager's local data. A pull to refresh requests the entity list
 * from the server, lets ListEntityResponseListener handle the JSON array, then refills from local
 * data and stops the spinner. The swipe layout field set in onCreateView and the adapter set in
 * onActivityCreated are both used by later callbacks, so those two steps must run first.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonArrayRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.ListEntityResponseListener;
import nz.co.dalrelin.android.crichq.util.SwipeRefreshScrollListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * A class for displaying syncable entities in a list for managing them.
 */
public abstract class AdminFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        SyncableEntitySeparatorAdapter.OnEntityClickListener {

    /**
     * The %s takes the API path for the entity class; for example, a path x gives "/api/x.json",
     * which createUrl then turns into the full URL.
     */
    public static final String URL_PATH = "/api/%s.json";

    /**
     * Created in onActivityCreated; populateList writes into it, so it must not run before that.
     */
    private SyncableEntitySeparatorAdapter entityAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Generate view
        View view = layoutInflater.inflate(R.layout.activity_refresh_entity_list, viewGroup, false);
        // Store a reference to refresh layout in field
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Set refresh listener on refresh layout
        swipeRefreshLayout.setOnRefreshListener(this);
        // Set colour scheme on refresh layout
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        // Disable refreshing from swipe if scrolling down
        listView.setOnScrollListener(new SwipeRefreshScrollListener(listView, swipeRefreshLayout));

        entityAdapter = new SyncableEntitySeparatorAdapter(getActivity(), listView, this);
        setListAdapter(entityAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume makes the list match whatever the manager holds at that moment,
        // including data stored while the fragment was paused.
        populateList();
    }

    /**
     * Populates the list with all syncable entities.
     */
    private void populateList() {
        SyncableEntityManager manager = SyncableEntityManager.getInstance();
        // Asks the manager for its sorted manage list of the subclass's entity class; the adapter
        // replaces its contents with this list.
        List<? extends SyncableEntity> entityList = manager.getAllForManageSortedList(getEntityClass());
        entityAdapter.setNewCollection(entityList);
    }

    /**
     * Gets whether this fragment is acting as a pick activity.
     *
     * @return {@code true} if a pick activity, {@code false} if not.
     */
    protected boolean isActionPick() {
        // Reads the hosting activity's intent; equals is called on the constant, so an intent with
        // no action gives false rather than throwing.
        return Intent.ACTION_PICK.equals(getActivity().getIntent().getAction());
    }

    @Override
    public void onRefresh() {
        // Declared final so the anonymous response listener can use it.
        final Class<? extends SyncableEntity> syncableEntityClass = getEntityClass();
        String url = UrlHelper.SyncableEntityUrl.getApiUrl(syncableEntityClass);
        // Locale.US keeps the formatted path independent of the device's locale.
        String formattedUrl = String.format(Locale.US, URL_PATH, url);
        url = UrlHelper.createUrl(formattedUrl);

        // The error listener receives this listener; when onLogin is called, onRefresh builds and
        // sends the whole request again.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                onRefresh();
            }
        };

        CricHqSessionJsonArrayRequest entityRequest = new CricHqSessionJsonArrayRequest(url,
                new ListEntityResponseListener(syncableEntityClass) {
                    @Override
                    public void onResponse(@NotNull JSONArray jsonArray) {
                        // The superclass handles the array before populateList runs, so the reload
                        // reads the manager after the response has been handled.
                        super.onResponse(jsonArray);

                        populateList();
                        // Both the success path and the error path turn off the refresh spinner,
                        // so it stops whichever way the request ends.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new AcknowledgeErrorListener(getActivity(), loginListener) {
            @Override
            public void onErrorResponse(@NotNull VolleyError volleyError) {
                super.onErrorResponse(volleyError);

                swipeRefreshLayout.setRefreshing(false);
            }
        });
        NetworkManager networkManager = NetworkManager.getInstance();
        // Queued as a foreground request through the shared NetworkManager.
        networkManager.addForegroundRequest(entityRequest);
    }

    /**
     * Gets the class of syncable entity to be displayed in the list.
     *
     * @return The entity class.
     */
    public abstract Class<? extends SyncableEntity> getEntityClass();

    /**
     * Gets the resource ID for the title.
     *
     * @return The resource ID.
     */
    @StringRes
    public abstract int getTitleResId();
}
