/*
 * Holds one cricket match as a database row and moves it between its sources and the server. A
 * match is built from a fixture object, from an XML fixture element whose club, team and player
 * records are saved as it goes, or from server JSON in one of two layouts. It is written back out
 * as upload JSON and as live-feed JSON. The upload and live output mix this object's fields with
 * state read from the CricEngine singleton: match type, innings, match status and DLS results. So
 * the engine must hold this match when those methods run. The fields without database annotations
 * live only in memory and are filled by JSON parsing or by updateMatchInfo.
 */
package nz.co.dalrelin.android.crichq.match.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEDlsResults;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatchType;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.fixture.CricHQFixture;
import nz.co.dalrelin.android.crichq.fixture.FixtureDate;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.info.GroundInfo;
import nz.co.dalrelin.android.crichq.match.info.MatchInfo;
import nz.co.dalrelin.android.crichq.match.info.OfficialInfo;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficial;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityMap;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stored through MatchDao. As a list item it reports VIEW_TYPE, and against other matches it sorts
 * by first date, newest first.
 */
@DatabaseTable(daoClass = MatchDao.class)
public class Match extends SyncableEntity implements FixedBannerAdRecyclerAdapter.RecyclableListItem {
    /**
     * Fixed column names for the foreign-key columns, so the stored schema does not depend on the
     * Java field names. The home result uses the plain matchResultId column.
     */
    private static final String DBCOL_MATCH_RESULT_ID = "matchResultId";
    private static final String DBCOL_AWAY_TEAM_MATCH_RESULT_ID = "awayTeamMatchResultId";
    private static final String DBCOL_EXTERNAL_MATCH_RESULT_ID = "externalMatchResultId";
    private static final String DBCOL_HOME_TEAM_ID = "homeTeamId";
    private static final String DBCOL_AWAY_TEAM_ID = "awayTeamId";
    private static final String DBCOL_GROUND_ID = "groundId";
    private static final String DBCOL_MATCH_TYPE_ID = "matchTypeId";
    private static final String DBCOL_MATCH_TYPE_PREDICATE_ID = "matchTypePredicateId";
    public static final String PLAYER_TAG = "Player";
    /**
     * Returned by getType so the banner-ad recycler adapter can pick the row layout for matches.
     */
    public static final int VIEW_TYPE = 3;
    private static final String JKEY_GROUND_ID = "ground_id";
    private static final String JKEY_FIXTURE_ID = "fixture_id";
    /**
     * Divides Date.getTime() milliseconds down to whole epoch seconds for the live matchTime
     * value.
     */
    private static final int MILLISECONDS_IN_SECOND = 1000;
    private static final String JKEY_MATCH = "match";
    private static final String JKEY_MATCH_RESULT = "match_result";
    private static final String JKEY_DUCKWORTH_LEWIS = "duckworth_lewis";
    private static final String SELECTED_TAG = "Selected";
    private static final String FIXTURE_DATE_TAG = "FixtureDate";
    private static final String RESULT_TYPE_TAG = "ResultType";
    private static final String TEAM_TAG = "Team";
    private static final String CLUB_TAG = "Club";
    /**
     * Several keys share the value "name" because each one is read from a different nested object:
     * draw, competition, ground, match type or location.
     */
    private static final String JKEY_DRAW_NAME = "name";
    private static final String JKEY_COMPETITION = "competition";
    private static final String JKEY_DRAW = "draw";
    private static final String JKEY_COMPETITION_NAME = "name";
    private static final String JKEY_GROUND = "ground";
    private static final String JKEY_GROUND_NAME = "name";
    private static final String JKEY_INNINGS = "innings";
    private static final String JKEY_TIMEZONE = "timezone";
    private static final String JKEY_MATCH_TYPE = "match_type";
    private static final String JKEY_MATCH_TYPE_NAME = "name";
    private static final String JKEY_OVERS_REDUCED_TO = "overs_reduced_to";
    private static final String JKEY_MATCH_OFFICIALS = "match_officials";
    private static final String JKEY_PLAYED_DATES = "played_dates";
    private static final String JKEY_TOSS = "toss";
    private static final String JKEY_LIVE = "live";
    private static final String JKEY_PROCESSED = "processed";
    private static final String JKEY_EDITED = "edited";
    private static final String JKEY_MATCH_STATUS = "match_status";
    private static final String JKEY_MATCH_STATUS_ID = "id";
    private static final String JKEY_HOME_TEAM = "home";
    private static final String JKEY_AWAY_TEAM = "away";
    private static final String JKEY_TEAM = "team";
    private static final String JKEY_CLUB = "club";
    private static final String JKEY_HOME_TEAM_RESULT_TYPE_ID = "team_one_result_type_id";
    private static final String JKEY_AWAY_TEAM_RESULT_TYPE_ID = "team_two_result_type_id";
    private static final String JKEY_RESULT_CATEGORY = "result_category";
    private static final String JKEY_RESULT_TYPE = "result_type";
    private static final String JKEY_RESULT_STRING = "result_string";
    private static final String JKEY_IS_HOME_TEAM = "home_team";
    private static final String JKEY_HOME_CLUB = "homeClub";
    private static final String JKEY_AWAY_CLUB = "awayClub";
    private static final String IS_HOME_TEAM_TAG = "IsHomeTeam";
    /**
     * The first_team and second_team keys belong to the layout read by fromShowJson. The club_one
     * and club_two keys belong to the layout read by fromCloudJson.
     */
    private static final String CLUB_TWO_TEAM_JSON_KEY = "second_team";
    private static final String CLUB_ONE_TEAM_JSON_KEY = "first_team";
    private static final String JKEY_CLUB_TWO = "club_two";
    private static final String JKEY_CLUB_ONE = "club_one";
    private static final String JKEY_LOCATION = "location";
    private static final String JKEY_LOCATION_ID = "locationId";
    private static final String JKEY_MATCH_TIME = "matchTime";
    private static final String JKEY_INTERVAL = "interval";
    private static final String JKEY_SCORER = "scorer";
    private static final String JKEY_HOME_TEAM_ID = "homeTeamId";
    private static final String JKEY_AWAY_TEAM_ID = "awayTeamId";
    private static final String JKEY_HOME_CLUB_ID = "homeClubId";
    private static final String JKEY_AWAY_CLUB_ID = "awayClubId";
    private static final String JKEY_LOCATION_NAME = "name";
    private static final String JKEY_VERSION = "version";
    private static final String JKEY_HAS_WAGON_WHEEL = "hasWagonWheel";
    private static final String JKEY_HAS_PITCH_MAP = "hasPitchMap";
    private static final String JKEY_PRIMARY_DATE = "primary_date";
    private static final String NUMBER_INNINGS_TAG = "NumberInnings";
    private static final String RULES_TAG = "Rules";
    private static final String PCID_TAG = "pcid";
    private static final String JKEY_TEMPORARY_ID = "temporary_id";
    private static final String JKEY_PARENT_ID = "parent_id";

    /**
     * Loaded eagerly with the row. Collection iteration order decides the start date, since
     * getStartDate, getFirstStartDate and createDateListText all treat the first element as the
     * first day.
     */
    @NotNull
    @ForeignCollectionField(eager = true)
    private final Collection<MatchDate> matchDates = new ArrayList<>();

    /**
     * Not final, because the fixture constructor replaces this empty list with the draw's result
     * types. The XML constructor instead appends to it.
     */
    @NotNull
    @ForeignCollectionField(eager = true)
    private Collection<MatchResult> possibleMatchResults = new ArrayList<>();

    /**
     * Holds one entry per official and role. The same official can appear several times, and
     * matchOfficialsToJson merges those entries by backend id.
     */
    @ForeignCollectionField(eager = true)
    private final Collection<MatchOfficial> matchOfficials = new ArrayList<>();

    /**
     * Stays -1 unless the fixture constructor copies a backend id. Any value of 0 or below means
     * "no fixture": toJson sends no fixture id and the live JSON sends null.
     */
    @DatabaseField
    private long fixtureBackendId = -1;
    /**
     * Starts at the not-saved engine state. inProgress, isFinished and isPaused compare it against
     * the CEConstants match states.
     */
    @DatabaseField
    private int status = CEConstants.CE_MATCH_STATE_NOT_SAVED;
    /**
     * The home result carries the result category used by getMatchResultText and
     * matchResultToJson. The away result is read only for its external id when a fixture id is
     * present.
     */
    @DatabaseField(foreign = true, columnName = DBCOL_MATCH_RESULT_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    protected MatchResult homeTeamMatchResult;
    @DatabaseField(foreign = true, columnName = DBCOL_AWAY_TEAM_MATCH_RESULT_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    protected MatchResult awayTeamMatchResult;
    @DatabaseField(foreign = true, columnName = DBCOL_EXTERNAL_MATCH_RESULT_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MatchResult externalMatchResult;
    @DatabaseField(foreign = true, columnName = DBCOL_GROUND_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    @Nullable
    private Ground ground;
    @DatabaseField
    private String eventsJson;
    /**
     * The refresh depth of 4 lets a loaded match team pull in its own nested foreign rows, beyond
     * the one level auto-refresh would otherwise follow.
     */
    @DatabaseField(foreign = true, columnName = DBCOL_HOME_TEAM_ID, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
    private MatchTeam homeTeam;
    @DatabaseField(foreign = true, columnName = DBCOL_AWAY_TEAM_ID, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
    private MatchTeam awayTeam;
    @DatabaseField(foreign = true, columnName = DBCOL_MATCH_TYPE_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MatchType matchTypeTemplate;

    /**
     * Parsed from the pcid attribute by the XML constructor. It is 0 for matches built any other
     * way.
     */
    @DatabaseField
    private int externalBackendId;

    @DatabaseField(foreign = true, columnName = DBCOL_MATCH_TYPE_PREDICATE_ID, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MatchTypePredicate matchTypePredicate;
    @DatabaseField
    protected boolean isLiveScoringEnabled;
    @DatabaseField
    private int sentEventCount;
    @DatabaseField
    private boolean locked;
    @DatabaseField
    private String transferCode;
    @DatabaseField
    private int unsureCount;
    @Nullable
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Toss toss;

    /**
     * These fields are not database columns. They are filled only by fromCloudJson or
     * fromShowJson, so a match reloaded from the database has them at their defaults.
     */
    private boolean processed;
    private boolean hasLiveWebView;
    private String competitionString;
    private String locationString;
    private boolean edited;

    // score
    private InningsScore homeInningsScore1;
    /**
     * The first and second innings of each side, taken from index 0 and 1 of that side's innings
     * array by updateScore. Each is null when the array was shorter.
     */
    private InningsScore homeInningsScore2;
    private InningsScore awayInningsScore1;
    private InningsScore awayInningsScore2;
    /**
     * Set in fromCloudJson from club one's home_team flag, so it is true exactly when club one is
     * the home side.
     */
    private boolean isHomeTeamBattingFirst;

    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private int boundaryRopeRegression;

    /**
     * Built by updateMatchInfo or handed in through setMatchInfo. It is null until one of those
     * runs.
     */
    private MatchInfo matchInfo;

    /**
     * Used by the ORM when loading rows and for new matches. The temporary id is stamped from the
     * current time so an unsynced match can still be told apart.
     */
    public Match() {
        super();
        setTemporaryIdToCurrTime();
    }

    /**
     * Copies a fixture's plan into a new match. Each fixture date becomes one MatchDate holding
     * its start date, every official slot goes through addMatchOfficial so empty slots are
     * skipped, and missing home or away teams leave those fields null.
     */
    public Match(@NotNull CricHQFixture fixture) {
        for(FixtureDate fixtureDate : fixture.getFixtureDates()) {
            MatchDate matchDate = new MatchDate(fixtureDate.getStartDate(), this);
            matchDates.add(matchDate);
        }

        addMatchOfficial(fixture.getUmpireOne(), Official.Role.UMPIRE);
        addMatchOfficial(fixture.getUmpireTwo(), Official.Role.UMPIRE);
        addMatchOfficial(fixture.getThirdUmpire(), Official.Role.THIRD_UMPIRE);
        addMatchOfficial(fixture.getFourthOfficial(), Official.Role.FOURTH_OFFICIAL);
        addMatchOfficial(fixture.getScorerOne(), Official.Role.SCORER);
        addMatchOfficial(fixture.getScorerTwo(), Official.Role.SCORER);
        addMatchOfficial(fixture.getMatchReferee(), Official.Role.MATCH_REFEREE);
        addMatchOfficial(fixture.getGroundsman(), Official.Role.GROUNDSMAN);

        ground = fixture.getGround();

        Team fixtureHomeTeam = fixture.getHomeTeam();
        if(fixtureHomeTeam != null) homeTeam = new MatchTeam(fixtureHomeTeam.getName(), fixtureHomeTeam);
        Team fixtureAwayTeam = fixture.getAwayTeam();
        if(fixtureAwayTeam != null) awayTeam = new MatchTeam(fixtureAwayTeam.getName(), fixtureAwayTeam);

        // Replaces the default empty list with the draw's result types. The fixture must have a
        // draw.
        possibleMatchResults = fixture.getDraw().getResultTypes();

        fixtureBackendId = fixture.getBackendId();

        matchTypeTemplate = fixture.getMatchType();

        setTemporaryIdToCurrTime();
    }

    /**
     * Builds a match from an XML fixture element. It creates and saves the club, team and player
     * entities it references through SyncableEntityManager, so constructing it has database side
     * effects.
     */
    public Match(@NotNull Element fixture) {
        sourceType = SourceType.PLAY_CRICKET;
        // parseInt throws NumberFormatException when the pcid attribute is empty or not a number,
        // so the element must carry a numeric id.
        externalBackendId = Integer.parseInt(fixture.getAttribute(PCID_TAG));
        LogManager.d(this, "Match PC ID: " + externalBackendId);

        NodeList rulesList = fixture.getElementsByTagName(RULES_TAG);
        // The Rules block is optional. Without it matchTypePredicate stays null. Only the first
        // Rules element is read, and its NumberInnings value must be numeric.
        if(rulesList.getLength() > 0) {
            Element rules = (Element) rulesList.item(0);

            int numberOfInnings = Integer.parseInt(XMLParser.getValue(rules, NUMBER_INNINGS_TAG));

            matchTypePredicate = new MatchTypePredicate(numberOfInnings);
        }

        // invoke() must run before the getters, because it is what sorts the two Team elements
        // into home and away.
        TeamElementHolder teamElementHolder = new TeamElementHolder(fixture).invoke();
        Element homeTeamElement = teamElementHolder.getHomeTeamElement();
        Element awayTeamElement = teamElementHolder.getAwayTeamElement();

        homeTeam = getMatchTeamFromXML(homeTeamElement);

        awayTeam = getMatchTeamFromXML(awayTeamElement);

        status = CEConstants.CE_MATCH_STATE_NOT_SAVED;

        setTemporaryIdToCurrTime();

        // Every ResultType element, anywhere under the fixture, becomes a possible result linked
        // back to this match.
        NodeList resultList = fixture.getElementsByTagName(RESULT_TYPE_TAG);
        for(int i = 0; i < resultList.getLength(); i++) {
            Element element = (Element) resultList.item(i);

            MatchResult matchResult = new MatchResult(element, this, SourceType.PLAY_CRICKET);
            possibleMatchResults.add(matchResult);
        }

        // A date that fails to parse is logged and skipped while the rest are kept, so a match can
        // end up with fewer dates than the XML lists, or none.
        NodeList datesList = fixture.getElementsByTagName(FIXTURE_DATE_TAG);
        for(int i = 0; i < datesList.getLength(); i++) {
            Element element = (Element) datesList.item(i);
            try {
                MatchDate matchDate = new MatchDate(element, this);
                matchDates.add(matchDate);
            } catch(ParseException ex) {
                LogManager.w(this, ex);
            }
        }
    }

    /**
     * Saves in a fixed order: the first Club element becomes a new local club, then the team is
     * built against that club and saved. Every Player element is created, saved and added to both
     * club and team. Only players whose Selected value is exactly "true" become MatchPlayers in
     * the returned match team.
     */
    @NotNull
    private static MatchTeam getMatchTeamFromXML(@NotNull Element teamElement) {
        Element clubElement = (Element) teamElement.getElementsByTagName(CLUB_TAG).item(0);
        Club club = new Club(clubElement);
        club.newLocalEntity();
        SyncableEntityManager.getInstance().saveEntity(club);

        Team team = new Team(teamElement, club);
        team.newLocalEntity();
        SyncableEntityManager.getInstance().saveEntity(team);

        MatchTeam matchTeam = new MatchTeam(team.getName(), team);

        Collection<MatchPlayer> matchPlayers = matchTeam.getMatchPlayers();
        NodeList playersList = teamElement.getElementsByTagName(PLAYER_TAG);

        for(int i = 0; i < playersList.getLength(); i++) {
            Element xmlPlayer = (Element) playersList.item(i);

            Player player = createClubPlayerFromXML(xmlPlayer, club, team);
            if(player != null && XMLParser.getValue(xmlPlayer, SELECTED_TAG).equals("true")) {
                MatchPlayer matchPlayer = new MatchPlayer(player, matchTeam);
                matchPlayers.add(matchPlayer);
            }
        }

        return matchTeam;
    }

    /**
     * Registers the player with both the club and the team before saving it, so both hold the
     * player even when it is not selected for the match.
     */
    @Nullable
    private static Player createClubPlayerFromXML(Element xmlPlayer, @NotNull Club club, @NotNull Team team) {
        Player player = new Player(xmlPlayer);
        player.newLocalEntity();
        club.addPlayer(player);
        team.addPlayer(player);

        SyncableEntityManager.getInstance().saveEntity(player);

        return player;
    }

    /**
     * Formats the dates for display. One date gives its date string, two give "first, second", and
     * three or more give the multiple-dates resource string instead of a list. No dates give an
     * empty string.
     */
    public String createDateListText() {
        String dateText = "";
        if(!matchDates.isEmpty()) {
            int numDates = matchDates.size();
            ArrayList<MatchDate> matchDatesList = new ArrayList<>(matchDates);
            MatchDate firstDate = matchDatesList.get(0);
            dateText = DateHelper.getCricHQDateString(firstDate.getDate());
            if(numDates == 2) {
                MatchDate secondDate = matchDatesList.get(1);
                dateText = dateText + ", " + DateHelper.getCricHQDateString(secondDate.getDate());
            } else if(numDates > 2) {
                dateText = AppManager.getInstance().getApplicationContext().getString(R.string.title_multiple_dates);
            }
        }

        return dateText;
    }

    /**
     * Acts on the engine singleton rather than on this object. It clears every innings the engine
     * holds, whichever match they belong to.
     */
    public void resetLazyLoadedValues() {
        CricEngine.getInstance().resetAllInnings();
    }

    /**
     * A null official is ignored, so fixture slots can be passed as they are. Adding the same
     * official twice, even with the same role, stores two entries.
     */
    public void addMatchOfficial(@Nullable Official official, Official.Role matchRole) {
        if(official != null) {
            MatchOfficial matchOfficial = new MatchOfficial(this, official, matchRole);
            matchOfficials.add(matchOfficial);
        }
    }

    /**
     * Reads only the backend id from the object, leaving every other field as it was.
     */
    @Override
    public void fromJson(@NotNull JSONObject jObj) throws JSONException {
        backendId = jObj.getLong("id");
    }

    /**
     * Fills the display-only fields from the cloud layout. The base class reads its own fields
     * first. Club one's home_team flag then decides which side becomes home, so both teams and the
     * innings are assigned home-first. Any missing required key throws JSONException.
     */
    @Override
    public void fromCloudJson(@NotNull JSONObject matchJson) throws JSONException {
        super.fromCloudJson(matchJson);

        JSONObject clubOneJson = matchJson.getJSONObject(JKEY_CLUB_ONE);
        JSONObject teamOneJson = getTeamJson(clubOneJson);

        JSONObject clubTwoJson = matchJson.getJSONObject(JKEY_CLUB_TWO);
        JSONObject teamTwoJson = getTeamJson(clubTwoJson);

        isHomeTeamBattingFirst = clubOneJson.getBoolean(JKEY_IS_HOME_TEAM);
        if (isHomeTeamBattingFirst) {
            homeTeam = matchTeamFromCloudJson(clubOneJson, teamOneJson);
            awayTeam = matchTeamFromCloudJson(clubTwoJson, teamTwoJson);
        } else {
            homeTeam = matchTeamFromCloudJson(clubTwoJson, teamTwoJson);
            awayTeam = matchTeamFromCloudJson(clubOneJson, teamOneJson);
        }
        hasLiveWebView = matchJson.getBoolean(JKEY_LIVE);
        processed = matchJson.getBoolean(JKEY_PROCESSED);
        // The edited flag and the status are read from the top level of the match object and its
        // match_status object. The result category is read only when present.
        edited = getIsEditedFromJson(matchJson);
        JSONObject matchStatus = matchJson.getJSONObject(JKEY_MATCH_STATUS);
        status = getStatusFromJson(matchStatus);
        setHomeTeamMatchResultFromJson(matchJson);
        JSONArray teamOneInningsJson = getInningsFromJson(teamOneJson);
        JSONArray teamTwoInningsJson = getInningsFromJson(teamTwoJson);
        if (isHomeTeamBattingFirst) {
            updateScore(teamOneInningsJson, teamTwoInningsJson);
        } else {
            updateScore(teamTwoInningsJson, teamOneInningsJson);
        }

        // Builds a single line in which each part keeps its trailing ", " only when present. For
        // example competition "Premier", draw "Round 1" and type "T20" give "Premier, Round 1,
        // T20". With no competition name this gives "Round 1, T20".
        String competitionName = "";
        String drawName = "";
        String matchTypeName = "";

        JSONObject competitionJson = matchJson.getJSONObject(JKEY_COMPETITION);
        if(!competitionJson.isNull(JKEY_COMPETITION_NAME)) {
            competitionName = competitionJson.getString(JKEY_COMPETITION_NAME) + ", ";
        }

        JSONObject drawJson = matchJson.getJSONObject(JKEY_DRAW);
        if(!drawJson.isNull(JKEY_DRAW_NAME)) {
            drawName = drawJson.getString(JKEY_DRAW_NAME) + ", ";
        }

        JSONObject matchTypeJson = matchJson.getJSONObject(JKEY_MATCH_TYPE);
        if(!matchTypeJson.isNull(JKEY_MATCH_TYPE_NAME)) {
            matchTypeName = matchTypeJson.getString(JKEY_MATCH_TYPE_NAME);
        }
        competitionString = competitionName + drawName + matchTypeName;

        // A ground object is created only when the ground has a name. The location name is
        // required. For example ground "North Oval" in location "Town" gives "North Oval, Town",
        // and with no ground name it gives just "Town".
        String groundName = "";
        JSONObject groundJson = matchJson.getJSONObject(JKEY_GROUND);
        if(!groundJson.isNull(JKEY_GROUND_NAME)) {
            groundName = groundJson.getString(JKEY_GROUND_NAME);
            ground = new Ground();
            ground.setName(groundName);
            groundName += ", ";
        }

        JSONObject locationJson = matchJson.getJSONObject(JKEY_LOCATION);
        String locationName = locationJson.getString(JKEY_LOCATION_NAME);
        locationString = groundName + locationName;

        // The primary date is appended rather than replacing the list, so calling this twice on
        // the same object leaves two dates.
        Date primaryDate = DateHelper.parseShortServerDate(matchJson.getString(JKEY_PRIMARY_DATE));
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(primaryDate);
        MatchDate matchDate = new MatchDate(calendar, this);
        matchDates.add(matchDate);
    }

    /**
     * Reads the first_team and second_team layout. The edited flag comes from the top level of
     * this JSON and the status from its match_status, and the innings are passed home-first,
     * following the "home_team" flag on club one.
     */
    public void fromShowJson(@NotNull JSONObject matchJson) throws JSONException {
        // In this layout each side's club is the object nested under its team, while fromCloudJson
        // treats the outer side object itself as the club.
        JSONObject clubOneJson = matchJson.getJSONObject(CLUB_ONE_TEAM_JSON_KEY);
        JSONObject teamOneJson = getTeamJson(clubOneJson);
        JSONObject clubJsonOne = teamOneJson.getJSONObject(JKEY_CLUB);


        JSONObject clubTwoJson = matchJson.getJSONObject(CLUB_TWO_TEAM_JSON_KEY);
        JSONObject teamJsonTwo = getTeamJson(clubTwoJson);
        JSONObject clubJsonTwo = teamJsonTwo.getJSONObject(JKEY_CLUB);

        if(clubOneJson.getBoolean(JKEY_IS_HOME_TEAM)) {
            homeTeam = matchTeamFromCloudJson(clubJsonOne, teamOneJson);
            awayTeam = matchTeamFromCloudJson(clubJsonTwo, teamJsonTwo);
        } else {
            homeTeam = matchTeamFromCloudJson(clubJsonTwo, teamJsonTwo);
            awayTeam = matchTeamFromCloudJson(clubJsonOne, teamOneJson);
        }
        edited = getIsEditedFromJson(matchJson);
        status = getStatusFromJson(matchJson.getJSONObject(JKEY_MATCH_STATUS));
        setHomeTeamMatchResultFromJson(matchJson);
        // The innings arrays are read from the first_team and second_team objects themselves, not
        // from the nested team objects.
        JSONArray teamOneInningsJson = getInningsFromJson(clubOneJson);
        JSONArray teamTwoInningsJson = getInningsFromJson(clubTwoJson);
        if(clubOneJson.getBoolean(JKEY_IS_HOME_TEAM)) {
            updateScore(teamOneInningsJson, teamTwoInningsJson);
        } else {
            updateScore(teamTwoInningsJson, teamOneInningsJson);
        }
    }

    private JSONArray getInningsFromJson(@NotNull JSONObject teamJson) throws JSONException {
        return teamJson.getJSONArray(JKEY_INNINGS);
    }

    /**
     * Leaves the current home result untouched when result_category is null or absent. Otherwise
     * it replaces it with a new result that carries only the category id.
     */
    private void setHomeTeamMatchResultFromJson(@NotNull JSONObject matchJson) throws JSONException {
        if (!matchJson.isNull(JKEY_RESULT_CATEGORY)) {
            homeTeamMatchResult = new MatchResult();
            int categoryId = matchJson.getInt(JKEY_RESULT_CATEGORY);
            homeTeamMatchResult.setCategoryId(categoryId);
        }
    }

    private int getStatusFromJson(@NotNull JSONObject matchStatus) throws JSONException {
        return matchStatus.getInt(JKEY_MATCH_STATUS_ID);
    }

    private boolean getIsEditedFromJson(@NotNull JSONObject matchJson) throws JSONException {
        return matchJson.getBoolean(JKEY_EDITED);
    }

    /**
     * Used for both sides despite its parameter name. It returns the nested team object and throws
     * JSONException when that is missing.
     */
    private JSONObject getTeamJson(@NotNull JSONObject clubOneJson) throws JSONException {
        return clubOneJson.getJSONObject(JKEY_TEAM);
    }

    /**
     * Takes at most two innings per side, and any extra entries are ignored. A shorter array
     * leaves the matching fields as they were. For example, a home array of length 1 sets
     * homeInningsScore1 but does not clear an earlier homeInningsScore2.
     */
    private void updateScore(JSONArray homeTeamInningsJson, JSONArray awayTeamInningsJSON) throws JSONException {
        if (homeTeamInningsJson.length() > 0) {
            homeInningsScore1 = new InningsScore(homeTeamInningsJson.getJSONObject(0));
            if (homeTeamInningsJson.length() > 1) {
                homeInningsScore2 = new InningsScore(homeTeamInningsJson.getJSONObject(1));
            }
        }
        if (awayTeamInningsJSON.length() > 0) {
            awayInningsScore1 = new InningsScore(awayTeamInningsJSON.getJSONObject(0));
            if (awayTeamInningsJSON.length() > 1) {
                awayInningsScore2 = new InningsScore(awayTeamInningsJSON.getJSONObject(1));
            }
        }
    }


    /**
     * Builds unsaved club and team objects from the JSON and links the team to the club. The match
     * team's display name is the team's name.
     */
    private MatchTeam matchTeamFromCloudJson(@NotNull JSONObject clubJson, @NotNull JSONObject teamJson) throws JSONException {
        Club club = new Club();
        club.fromCloudJson(clubJson);

        Team team = new Team();
        team.fromMatchCentreJson(teamJson);
        team.setClub(club);

        return  new MatchTeam(team.getName(), team);
    }

    /**
     * Produces the upload body, wrapped as {"match": {...}}. Both teams must be set. The match
     * type, overs, innings and DLS values come from the engine singleton, not from this object, so
     * the engine must currently hold this match.
     */
    @Override
    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject matchJson = super.toJson();

        // Under org.json's put rules a null value leaves the key out, so fixture_id is omitted
        // entirely when no fixture id is set.
        matchJson.put(JKEY_FIXTURE_ID, fixtureBackendId <= 0 ? null : fixtureBackendId);
        matchJson.put(JKEY_TIMEZONE, getTimeZone());
        matchJson.put(JKEY_HOME_TEAM, homeTeam.toJson());
        matchJson.put(JKEY_MATCH_STATUS, status);
        matchJson.put(JKEY_AWAY_TEAM, awayTeam.toJson());
        // JSONObject.NULL, unlike plain null, keeps the key present with a JSON null when there is
        // no ground.
        matchJson.put(JKEY_PARENT_ID, ground == null ? JSONObject.NULL : ground.getLocationId());
        matchJson.put(JKEY_GROUND_ID, ground == null ? JSONObject.NULL : ground.getBackendIdJsonValue());
        CricEngine cricEngine = CricEngine.getInstance();
        CEMatchType matchType = cricEngine.getMatchType();
        matchJson.put(JKEY_MATCH_TYPE, matchType.toJson(true));
        // overs_reduced_to is sent only for one-innings match types.
        if(matchType.isOneInningsMatch()) {
            matchJson.put(JKEY_OVERS_REDUCED_TO, cricEngine.calculateOversReducedTo());
        }
        JSONArray matchOfficialsJson = matchOfficialsToJson();
        matchJson.put(JKEY_MATCH_OFFICIALS, matchOfficialsJson);

        JSONArray matchDatesJson = new JSONArray();
        for(MatchDate matchDate : matchDates) {
            matchDatesJson.put(matchDate.toJson());
        }
        matchJson.put(JKEY_PLAYED_DATES, matchDatesJson);

        matchJson.put(JKEY_TOSS, toss == null ? JSONObject.NULL : toss.toJson());
        // The result is sent only once a home result exists. matchResultToJson depends on this
        // check.
        matchJson.put(JKEY_MATCH_RESULT, homeTeamMatchResult == null ? JSONObject.NULL : matchResultToJson());
        matchJson.put(JKEY_INNINGS, inningsToJson());
        CEDlsResults dlsResults = cricEngine.getEngineDlsResults();
        // The DLS block is included only when the engine reports a valid result.
        if(dlsResults.isValidResult()) matchJson.put(JKEY_DUCKWORTH_LEWIS, dlsResults.toJson());

        JSONObject wrapperJson = new JSONObject();
        wrapperJson.put(JKEY_MATCH, matchJson);

        return wrapperJson;
    }

    /**
     * Requires a home result. When a fixture id is present it also requires an away result. The
     * result type and result string are put as null, so org.json omits those keys. The per-team
     * result type ids are also omitted when there is no fixture id.
     */
    private JSONObject matchResultToJson() throws JSONException {
        JSONObject matchResultJson = new JSONObject();
        matchResultJson.put(JKEY_RESULT_CATEGORY, homeTeamMatchResult.getCategoryId());
        matchResultJson.put(JKEY_RESULT_TYPE, null);
        matchResultJson.put(JKEY_RESULT_STRING, null);
        matchResultJson.put(JKEY_HOME_TEAM_RESULT_TYPE_ID, isCricHQFixture() ? homeTeamMatchResult.getExternalId() : null);
        matchResultJson.put(JKEY_AWAY_TEAM_RESULT_TYPE_ID, isCricHQFixture() ? awayTeamMatchResult.getExternalId() : null);

        return matchResultJson;
    }

    /**
     * Merges officials by backend id. For example, id 7 listed as umpire and as scorer becomes one
     * entry: the first MatchOfficial seen gets the scorer role added and is sent once. Output
     * order follows the HashMap, not the stored order.
     */
    @NotNull
    private JSONArray matchOfficialsToJson() throws JSONException {
        JSONArray matchOfficialsJson = new JSONArray();
        Map<Long, MatchOfficial> matchOfficialMap = new HashMap<>();
        for(MatchOfficial matchOfficial : matchOfficials) {
            long officialBackendId = matchOfficial.getOfficial().getBackendId();
            if (matchOfficialMap.containsKey(officialBackendId)) {
                matchOfficialMap.get(officialBackendId).addRole(matchOfficial.getMatchRole());
            } else {
                matchOfficialMap.put(officialBackendId, matchOfficial);
            }
        }
        for (MatchOfficial matchOfficial : matchOfficialMap.values()) {
            matchOfficialsJson.put(matchOfficial.toJson());
        }

        return matchOfficialsJson;
    }

    /**
     * Serialises every engine innings, passing its list index as its position along with the match
     * type's wide and no-ball run values.
     */
    private JSONArray inningsToJson() throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        CEMatchType matchType = cricEngine.getMatchType();
        int wideValue = matchType.getWideValue();
        int noBallValue = matchType.getNoBallValue();
        List<CEInnings> inningsList = cricEngine.getAllEngineInnings();
        JSONArray inningsJson = new JSONArray();
        for(int i = 0; i < inningsList.size(); i++) {
            CEInnings currentInnings = inningsList.get(i);
            inningsJson.put(currentInnings.toJson(i, wideValue, noBallValue));
        }

        return inningsJson;
    }

    public MatchType getMatchTypeTemplate() {
        return matchTypeTemplate;
    }

    public void setMatchTypeTemplate(MatchType matchTypeTemplate) {
        this.matchTypeTemplate = matchTypeTemplate;
    }

    /**
     * Returns the device zone's short name, choosing the daylight-saving variant when the current
     * moment falls in daylight time.
     */
    private static String getTimeZone() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        boolean daylightTime = defaultTimeZone.inDaylightTime(new Date());
        return defaultTimeZone.getDisplayName(daylightTime, TimeZone.SHORT, Locale.getDefault());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Compares the stored status only. The engine's own status is checked by engineInProgress.
     */
    public boolean isFinished() {
        return status == CEConstants.CE_MATCH_STATE_FINISHED;
    }

    public boolean inProgress() {
        return inProgress(status);
    }

    public boolean engineInProgress() {
        return inProgress(CricEngine.getInstance().getMatchStatus());
    }

    /**
     * Only the five listed states count as not in progress. Every other value, including the
     * not-saved default, counts as in progress.
     */
    private boolean inProgress(int status) {
        boolean inProgress = true;
        switch(status) {
            case CEConstants.CE_MATCH_STATE_NOT_STARTED:
            case CEConstants.CE_MATCH_STATE_SETUP_MATCH:
            case CEConstants.CE_MATCH_STATE_PAUSED:
            case CEConstants.CE_MATCH_STATE_FINISHED:
            case CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS:
                inProgress = false;
                break;
        }

        return inProgress;
    }

    /**
     * Waiting for the next innings counts as paused as well as the paused state itself.
     */
    public boolean isPaused() {
        return status == CEConstants.CE_MATCH_STATE_PAUSED || status == CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS;
    }

    public void setTransferCode(String transferCode) {
        this.transferCode = transferCode;
    }

    public String getTransferCode() {
        return transferCode;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public MatchResult getHomeTeamMatchResult() {
        return homeTeamMatchResult;
    }

    public void setHomeTeamMatchResult(MatchResult homeTeamMatchResult) {
        this.homeTeamMatchResult = homeTeamMatchResult;
    }

    public void setAwayTeamMatchResult(MatchResult awayTeamMatchResult) {
        this.awayTeamMatchResult = awayTeamMatchResult;
    }

    public MatchResult getExternalMatchResult() {
        return externalMatchResult;
    }

    public void setExternalMatchResult(MatchResult externalMatchResult) {
        this.externalMatchResult = externalMatchResult;
    }

    /**
     * Logs on every read before returning the stored id.
     */
    public int getExternalBackendId() {
        LogManager.d(this, "Retrieving Play Cricket ID: " + externalBackendId);
        return externalBackendId;
    }

    @Nullable
    public Ground getGround() {
        return ground;
    }

    public void setGround(@Nullable Ground ground) {
        this.ground = ground;
    }

    @Override
    @NotNull
    public String getTitle() {
        // Falls back to the default home and away strings for any team that is null. For example,
        // with only a home team this gives "<home long name> vs <default away>".
        Context context = AppManager.getInstance();

        String team1String = context.getString(R.string.default_home_name);
        String team2String = context.getString(R.string.default_away_name);
        if(homeTeam != null) team1String = homeTeam.getLongDisplayName();
        if(awayTeam != null) team2String = awayTeam.getLongDisplayName();

        return team1String + " vs " + team2String;
    }

    @Override
    public String getSubtitle() {
        // Starts with the short start date and adds the ground name after a space. With no dates
        // but a ground the result starts with a space, and with neither it is an empty string.
        String subtitle = getStartDateText();
        if(ground != null) {
            String ground = getGroundText();
            subtitle += " " + ground;
        }

        return subtitle;
    }

    /**
     * Copies the collection to a list and takes element 0, so the start date is whichever date the
     * collection yields first.
     */
    @Nullable
    private MatchDate getStartDate() {
        MatchDate startDate = null;
        List<MatchDate> matchDates = new ArrayList<>(this.matchDates);
        if(!matchDates.isEmpty()) {
            startDate = matchDates.get(0);
        }

        return startDate;
    }

    /**
     * Returns an empty string when the match has no dates.
     */
    public String getStartDateText() {
        String startDateText = "";
        MatchDate startDate = getStartDate();
        if(startDate != null) startDateText = DateHelper.getShortDate(startDate.getDate());

        return startDateText;
    }

    public String getMediumStartDateText() {
        String startDateText = "";
        MatchDate startDate = getStartDate();
        if(startDate != null) startDateText = DateHelper.getMediumDate(startDate.getDate());

        return startDateText;
    }

    /**
     * Returns an empty string when there is no ground.
     */
    public String getGroundText() {
        return ground == null ? "" : ground.getName();
    }

    public long getFixtureBackendId() {
        return fixtureBackendId;
    }

    @NotNull
    public Collection<MatchResult> getPossibleMatchResults() {
        return possibleMatchResults;
    }

    public Collection<MatchDate> getMatchDates() {
        return matchDates;
    }

    @Nullable
    public MatchTeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(MatchTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    @Nullable
    public MatchTeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(MatchTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public Collection<MatchOfficial> getMatchOfficials() {
        return matchOfficials;
    }

    /**
     * True only when a positive fixture backend id was copied in by the fixture constructor. The
     * other constructors leave it at -1.
     */
    public boolean isCricHQFixture() {
        return fixtureBackendId > 0;
    }

    @NotNull
    @Override
    public SyncableType getEntityType() {
        return SyncableType.MATCH;
    }

    @Override
    public int compareTo(@NotNull SyncableEntity another) {
        int compareResult;

        if(another instanceof Match) {
            Match anotherMatch = (Match) another;

            // For example, match A on the 10th and B on the 12th: A.compareTo(B) is
            // date12.compareTo(date10), which is positive, so B sorts first. Matches with no date
            // sort after all dated ones.
            Date anotherDate = getFirstStartDate(anotherMatch);
            Date myDate = getFirstStartDate(this);

            if(myDate == null && anotherDate != null) {
                // If I don't have a date then I am later
                compareResult = 1;
            } else if(myDate != null && anotherDate == null) {

                // If I have a date but another match doesn't have one then I am first
                compareResult = -1;
            } else if(myDate == null && anotherDate == null) {

                // If neither match has a date then I am the same
                compareResult = 0;
            } else {

                // If we both have dates then I am before the other match if I am later
                compareResult = anotherDate.compareTo(myDate);
            }
        } else {
            // Non-match entities fall back to the base class ordering.
            compareResult = super.compareTo(another);
        }

        return compareResult;
    }

    /**
     * Returns the first date in collection order, or null when the match has no dates.
     */
    @Nullable
    private static Date getFirstStartDate(@NotNull Match match) {
        Date startDate = null;
        Collection<MatchDate> matchDates = match.matchDates;
        if(matchDates != null) {
            MatchDate[] matchDatesArray = new MatchDate[matchDates.size()];
            matchDates.toArray(matchDatesArray);
            if(matchDatesArray.length != 0) {
                MatchDate firstDate = matchDatesArray[0];
                startDate = firstDate.getDate();
            }
        }

        return startDate;
    }

    public MatchTypePredicate getMatchTypePredicate() {
        return matchTypePredicate;
    }

    /**
     * Returns one entry per MatchOfficial, so an official holding two roles appears twice.
     */
    @NotNull
    public List<Official> getOfficials() {
        List<Official> officials = new ArrayList<>();
        for(MatchOfficial matchOfficial : matchOfficials) {
            officials.add(matchOfficial.getOfficial());
        }

        return officials;
    }

    @Override
    @NotNull
    public SyncableEntityMap getRelatedEntities() {
        // Collects the entities this match depends on, so they can be handled together with it.
        // Both teams must be set, and each team's club and players are added alongside the
        // officials and any ground.
        SyncableEntityMap relatedEntities = super.getRelatedEntities();
        relatedEntities.addAll(getOfficials());
        if(ground != null) relatedEntities.add(ground);
        relatedEntities.add(homeTeam.getTeam());
        relatedEntities.add(homeTeam.getTeam().getClub());
        relatedEntities.addAll(homeTeam.getPlayers());
        relatedEntities.add(awayTeam.getTeam());
        relatedEntities.add(awayTeam.getTeam().getClub());
        relatedEntities.addAll(awayTeam.getPlayers());

        return relatedEntities;
    }

    public int getUnsureCount() {
        return unsureCount;
    }

    public void setUnsureCount(int unsureCount) {
        this.unsureCount = unsureCount;
    }

    public int getSentEventCount() {
        return sentEventCount;
    }

    public void setSentEventCount(int sentEventCount) {
        this.sentEventCount = sentEventCount;
    }

    public boolean hasLiveWebView() {
        return hasLiveWebView;
    }

    /**
     * Joins the entries' string forms with ", ". An official with several roles appears once per
     * role.
     */
    public String getMatchOfficialsText() {
        return TextUtils.join(", ", matchOfficials);
    }

    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    /**
     * Rebuilds the info from scratch on each call. The ground name is empty and coordinates are
     * unset when there is no ground. The match type name comes from the engine and the scorer from
     * the current user. Only officials present and marked complete are listed.
     */
    public void updateMatchInfo() {
        matchInfo = new MatchInfo();
        matchInfo.setDate(createDateListText());
        if (toss != null) {
            matchInfo.setToss(toss.getLongText());
        }

        GroundInfo groundInfo = new GroundInfo();
        groundInfo.setName(getGroundText());
        if (ground != null) {
            groundInfo.setLatitude(ground.getLatitude());
            groundInfo.setLongitude(ground.getLongitude());
        }
        matchInfo.setGroundInfo(groundInfo);

        matchInfo.setMatchType(CricEngine.getInstance().getMatchType().getName());
        matchInfo.setScorer(User.getCurrentUser().getDisplayName());

        List<OfficialInfo> officialInfoList = new ArrayList<>();
        for(MatchOfficial matchOfficial : matchOfficials) {
            Official official = matchOfficial.getOfficial();
            if (official != null && official.isComplete()) {
                OfficialInfo officialInfo = new OfficialInfo();
                officialInfo.setName(official.getFullName());
                officialInfoList.add(officialInfo);
            }
        }
        matchInfo.setOfficialInfoList(officialInfoList);
    }

    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    /**
     * Fills the fields shared by both live payloads. matchTime is the current moment in epoch
     * seconds, not a match date. A ground and both teams with clubs must be set. The fixture id is
     * sent as JSON null when no fixture id is set.
     */
    private void createMatchSetupLiveJson(JSONObject liveJson) throws JSONException {
        long epochMatchDate = new Date().getTime() / MILLISECONDS_IN_SECOND;

        Object tossResult = toss == null ? JSONObject.NULL : toss.getShortText();

        liveJson.put(JKEY_INTERVAL, 30L);
        liveJson.put(JKEY_MATCH_TIME, epochMatchDate);
        liveJson.put(JKEY_TIMEZONE, getTimeZone());
        liveJson.put(JKEY_LOCATION, ground.getLocationString());
        liveJson.put(JKEY_LOCATION_ID, ground.getLocationId());
        liveJson.put(JKEY_MATCH_TYPE, CricEngine.getInstance().getMatchType().getName());
        liveJson.put(JKEY_GROUND_ID, ground.getBackendIdJsonValue());
        liveJson.put(JKEY_FIXTURE_ID, isCricHQFixture() ? fixtureBackendId : JSONObject.NULL);
        liveJson.put(JKEY_SCORER, User.getCurrentUser().getDisplayName());
        liveJson.put(JKEY_TOSS, tossResult);
        liveJson.put(JKEY_HOME_CLUB_ID, homeTeam.getClub().getBackendIdJsonValue());
        liveJson.put(JKEY_AWAY_CLUB_ID, awayTeam.getClub().getBackendIdJsonValue());
        liveJson.put(JKEY_HOME_TEAM_ID, homeTeam.getTeam().getBackendIdJsonValue());
        liveJson.put(JKEY_AWAY_TEAM_ID, awayTeam.getTeam().getBackendIdJsonValue());
    }

    public InningsScore getHomeInningsScore1() {
        return homeInningsScore1;
    }

    /**
     * The first live payload adds the temporary id, so the server can tie it to this unsynced
     * match. It also adds the ground's location as parent, all played dates and both club names.
     */
    public JSONObject toInitialLiveJson() throws JSONException {
        JSONObject initialLiveJson = new JSONObject();

        JSONArray playedDatesJson = new JSONArray();
        for (MatchDate matchDate : matchDates) {
            playedDatesJson.put(matchDate.toJson());
        }

        createMatchSetupLiveJson(initialLiveJson);
        initialLiveJson.put(JKEY_TEMPORARY_ID, temporaryId);
        initialLiveJson.put(JKEY_PARENT_ID, ground.getLocationId());
        initialLiveJson.put(JKEY_PLAYED_DATES, playedDatesJson);
        initialLiveJson.put(JKEY_HOME_CLUB, homeTeam.getClub().getName());
        initialLiveJson.put(JKEY_AWAY_CLUB, awayTeam.getClub().getName());

        return initialLiveJson;
    }

    /**
     * The later live payloads carry the app version and whether pitch map and wagon wheel are
     * switched on, but no dates or temporary id.
     */
    public JSONObject toLiveJson() throws JSONException {
        JSONObject liveJson = new JSONObject();

        createMatchSetupLiveJson(liveJson);
        liveJson.put(JKEY_VERSION, AppManager.getInstance().getAppVersion());
        liveJson.put(JKEY_HAS_PITCH_MAP, AppManager.getInstance().isPitchMapOn());
        liveJson.put(JKEY_HAS_WAGON_WHEEL, AppManager.getInstance().isWagonWheelOn());

        return liveJson;
    }

    public InningsScore getHomeInningsScore2() {
        return homeInningsScore2;
    }

    @Nullable
    public Toss getToss() {
        return toss;
    }

    public InningsScore getAwayInningsScore1() {
        return awayInningsScore1;
    }

    public InningsScore getAwayInningsScore2() {
        return awayInningsScore2;
    }

    public void setToss(@Nullable Toss toss) {
        this.toss = toss;
    }

    public boolean isEdited() {
        return edited;
    }

    @Override
    public int getType() {
        return VIEW_TYPE;
    }

    public void setBoundaryRopeRegression(int boundaryRopeRegression) {
        this.boundaryRopeRegression = boundaryRopeRegression;
    }

    public int getBoundaryRopeRegression() {
        return boundaryRopeRegression;
    }

    public String getEventsJson() {
        return eventsJson;
    }

    public void setEventsJson(String eventsJson) {
        this.eventsJson = eventsJson;
    }

    /**
     * Both teams are refreshed from the database first, so players saved after this match was
     * loaded are found. Home is searched before away. The method throws IllegalArgumentException
     * when neither side holds the engine id.
     */
    @NotNull
    public MatchPlayer getMatchPlayerByEngineId(int engineId) {
        DatabaseOrmManager.getInstance().getMatchTeamDao().refresh(homeTeam);
        DatabaseOrmManager.getInstance().getMatchTeamDao().refresh(awayTeam);
        MatchPlayer matchPlayer = homeTeam.getMatchPlayer(engineId);
        if(matchPlayer == null) matchPlayer = awayTeam.getMatchPlayer(engineId);
        if(matchPlayer == null) {
            throw new IllegalArgumentException("Invalid engineId, ID: " + engineId + " does not match any players in either team");
        }

        return matchPlayer;
    }

    @NotNull
    public MatchTeam getMatchTeamByEngineId(int engineId) {
        // Compares the teams' current engine ids without refreshing them, checking home before
        // away. It throws when neither matches.
        MatchTeam matchTeam;
        if(homeTeam.getEngineId() == engineId) {
            matchTeam = homeTeam;
        } else if(awayTeam.getEngineId() == engineId) {
            matchTeam = awayTeam;
        } else {
            throw new IllegalArgumentException("Engine id does not match either team id = " + engineId + ".");
        }

        return matchTeam;
    }

    /**
     * 1 - home win
     * 2 - away win
     * 3 - tie
     * 4, 7, 8 - draw
     * 5 - abandoned
     * 6 - bye
     */
    public String getMatchResultText() {
        // Requires a home result. Categories are read from the home side's view: LOST names the
        // away team as winner, so away "Rivers" with LOST gives "Rivers" followed by the win
        // string. An unlisted category throws IllegalArgumentException.
        String text;
        Context context = AppManager.getInstance().getApplicationContext();
        switch(homeTeamMatchResult.getCategoryId()) {
            case MatchResult.MATCH_RESULT_CATEGORY_WON:
                text = homeTeam.getLongDisplayName() + context.getString(R.string.match_win);
                break;
            case MatchResult.MATCH_RESULT_CATEGORY_LOST:
                text = awayTeam.getLongDisplayName() + context.getString(R.string.match_win);
                break;
            case MatchResult.MATCH_RESULT_CATEGORY_TIED:
                text = context.getString(R.string.match_tied);
                break;
            case MatchResult.MATCH_RESULT_CATEGORY_DRAW:
            case MatchResult.MATCH_RESULT_CATEGORY_DRAW_WON:
            case MatchResult.MATCH_RESULT_CATEGORY_DRAW_LOST:
                text = context.getString(R.string.match_drawn);
                break;
            case MatchResult.MATCH_RESULT_CATEGORY_ABANDONED:
                text = context.getString(R.string.match_abandoned);
                break;
            case MatchResult.MATCH_RESULT_CATEGORY_BYE:
                text = context.getString(R.string.match_bye);
                break;
            default:
                throw new IllegalArgumentException("Not a valid match result category");
        }

        return text;
    }

    public boolean getHomeTeamBattingFirst() {
        return isHomeTeamBattingFirst;
    }

    public void setHomeTeamBattingFirst(boolean homeTeamBattingFirst) {
        this.isHomeTeamBattingFirst = homeTeamBattingFirst;
    }

    /**
     * Picks home and away from the first two Team elements under a fixture. The fixture must
     * contain at least two, and the getters return null until invoke() has run.
     */
    public static class TeamElementHolder {
        private final Element fixture;
        private Element homeTeamElement;
        private Element awayTeamElement;

        public TeamElementHolder(Element fixture) {
            this.fixture = fixture;
        }

        public Element getHomeTeamElement() {
            return homeTeamElement;
        }

        public Element getAwayTeamElement() {
            return awayTeamElement;
        }

        @NotNull
        public TeamElementHolder invoke() {
            NodeList teamList = fixture.getElementsByTagName(TEAM_TAG);
            Element team1Element = (Element) teamList.item(0);
            Element team2Element = (Element) teamList.item(1);

            // Only the exact text "true" marks the first team as home. Any other value, including
            // "True", sends the second team to home instead.
            boolean team1IsHomeTeam = XMLParser.getValue(team1Element, IS_HOME_TEAM_TAG).equals("true");
            homeTeamElement = team1Element;
            awayTeamElement = team2Element;
            if (!team1IsHomeTeam) {
                homeTeamElement = team2Element;
                awayTeamElement = team1Element;
            }

            return this;
        }
    }
}
