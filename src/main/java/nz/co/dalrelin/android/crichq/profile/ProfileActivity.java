/*
 * Shows the profile of a player or a fan. onCreate reads the entity id and EntityType from the
 * intent and calls downloadProfile, which fetches JSON from the public show endpoint.
 * profileSuccess parses the response into the shared profile field. It then either calls setupUi
 * or, for a fan linked to a player, rewrites entityType and entityId and fetches again. setupUi
 * fills the header, both pagers and the follow button from profile, so it runs only once a profile
 * exists; a failed fetch shows the retry panel, and both the retry button and a completed login
 * call downloadProfile again.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.socialnetwork.FollowHelper;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends GoogleAnalyticsAppCompatActivity
{
    /**
     * Intent key for the entity id. The tab adapter also uses it as the argument key for the
     * statistics fragment.
     */
    public static final String EXTRA_ENTITY_ID =
            "EXTRA_ENTITY_ID";
    public static final String EXTRA_ENTITY_TYPE =
            "EXTRA_ENTITY_TYPE";
    public static final String EXTRA_STATISTICS_ALL_SEASONS =
            "EXTRA_STATISTICS_ALL_SEASONS";
    public static final String SELECTED_MATCH_LEVEL_ID =
            "SELECTED_MATCH_LEVEL_ID";
    public static final String HASH_VALUE_TAB_DESCRIPTION = "HASH_VALUE_TAB_DESCRIPTION";
    public static final String EXTRA_AUTO_FOLLOW = "EXTRA_AUTO_FOLLOW";
    /**
     * The first %s takes the entity type's URL fragment and the second takes the id. A fragment f
     * with id 42 becomes /api/v2/public/f/42.json before it is passed to UrlHelper.createUrl.
     */
    public static final String SHOW_URL_PATH = "/api/v2/public/%s/%s.json";
    /**
     * Bundle key under which the parsed profile is saved and restored.
     */
    public static final String STATE_PROFILE = "profile";

    /**
     * Delay before the sponsor carousel is moved back to its first page: 4000 ms, which is four
     * seconds.
     */
    private static final int TIMER_INTERVAL_MILLIS = 4000;
    /**
     * Request code used when the follow-count headers open FollowListActivity.
     */
    private final static int REQUEST_FOLLOW_CHANGE = 1;
    /**
     * These two values are sent as EXTRA_FOLLOW_TYPE to pick which list FollowListActivity opens.
     */
    private static final String FOLLOW_TYPE_FOLLOWING = "followings";
    private static final String FOLLOW_TYPE_FOLLOWER = "followers";
    @Bind(R.id.player_profile_cover)
    ImageView coverView;
    @Bind(R.id.player_profile_avatar)
    ImageView avatarView;
    @Bind(R.id.player_profile_full_name)
    TextView fullNameView;
    @Bind(R.id.player_profile_type)
    TextView playerProfileType;
    @Bind(R.id.player_profile_country)
    TextView playerProfileCountry;
    @Bind(R.id.player_profile_followings_header)
    LinearLayout playerProfileFollowingsViewHeader;
    @Bind(R.id.player_profile_followings)
    TextView followingsView;
    @Bind(R.id.player_profile_followers_header)
    LinearLayout playerProfileFollowersViewHeader;
    @Bind(R.id.player_profile_followers)
    TextView followersView;
    @Bind(R.id.player_profile_follow_btn)
    Button followButton;
    @Bind(R.id.player_profile_follow_following_loader)
    LinearLayout playerProfileFollowFollowingLoader;
    @Bind(R.id.content_layout)
    CoordinatorLayout playerProfileContentHolder;
    @Bind(R.id.player_profile_retry_and_loading_holder)
    RelativeLayout playerProfileRetryAndLoadingHolder;
    @Bind(R.id.player_profile_loading_bar)
    ProgressBar progressBar;
    @Bind(R.id.player_profile_retry_holder)
    LinearLayout playerProfileRetryHolder;
    @Bind(R.id.player_profile_textView_error)
    TextView playerProfileErrorView;
    @Bind(R.id.pager)
    ViewPager circleViewPager;
    @Bind(R.id.indicator)
    CirclePageIndicator circlePageIndicator;
    @Bind(R.id.tab_pager)
    ViewPager tabViewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.toolbar_transparent)
    Toolbar toolbar;
    /**
     * Created in onCreate and dismissed after each response, whether it succeeded or failed.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts from the intent, or 0 if the extra is absent. It is replaced by the linked player's
     * id when a fan profile redirects.
     */
    private long entityId;
    /**
     * profileSuccess can switch this from FAN to PLAYER along with entityId, so later URLs and
     * follow calls use the player.
     */
    private EntityType entityType;
    /**
     * Null until the first response is parsed or saved state restores it. setupUi,
     * onActivityResult and updateFollowStatus all dereference it.
     */
    private Profile profile;
    /**
     * Bound to the main looper, so the delayed carousel reset in setupUi touches views on the UI
     * thread.
     */
    private Handler handler;
    private MainMenu mainMenu;
    private boolean autoFollow;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The saved profile is restored before the layout is set. downloadProfile below still
        // runs, so the restored value is replaced once the new response is parsed.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            profile = savedInstanceState.getParcelable(
                    STATE_PROFILE);
        }
        setContentView(R.layout.activity_player_profile);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        entityId = intent.getLongExtra(EXTRA_ENTITY_ID, 0);
        // Callers must supply an EntityType here, because downloadProfile calls getUrlFragment on
        // it.
        entityType = (EntityType) intent.getSerializableExtra(EXTRA_ENTITY_TYPE);
        autoFollow = intent.getBooleanExtra(EXTRA_AUTO_FOLLOW, false);
        setSupportActionBar(toolbar);
        // The current user cannot follow their own profile
        if (User.getCurrentUser().getBackendId() == entityId ||
                entityId == User.getCurrentUser().getPlayerId())
        {
            // The check compares both the current user's backend id and player id, so a match on
            // either hides the button. INVISIBLE keeps the button's layout space, and setupUi
            // never sets it VISIBLE, so it stays hidden.
            followButton.setVisibility(View.INVISIBLE);
        }
        progressDialog = new ProgressDialog(this);
        handler = new Handler(getMainLooper());
        // MainMenu receives the post-create, configuration-change and option-selection calls
        // forwarded by the overrides below.
        mainMenu = new MainMenu(this);
        // The fetch starts on every create, including a recreation that restored a saved profile.
        downloadProfile();
    }


    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mainMenu.onPostCreate();
    }


    @Override
    public void onConfigurationChanged(final Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        mainMenu.onConfigurationChanged(configuration);
    }


    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        // The menu gets the first chance at the item. True means it consumed the item and the
        // superclass is skipped.
        if (mainMenu.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        // Before the first response, profile is still null, so null is saved and onCreate reads
        // null back.
        outState.putParcelable(STATE_PROFILE, profile);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers a reload. The counts written just after come
        // from the profile already held, and setupUi writes them again when the new response
        // arrives.
        if (resultCode == RESULT_OK)
        {
            downloadProfile();
            followersView.setText(String.valueOf(profile.getFollowersCount()));
            followingsView.setText(String.valueOf(profile.getFollowingCount()));
        }
    }


    /**
     * Shows the progress bar, builds the show URL from the current entityType and entityId, and
     * queues a session request on NetworkManager's foreground queue. The response goes to
     * profileSuccess and an error goes to showErrorMessage.
     */
    private void downloadProfile()
    {
        progressBar.setVisibility(View.VISIBLE);
        String url = UrlHelper.createUrl(String.format(Locale.US, SHOW_URL_PATH,
                entityType.getUrlFragment(), entityId));
        // If the error helper asks the user to log in, a completed login runs this method again
        // with the same fields.
        final LoginListener loginListener = new LoginListener()
        {
            @Override
            public void onLogin()
            {
                downloadProfile();
            }
        };
        CricHqSessionJsonObjectRequest showRequest = new CricHqSessionJsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(@NotNull final JSONObject jsonObject)
                    {
                        profileSuccess(jsonObject);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(@NotNull final VolleyError volleyError)
                    {
                        // VolleyErrorHelper turns the error into a message and may show the login
                        // prompt wired to loginListener. The message is shown in the retry panel.
                        showErrorMessage(
                                VolleyErrorHelper.getMessageAndDisplayLogin(
                                volleyError, ProfileActivity.this, loginListener));
                        progressDialog.dismiss();
                    }
                });
        NetworkManager.getInstance().addForegroundRequest(showRequest);
    }


    /**
     * Parses the response into profile according to entityType. An empty JSON object leaves
     * profile as it was.
     */
    private void profileSuccess(@NotNull final JSONObject jsonObject)
    {
        try
        {
            if (jsonObject.length() > 0)
            {
                if (entityType == EntityType.PLAYER)
                {
                    profile = new PlayerProfile(jsonObject);
                }
                else if (entityType == EntityType.FAN)
                {
                    profile = new FanProfile(jsonObject);
                }
            }
        }
        catch (JSONException jsonException)
        {
            // The JSONException is logged and rethrown unchecked. The throw statement lets Java
            // treat this branch as ending, so the code below never runs after a parse failure.
            throw UncheckedThrow.throwUncheckedWithLog(this, jsonException);
        }
        // A fan linked to a player is shown with the player's profile
        if (entityType == EntityType.FAN && ((FanProfile) profile).getPlayerId() != null)
        {
            // For example, a fan whose player id is 42 sets entityType to PLAYER and entityId to
            // 42, and the second fetch parses a PlayerProfile. That second pass is not FAN, so the
            // redirect happens at most once and setupUi waits for it.
            entityType = EntityType.PLAYER;
            entityId = ((FanProfile) profile).getPlayerId();
            downloadProfile();
        }
        else
        {
            setupUi();
        }
        // Runs after both branches, including the redirect that has just queued another request.
        progressDialog.dismiss();
    }


    /**
     * Swaps the loading and retry panels for the content and fills every view from profile. It
     * runs again after each successful fetch.
     */
    private void setupUi()
    {
        playerProfileContentHolder.setVisibility(View.VISIBLE);
        playerProfileRetryAndLoadingHolder.setVisibility(View.GONE);
        playerProfileRetryHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Picasso loads both images asynchronously, and noFade shows them without a crossfade.
        Picasso.with(this).load(profile.getCoverImageUrl()).noFade().into(coverView);
        Picasso.with(this).load(profile.getAvatarImageUrl()).noFade().into(avatarView);
        fullNameView.setText(profile.getTitle());
        followingsView.setText(String.valueOf(profile.getFollowingCount()));
        followersView.setText(String.valueOf(profile.getFollowersCount()));
        // For a player this pager gets a statistics tab and a feed tab; for any other entity it
        // gets only the feed tab.
        ProfileTabPagerAdapter fragmentPagerAdapter = new ProfileTabPagerAdapter(getSupportFragmentManager(),
                profile);
        tabViewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(tabViewPager);
        ProfileViewPagerAdapter profileViewPagerAdapter = new ProfileViewPagerAdapter(
                getSupportFragmentManager(), profile);
        circleViewPager.setAdapter(profileViewPagerAdapter);
        circlePageIndicator.setViewPager(circleViewPager);
        // With a sponsor image, the indicator starts near the last pages. A count of 4 gives item
        // 2 when a subtitle exists and item 3 when it does not.
        if (!profile.getSponsorImageUrl().isEmpty())
        {
            int count = profileViewPagerAdapter.getCount();
            if (!profile.getSubtitle().isEmpty())
            {
                circlePageIndicator.setCurrentItem(count - 2);
            }
            else
            {
                circlePageIndicator.setCurrentItem(count - 1);
            }
        }
        // This local shadows the field and comes from the parsed profile. It also supplies the URL
        // fragment for the follow-count headers below.
        EntityType entityType = profile.getEntityType();
        if (entityType.equals(EntityType.FAN))
        {
            playerProfileType.setText(getResources().getString(R.string.text_fan));
            if (profile.getSubtitle().isEmpty())
            {
                playerProfileCountry.setVisibility(View.INVISIBLE);
            }
            else
            {
                playerProfileCountry.setText("  |  " + profile.getSubtitle());
            }
        }
        else
        {
            // Player profiles never show the subtitle line.
            playerProfileCountry.setVisibility(View.INVISIBLE);
            if (profile.isProfessional())
            {
                playerProfileType.setText(getResources().getString(
                        R.string.text_professional_player));
                playerProfileType.setTextColor(ContextCompat.getColor(this,
                        R.color.crichq_orange));
            }
            else
            {
                playerProfileType.setText(getResources().getString(R.string.text_player));
            }
        }
        if (profile.isVerified())
        {
            // Verified profiles get the icon on the right of the name, with 5 of padding;
            // setCompoundDrawablePadding takes pixels.
            fullNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0);
            fullNameView.setCompoundDrawablePadding(5);
        }
        // For the profile's own user the button is hidden. Otherwise its text, colour and selected
        // state follow isFollowedByUser.
        if (profile.isEntityUser())
        {
            followButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            boolean isFollow = profile.isFollowedByUser();
            if (isFollow)
            {
                followButton.setText(R.string.text_following_status);
                followButton.setTextColor(ContextCompat.getColor(this, R.color.unfollow_button_text_color));
            }
            else
            {
                followButton.setText(R.string.text_unfollow_status);
                followButton.setTextColor(ContextCompat.getColor(this, R.color.crichq_white));
            }
            followButton.setSelected(isFollow);
        }
        if (!profile.getSponsorImageUrl().isEmpty())
        {
            // Each setupUi call posts one delayed task that moves the carousel to page 0 after
            // four seconds, so every reload posts another.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    circlePageIndicator.setCurrentItem(0);
                }
            }, TIMER_INTERVAL_MILLIS);
        }
        // The headers open follow lists for the current entityId, which after a fan redirect is
        // the linked player's id.
        String entityTypeUrlFragment = entityType.getUrlFragment();
        playerProfileFollowingsViewHeader.setOnClickListener(new FollowCountClickListener(
                this, entityTypeUrlFragment, entityId, FOLLOW_TYPE_FOLLOWING));
        playerProfileFollowersViewHeader.setOnClickListener(new FollowCountClickListener(
                this, entityTypeUrlFragment, entityId, FOLLOW_TYPE_FOLLOWER));
        followButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Clicks go to updateFollowStatus. It needs profile, which is set whenever setupUi
                // has run.
                updateFollowStatus();
            }
        });
    }


    @SuppressWarnings("UnusedParameters")
    @OnClick(R.id.player_profile_retry_btn)
    public void retryClicked()
    {
        playerProfileRetryHolder.setVisibility(View.GONE);
        downloadProfile();
    }


    private void updateFollowStatus()
    {
        FollowListener followlistener = new FollowListener()
        {
            @Override
            public void onResponseSuccess()
            {
                followersView.setText(String.valueOf(profile.getFollowersCount()));
                setResult(RESULT_OK);
            }
        };
        // FollowHelper drives the follow toggle using the button, the loader and profile. On
        // success the followers count is rewritten from profile and RESULT_OK is set, so the
        // starting activity receives it when this one finishes.
        FollowHelper.setFollowStatus(followButton, profile.getServerId(), entityType, profile,
                playerProfileFollowFollowingLoader, this, followlistener);
    }


    private void showErrorMessage(String errorMsg)
    {
        // Hides the progress bar and shows the retry panel with the message. The content holder's
        // visibility is left unchanged.
        progressBar.setVisibility(View.GONE);
        playerProfileRetryHolder.setVisibility(View.VISIBLE);
        playerProfileErrorView.setText(errorMsg);
    }


    public Profile getProfile()
    {
        // Returns null before the first profile is parsed or restored.
        return profile;
    }


    /**
     * The class is static and holds the activity through a WeakReference, so a header view's
     * listener does not keep the activity alive. A click after the activity has been collected
     * does nothing.
     */
    private static class FollowCountClickListener implements View.OnClickListener
    {
        private final WeakReference<GoogleAnalyticsAppCompatActivity> activityWeakReference;
        private final String entityTypeUrlFragment;
        private final long playerBackendId;
        private final String followType;


        public FollowCountClickListener(@NotNull final GoogleAnalyticsAppCompatActivity activity,
                                        @NotNull final String entityTypeUrlFragment,
                                        final long playerBackendId, @NotNull final String followType)
        {
            activityWeakReference = new WeakReference<GoogleAnalyticsAppCompatActivity>(activity);
            this.entityTypeUrlFragment = entityTypeUrlFragment;
            this.playerBackendId = playerBackendId;
            this.followType = followType;
        }

        @Override
        public void onClick(final View v)
        {
            GoogleAnalyticsAppCompatActivity activity = activityWeakReference.get();
            if (activity != null)
            {
                Intent intent = new Intent(activity, FollowListActivity.class);
                // Under this key the URL fragment string is sent, not the EntityType value that
                // ProfileActivity reads under its own EXTRA_ENTITY_TYPE.
                intent.putExtra("EXTRA_ENTITY_TYPE", entityTypeUrlFragment);
                intent.putExtra("EXTRA_ENTITY_BACKEND_ID", playerBackendId);
                intent.putExtra("EXTRA_FOLLOW_TYPE", followType);
                // The result comes back to this activity's onActivityResult, which reloads on
                // RESULT_OK.
                activity.startActivityForResult(intent, REQUEST_FOLLOW_CHANGE);
            }
        }
    }
}
