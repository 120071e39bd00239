/*
 * Wires a navigation drawer, its account header and a notification-count badge into a host
 * activity. The constructor finds the drawer views, fills the header from the current user, starts
 * the first count request, highlights the host's own menu entry and installs the listeners. The
 * host must forward onPostCreate, onConfigurationChanged and onOptionsItemSelected so the drawer
 * toggle follows the activity's lifecycle. The activity is kept through a weak reference, and
 * callbacks that arrive after it is gone skip the steps that need a context.
 */
package nz.co.dalrelin.android.crichq.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.account.UserSettingsActivity;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.entity.AdminActivity;
import nz.co.dalrelin.android.crichq.help.HelpActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchCentreActivity;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqFeedJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.UserShowResponseListener;
import nz.co.dalrelin.android.crichq.notifications.NotificationsActivity;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared operations for all activities involving 'menu'.
 */
public class MainMenu {

    /**
     * Formatted with Locale.US and the current user's backend id, so id 42 gives
     * "/users/42/notifications/count.json" with ASCII digits in any device locale.
     */
    private static final String NOTIFICATIONS_COUNT_URL = "/users/%d/notifications/count.json";
    private static final String JKEY_COUNT = "count";

    /**
     * Passed to updateNotificationView when the count request fails for a reason other than
     * authentication; it is shown as "-" rather than as a number.
     */
    public static final int UNKNOWN_NOTIFICATION_COUNT = -1;

    /**
     * Menu items available to the user to navigate to.
     */
    public enum NavigationItem {
        /**
         * Each entry pairs a target activity with its drawer menu item id. lookup goes from an
         * activity to its entry and lookupByResId goes from a menu item to its entry.
         */
        NEWS_FEED(NewsFeedActivity.class, R.id.navigation_item_news_feed),
        NOTIFICATIONS(NotificationsActivity.class, R.id.navigation_item_notifications),
        PLAYERS(DiscoverPlayersActivity.class, R.id.navigation_item_players),
        MATCH_CENTRE(MatchCentreActivity.class, R.id.navigation_item_match_centre),
        SCORING(MatchesActivity.class, R.id.navigation_item_scoring),
        ADMIN(AdminActivity.class, R.id.navigation_item_admin),
        SETTING(UserSettingsActivity.class, R.id.navigation_item_settings),
        HELP(HelpActivity.class, R.id.navigation_item_help);


        private final Class<? extends Activity> clazz;
        @IdRes
        private final int resId;

        NavigationItem(@NotNull Class<? extends Activity> clazz, @IdRes int resId) {
            this.clazz = clazz;
            this.resId = resId;
        }

        @Nullable
        public static NavigationItem lookup(@NotNull Class<? extends Activity> clazz) {
            // We allow null ... you can't rely on this class.. it is just used for highlighting
            NavigationItem result = null;
            for (NavigationItem navigationItem : NavigationItem.values()) {
                // Compares the exact Class objects, so a subclass of a listed activity finds no
                // entry and gets no highlight.
                if (navigationItem.clazz == clazz) {
                    result = navigationItem;
                    break;
                }
            }

            return result;
        }

        @NotNull
        public static NavigationItem lookupByResId(@IdRes int resId) {
            for (NavigationItem navigationItem : values()) {
                if (navigationItem.resId == resId) {
                    return navigationItem;
                }
            }

            // Any menu item id with no matching entry ends here, so every item in the drawer menu
            // needs a constant in this enum or a tap on it throws.
            throw new IllegalArgumentException("Cannot find navigation item with resId of " + resId);
        }
    }

    /**
     * The constructor reads the menu item at this position and casts its action view to a
     * LinearLayout holding tv_count. The drawer menu must keep the notifications item, with that
     * action view, second.
     */
    public static final int NOTIFICATION_ITEM_INDEX = 1;

    private final ActionBarDrawerToggle drawerToggle;
    private final WeakReference<FragmentActivity> activityWeakReference;
    private final DrawerLayout drawerLayout;
    private final FrameLayout accountLayout;
    private final TextView countTextView;

    /**
     * Constructor
     *
     * @param activity for the menu items
     */
    public MainMenu(@NotNull final GoogleAnalyticsAppCompatActivity activity) {
        // Creating a weak reference to the activity
        activityWeakReference = new WeakReference<>(activity);
        // The host layout must contain both nav_view and drawer_layout, or these casts and the
        // calls that follow fail.
        final NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // inflate the header for the user info
        accountLayout = (FrameLayout) navigationView.inflateHeaderView(R.layout.drawer_list_account_item);
        // Runs after the weak reference and accountLayout are assigned, because both
        // updateAccountLayout and loadAccountImages read them.
        updateAccountLayout();

        Menu menu = navigationView.getMenu();
        final MenuItem notificationsMenuItem = menu.getItem(MainMenu.NOTIFICATION_ITEM_INDEX);
        LinearLayout linearLayout = (LinearLayout) notificationsMenuItem.getActionView();
        countTextView = (TextView) linearLayout.findViewById(R.id.tv_count);

        // The request is asynchronous. countTextView is already assigned when a response arrives
        // and updates the badge.
        getNotificationCount();

        // Ensure the icon of the activity is set as highlighted
        NavigationItem navigationItem = NavigationItem.lookup(activity.getClass());
        // Activities not listed in NavigationItem get a drawer with no item checked.
        if (navigationItem != null) {
            navigationView.setCheckedItem(navigationItem.resId);
        }
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Highlight the selected item has been done by NavigationView
                        drawerLayout.closeDrawers();

                        // Handling drawer item click
                        final Class<? extends Activity> clazz = NavigationItem.lookupByResId(menuItem.getItemId()).clazz;

                        // Dont recreate the current activity
                        if (!activity.getClass().equals(clazz)) {
                            // Selecting the host's own entry only closes the drawer. Any other
                            // entry starts a new instance of its activity on top of the host.
                            Intent intent = new Intent(activity, clazz);
                            activity.startActivity(intent);
                        }

                        return true;
                    }
                });

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        // No toolbar and no accessibility strings are passed; the toggle is driven through the
        // action bar's home button enabled just above.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                null, 0, 0) {

            @Override
            public void onDrawerClosed(View view) {
                // Redraw the options based on the new navigation
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Redraw the options based on the new navigation
                activity.invalidateOptionsMenu();
                // Every opening of the drawer fetches the count again, so the badge catches up
                // with notifications that arrived while the drawer was closed.
                getNotificationCount();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * This method can be called by the implementing class to allow this class to take part in menu
     * clicks.
     *
     * @param item that has been pressed.
     * @return if the menu click was consumed.
     */
    public boolean onOptionsItemSelected (MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Syncs the state of the drawer toggle, to be called from onPostCreate
     */
    public void onPostCreate () {
        drawerToggle.syncState();
    }

    /**
     * This method should be called by implementing classes onConfigurationChanged
     */
    public void onConfigurationChanged(Configuration _config) {
        drawerToggle.onConfigurationChanged(_config);
    }

    private void updateAccountLayout() {
        final Activity activity = activityWeakReference.get();

        // Account layout is clickable
        if (activity != null) {
            // The click listener is attached only when the activity is still reachable. The header
            // opens the current user's own profile as a FAN entity, using the backend id read at
            // click time.
            accountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.closeDrawers();

                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("EXTRA_ENTITY_ID",
                            User.getCurrentUser().getBackendId());
                    intent.putExtra("EXTRA_ENTITY_TYPE",
                            EntityType.FAN);
                    activity.startActivity(intent);
                }
            });
        }

        final User user = User.getCurrentUser();
        TextView profileNameText = (TextView) accountLayout.findViewById(R.id.profile_name_text);
        profileNameText.setText(user.getDisplayName());

        TextView profileEmailText = (TextView) accountLayout.findViewById(R.id.profile_email_text);
        profileEmailText.setText(user.getEmail());

        // If either image URL is missing, the private user endpoint is fetched. After the base
        // listener handles that response, the images are loaded again for the captured user.
        if (user.getProfileImageUrl() == null || user.getCoverImageUrl() == null) {
            // Load the user profile from the backend
            String url = UrlHelper.createApiUrl("v2/private/user");

            CricHqSessionJsonObjectRequest request = new CricHqSessionJsonObjectRequest(url, null,
                    new UserShowResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            super.onResponse(response);

                            loadAccountImages(user);
                        }
                    }, null);

            NetworkManager.getInstance().addForegroundRequest(request);
        }

        // Runs at once as well, so the header shows whatever URLs it has, or the placeholders,
        // without waiting for the profile request.
        loadAccountImages(user);
    }

    /**
     * Method to load the users account images into the account layout
     *
     */
    private void loadAccountImages(@NotNull User user) {
        Activity activity = activityWeakReference.get();

        if (activity != null) {
            ImageView profileImageImageView = (ImageView) accountLayout.findViewById(R.id.profile_image);
            // The profile picture is scaled with fit() to the view's size, and the cover image is
            // not. Both skip the fade-in, and both use the default drawables as placeholders.
            Picasso.with(activity)
                    .load(user.getProfileImageUrl())
                    .fit()
                    .placeholder(R.drawable.default_player)
                    .noFade()
                    .into(profileImageImageView);

            ImageView profileCoverImageImageView = (ImageView) accountLayout.findViewById(R.id.profile_cover_image);
            Picasso.with(activity)
                    .load(user.getCoverImageUrl())
                    .placeholder(R.drawable.default_cover_image)
                    .noFade()
                    .into(profileCoverImageImageView);
        }
    }

    /**
     * Method to load the users notification count
     */
    public void getNotificationCount() {
        // Retrieving the users notification count
        String url = UrlHelper.createFeedUrl(
                String.format(Locale.US, NOTIFICATIONS_COUNT_URL, User.getCurrentUser().getBackendId()));

        // This listener is used only after an authentication failure. Each new claim token issues
        // one more count request, while an error during the token claim leaves the badge as it
        // was.
        final ClaimTokenListener claimTokenListener = new ClaimTokenListener() {
            @Override
            public void onNewClaimToken() {
                getNotificationCount();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }
        };

        CricHqFeedJsonObjectRequest request = new CricHqFeedJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The tag comes from this anonymous listener, whose simple name is empty,
                        // so LogManager falls back to its full binary class name.
                        LogManager.i(this, response.toString());
                        try {
                            int count = response.getInt(JKEY_COUNT);
                            updateNotificationView(count);
                        } catch (JSONException exception) {
                            // A response without an integer "count" is only logged, and the badge
                            // keeps its previous text.
                            LogManager.e(this, exception);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.i(this, "Volley error: " + error.toString());

                // Authentication failures try to renew the claim token and retry rather than show
                // "-", but only while the activity is still reachable.
                if (VolleyErrorHelper.isAuthFailure(error)) {
                    FragmentActivity activity = activityWeakReference.get();
                    if (activity != null) {
                        VolleyErrorHelper.getClaimToken(activity, claimTokenListener);
                    }

                } else {
                    updateNotificationView(MainMenu.UNKNOWN_NOTIFICATION_COUNT);
                }
            }
        });

        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * Method to set the UI from the given count
     *
     * @param count count to display
     */
    private void updateNotificationView(int count) {
        final int colourId;
        final int backgroundResId;
        // Positive counts get white text on the notification_icon background. For example, 3 shows
        // "3" on the badge, while 0 or -1 show "0" or "-" in grey.
        if (count > 0) {
            colourId = R.color.crichq_white;
            backgroundResId = R.drawable.notification_icon;
        } else {
            colourId = R.color.crichq_med_grey;
            // A resource id of 0 makes setBackgroundResource remove the background, so a zero or
            // unknown count shows no badge shape.
            backgroundResId = 0;
        }

        Activity activity = activityWeakReference.get();
        if (activity != null) {
            // The text colour is refreshed only while the activity is reachable. The text and
            // background below are set even when it is gone.
            countTextView.setTextColor(ContextCompat.getColor(activity, colourId));
        }

        countTextView.setText(count == UNKNOWN_NOTIFICATION_COUNT ? "-" : String.valueOf(count));
        countTextView.setBackgroundResource(backgroundResId);
    }
}
