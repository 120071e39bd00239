/*
 * Maps each tracked activity class to string resources holding its analytics screen name, and
 * sends screen-view and event hits through the app-wide tracker. sendView looks the activity's
 * class up in the enum table, picks the first or second screen-name resource according to a
 * per-helper flag, sets that name on the tracker and sends a view hit. Untracked classes are only
 * logged. sendEvent is static and resolves three string resources into an event's category, action
 * and label.
 */
package nz.co.dalrelin.android.crichq.analytics.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.UserSettingsActivity;
import nz.co.dalrelin.android.crichq.audit.AuditActivity;
import nz.co.dalrelin.android.crichq.club.ClubActivity;
import nz.co.dalrelin.android.crichq.club.ClubEditorActivity;
import nz.co.dalrelin.android.crichq.club.ClubsActivity;
import nz.co.dalrelin.android.crichq.entity.AdminActivity;
import nz.co.dalrelin.android.crichq.fixture.CricHQFixtureListActivity;
import nz.co.dalrelin.android.crichq.graphs.MatchAnalysisActivity;
import nz.co.dalrelin.android.crichq.graphs.MvpGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.manhattan.ManhattanGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.rpo.RpoGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.runworm.RunWormGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.help.HelpActivity;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchCentreActivity;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.matchsetup.MatchSourceActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeEditorActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypesActivity;
import nz.co.dalrelin.android.crichq.notifications.NotificationsActivity;
import nz.co.dalrelin.android.crichq.person.official.OfficialActivity;
import nz.co.dalrelin.android.crichq.person.official.OfficialEditorActivity;
import nz.co.dalrelin.android.crichq.person.official.OfficialsActivity;
import nz.co.dalrelin.android.crichq.person.player.PlayerActivity;
import nz.co.dalrelin.android.crichq.person.player.PlayerEditorActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.OfflineViewWorld3dActivity;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketGroupsListActivity;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.search.SearchPlayersActivity;
import nz.co.dalrelin.android.crichq.socialnetwork.CreateBroadcastActivity;
import nz.co.dalrelin.android.crichq.socialnetwork.JoinActivity;
import nz.co.dalrelin.android.crichq.socialnetwork.LandingActivity;
import nz.co.dalrelin.android.crichq.socialnetwork.StatisticsMatchLevelActivity;
import nz.co.dalrelin.android.crichq.team.TeamActivity;
import nz.co.dalrelin.android.crichq.team.TeamEditorActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance carries its own useResourceId2 flag, so each activity that owns a helper picks its
 * screen-name variant independently.
 */
public class GoogleAnalyticsHelper {

    /**
     * Lookup table keyed by activity class, where each entry pairs one class with the string
     * resource used as its screen name. findByClass scans it in declaration order and returns the
     * first match, so if a class were listed twice the later entry would never be used.
     */
    public enum TrackedActivity {
        // Activity Class                             / GA Screen ID
        MATCH_SOURCE(MatchSourceActivity.class,                           R.string.nz_co_dalrelin_android_crichq_matchsetup_MatchSourceActivity),
        MATCHES(MatchesActivity.class,                                    R.string.nz_co_dalrelin_android_crichq_match_view_MatchesActivity),
        ADMIN(AdminActivity.class,                                        R.string.nz_co_dalrelin_android_crichq_entity_AdminActivity),
        CRICKET_HELP(HelpActivity.class,                                  R.string.nz_co_dalrelin_android_crichq_help_HelpActivity),
        USER_SETTINGS(UserSettingsActivity.class,                             R.string.nz_co_dalrelin_android_crichq_account_UserSettingsActivity),
        PLAY_CRICKET_GROUPS_LIST(PlayCricketGroupsListActivity.class,          R.string.nz_co_dalrelin_android_crichq_playcricket_PlayCricketGroupsListActivity),
        CRICHQ_FIXTURE_LIST(CricHQFixtureListActivity.class,                   R.string.nz_co_dalrelin_android_crichq_fixture_CricHQFixtureListActivity),
        CLUBS_LIST(ClubsActivity.class,                                   R.string.nz_co_dalrelin_android_crichq_club_ClubsActivity),
        OFFICIALS_LIST(OfficialsActivity.class,                             R.string.nz_co_dalrelin_android_crichq_person_official_OfficialsActivity),
        MATCH_TYPES_LIST(MatchTypesActivity.class,                         R.string.nz_co_dalrelin_android_crichq_matchtype_MatchTypesActivity),
        SCORING(ScoringActivity.class,                                    R.string.nz_co_dalrelin_android_crichq_match_score_ScoringActivity),
        MATCH_INFO(MatchInformationActivity.class,                        R.string.nz_co_dalrelin_android_crichq_matchsetup_MatchInformationActivity),
        CLUB_EDITOR(ClubEditorActivity.class,                             R.string.nz_co_dalrelin_android_crichq_club_ClubEditorActivity),
        TEAM_EDITOR(TeamEditorActivity.class,                             R.string.nz_co_dalrelin_android_crichq_team_TeamEditorActivity),
        PLAYER_EDITOR(PlayerEditorActivity.class,                             R.string.nz_co_dalrelin_android_crichq_person_player_PlayerEditorActivity),
        OFFICIALS_EDITOR(OfficialEditorActivity.class,                         R.string.nz_co_dalrelin_android_crichq_person_official_OfficialEditorActivity),
        MATCH_TYPES_EDITOR(MatchTypeEditorActivity.class,                 R.string.nz_co_dalrelin_android_crichq_matchtype_MatchTypeEditorActivity),
        CLUB_VIEW(ClubActivity.class,                                     R.string.nz_co_dalrelin_android_crichq_club_ClubActivity),
        TEAM_VIEW(TeamActivity.class,                                     R.string.nz_co_dalrelin_android_crichq_team_TeamActivity),
        PLAYER_VIEW(PlayerActivity.class,                                     R.string.nz_co_dalrelin_android_crichq_person_player_PlayerActivity),
        OFFICIAL_VIEW(OfficialActivity.class,                                 R.string.nz_co_dalrelin_android_crichq_person_official_OfficialActivity),
        MATCH_TYPE_VIEW(MatchTypeActivity.class,                          R.string.nz_co_dalrelin_android_crichq_matchtype_MatchTypeActivity),
        REGISTER(JoinActivity.class,                                         R.string.nz_co_dalrelin_android_crichq_socialnetwork_JoinActivity),
        AUDIT(AuditActivity.class,                                           R.string.nz_co_dalrelin_android_crichq_audit_AuditActivity),
        SCORECARD(ScorecardActivity.class,                                   R.string.nz_co_dalrelin_android_crichq_graphs_scorecard_ScorecardActivity),
        MANHATTAN_GRAPH(ManhattanGraphActivity.class,                        R.string.nz_co_dalrelin_android_crichq_graphs_manhattan_ManhattanGraphActivity),
        RUN_WORM_GRAPH(RunWormGraphActivity.class,                           R.string.nz_co_dalrelin_android_crichq_graphs_runworm_RunWormGraphActivity),
        RPO_GRAPH(RpoGraphActivity.class,                                    R.string.nz_co_dalrelin_android_crichq_graphs_rpo_RpoGraphActivity),
        MATCH_ANALYSIS(MatchAnalysisActivity.class,                          R.string.nz_co_dalrelin_android_crichq_graphs_MatchAnalysisActivity),
        MVP_GRAPH(MvpGraphActivity.class,                                    R.string.nz_co_dalrelin_android_crichq_graphs_MvpGraphActivity),
        /**
         * This is the only entry built with the three-argument constructor, so it is the only one
         * whose getResourceId2 returns a real string resource. sendView uses that resource when
         * the helper's flag is set.
         */
        OFFLINE_VIEW_WORLD_3D(OfflineViewWorld3dActivity.class,                    R.string.nz_co_dalrelin_android_crichq_pitchmapandwagonwheel_OfflineViewWorld3dActivity, R.string.nz_co_dalrelin_android_crichq_pitchmapandwagonwheel_OfflineViewWorld3dActivity2),
        NEWS_FEED(NewsFeedActivity.class,                                    R.string.nz_co_dalrelin_android_crichq_profile_NewsFeedActivity),
        CREATE_BROADCAST(CreateBroadcastActivity.class,                R.string.nz_co_dalrelin_android_crichq_socialnetwork_CreateBroadcastActivity),
        LANDING(LandingActivity.class,                                       R.string.nz_co_dalrelin_android_crichq_socialnetwork_LandingActivity),
        MATCH_CENTRE(MatchCentreActivity.class,                              R.string.nz_co_dalrelin_android_crichq_matchcentre_MatchCentreActivity),
        MATCH(MatchActivity.class,                                           R.string.nz_co_dalrelin_android_crichq_matchcentre_MatchActivity),
        STATISTICS_MATCH_LEVEL(StatisticsMatchLevelActivity.class,            R.string.nz_co_dalrelin_android_crichq_socialnetwork_StatisticsMatchLevelActivity),
        SEARCH_PLAYERS(SearchPlayersActivity.class,                           R.string.nz_co_dalrelin_android_crichq_search_SearchPlayersActivity),
        PROFILE(ProfileActivity.class,                                        R.string.nz_co_dalrelin_android_crichq_profile_ProfileActivity),
        NOTIFICATIONS(NotificationsActivity.class,                               R.string.nz_co_dalrelin_android_crichq_notifications_NotificationsActivity),
        ;

        private final Class<? extends Activity> activityClass;
        private final int resourceId;
        /**
         * This field is not final and the two-argument constructor leaves it at its default of 0,
         * so every entry except OFFLINE_VIEW_WORLD_3D reports 0 here.
         */
        private int resourceId2;

        TrackedActivity(Class<? extends Activity> activityClass, int resourceId) {
            this.activityClass = activityClass;
            this.resourceId = resourceId;
        }

        TrackedActivity(Class<? extends Activity> activityClass, int resourceId, int resourceId2) {
            this.activityClass = activityClass;
            this.resourceId = resourceId;
            this.resourceId2 = resourceId2;
        }

        /**
         * Linear scan over values(), which returns a fresh copy of the 40-entry array on each
         * call, and this runs on every onStart of a tracked activity. It never returns null: a
         * miss throws instead, and sendView relies on that to tell untracked activities apart.
         */
        @NotNull
        public static TrackedActivity findByClass(Class<? extends Activity> activityClass) {
            for (TrackedActivity trackedActivity : values()) {
                // Exact class equality, so a subclass of a listed activity does not match. For
                // example, a class extending ScorecardActivity would reach the throw below.
                if (trackedActivity.activityClass.equals(activityClass)) {
                    return trackedActivity;
                }
            }
            // A null argument also ends here, since equals(null) is false for every entry.
            throw new IllegalArgumentException("Tracked activity not found for class: " + activityClass);
        }

        public int getResourceId() {
            return resourceId;
        }

        /**
         * Returns 0 for entries built with the two-argument constructor. Resource id 0 is never a
         * valid Android resource, so callers may use this only for entries that set it.
         */
        public int getResourceId2() {
            return resourceId2;
        }
    }

    /**
     * Chooses which of the entry's two screen-name resources sendView reports. It defaults to
     * false, so the first one is used.
     */
    private boolean useResourceId2 = false;

    /**
     * Takes effect on the next sendView only. GoogleAnalyticsAppCompatActivity sends its view in
     * onStart, so this must be set before then for the first view to use the second name.
     */
    public void setUseResourceId2(boolean useResourceId2) {
        this.useResourceId2 = useResourceId2;
    }

    /**
     * Resolves the activity's runtime class, not its declared type, so a helper held by a base
     * class still reports the concrete screen. An activity not in the table is skipped with a
     * debug log instead of failing its caller.
     */
    public void sendView(@NotNull Activity activity) {
        try {
            TrackedActivity trackedActivity = TrackedActivity.findByClass(activity.getClass());
            int resourceId = trackedActivity.getResourceId();
            // With the flag set, the second id replaces the first. For OFFLINE_VIEW_WORLD_3D the
            // view is then reported under its second screen name, while for any other entry this
            // yields 0.
            if(useResourceId2) {
                resourceId = trackedActivity.getResourceId2();
            }
            // The tracker is shared app-wide and keeps the screen name set below, so later hits on
            // it carry this screen until another view is sent.
            Tracker tracker = AppManager.getInstance().getTracker();
            tracker.setScreenName(activity.getString(resourceId));
            // The view hit itself carries no screen name; it takes the value just set on the
            // tracker, so these two calls must stay in this order.
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (IllegalArgumentException e) {
            LogManager.d("GoogleAnalyticsActivity", "Not a tracked activity");
        }
    }

    /**
     * Static and independent of any helper's flag. Each of the three ids is resolved through the
     * context into the event's category, action and label strings, so all three must name existing
     * string resources. The hit goes to the same shared tracker, which still holds the last screen
     * name set by sendView.
     */
    public static void sendEvent(Context context, int eventCategoryResourceId, int eventActionBtnResourceId, int eventLabelResourceId) {
        Tracker tracker = AppManager.getInstance().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(eventCategoryResourceId))
                .setAction(context.getString(eventActionBtnResourceId))
                .setLabel(context.getString(eventLabelResourceId))
                .build());
    }
}
