/*
 * Represents one side of a match as an ORMLite row that links a club Team, the per-match
 * MatchPlayer roster, and the roster members chosen as captain and keeper. Display names fall back
 * from the linked Team's name to the locally stored name, and then to the club name or a default
 * string resource. toJson builds a nested object with team, players and group (club) sections,
 * using database ids as string references and JSON null where a link is absent. Roster lookups go
 * by club player db id or by engine id. The team's own engine id is fetched lazily from CricEngine
 * using the team's db id, then cached.
 */
package nz.co.dalrelin.android.crichq.match.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pointing ORMLite at MatchTeamDao means deletes go through its override, which removes the roster
 * as well.
 */
@DatabaseTable(daoClass = MatchTeamDao.class)
public class MatchTeam extends DbEntity {

    protected static final String DBTABLENAME = "matchTeam";
    private static final String DBCOL_TEAM_NAME = "teamName";
    private static final String DBCOL_KEEPER = "keeper";
    private static final String DBCOL_CAPTAIN_ID = "captainId";
    private static final String DBCOL_CLUB_TEAM_ID = "clubTeamId";
    private static final String DBCOL_MATCH_PLAYERS = "matchPlayers";

    private static final String JKEY_TEAM = "team";
    private static final String JKEY_TEAM_SOURCE_TYPE = "source_type";
    private static final String JKEY_TEAM_ID = "id";
    private static final String JKEY_TEAM_NAME = "name";
    private static final String JKEY_PLAYERS = "players";
    private static final String JKEY_CAPTAIN = "captain";
    private static final String JKEY_KEEPER = "keeper";
    private static final String JKEY_SHOW_TEAM_NAME = "show_team_name";
    private static final String JKEY_GROUP = "group";
    /**
     * Same key text as JKEY_TEAM_ID, but it is written into the separate group object, so the two
     * do not collide.
     */
    private static final String JKEY_CLUB_ID = "id";
    private static final String JKEY_CLUB_SOURCE_TYPE = "source_type";
    private static final String JKEY_CLUB_NAME = "name";
    private static final String JKEY_LOCAL_REF = "local_ref";

    /**
     * Eager, so the whole roster is loaded together with the team row.
     */
    @ForeignCollectionField(eager = true)
    private Collection<MatchPlayer> matchPlayers = new ArrayList<>();
    /**
     * foreignAutoCreate inserts the referenced MatchPlayer when this row is saved and the player
     * has no id yet; foreignAutoRefresh loads it fully when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = DBCOL_KEEPER)
    private MatchPlayer keeper;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = DBCOL_CAPTAIN_ID)
    private MatchPlayer captain;
    @DatabaseField(columnName = DBCOL_TEAM_NAME)
    private String name;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = DBCOL_CLUB_TEAM_ID)
    private Team team;

    /**
     * -1 means not looked up yet. The field is not a database column, so each loaded instance
     * starts at -1.
     */
    private int engineId = -1;

    public MatchTeam() {
    }

    public MatchTeam(String teamName, Team team) {
        this.name = teamName;
        this.team = team;
    }

    public int getEngineId() {
        if (engineId == -1) {
            // The engine is queried by the db id in string form. If the result is still -1, the
            // lookup is repeated on the next call.
            engineId = CricEngine.getInstance().getTeamEngineIdByReference(String.valueOf(getDbId()));
        }
        return engineId;
    }

    public void setEngineId(int engineId) {
        this.engineId = engineId;
    }

    /**
     * A linked Team's name takes precedence; the stored name field is used only when no Team is
     * set.
     */
    public String getName() {
        Team team = getTeam();
        if (team != null) {
            return team.getName();
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDisplayName() {
        String teamName = getName();
        // getName() is dereferenced, so it must not be null here. An empty team name shows the
        // club name instead.
        if (teamName.isEmpty()) {
            teamName = getClubName();
        }
        return teamName;
    }

    public String getLongDisplayName() {
        String teamName = getName();

        // For example, club "Club A" with team "Firsts" gives "Club A, Firsts"; a null or empty
        // name gives just "Club A".
        if (teamName != null && !teamName.isEmpty()) {
            return String.format(Locale.US, "%s, %s", getClubName(), getName());
        } else {
            return getClubName();
        }
    }

    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Keeper and captain are referenced by their db ids as strings, or JSON null when unset.
        json.put(JKEY_KEEPER, keeper != null ? String.valueOf(keeper.getDbId()) : JSONObject.NULL);
        json.put(JKEY_CAPTAIN, captain != null ? String.valueOf(captain.getDbId()) : JSONObject.NULL);
        json.put(JKEY_LOCAL_REF, String.valueOf(dbId));

        JSONObject team = new JSONObject();
        // This uses the raw stored name field, not getName(), so a linked Team's name is not sent
        // here.
        team.put(JKEY_TEAM_NAME, name);
        // A backend id is sent only for CricHQ-sourced teams. source_type is the enum ordinal, so
        // reordering that enum changes the serialized value.
        team.put(JKEY_TEAM_ID, this.team != null && this.team.isCricHQ() ? String.valueOf(this.team.getBackendId()) : JSONObject.NULL);
        team.put(JKEY_SHOW_TEAM_NAME, true);
        team.put(JKEY_TEAM_SOURCE_TYPE, this.team != null ? this.team.getSourceType().ordinal() : JSONObject.NULL);
        json.put(JKEY_TEAM, team);

        JSONArray matchPlayers = new JSONArray();
        for (MatchPlayer matchPlayer : this.matchPlayers) {
            matchPlayers.put(matchPlayer.toJson());
        }
        json.put(JKEY_PLAYERS, matchPlayers);

        Club club = getClub();
        JSONObject group = new JSONObject();
        // The club comes from the linked team. With no team or no club, every group field is JSON
        // null.
        group.put(JKEY_CLUB_ID, club != null && club.isCricHQ() ? String.valueOf(club.getBackendId()) : JSONObject.NULL);
        group.put(JKEY_CLUB_SOURCE_TYPE, club != null ? club.getSourceType().ordinal() : JSONObject.NULL);
        group.put(JKEY_CLUB_NAME, club != null ? club.getName() : JSONObject.NULL);
        json.put(JKEY_GROUP, group);

        return json;
    }

    @NotNull
    public ArrayList<Long> getMatchPlayerCPDBIds() {
        ArrayList<Long> cpDbIds = new ArrayList<>();
        if (matchPlayers != null) {
            // This replaces the field with a sorted ArrayList copy, so later iteration of
            // getMatchPlayers() also sees batting order.
            matchPlayers = matchPlayerSortByBattingOrder(new ArrayList<>(matchPlayers));
            for (MatchPlayer matchPlayer : matchPlayers) {
                // Each roster entry must have a non-null Player. The result lists club player db
                // ids in batting order.
                cpDbIds.add(matchPlayer.getPlayer().getDbId());
            }
        }
        return cpDbIds;
    }

    @NotNull
    public SyncableEntityKey generateKey() {
        // Delegates to the linked team, so a Team must be set.
        return getTeam().generateKey();
    }

    public Collection<MatchPlayer> matchPlayerSortByBattingOrder(List<MatchPlayer> matchPlayers) {
        // Sorts the given list in place by ascending batting order and returns that same list; for
        // example, orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(matchPlayers, new Comparator<MatchPlayer>() {
            @Override
            public int compare(@NotNull MatchPlayer matchPlayer, @NotNull MatchPlayer matchPlayer2) {
                return matchPlayer.getBattingOrder() - matchPlayer2.getBattingOrder();
            }
        });
        return matchPlayers;
    }

    public String getClubName() {
        AppManager appManager = AppManager.getInstance();
        // Starts from the localized default title, which is replaced only when a club is linked.
        String defaultTitle = appManager.getApplicationContext().getString(R.string.match_team_default_name);

        Club club = getClub();
        if (club != null) {
            defaultTitle = club.getName();
        }

        return defaultTitle;
    }

    public
    @Nullable
    Club getClub() {
        return team != null ? team.getClub() : null;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public Collection<MatchPlayer> getMatchPlayers() {
        return matchPlayers;
    }

    /**
     * All four permission checks delegate to the linked team and need it to be non-null.
     */
    public boolean isEditable() {
        return team.isWritable();
    }

    public boolean isReadable() {
        return team.isReadable();
    }

    public boolean isDeletable() {
        return team.isDeletable();
    }

    public boolean isAdmin() {
        return team.isAdmin();
    }

    /**
     * Only sets the field; the caller is responsible for persisting the row later.
     */
    public void setCaptainWithoutSave(MatchPlayer captain) {
        this.captain = captain;
    }

    public void setCaptain(MatchPlayer captain) {
        this.captain = captain;
        // The team is saved first when it has no positive db id, so this row's team column can
        // hold a stored id. The match team row is then created or updated.
        if (team.getDbId() <= 0)
            DatabaseOrmManager.getInstance().getTeamDao().createOrUpdate(team);
        DatabaseOrmManager.getInstance().getMatchTeamDao().createOrUpdate(this);
    }

    public void setKeeperWithoutSave(MatchPlayer keeper) {
        this.keeper = keeper;
    }

    /**
     * Follows the same save order as setCaptain.
     */
    public void setKeeper(MatchPlayer keeper) {
        this.keeper = keeper;
        if (team.getDbId() <= 0)
            DatabaseOrmManager.getInstance().getTeamDao().createOrUpdate(team);
        DatabaseOrmManager.getInstance().getMatchTeamDao().createOrUpdate(this);
    }

    public MatchPlayer getCaptain() {
        return captain;
    }

    public MatchPlayer getKeeper() {
        return keeper;
    }

    public boolean isMatchPlayerInTeamByClubPlayer(@NotNull Player player) {
        return getMatchPlayerByClubPlayer(player) != null;
    }

    public
    @Nullable
    MatchPlayer getMatchPlayerByClubPlayer(@NotNull Player player) {
        MatchPlayer matchedPlayer = null;
        // Linear scan by club player db id that stops at the first match; returns null when none
        // matches.
        for (MatchPlayer testMatchPlayer : matchPlayers) {
            if (testMatchPlayer.getPlayer().getDbId() == player.getDbId()) {
                matchedPlayer = testMatchPlayer;
                break;
            }
        }
        return matchedPlayer;
    }

    @NotNull
    public List<Player> getPlayers() {
        return getPlayersFromMatchPlayers(matchPlayers);
    }

    @NotNull
    public List<MatchPlayer> getMatchPlayersInBattingOrder() {
        // Sorts a copy by MatchPlayer's own natural ordering and leaves the field untouched,
        // unlike getMatchPlayerCPDBIds.
        List<MatchPlayer> orderedMatchPlayers = new ArrayList<>(matchPlayers);
        Collections.sort(orderedMatchPlayers);
        return orderedMatchPlayers;
    }

    public static
    @NotNull
    List<Player> getPlayersFromMatchPlayers(@NotNull Collection<MatchPlayer> matchPlayersForTeam) {
        List<Player> players = new ArrayList<>();
        for (MatchPlayer matchPlayer : matchPlayersForTeam) {
            Player player = matchPlayer.getPlayer();
            // Entries without a Player are skipped, so the list can be shorter than the roster.
            if (player != null)
                players.add(player);
        }
        return players;
    }

    public
    @Nullable
    MatchPlayer getMatchPlayer(int mpEngineId) {
        MatchPlayer result = null;
        // The first roster member whose engine id matches is returned, or null when none does.
        for (MatchPlayer candidate : matchPlayers) {
            if (candidate.getEngineId() == mpEngineId) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    public void addPlayer(MatchPlayer matchPlayer) {
        // No duplicate check is done; if a player is added twice, lookups return the first entry.
        matchPlayers.add(matchPlayer);
    }
}
