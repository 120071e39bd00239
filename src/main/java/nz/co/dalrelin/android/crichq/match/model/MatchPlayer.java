/*
 * Represents one player's place in a match team. It is stored through ORMLite with a link to its
 * team and, optionally, to a club Player record. Names come from the linked Player when there is
 * one and from the stored fields otherwise, and the same names feed display strings, back-end JSON
 * and Play-Cricket XML. Captain and keeper status is decided by comparing engine ids, which are
 * looked up lazily from the CricEngine singleton. The XML writers share playCricketXmlId:
 * getPlayCricketXML records each player's id, and later batting entries point at bowlers and
 * fielders through that id, so the player list must be written before any batting results.
 */
package nz.co.dalrelin.android.crichq.match.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionWicketBall;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWicketStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketXMLCreator;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sorting through compareTo follows batting order, and the separator adapter lists instances under
 * the match-player item type.
 */
@DatabaseTable(daoClass = MatchPlayerDao.class)
public class MatchPlayer
        extends DbEntity
        implements SyncableEntitySeparatorAdapter.AdapterItem, Comparable<MatchPlayer> {

    /**
     * Public column names let queries elsewhere filter on batting order, team and club player; the
     * name columns use the private constants further down.
     */
    public static final String DBCOL_ORDER = "order";
    public static final String DBCOL_MATCH_TEAM_ID = "matchTeamId";
    public static final String DBCOL_CLUB_PLAYER_ID = "clubPlayerId";
    protected static final String DBTABLENAME = "matchPlayer";

    /**
     * Appended to the short name for display: the captain symbol first, then the keeper symbol.
     */
    private static final char CAPTAIN_SYMBOL = '*';
    private static final char WICKET_KEEPER_SYMBOL = '\u2020';

    /**
     * Written as the pcid when the player has no usable Play-Cricket back-end id.
     */
    private static final String PCID_UNSURE = "-1";

    private static final String JKEY_EXTERNAL_ID = "id";
    private static final String JKEY_FIRST_NAME = "first_name";
    private static final String JKEY_LOCAL_REF = "local_ref";
    private static final String JKEY_LAST_NAME = "last_name";
    private static final String JKEY_UNSURE = "unsure";
    private static final String JKEY_INITIALS = "initials";
    private static final String JKEY_SOURCE_TYPE = "source_type";
    private static final String DBCOL_FIRST_NAME = "firstName";
    private static final String DBCOL_LAST_NAME = "lastName";

    /**
     * Not a database field, so it starts at 0 on every load and holds only the id passed to the
     * latest getPlayCricketXML call on this instance.
     */
    private int playCricketXmlId;
    /**
     * -1 marks an engine id that has not been resolved yet; getEngineId fills it on first use.
     */
    private int engineId = -1;

    public MatchPlayer() {
    }

    /**
     * Builds a placeholder player that is flagged unsure and has no club player. It reads and
     * advances the current match's unsure counter so that each placeholder gets a distinct first
     * name.
     */
    public MatchPlayer(MatchTeam matchTeam, Context context) {
        this.matchTeam = matchTeam;
        this.unsure = true;
        String unsureTitle = context.getString(R.string.title_unsure_match_player);
        Match match = CricEngine.getInstance().getMatch();
        int unsureCount = match.getUnsureCount();
        // Only the first placeholder gets the bare resource title. With a counter of 0 it gets the
        // title alone and the counter becomes 1; the next one gets the title followed by " 1" and
        // the counter becomes 2.
        if (unsureCount > 0) {
            this.firstName = unsureTitle + " " + unsureCount;
        }
        else {
            this.firstName = unsureTitle;
        }
        unsureCount++;
        match.setUnsureCount(unsureCount);
    }

    /**
     * Copies the batting order, names and source type from the club player; the setters trim the
     * names as they are stored.
     */
    public MatchPlayer(@NotNull Player player, MatchTeam matchTeam) {
        this.player = player;
        this.matchTeam = matchTeam;
        battingOrder = player.getBattingOrder();
        setFirstName(player.getFirstName());
        setLastName(player.getLastName());
        setInitials(player.getInitials());
        sourceType = player.getSourceType().ordinal();
    }

    /**
     * The team is loaded along with the player, following foreign links up to four levels deep.
     */
    @DatabaseField(columnName = DBCOL_MATCH_TEAM_ID, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
    private MatchTeam matchTeam;

    public int getEngineId() {
        // The engine maps this row's database id, passed as a string reference, to its engine id.
        // The result is cached until setEngineId replaces it.
        if (engineId == -1) {
            this.engineId = CricEngine.getInstance().getPlayerEngineIdByReference(String.valueOf(getDbId()));
        }
        return engineId;
    }

    public void setEngineId(int engineId) {
        this.engineId = engineId;
    }

    //****************** Table fields ************************************************************

    @DatabaseField(columnName = DBCOL_FIRST_NAME)
    private String firstName;

    /**
     * Set by the placeholder constructor; toJson sends it to the back end.
     */
    @DatabaseField
    private boolean unsure;

    @DatabaseField(columnName = DBCOL_LAST_NAME)
    private String lastName;

    @DatabaseField
    private String initials;

    /**
     * Holds the ordinal of the player's source type enum, so the saved numbers depend on the
     * enum's declaration order.
     */
    @DatabaseField
    private int sourceType;

    /**
     * Optional link to the club player. When it is set, it takes priority for names, batting hand
     * and the permission checks.
     */
    @DatabaseField(columnName = DBCOL_CLUB_PLAYER_ID, foreign = true, foreignAutoRefresh = true)
    @Nullable
    private Player player;

    /**
     * Doubles as the sort key for compareTo; positive values are treated loosely by equals and
     * hashCode.
     */
    @DatabaseField
    private int battingOrder;

    //******************* Utility methods
    //********************************************************************************************************


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MatchPlayer)) {
            return false;
        }

        MatchPlayer that = (MatchPlayer) o;

        // Compares the stored name fields rather than the getters. Any two positive batting orders
        // count as equal, while zero or negative orders must match exactly: orders 3 and 7 pass, 0
        // and 0 pass, 0 and 5 fail.
        return sourceType == that.sourceType
                && !(firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
                && !(initials != null ? !initials.equals(that.initials) : that.initials != null)
                && !(lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
                && !(matchTeam != null ? !matchTeam.equals(that.matchTeam) : that.matchTeam != null)
                && (battingOrder <= 0 ? battingOrder == that.battingOrder : that.battingOrder > 0)
                && !(player != null ? !player.equals(that.player) : that.player != null);

    }

    public int hashCode() {
        final int uniqueFactor = 31;
        // Kept in line with equals by folding any positive batting order to 1, so orders 3 and 7
        // hash alike. Each field's hash is added to 31 and multiplied into the running result.
        int result = firstName != null ? firstName.hashCode() : 0;
        result *= uniqueFactor + (lastName != null ? lastName.hashCode() : 0);
        result *= uniqueFactor + (initials != null ? initials.hashCode() : 0);
        result *= uniqueFactor + sourceType;
        result *= uniqueFactor + (player != null ? player.hashCode() : 0);
        result *= uniqueFactor + (matchTeam != null ? matchTeam.hashCode() : 0);
        result *= uniqueFactor + (battingOrder > 0 ? 1 : battingOrder);
        return result;
    }

    private static final String XMLTAG_PLAYER = "Player";
    private static final String XMLTAG_FIRST_NAME = "FirstName";
    private static final String XMLTAG_LAST_NAME = "LastName";
    private static final String XMLTAG_BATSMAN = "Batsman";
    private static final String XMLTAG_BOWLER = "Bowler";
    private static final String XMLTAG_IS_CAPTAIN = "IsCaptain";
    private static final String XMLTAG_IS_WICKET_KEEPER = "IsWicketKeeper";
    private static final String XMLTAG_HOW_OUT = "HowOut";
    private static final String XMLTAG_BOWLED_BY = "BowledBy";
    private static final String XMLTAG_FIELDER = "Fielder";
    private static final String XMLTAG_PLAYER_LIST = "PlayerList";
    private static final String XMLTAG_PCID = "pcid";
    private static final String XMLTAG_FOURS = "Fours";
    private static final String XMLTAG_SIXES = "Sixes";
    private static final String XMLTAG_BALLS = "Balls";
    private static final String XMLTAG_RUNS = "Runs";
    private static final String XMLTAG_OVERS = "Overs";
    private static final String XMLTAG_MAIDENS = "Maidens";
    private static final String XMLTAG_NO_BALLS = "NoBalls";
    private static final String XMLTAG_WIDES = "Wides";
    private static final String XMLTAG_WICKETS = "Wickets";
    private static final String XMLTAG_SELECTED = "Selected";

    private static final String XMLATT_BAT_ORDER = "batorder";
    private static final String XMLATT_PCID = "pcid";
    private static final String XMLATT_POSITION = "position";
    private static final String XMLATT_ID = "id";

    @Nullable
    public String getShortName() {
        // The name format comes from Person; the result may be null.
        return Person.getShortName(getFirstName(), getInitials(), getLastName());
    }

    @NotNull
    public String getNameInitials() {
        // Produces upper-case first letters separated by a space: a first name starting with j and
        // a last name starting with s give "J S". A first name alone gives one letter, and a
        // missing or empty first name gives "" even when a last name exists.
        String nameInitials = "";
        String firstName = getFirstName();
        String lastName = getLastName();
        if (firstName != null && firstName.length() > 0) {
            if (lastName != null && lastName.length() > 0) {
                nameInitials = String.format("%s %s",
                        firstName.charAt(0),
                        lastName.charAt(0));
            }
            else {
                nameInitials = String.format("%s", firstName.charAt(0));
            }
        }
        return nameInitials.toUpperCase(Locale.getDefault());
    }

    @Nullable
    public String getFullName() {
        return Person.getFullName(getFirstName(), getLastName());
    }

    @Nullable
    public Long getPlayerBackEndId() {
        // Without a linked club player there is no back-end id to return.
        if (player == null) {
            return null;
        }
        else {
            return player.getBackendId();
        }
    }

    public boolean isKeeper() {
        // Compares engine ids rather than object identity, so a different instance for the same
        // engine player still matches. The team must be set.
        MatchPlayer keeper = matchTeam.getKeeper();
        return keeper != null && keeper.getEngineId() == getEngineId();
    }

    public boolean isCaptain() {
        MatchPlayer captain = matchTeam.getCaptain();
        return captain != null && captain.getEngineId() == getEngineId();
    }

    @NotNull
    public String getShortNameWithSymbols() {
        // Each helper re-checks the team, so a captain who is also keeper gets both symbols,
        // captain first.
        String name = getShortName();
        name = addCaptainSymbolToName(name);
        name = addKeeperSymbolToName(name);
        return name;
    }

    @NotNull
    public String getShortNameWithKeeperSymbol() {
        String name = getShortName();
        name = addKeeperSymbolToName(name);
        return name;
    }

    @NotNull
    private String addCaptainSymbolToName(String name) {
        if (isCaptain()) {
            name += CAPTAIN_SYMBOL;
        }
        return name;
    }

    @NotNull
    private String addKeeperSymbolToName(String name) {
        if (isKeeper()) {
            name += WICKET_KEEPER_SYMBOL;
        }
        return name;
    }

    //******************* Back end methods
    //********************************************************************************************************

    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject matchPlayerJson = new JSONObject();
        // Only players sourced from CricHQ send their back-end id; every other player sends JSON
        // null and is identified by local_ref, the local database id.
        matchPlayerJson.put(JKEY_EXTERNAL_ID, (player != null && player.isCricHQ())
                ? String.valueOf(player.getBackendId()) : JSONObject.NULL);
        // Person.fieldEmptyCheck normalises each name before it is sent.
        matchPlayerJson.put(JKEY_FIRST_NAME, Person.fieldEmptyCheck(firstName));
        matchPlayerJson.put(JKEY_LOCAL_REF, String.valueOf(dbId));
        matchPlayerJson.put(JKEY_LAST_NAME, Person.fieldEmptyCheck(lastName));
        matchPlayerJson.put(JKEY_UNSURE, unsure);
        matchPlayerJson.put(JKEY_INITIALS, Person.fieldEmptyCheck(initials));
        matchPlayerJson.put(JKEY_SOURCE_TYPE, sourceType);
        return matchPlayerJson;
    }

    //***************** XML methods
    //********************************************************************************************************************************


    public void getPlayCricketXML(@NotNull XmlSerializer serializer, int id) {
        try {
            // Recorded before anything is written so that serializeWicketPlayer can later refer to
            // this player as a bowler or fielder.
            playCricketXmlId = id;
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PLAYER);
            serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE, XMLATT_ID, String.valueOf(id));
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_SELECTED);
            serializer.text("true");
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_SELECTED);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PLAYER_LIST);
            serializer.text("1");
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PLAYER_LIST);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PCID);
            // Any missing link, non-Play-Cricket source or zero back-end id falls back to the
            // unsure pcid.
            if (player == null || !player.isPlayCricket() || player.getBackendId() == 0) {
                serializer.text(PCID_UNSURE);
            }
            else {
                serializer.text(String.valueOf(player.getBackendId()));
            }
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PCID);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FIRST_NAME);
            // The first name is always written; the last name element is skipped when the last
            // name is null.
            serializer.text(getFirstName());
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FIRST_NAME);

            String lastName = getLastName();
            if (lastName != null) {
                serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_LAST_NAME);
                serializer.text(lastName);
                serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_LAST_NAME);
            }

            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_IS_CAPTAIN);
            // Captain and keeper flags depend on the team's current captain and keeper, resolved
            // through engine ids.
            serializer.text(String.valueOf(isCaptain()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_IS_CAPTAIN);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_IS_WICKET_KEEPER);
            serializer.text(String.valueOf(isKeeper()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_IS_WICKET_KEEPER);
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_PLAYER);
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Serializer and I/O failures are rethrown unchecked after logging, so callers need no
            // checked handling.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Writes one Batsman element with the order and id as attributes, the scoring counts, and a
     * HowOut element whose content depends on how the innings' wicket records show this player
     * leaving.
     */
    public void getPlayCricketBattingXML(@NotNull XmlSerializer serializer, int batOrder, int id,
                                         @NotNull CEBatsmanStats battingStats,
                                         int inningsIndex) {
        try {
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BATSMAN);
            serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                    XMLATT_BAT_ORDER, Integer.toString(batOrder));
            serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                    XMLATT_ID, Integer.toString(id));
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FOURS);
            serializer.text(Integer.toString(battingStats.getFours()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FOURS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_SIXES);
            serializer.text(Integer.toString(battingStats.getSixes()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_SIXES);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BALLS);
            serializer.text(Integer.toString(battingStats.getBallsFaced()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BALLS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_RUNS);
            serializer.text(Integer.toString(battingStats.getRuns()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_RUNS);
            CEWicketStats batterWicketStats = null;
            // Scans every wicket record in the innings and matches the out batsman by database id;
            // if several match, the last one wins.
            List<CEWicketStats> wicketStats = CricEngine.getInstance().getAllWicketStats(inningsIndex);
            for (CEWicketStats wicketStat : wicketStats) {
                if (wicketStat.getOutBatsman().getDbId() == dbId) {
                    batterWicketStats = wicketStat;
                }
            }
            if (batterWicketStats != null) {
                CEOverAction outAction = batterWicketStats.getActionStats();
                // A wicket ball yields a HowOut pcid taken from its wicket type, followed by
                // optional BowledBy and Fielder references. A retirement is handled below, and any
                // other action type writes no HowOut at all.
                if (outAction.getActionType() == CEConstants.CEOverActionType.CE_ACTION_WICKET) {
                    CEOverActionWicketBall wicketBall = (CEOverActionWicketBall) outAction;
                    CEConstants.CEWicketType wicketType = wicketBall.getWicketType();
                    serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
                    serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                            XMLATT_PCID, wicketType.getPlayCricketId());
                    serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
                    // Bowled, hit wicket, leg before wicket, caught and stumped credit the bowler;
                    // the other wicket types write no BowledBy.
                    switch (wicketType) {
                        case CE_WICKET_BOWLED:
                        case CE_WICKET_HIT_WICKET:
                        case CE_WICKET_LEG_BEFORE_WICKET:
                        case CE_WICKET_CAUGHT:
                        case CE_WICKET_STUMPED:
                            serializeWicketPlayer(serializer, wicketBall.getBowler(), XMLTAG_BOWLED_BY);
                            break;
                    }
                    // Caught, stumped and run out reference only the first recorded fielder.
                    // Caught and stumped therefore write both a bowler and a fielder.
                    switch (wicketType) {
                        case CE_WICKET_CAUGHT:
                        case CE_WICKET_STUMPED:
                        case CE_WICKET_RUN_OUT:
                            CEWicketFielder fielder = wicketBall.getFielders().isEmpty()
                                    ? null : wicketBall.getFielders().get(0);
                            // A wicket may be recorded without a fielder
                            if (fielder != null) {
                                serializeWicketPlayer(serializer, fielder.getMatchPlayer(), XMLTAG_FIELDER);
                            }
                            break;
                    }
                }
                else if (outAction.getActionType() == CEConstants.CEOverActionType.CE_ACTION_RETIRE) {
                    // Retired batter
                    CEOverActionRetire retireEvent = (CEOverActionRetire) outAction;
                    // Both not-out retirements share one fixed pcid and an out retirement uses
                    // another. Any other retire type writes a HowOut element with no pcid
                    // attribute.
                    CEConstants.CERetireType retireType = retireEvent.getRetireType();
                    serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
                    if (retireType == CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT ||
                            retireType == CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT_HURT) {
                        serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                                XMLATT_PCID, "1610");
                    }
                    else if (retireType == CEConstants.CERetireType.CE_RETIRE_BATSMAN_OUT) {
                        serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                                XMLATT_PCID, "1607");
                    }
                    serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
                }
            }
            else {
                // Batter Not Out
                serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
                // No wicket record means the batter was never out, so the engine's not-out wicket
                // type supplies the pcid.
                serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE, XMLATT_PCID,
                        CEConstants.CEWicketType.CE_WICKET_NOT_OUT.getPlayCricketId());
                serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_HOW_OUT);
            }
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BATSMAN);
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Refers to the bowler or fielder by the id stored in that player's playCricketXmlId. If
     * getPlayCricketXML has not run on that instance, the id written is 0.
     */
    private static void serializeWicketPlayer(@NotNull XmlSerializer serializer, @NotNull MatchPlayer matchPlayer,
                                              String xmlTag)
            throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, xmlTag);
        int playerId = matchPlayer.playCricketXmlId;
        serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                XMLATT_ID, Integer.toString(playerId));
        serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, xmlTag);
    }

    /**
     * Writes one Bowler element with the bowling position and id as attributes and the figures as
     * child elements, in a fixed order.
     */
    public void getPlayCricketBowlingXML(@NotNull XmlSerializer serializer, int bowlOrder, int id,
                                         @NotNull CEBowlerStats bowlingStats) {
        try {
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BOWLER);
            serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                    XMLATT_POSITION, Integer.toString(bowlOrder));
            serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE,
                    XMLATT_ID, Integer.toString(id));
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_OVERS);
            // Overs come pre-formatted from the stats object rather than as a number.
            serializer.text(bowlingStats.getOversStr());
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_OVERS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_MAIDENS);
            serializer.text(Integer.toString(bowlingStats.getMaidens()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_MAIDENS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_RUNS);
            serializer.text(Integer.toString(bowlingStats.getRuns()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_RUNS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_NO_BALLS);
            serializer.text(Integer.toString(bowlingStats.getNoBalls()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_NO_BALLS);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_WIDES);
            serializer.text(Integer.toString(bowlingStats.getWides()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_WIDES);
            serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_WICKETS);
            serializer.text(Integer.toString(bowlingStats.getWickets()));
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_WICKETS);
            serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_BOWLER);
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public void setFirstName(String firstName) {
        // Names are trimmed on the way in, and the getters trim them again on the way out when no
        // club player is linked.
        this.firstName = firstName != null ? firstName.trim() : firstName;
    }

    public String getFirstName() {
        String firstName;
        // A linked club player overrides the stored name, so the stored value only shows for
        // unlinked or placeholder players.
        if (getPlayer() != null) {
            firstName = getPlayer().getFirstName();
        }
        else {
            firstName = this.firstName;
            firstName = firstName != null ? firstName.trim() : firstName;
        }
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName != null ? lastName.trim() : lastName;
    }

    public String getLastName() {
        String lastName;
        if (getPlayer() != null) {
            lastName = getPlayer().getLastName();
        }
        else {
            lastName = this.lastName;
            lastName = lastName != null ? lastName.trim() : lastName;
        }
        return lastName;
    }

    public String getInitials() {
        String initials;
        if (getPlayer() != null) {
            initials = getPlayer().getInitials();
        }
        else {
            initials = this.initials;
            initials = initials != null ? initials.trim() : initials;
        }
        return initials;
    }

    public Player.Hand getBattingHand() {
        // Without a club player the hand is reported as not applicable instead of null.
        return player != null ? player.getBattingHand() : Player.Hand.NOT_APPLICABLE;
    }

    public void setInitials(String initials) {
        this.initials = initials != null ? initials.trim() : initials;
    }

    @NotNull
    public SyncableEntityKey generateKey() {
        // Needs a linked club player; the key is the club player's own key.
        return getPlayer().generateKey();
    }

    @Nullable
    public String getTitle() {
        return getFullName();
    }

    public void setBattingHand(Player.Hand hand) {
        // Needs a linked club player. The change is written to that player and saved through the
        // entity manager's threaded save, not to this row.
        player.setBattingHand(hand);
        SyncableEntityManager.getInstance().saveEntityThreaded(player);
    }

    public void setBowlingHand(Player.Hand hand) {
        player.setBowlingHand(hand);
        SyncableEntityManager.getInstance().saveEntityThreaded(player);
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    @Deprecated
    public long getPlayerDbId() {
        // Reads the id straight from the club player, so a player must be linked.
        return player.getDbId();
    }

    public void setBattingOrder(int order) {
        this.battingOrder = order;
    }

    public int getBattingOrder() {
        return battingOrder;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public MatchTeam getMatchTeam() {
        return matchTeam;
    }

    public void setMatchTeam(MatchTeam matchTeam) {
        this.matchTeam = matchTeam;
    }

    public int getPlayCricketXmlId() {
        return playCricketXmlId;
    }

    public boolean isEditable() {
        // This and the following permission checks delegate to the club player and need one to be
        // linked.
        return player.isWritable();
    }

    public boolean isReadable() {
        return player.isReadable();
    }

    public boolean isDeletable() {
        return player.isDeletable();
    }

    public boolean isAdmin() {
        return player.isAdmin();
    }

    public int compareTo(@NotNull MatchPlayer another) {
        // Orders ascending by batting order; players with equal orders compare as 0.
        return Integer.valueOf(battingOrder).compareTo(another.getBattingOrder());
    }

    public boolean isUnsure() {
        return unsure;
    }

    public void setUnsure(boolean unsure) {
        this.unsure = unsure;
    }

    @Override
    public int getType() {
        // Fixed item type the separator adapter uses to choose how to render this entry.
        return SyncableEntitySeparatorAdapter.TYPE_MATCH_PLAYER;
    }

    @Override
    public String toString() {
        // Shows the short name, which may be null.
        return getShortName();
    }
}
