/*
 * Opens the detail activity for a tapped entity. Each public method chooses an activity class and
 * an extra name, then goes through buildBaseIntent, which stores the entity's generated key under
 * that name. The pick variants also set ACTION_PICK and start the activity for a result, so the
 * opened screen can tell it is picking and return a choice. Some variants add further extras such
 * as a team key or an engine ID.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.app.Activity;
import android.content.Intent;

import nz.co.dalrelin.android.crichq.club.ClubActivity;
import nz.co.dalrelin.android.crichq.ground.GroundMapActivity;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeActivity;
import nz.co.dalrelin.android.crichq.person.official.OfficialActivity;
import nz.co.dalrelin.android.crichq.person.player.PlayerActivity;
import nz.co.dalrelin.android.crichq.search.SearchGroundsActivity;
import nz.co.dalrelin.android.crichq.search.SearchPlayersActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamActivity;

/**
 * Helps to create the intent used for clicks on different entities
 */
public final class EntityClickHelper {

    /**
     * Private so the class cannot be instantiated; it holds only static methods.
     */
    private EntityClickHelper() {

    }

    private static Intent buildBaseIntent(Activity activity, SyncableEntity syncableEntity,
                                          Class<? extends Activity> activityClass, String extraName) {
        Intent intent = new Intent(activity, activityClass);
        // The entity key, not the entity itself, travels in the intent; the receiving activity
        // reads it back under extraName.
        SyncableEntityKey entityKey = syncableEntity.generateKey();
        intent.putExtra(extraName, entityKey);
        return intent;
    }

    private static Intent buildBasePickIntent(Activity activity, SyncableEntity syncableEntity,
                                              Class<? extends Activity> activityClass, String extraName) {
        Intent intent = buildBaseIntent(activity, syncableEntity, activityClass, extraName);
        // ACTION_PICK is the action that AdminFragment.isActionPick checks for on the receiving
        // activity's intent.
        intent.setAction(Intent.ACTION_PICK);
        return intent;
    }

    private static void baseClick(Activity activity, SyncableEntity syncableEntity,
                                  Class<? extends Activity> activityClass, String extraName) {
        Intent intent = buildBaseIntent(activity, syncableEntity, activityClass, extraName);
        activity.startActivity(intent);
    }

    private static void basePickClick(Activity activity, SyncableEntity syncableEntity,
                                      Class<? extends Activity> activityClass, String extraName, int requestCode) {
        Intent intent = buildBasePickIntent(activity, syncableEntity, activityClass, extraName);
        // The result comes back to the calling activity's onActivityResult together with this
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void clubClick(Activity activity, SyncableEntity club) {
        String extraClubKey = "EXTRA_CLUB_KEY";
        Class<ClubActivity> clubActivityClass = ClubActivity.class;

        baseClick(activity, club, clubActivityClass, extraClubKey);
    }

    public static void clubPickClick(Activity activity, SyncableEntity club) {
        String extraClubKey = "EXTRA_CLUB_KEY";
        Class<ClubActivity> clubActivityClass = ClubActivity.class;

        // Club, team and official picks all pass 0, so their results share one request code.
        basePickClick(activity, club, clubActivityClass, extraClubKey, 0);
    }

    public static void teamClick(Activity activity, SyncableEntity team) {
        String extraTeamKey = "EXTRA_TEAM_KEY";
        Class<TeamActivity> teamActivityClass = TeamActivity.class;

        baseClick(activity, team, teamActivityClass, extraTeamKey);
    }

    /**
     * Same intent as teamClick, plus a true boolean under EXTRA_ONLY_SEARCH_CLUB_PLAYERS.
     */
    public static void teamClickSearchClub(Activity activity, SyncableEntity team) {
        String extraTeamKey = "EXTRA_TEAM_KEY";
        String extraOnlySearchClubPlayers = "EXTRA_ONLY_SEARCH_CLUB_PLAYERS";
        Class<TeamActivity> teamActivityClass = TeamActivity.class;
        Intent intent = buildBaseIntent(activity, team, teamActivityClass, extraTeamKey);
        intent.putExtra(extraOnlySearchClubPlayers, true);
        activity.startActivity(intent);
    }

    public static void teamPickClick(Activity activity, SyncableEntity team) {
        String extraTeamKey = "EXTRA_TEAM_KEY";
        Class<TeamActivity> teamActivityClass = TeamActivity.class;

        basePickClick(activity, team, teamActivityClass, extraTeamKey, 0);
    }

    public static void playerClick(Activity activity, SyncableEntity player, Team team) {
        String extraPlayerKey = "EXTRA_PLAYER_KEY";
        String extraTeamKey = "EXTRA_TEAM_KEY";
        Class<PlayerActivity> playerActivityClass = PlayerActivity.class;

        Intent intent = buildBaseIntent(activity, player, playerActivityClass, extraPlayerKey);
        // team must be non-null, since its key is generated here and added next to the player key.
        intent.putExtra(extraTeamKey, team.generateKey());
        activity.startActivity(intent);

    }

    /**
     * Takes a ready-made team key instead of a Team and puts it into the intent as given.
     */
    public static void playerPickClick(Activity activity, SyncableEntity player, SyncableEntityKey teamKey) {
        String extraPlayerKey = "EXTRA_PLAYER_KEY";

        String extraTeamKey = "EXTRA_TEAM_KEY";
        Class<PlayerActivity> playerActivityClass = PlayerActivity.class;

        Intent intent = buildBasePickIntent(activity, player, playerActivityClass, extraPlayerKey);
        intent.putExtra(extraTeamKey, teamKey);
        // Uses the request code defined by SearchPlayersActivity, so that activity can match the
        // result it gets back.
        activity.startActivityForResult(intent, SearchPlayersActivity.PICK_PLAYER_REQUEST);
    }

    public static void matchPlayerClick(Activity activity, MatchPlayer matchPlayer, Team team) {
        String extraPlayerKey = "EXTRA_PLAYER_KEY";
        String extraTeamKey = "EXTRA_TEAM_KEY";
        String extraPlayerEngineId = "EXTRA_PLAYER_ENGINE_ID";
        Class<PlayerActivity> playerActivityClass = PlayerActivity.class;

        // The key comes from the player wrapped in matchPlayer, and the match player's engine ID
        // is added as a separate extra.
        Intent intent = buildBaseIntent(activity, matchPlayer.getPlayer(), playerActivityClass, extraPlayerKey);
        intent.putExtra(extraTeamKey, team.generateKey());
        intent.putExtra(extraPlayerEngineId, matchPlayer.getEngineId());
        activity.startActivity(intent);
    }

    public static void groundClick(Activity activity, SyncableEntity ground) {
        String extraGroundKey = "EXTRA_GROUND_KEY";
        Class<GroundMapActivity> groundMapActivityClass = GroundMapActivity.class;

        // Ground taps open GroundMapActivity.
        baseClick(activity, ground, groundMapActivityClass, extraGroundKey);
    }

    public static void groundPickClick(Activity activity, SyncableEntity ground) {
        String extraGroundKey = "EXTRA_GROUND_KEY";
        Class<GroundMapActivity> groundMapActivityClass = GroundMapActivity.class;

        // Uses SearchGroundsActivity's request code so that activity can recognise the returned
        // ground.
        basePickClick(activity, ground, groundMapActivityClass, extraGroundKey, SearchGroundsActivity.PICK_GROUND_REQUEST);
    }

    public static void matchTypeClick(Activity activity, SyncableEntity matchType) {
        String extraMatchTypeKey = "EXTRA_MATCH_TYPE_KEY";
        Class<MatchTypeActivity> matchTypeActivityClass = MatchTypeActivity.class;

        baseClick(activity, matchType, matchTypeActivityClass, extraMatchTypeKey);
    }

    public static void matchTypePickClick(Activity activity, SyncableEntity matchType) {
        String extraMatchTypeKey = "EXTRA_MATCH_TYPE_KEY";
        Class<MatchTypeActivity> matchTypeActivityClass = MatchTypeActivity.class;

        // Passes the literal request code 159 instead of 0.
        basePickClick(activity, matchType, matchTypeActivityClass, extraMatchTypeKey, 159);
    }

    public static void officialClick(Activity activity, SyncableEntity official) {
        String extraOfficialKey = "EXTRA_OFFICIAL_KEY";
        Class<OfficialActivity> officialActivityClass = OfficialActivity.class;

        baseClick(activity, official, officialActivityClass, extraOfficialKey);
    }

    public static void officialPickClick(Activity activity, SyncableEntity official) {
        String extraOfficialKey = "EXTRA_OFFICIAL_KEY";
        Class<OfficialActivity> officialActivityClass = OfficialActivity.class;

        // Official picks use request code 0, the same code as club and team picks.
        basePickClick(activity, official, officialActivityClass, extraOfficialKey, 0);
    }
}
