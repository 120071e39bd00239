/*
 * Wraps a native cricket scoring engine, loaded through JNI, in a single Java object that the app
 * uses to score one match at a time. The main write path is pushEvent(CEEvent). It checks that the
 * engine is stable, serialises the event to JSON, hands it to the engine, and then either stores
 * the event as its own database row or appends it to the match's events JSON. It then triggers an
 * upload, drops cached innings data and refreshes the scoring screen. Read methods fetch JSON
 * strings from the engine and parse them into model objects, and some of these are cached until
 * the next event clears them. init must run before scoring, and loadMatch rebuilds engine state by
 * replaying stored events in order.
 */
package nz.co.dalrelin.android.crichq.engine;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.enums.NoteType;
import nz.co.dalrelin.android.crichq.engine.events.CEEndOverEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.events.CENewBowlerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEPenaltyEvent;
import nz.co.dalrelin.android.crichq.engine.events.CERetireEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetBatsmanEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartOverEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESwapBatsmanEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUndoEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOfTheMatchEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEDlsResults;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEFreeTextNote;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatch;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatchType;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEMatchWarningContainer;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPauseNote;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPowerPlay;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEScorecardCommentary;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeam;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeamAnalysisStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWeather;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWicketStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.PlayerStats;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.MatchUpdateManager;
import nz.co.dalrelin.android.crichq.match.actions.EndInningsDialog;
import nz.co.dalrelin.android.crichq.match.actions.EndMatchDialog;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDao;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.networking.EventUploadListener;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, and it holds the session for whichever match was last passed to init.
 * The native engine keeps the real game state, while this class keeps the Match model, the scoring
 * screen reference and parsed caches that must be cleared whenever the engine changes.
 */
public final class CricEngine {

    /**
     * Assigned in the static block only after the native library is loaded, because the
     * constructor calls native methods.
     */
    private static final CricEngine INSTANCE;
    /**
     * Prefix of the keys in the JSON returned by getTotalTeamRuns, so the two keys below read as
     * "CEMatch.battingTeamRuns" and "CEMatch.bowlingTeamRuns".
     */
    private static final String CLASS_JSON_KEY = "CEMatch";
    private static final String BATTING_TEAM_RUNS_JSON_KEY = CLASS_JSON_KEY +
            ".battingTeamRuns";
    private static final String BOWLING_TEAM_RUNS_JSON_KEY = CLASS_JSON_KEY +
            ".bowlingTeamRuns";

    // Index 0 = 1st innings of a match, 1 = 2nd innings and so on within the engine.
    public static final int FIRST_INNINGS_INDEX = 0;
    public static final int SECOND_INNINGS_INDEX = 1;
    public static final int THIRD_INNINGS_INDEX = 2;
    public static final int FOURTH_INNINGS_INDEX = 3;

    /**
     * Sentinel the engine returns when no player fills a role. pushEventIntoEngine also returns it
     * when an event cannot be serialised, and resetInnings then normally finds no cache entry for
     * it and clears every cached innings.
     */
    private static final int INVALID_ENGINE_ID = -1;

    /**
     * Engine-side team ids that getEngineTeamId maps client database ids onto.
     */
    public static final int HOME_TEAM_ID = 1;
    public static final int AWAY_TEAM_ID = 2;
    public static final int RESET_ALL_INNINGS = -1;
    public static final int MATCH_COMMENTARY_REMAINING_BALLS = 120;

    /**
     * Some native stats calls return the literal text "null" instead of a JSON array, and the list
     * builders treat that text as an empty result.
     */
    private static final String JSON_NULL = "null";

    // Cache these values so that each JNI call isn't being called repeatedly
    private final Map<Integer, CEInnings> inningsMap = new HashMap<>();
    /**
     * Built on first request by getLiveUploadSnapshot and discarded by resetLazyLoadedValues, so
     * the next request builds a fresh one from current engine state.
     */
    private LiveSnapshot liveSnapshot;

    /**
     * Replaced on every init. Both uploadMatchEvents overloads delegate to it, so they need init
     * to have run first.
     */
    private MatchUpdateManager matchUpdateManager;
    /**
     * Chooses how pushEvent persists an event. When true, each event gets its own database row.
     * When false, the engine's last event JSON is appended to the match's eventsJson text. init
     * sets it to false and loadMatch recomputes it from the database.
     */
    private boolean areEventsStoredInDatabase;

    /**
     * Parsed innings statistics keyed by innings index. It is filled by getEngineInningsStats and
     * cleared together with inningsMap.
     */
    private Map<Integer, CEInningsStats> inningsStatsMap;

    static {
        // The library must be loaded before INSTANCE is constructed, because the constructor
        // immediately calls native setLoggingToConsole and setAssetManager.
        System.loadLibrary("CricEngine");
        INSTANCE = new CricEngine();
    }

    @NotNull
    public static JSONObject stringToJsonObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            LogManager.e(CricEngine.class, "Invalid JSON: " + jsonString);
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    /**
     * A value of -1 means no match is loaded. init and setDbId set it, clearCurrentMatch returns
     * it to -1, and isEngineInitialized compares against it.
     */
    private long matchDbId = -1L;
    @Nullable
    private ScoringActivity scoringActivity;
    private Match match;
    private final SyncableEntityManager syncableEntityManager;
    /**
     * Counts the entity downloads started from pushEventAsString. The caller reads it with
     * getMatchActivityRequestCount and clears it with resetMatchActivityRequestCount.
     */
    private int matchActivityRequestCount;
    /**
     * The three warning displays are recreated in init, so any dismissed or showing state from a
     * previous match does not carry over.
     */
    private WarningDisplay endOverWarning;
    private WarningDisplay endInningsWarning;
    private WarningDisplay endMatchWarning;
    /**
     * Boxed so that null can mean "not loaded yet". setupTotalTeamRuns fills both fields together,
     * and resetLazyLoadedValues sets them back to null.
     */
    private Integer battingTeamRuns;
    private Integer bowlingTeamRuns;
    /**
     * Lazily parsed DLS results and match object. Each is rebuilt on first access after
     * resetLazyLoadedValues clears it.
     */
    private CEDlsResults dlsResults;
    private CEMatch ceMatch;
    /**
     * Set from outside through setEndMatchDialogShowing. While true, promptMatchEnded does not
     * open another end-match dialog.
     */
    private boolean isEndMatchDialogShowing;

    @NotNull
    public static CricEngine getInstance() {
        return INSTANCE;
    }

    public native void crashTest();

    @NotNull
    public native String getMatchTypeToJson();

    public native int getPlayerEngineIdByReference(String playerReference);

    private native String getBatsmanExtRef();

    private native String getBowlerExtRef();

    private native String getNonFacingBatsmanExtRef();

    private native String getOppositeBowlerExtRef();

    private native String getKeeperExtRef();

    /**
     * Returns null when the engine has no statistics for the index, and getEngineInningsStats then
     * returns null without caching anything.
     */
    private native String getInningsStatsByInningsIndex(int inningsIndex);

    private native String fetchOverCommentaryJson(int inningsIndex, int overIndex);

    public native String fetchRunWormYValuesJson(int inningsIndex);

    public native String fetchWwPmDataJson(int inningsIndex);

    public native String fetchManhattanYValuesJson(int inningsIndex);

    public native String fetchRpoYValuesJson(int inningsIndex);

    public native String fetchWicketXValuesJson(int inningsIndex);

    public native String fetchScorecardJson();

    private native void setLoggingToConsole(boolean shouldLog);

    private native void initEngine();

    public native String getTickerTape();

    public native int fetchNewestTeamEngineId();

    private native String getHomeTeamJson();

    private native String getAwayTeamJson();

    private native String fetchBattingTeamByInningsIndex(int inningsIndex);

    private native String fetchBowlingTeamByInningsIndex(int inningsIndex);

    public native int getEventVersion();

    public native int getTeamEngineIdByReference(String reference);

    public native String getLiveJson();

    private native String fetchTeamStatsByRef(String reference);

    private native String fetchLastOverByInningsIndex(int inningsIndex);

    private native String fetchBatsmanStatsByEngineId(int batsmanEngineId);

    private native String fetchBatsmanStatsByInningsIndex(int inningsIndex);

    private native String fetchBowlerStatsByEngineId(int bowlerEngineId);

    private native String fetchBowlerStatsByInningsIndex(int inningsIndex);

    private native String fetchWicketStatsByInningsIndex(int inningsIndex);

    private native String fetchFallOfWicket(int inningsIndex);

    private native String fetchPowerPlays(int inningsIndex);

    private native String fetchNotes(int inningsIndex);

    public native String fetchCurrentOverBallDisplay();

    public native void setTempPath(String tempPath);

    public native int fetchNewestPlayerEngineId();

    public native boolean canCalculateMvp();

    public native int fetchPlayerOfTheMatchEngineId();

    public native float getMvpPoints(int playerEngineId);

    private native int fetchDangerType();

    private native String getDlsJson();

    @NotNull
    private native String getMatchToJson();

    private native int fetchInningsStateByInningsIndex(int inningsIndex);

    /**
     * Returns null for an innings the engine does not have. Both getEngineInnings and
     * parseInningsJson handle that case.
     */
    @Nullable
    private native String getInningsToJson(int inningsIndex);

    public native int getBowlerEngineId();

    public native int getFacingBatsmanEngineId();

    public native int getNonFacingBatsmanEngineId();

    public native int getOppositeBowlerEngineId();

    public native int getKeeperEngineId();

    public native int getOversInActiveInnings();

    public native String getCricEngineVersion();

    /**
     * Clears native engine state. Java-side caches are not touched here, so callers also run
     * resetAllInnings or resetInnings.
     */
    private native void reset();

    public native int getMatchStatus();

    private native boolean fetchIsBowlerRunningIn();

    private native boolean fetchIsLastManStanding();

    public native int fetchBoundaryRopeRegression();

    public native int fetchFieldAggressionType();

    public native int fetchOutfieldSpeedType();

    public native int fetchBounceLevelType();

    public native int fetchTurnLevelType();

    public native String fetchWeatherJson();

    private native String getActionCommentaryJson(int inningsIndex, int overIndex, int overActionIndex);

    public native int getActiveInningsIndex();

    public native int getOversLost();

    /**
     * Returns null when the engine has no totals, and setupTotalTeamRuns then leaves both fields
     * unset.
     */
    @Nullable
    private native String getTotalTeamRuns();

    private native int fetchEndTypeByInningsIndex(int inningsIndex);

    private native String getScorecardCommentaryJson(int inningsIndex);

    @NotNull
    private native String getMatchWarnings();

    private native void addWarningForPlayer(int warningType, int playerEngineId);

    /**
     * Checked by pushEvent both before and after an event is applied, and returned by the replay
     * loops once all events are in.
     */
    private native boolean isEngineStateIsStable();

    public native void printEngineStatus();

    /**
     * Raw native push of an already serialised event. Unlike pushEvent(CEEvent), it does not
     * persist, upload or refresh the screen, which is why the JSON replay loop and
     * pushEventAsString use it.
     */
    private native void pushEvent(String eventJson);

    public native int getEventsCount();

    public native String getAllEventsJson();

    private native void setAssetManager(@NotNull AssetManager assetManager);

    public native String getEventsForMatchUpload(int eventOrder);

    public native String getEngineAllEventListString();

    public native boolean isHomeTeamBattingFirst();

    public native boolean isFollowOn();

    public native int getLastEventType();

    public native int getLastEventOrder();

    public native String getLastEventJson();

    public native String getLastActionCommentary();

    public native String getLastBreakOrDelayJson();

    public native String getLastReviewJson();

    public native boolean isWaitingForReviewOutcome();

    public native String getLastTeamJson();

    public native String getLastPlayerJson();

    public native String getLastCaptainJson();

    public native String getLastKeeperJson();

    public native void pushTestEvent();

    /**
     * Turns on native console logging only in non-production builds, and hands the engine the
     * application's AssetManager before any match is loaded.
     */
    private CricEngine() {
        syncableEntityManager = SyncableEntityManager.getInstance();
        matchActivityRequestCount = 0;
        inningsStatsMap = new HashMap<>();
        setLoggingToConsole(!Constants.IS_PRODUCTION_RELEASE);
        setAssetManager(AppManager.getInstance().getApplicationContext().getAssets());
    }

    /**
     * Order matters here. The native engine is initialised first, then per-match Java state is
     * rebuilt, then the engine is reset and every cached innings is dropped, so no data from a
     * previous match can leak into the new one.
     */
    public void init(@NotNull Match match) {
        initEngine();
        // Clear the scoring activity when entering or initializing engine
        scoringActivity = null;
        this.match = match;
        matchDbId = match.getDbId();
        endOverWarning = new WarningDisplay();
        endInningsWarning = new WarningDisplay();
        endMatchWarning = new WarningDisplay();
        matchUpdateManager = new MatchUpdateManager();
        areEventsStoredInDatabase = false;

        resetEngineSettings();
        resetAllInnings();
    }

    /**
     * True once a match id has been set by init or setDbId, and false again after
     * clearCurrentMatch.
     */
    public boolean isEngineInitialized() {
        return matchDbId != -1L;
    }

    /**
     * Returns the innings the event belongs to, read from "CEAuditEvent.inningsId". If that key is
     * absent it falls back to the last active innings, which is worked out before the push. For
     * example, an event without the key during the second innings gives 1. If the event cannot be
     * serialised, nothing is pushed and -1 is returned.
     */
    private int pushEventIntoEngine(@NotNull CEEvent event) {
        int eventInningsIndex = INVALID_ENGINE_ID;
        try {
            JSONObject eventJson = event.toJSON();
            eventInningsIndex = eventJson.optInt(
                    "CEAuditEvent.inningsId", getLastActiveInningsIndex());

            String eventString = eventJson.toString();
            LogManager.d(this, "PushingEvent: " + event.getClass().getSimpleName() +
                    " ord: " + event.getOrd() + " json: " + eventJson);
            pushEvent(eventString);
        } catch (JSONException e) {
            LogManager.w(this, e);
        }
        return eventInningsIndex;
    }

    // Pushes an event into the engine, persists it, uploads it and refreshes the UI
    public void pushEvent(CEEvent event) {
        // An engine that is already unstable rejects every event, and throwEngineException stops
        // the caller before anything is pushed.
        if (isEngineStateIsStable()) {
            int innings = pushEventIntoEngine(event);
            // stateCheck runs before persistence so that a push that moves the match into its
            // finishing state resets the end-match warning first.
            stateCheck();

            // The second stability check means an event that leaves the engine unstable is never
            // written to the database or events JSON. Instead the exception is thrown and the
            // upload and screen refresh below are skipped.
            if (isEngineStateIsStable()) {
                if (areEventsStoredInDatabase) {
                    saveEventInDatabase(event);
                } else {
                    saveEventJson();
                }
            } else {
                throwEngineException();
            }

            uploadMatchEvents();
            // Only the innings the event touched is dropped from the caches, unless that innings
            // was never cached, in which case all innings are cleared.
            resetInnings(innings);

            updateUi();
            // When the engine is waiting for an over, a start-over event is pushed at once. That
            // event runs through this same method and then checks for a bowler and keeper
            // conflict.
            if (getMatchStatus() == CEConstants.CE_MATCH_STATE_WAITING_FOR_OVER) {
                startOver();
            }
        } else {
            throwEngineException();
        }
    }

    /**
     * Appends the engine's serialised last event to the stored JSON array text by cutting off the
     * final character and adding ", event]". For example, "[{a}]" becomes "[{a}, {b}]". This
     * relies on the stored text ending with "]". An empty or null value starts a new one-element
     * array, and the match row is then saved.
     */
    private void saveEventJson() {
        String lastEvent = getLastEventJson();
        String json = match.getEventsJson();

        if (json == null || json.isEmpty()) {
            json = "[" + lastEvent + "]";
        } else {
            json = json.substring(0, json.length() - 1) + ", " + lastEvent + "]";
        }

        match.setEventsJson(json);
        MatchDao matchDao = DatabaseOrmManager.getInstance().getMatchDao();
        matchDao.createOrUpdate(match);
    }

    /**
     * Takes the event's order from the engine's last event so that the stored ord matches the
     * engine's numbering. It saves through the DAO for the event's concrete class and then runs
     * the event's own post-save hook.
     */
    private void saveEventInDatabase(CEEvent event) {
        int eventOrder = getLastEventOrder();
        event.setOrd(eventOrder);

        RuntimeExceptionDao dao = DatabaseOrmManager.getInstance().getRuntimeExceptionDao(
                event.getClass());
        dao.createOrUpdate(event);

        event.postSaveActions();
    }

    /**
     * A match counts as having database-stored events when at least one start-match event row
     * exists for its id. Otherwise its events are expected in the match's JSON text.
     */
    private boolean areMatchEventsSavedInDatabase() {
        List<? extends CEEvent> startMatchEvents = MatchDao.queryForMatchEvents(
                CEStartMatchEvent.class, matchDbId);

        return startMatchEvents != null && startMatchEvents.size() > 0;
    }

    /**
     * Logs the engine's full event list before throwing, so the log shows which sequence led to
     * the unstable state. The exception is unchecked, so callers need not declare it.
     */
    private void throwEngineException() {
        EngineMalformedStateException e = new EngineMalformedStateException();
        LogManager.e(this, "CricEngine is in an erroneous state.", e);
        LogManager.w(this, "Engine events: " + getEngineAllEventListString());
        throw e;
    }

    /**
     * Pushes an event received as JSON straight into the engine without saving, uploading or
     * refreshing the screen. It then mirrors team, player, captain and keeper events into the
     * in-memory Match model, based on the type of the engine's last event. Any other event type
     * changes only the engine.
     */
    public void pushEventAsString(String eventJson, final SyncListener syncListener)
            throws JSONException {
            pushEvent(eventJson);

            CEConstants.CEEventType eventType = CEConstants.CEEventType.lookup(getLastEventType());
            switch (eventType) {
                // Builds a MatchTeam from the engine's last team and attaches it as home or away.
                case CE_EVENT_TYPE_SET_MATCH_TEAM:
                    CETeam ceTeam = getLastTeam();
                    final MatchTeam matchTeam = new MatchTeam();
                    matchTeam.setName(ceTeam.getName());
                    matchTeam.setEngineId(ceTeam.getEngineId());
                    Match match1 = getMatch();

                    if (ceTeam.isHomeTeam()) {
                        match1.setHomeTeam(matchTeam);
                    } else {
                        match1.setAwayTeam(matchTeam);
                    }

                    // Long.parseLong throws NumberFormatException for text that is not numeric, so
                    // both server ids must be numbers. A download starts only when both ids are
                    // positive.
                    long clubId = Long.parseLong(ceTeam.getClubServerId());
                    long teamId = Long.parseLong(ceTeam.getServerId());

                    if (clubId > 0 && teamId > 0) {
                        final Club club = syncableEntityManager.getEntity(
                                clubId, Club.class, matchTeam.getName());
                        final Team team = syncableEntityManager.getEntity(
                                teamId, Team.class, matchTeam.getName());
                        team.setClub(club);
                        matchTeam.setTeam(team);

                        // The team downloads first, and only its success callback counts a request
                        // and starts the club download with the caller's listener. On failure of
                        // the team download nothing is counted, and the caller's listener is not
                        // called.
                        syncableEntityManager.downloadEntity(team, new SyncListener() {
                            @Override
                            public void success() {
                                matchActivityRequestCount++;
                                syncableEntityManager.downloadEntity(club, syncListener);
                            }

                            @Override
                            public void failure(VolleyError error) {

                            }
                        });
                    }

                    break;
                case CE_EVENT_TYPE_SET_MATCH_TEAM_PLAYER:
                    CEPlayer cePlayer = getLastPlayer();
                    // The player's team is looked up by engine id in the Match model, so the team
                    // event must already have been processed. Otherwise matchTeam1 is null.
                    final MatchTeam matchTeam1 = this.match.getMatchTeamByEngineId(
                            cePlayer.getTeamEngineId());

                    final MatchPlayer matchPlayer = new MatchPlayer();
                    matchPlayer.setFirstName(cePlayer.getName());
                    matchPlayer.setMatchTeam(matchTeam1);
                    matchPlayer.setEngineId(cePlayer.getEngineId());

                    matchTeam1.addPlayer(matchPlayer);

                    long playerId = Long.parseLong(cePlayer.getServerId());

                    if (playerId > 0) {
                        final Player player = syncableEntityManager.getEntity(
                                playerId, Player.class, matchPlayer.getFirstName());
                        matchPlayer.setPlayer(player);
                        // The request is counted before the download starts, and the caller's
                        // listener receives that download's result directly.
                        matchActivityRequestCount++;
                        syncableEntityManager.downloadEntity(player, syncListener);
                    }

                    break;
                case CE_EVENT_TYPE_NEW_CAPTAIN:
                    CEPlayer cePlayer1 = getLastCaptain();
                    MatchTeam matchTeam2 = this.match.getMatchTeamByEngineId(
                            cePlayer1.getTeamEngineId());
                    // The captain must already be a player of the team. The captain is set in
                    // memory only, without saving the team.
                    MatchPlayer mp = matchTeam2.getMatchPlayer(cePlayer1.getEngineId());
                    matchTeam2.setCaptainWithoutSave(mp);
                    break;
                case CE_EVENT_TYPE_NEW_WICKET_KEEPER:
                    CEPlayer cePlayer2 = getLastKeeper();
                    // The keeper is found across the whole match by engine id, and the keeper's
                    // own team is updated in memory without saving.
                    MatchPlayer matchPlayer1 = this.match.getMatchPlayerByEngineId(
                            cePlayer2.getEngineId());
                    MatchTeam mt = matchPlayer1.getMatchTeam();
                    mt.setKeeperWithoutSave(matchPlayer1);
                    break;
            }
        }

    public int getMatchActivityRequestCount() {
        return matchActivityRequestCount;
    }

    public void resetMatchActivityRequestCount() {
        matchActivityRequestCount = 0;
    }

    /**
     * Falls back to the previous innings while the active one has no over yet. For example, with
     * index 2 active and no over bowled, it gives 1. When index 2 has an over, or when index 0 is
     * active, it gives the active index.
     */
    public int getLastActiveInningsIndex() {
        int currentInningsIndex = getActiveInningsIndex();
        int prevInningsIndex = currentInningsIndex - 1;
        if (hasInningsStarted(currentInningsIndex) || prevInningsIndex < 0) {
            prevInningsIndex = currentInningsIndex;
        }
        return prevInningsIndex;
    }

    public CEConstants.CEInningsState getInningsStateByInningsIndex(int inningsIndex) {
        int inningsState = fetchInningsStateByInningsIndex(inningsIndex);
        return CEConstants.CEInningsState.lookup(inningsState);
    }

    public void swapBatsmen() {
        pushEvent(new CESwapBatsmanEvent());
    }

    private void startOver() {
        // A start-over event does not pass through pushEvent's automatic start path, so the bowler
        // and keeper conflict check is repeated here.
        pushEvent(new CEStartOverEvent());
        checkBowlerKeeperConflict();
    }

    public void retireBatsman(boolean activeBatter, CEConstants.CERetireType retireType) {
        // The chosen batter must currently be set, because its database id is read directly to
        // build the retire event.
        MatchPlayer batsman = activeBatter ? getFacingBatsman() : getNonFacingBatsman();
        pushEvent(new CERetireEvent(retireType, batsman.getDbId()));
    }

    public void warningCheck() {
        int matchStatus = getMatchStatus();
        CEMatchWarningContainer warnings = getEngineWarnings();
        // Warnings are shown only after the first innings has an over, and not while waiting for
        // an innings or after the match is finished.
        if (hasFirstInningsStarted() && matchStatus != CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS
                && matchStatus != CEConstants.CE_MATCH_STATE_FINISHED) {
            warnings.warningCheck(scoringActivity);
        }
    }

    /**
     * Only the id and the native engine are reset. The Match, the scoring screen and the cached
     * parses stay in memory until the next init.
     */
    public void clearCurrentMatch() {
        matchDbId = -1L;
        resetEngineSettings();
    }

    private void resetEngineSettings() {
        reset();
    }

    @NonNull
    private Match preLoadMatch(long matchDbId) {
        Match match = DatabaseOrmManager.getInstance().getMatchDao().queryForId(matchDbId);
        Ground ground = match.getGround();
        if (!Constants.IS_PRODUCTION_RELEASE && ground == null) {
            throw new IllegalArgumentException("Cannot load match. No ground.");
        }
        init(match);
        setDbId(matchDbId);
        return match;
    }

    /**
     * Loads the match and rebuilds engine state from whichever store holds its events.
     */
    public void loadMatch(long matchDbId) {
        Match match = preLoadMatch(matchDbId);
        // Older matches keep their events as a JSON string on the match itself
        areEventsStoredInDatabase = areMatchEventsSavedInDatabase();
        if (areEventsStoredInDatabase) {
            loadMatchFromEvents(match);
        } else {
            loadMatchFromJson(match);
        }
    }

    private void loadMatchFromEvents(Match match) {
        // The database query supplies every stored event for the match, and the replay relies on
        // the order of that list to apply them.
        List<CEEvent> events = MatchDao.queryForAllMatchEvents(match.getDbId());
        loadMatchFromEvents(events);
    }

    private void loadMatchFromJson(Match match) {
        try {
            // The stored text must be a JSON array. A parse error is logged and rethrown
            // unchecked.
            JSONArray events = new JSONArray(match.getEventsJson());
            loadMatch(events);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Resets the engine and replays events into the native engine only, with no persistence,
     * upload or screen refresh. An event is skipped when its ord is not greater than the previous
     * event's ord, and currentOrd moves on even for skipped events. For example, ords 0, 5, 3, 4
     * push 0, 5 and 4 and skip 3. The result is the engine's stability after the replay.
     */
    private boolean loadMatchFromEvents(List<CEEvent> events) {
        resetEngineSettings();
        int currentOrd = -1;
        for (CEEvent event : events) {
            LogManager.d(this, "[LoadMatch] pushing: " + event.getClass().getSimpleName());
            // Skip events whose order is not greater than the previous one
            if (event.getOrd() > currentOrd) {
                pushEventIntoEngine(event);
            } else {
                LogManager.w(this, ">> Duplicate event did not get pushed into the engine.");
            }
            currentOrd = event.getOrd();
        }
        LogManager.d(this, "CricEngine events count: " + events.size());
        return isEngineStateIsStable();
    }

    /**
     * Follows the same replay and skip rule as the event-list version, but reads each order from
     * "CEEvent.order". getInt throws if that key is missing. Each object is re-serialised and
     * pushed through the raw native method.
     */
    private boolean loadMatch(JSONArray events) throws JSONException {
        resetEngineSettings();
        int currentOrd = -1;
        for (int i = 0; i < events.length(); i++) {
            JSONObject eventJson = events.getJSONObject(i);
            LogManager.d(this, "[LoadMatch] pushing: " + eventJson);
            int order = eventJson.getInt("CEEvent.order");
            if (order > currentOrd) {
                pushEvent(eventJson.toString());
            } else {
                LogManager.w(this, ">> Duplicate event did not get pushed into the engine.");
            }
            currentOrd = order;
        }
        LogManager.d(this, "CricEngine events count: " + events.length());
        return isEngineStateIsStable();
    }

    private void updateUi() {
        // Refreshing the screen is skipped while no scoring screen is attached, such as during a
        // load before one is set.
        LogManager.d(this, "scoringActivity not null? " + (scoringActivity != null ? "yes" : " no"));
        if (scoringActivity != null) {
            scoringActivity.updateAllDisplayUi();
        }
    }

    public void uploadMatchEvents() {
        // Called after every pushed event. The manager decides what gets sent.
        matchUpdateManager.update();
    }

    public void uploadMatchEvents(EventUploadListener eventUploadListener) {
        matchUpdateManager.matchTransferEventUpload(eventUploadListener);
    }

    /**
     * The number of overs is the last over's index plus one, or 0 before any over. For example, a
     * last over index of 9 requests all 10 overs of the innings.
     */
    public List<FixedBannerAdRecyclerAdapter.RecyclableListItem> getAllCommentaryItems(int inningsIndex) {
        CEOver currentOver = getLastOverByInningsIndex(inningsIndex);
        int numOfOvers = currentOver == null ? 0 : currentOver.getOverIndex() + 1;
        return getCommentaryItems(inningsIndex, numOfOvers);
    }

    public List<FixedBannerAdRecyclerAdapter.RecyclableListItem> getCommentaryItems(int numOfOvers) {
        List<FixedBannerAdRecyclerAdapter.RecyclableListItem> commentaryItems = new ArrayList<>();
        // Returns an empty list until the first innings has an over. After that it uses the last
        // active innings.
        if (CricEngine.getInstance().hasFirstInningsStarted()) {
            commentaryItems = getCommentaryItems(getLastActiveInningsIndex(), numOfOvers);
        }
        return commentaryItems;
    }

    /**
     * Produces a flat list, newest over first. Each completed over adds its summary row followed
     * by its actions, newest action first. The over still in play contributes only its actions.
     */
    public List<FixedBannerAdRecyclerAdapter.RecyclableListItem> getCommentaryItems(int inningsIndex, int numOfOvers) {
        List<CEOver> overs = getCommentaryReversed(inningsIndex, numOfOvers);
        List<FixedBannerAdRecyclerAdapter.RecyclableListItem> commentaryItems = new ArrayList<>();
        for (CEOver over : overs) {
            // The over currently being played has no summary row
            if (!over.isLastPlayedOver()) {
                commentaryItems.add(over);
            }
            List<CEOverAction> actions = new ArrayList<>(over.getActions());
            Collections.reverse(actions);
            commentaryItems.addAll(actions);
        }
        return commentaryItems;
    }

    // Returns up to numOfOvers overs, newest first
    private List<CEOver> getCommentaryReversed(int inningsIndex, int numOfOvers) {
        List<CEOver> overs = new ArrayList<>();
        CEOver currentOver = getLastOverByInningsIndex(inningsIndex);
        // This check fetches the last over again, so currentOver is non-null inside the block. The
        // loop walks backwards from that over. For example, index 9 with numOfOvers 3 visits 9, 8
        // and 7. An over whose commentary is null is skipped but still counts toward the limit.
        if (hasInningsStarted(inningsIndex)) {
            int overIndex = currentOver.getOverIndex();
            for (int i = 0; i < numOfOvers && overIndex >= 0; overIndex--, i++) {
                String commentary = fetchOverCommentaryJson(inningsIndex, overIndex);
                if (commentary != null) {
                    try {
                        JSONObject commentaryJson = new JSONObject(commentary);
                        CEOver over = new CEOver();
                        over.fromCommentaryJson(commentaryJson);
                        overs.add(over);
                    } catch (JSONException e) {
                        throw UncheckedThrow.throwUncheckedWithLog(this, e);
                    }
                }
            }
        }
        return overs;
    }

    public WarningDisplay getEndOverWarning() {
        return endOverWarning;
    }

    public WarningDisplay getEndInningsWarning() {
        return endInningsWarning;
    }

    public WarningDisplay getEndMatchWarning() {
        return endMatchWarning;
    }

    /**
     * Sets both flags on the given warning display. Passing false and false, as stateCheck and
     * endOver do, resets it.
     */
    public void setWarningDisplay(WarningDisplay warningDisplay, boolean isDialogDisplaying, boolean isDialogIgnored) {
        warningDisplay.setDialogDisplaying(isDialogDisplaying);
        warningDisplay.setDialogIgnored(isDialogIgnored);
    }

    public boolean isInningsEmpty(int inningsIndex) {
        return fetchIsInningsEmpty(inningsIndex);
    }
    private native boolean fetchIsInningsEmpty(int inningsIndex);

    /**
     * The engine state is read after each pushed event and after resuming a match.
     */
    private void stateCheck() {
        // get match status from engine
        int currentEngineState = getMatchStatus();
        LogManager.d("CricEngine", "[engineStateCheck] currentState: " + currentEngineState);

        // for the different engine states
        // set warning display values if necessary
        switch (currentEngineState) {
            // Reaching the finishing state resets the end-match warning, so its dialog can be
            // offered again.
            case CEConstants.CE_MATCH_STATE_FINISHING:
                setWarningDisplay(endMatchWarning, false, false);
                break;
        }

    }

    /**
     * Walks down from the active innings and returns the first one whose state is not NOT_STARTED.
     * It returns null when none qualifies or when the active index is negative. Reads go through
     * the innings cache.
     */
    public CEInnings getLastActiveInnings() {
        CEInnings lastActiveInnings = null;
        int currentInningsIndex = getActiveInningsIndex();

        for (int i = currentInningsIndex; i >= 0; i--) {
            CEInnings currentInnings = getEngineInnings(i);
            if (currentInnings != null) {
                if (currentInnings.getInningsState() != CEConstants.CEInningsState.CE_INNINGS_STATE_NOT_STARTED) {
                    lastActiveInnings = currentInnings;
                    break;
                }
            }
        }

        return lastActiveInnings;
    }

    /**
     * Caches parsed innings per index. Because a stored null looks the same as a missing entry, an
     * innings the engine reports as null is requested again on every call. A JSON parse error is
     * logged with the text and rethrown unchecked.
     */
    public CEInnings getEngineInnings(int inningsIndex) {
        if (inningsMap.get(inningsIndex) == null) {
            String jInnings = getInningsToJson(inningsIndex);
            if (jInnings == null) {
                inningsMap.put(inningsIndex, null);
            } else {
                JSONObject jsonInnings;
                try {
                    jsonInnings = new JSONObject(jInnings);
                    CEInnings engineInnings = new CEInnings(jsonInnings);
                    inningsMap.put(inningsIndex, engineInnings);
                } catch (JSONException e) {
                    LogManager.e(this, "Cannot parse Engine Innings. Json with error: " +
                            jInnings, e);
                    throw UncheckedThrow.throwUnchecked(e);
                }
            }
        }

        return inningsMap.get(inningsIndex);
    }

    /**
     * Returns innings 0 up to the last active index, in index order. It returns an empty list
     * while the first innings has no over. Cached entries are reused, while misses are parsed
     * fresh without being stored, and any of them may be null.
     */
    public List<CEInnings> getAllEngineInnings() {
        List<CEInnings> allEngineInnings = new ArrayList<>();

        int lastActiveInningsIndex = getLastActiveInningsIndex();
        boolean hasFirstInningsStarted = hasFirstInningsStarted();
        for(int i = 0; i <= lastActiveInningsIndex; i++) {
            if(!hasFirstInningsStarted) {
                // First innings hasn't started. No innings to retrieve.
                break;
            }
            CEInnings ce = inningsMap.get(i);
            if(ce == null) {
                allEngineInnings.add(i, parseInningsJson(i));
            } else {
                allEngineInnings.add(i, ce);
            }
        }

        return allEngineInnings;
    }

    /**
     * Parses an innings without touching the cache. It returns null when the engine has no JSON
     * for that index.
     */
    @Nullable
    private CEInnings parseInningsJson(int i) {
        CEInnings ce;
        String inningsJson = getInningsToJson(i);
        if (inningsJson != null) {
            try {
                ce = new CEInnings(new JSONObject(inningsJson));
            } catch (JSONException e) {
                LogManager.e(this, "Cannot parse Engine Innings. Json with error: " +
                        inningsJson, e);
                throw UncheckedThrow.throwUnchecked(e);
            }
        } else {
            ce = null;
        }
        return ce;
    }

    public long getDbId() {
        return matchDbId;
    }

    public void setDbId(long clientId) {
        // Only changes the id. Nothing is reloaded.
        matchDbId = clientId;
    }

    @NotNull
    public CEBatsmanStats getBatsmanStats(int batsmanEngineId) {
        CEBatsmanStats ceBatsmanStats;
        if (batsmanEngineId > 0) {
            String jBatsmanStats = fetchBatsmanStatsByEngineId(batsmanEngineId);
            if (jBatsmanStats != null) {
                ceBatsmanStats = new CEBatsmanStats(jBatsmanStats);
            } else {
                throw new IllegalArgumentException("Invalid engineId");
            }
        } else {
            throw new IllegalArgumentException("Invalid engineId");
        }
        return ceBatsmanStats;
    }

    @NotNull
    public CEBatsmanStats getBatsmanStats(int inningsIndex, int batsmanEngineId) {
        List<CEBatsmanStats> ceBatsmanStats = CricEngine.getInstance().getAllBatsmanStats(inningsIndex);
        for (CEBatsmanStats batsman: ceBatsmanStats) {
            if (batsmanEngineId == batsman.getPlayer().getEngineId()) {
                return batsman;
            }
        }
        throw new IllegalArgumentException("Invalid engineId");
    }

    @NotNull
    public CEBowlerStats getBowlerStats(int bowlerEngineId) {
        CEBowlerStats ceBowlerStats;
        if(bowlerEngineId > 0) {
            String bowlerStats = fetchBowlerStatsByEngineId(bowlerEngineId);
            ceBowlerStats = new CEBowlerStats(bowlerStats);
        } else {
            throw new IllegalArgumentException("Invalid playerEngineId");
        }

        return ceBowlerStats;
    }

    @Nullable
    public CEOver getLastOverByInningsIndex(int inningsIndex) {
        CEOver ceOver = null;

        String jLastOver = fetchLastOverByInningsIndex(inningsIndex);
        if (jLastOver != null && !jLastOver.isEmpty()) {
            ceOver = new CEOver(jLastOver);
        }
        return ceOver;
    }

    /**
     * An innings counts as started once the engine reports at least one over in it.
     */
    public boolean hasInningsStarted(int inningsIndex) {
        return getLastOverByInningsIndex(inningsIndex) != null;
    }

    public boolean hasFirstInningsStarted() {
        return hasInningsStarted(FIRST_INNINGS_INDEX);
    }

    public CEOver createBallViewDrawable() {
        // Builds an over from the engine's current-over ball display JSON.
        String jCurrentOverDisplay = fetchCurrentOverBallDisplay();
        return new CEOver(jCurrentOverDisplay);
    }

    @NotNull
    public CETeamAnalysisStats getEngineMatchAnalysis(int teamEngineId) {
        String jMatchAnalysisStats = getMatchAnalysisAsJson(teamEngineId);
        return new CETeamAnalysisStats(jMatchAnalysisStats);
    }

    @NotNull
    private native String getMatchAnalysisAsJson(int teamEngineId);

    /**
     * Parses the engine's match type on every call. Callers that need it several times, such as
     * getRemainingOversWithBalls, pay for each parse.
     */
    public CEMatchType getMatchType() {
        return new CEMatchType(getMatchTypeToJson());
    }

    public CEConstants.CESetDangerType getDangerType() {
        int dangerType = fetchDangerType();
        return CEConstants.CESetDangerType.lookup(dangerType);
    }

    public CEConstants.CEEndInningsType getEndInningsType(int inningsIndex) {
        int endType = fetchEndTypeByInningsIndex(inningsIndex);
        return CEConstants.CEEndInningsType.lookup(endType);
    }

    public boolean isBowlerRunningIn() {
        return fetchIsBowlerRunningIn();
    }

    public boolean isLastManStanding() {
        return fetchIsLastManStanding();
    }

    /**
     * Loads both totals in one engine call whenever either is missing. optInt gives 0 for an
     * absent key. When the engine returns null the fields stay null, so the int getters below
     * depend on the engine supplying totals.
     */
    private void setupTotalTeamRuns() {
        if (this.battingTeamRuns == null || this.bowlingTeamRuns == null) {
            LogManager.d(this, ">> Get team runs from the engine");
            try {
                String totalTeamRunsJson = getTotalTeamRuns();
                if (totalTeamRunsJson != null) {
                    JSONObject teamRunsJSON = new JSONObject(totalTeamRunsJson);
                    this.battingTeamRuns = teamRunsJSON.optInt(BATTING_TEAM_RUNS_JSON_KEY);
                    this.bowlingTeamRuns = teamRunsJSON.optInt(BOWLING_TEAM_RUNS_JSON_KEY);
                }
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }
    }

    public int getBattingTeamRuns() {
        setupTotalTeamRuns();
        return this.battingTeamRuns;
    }

    private int getBowlingTeamRuns() {
        setupTotalTeamRuns();
        return this.bowlingTeamRuns;
    }

    public void resetAllInnings() {
        // Clears per-event values first, then every cached innings and its statistics.
        resetLazyLoadedValues();
        inningsMap.clear();
        inningsStatsMap.clear();
    }

    /**
     * Drops one innings and its statistics when that innings is cached. For example, an event in
     * innings index 1 removes only entry 1. If the index was never cached, such as -1 from a
     * failed serialise, every innings is cleared instead. The lazy values are cleared in both
     * cases.
     */
    public void resetInnings(int inningsIndex) {
        resetLazyLoadedValues();
        if(inningsMap.containsKey(inningsIndex)) {
            inningsMap.remove(inningsIndex);
            inningsStatsMap.remove(inningsIndex);
        } else {
            resetAllInnings();
        }
    }

    /**
     * The live snapshot is always dropped. Team runs, DLS results and the parsed match are dropped
     * only when a match is set.
     */
    public void resetLazyLoadedValues() {
        // Clean out any lazy loaded values in memory
        liveSnapshot = null;

        if(match != null) {
            battingTeamRuns = null;
            bowlingTeamRuns = null;
            dlsResults = null;
            ceMatch = null;
        }
    }

    @Nullable
    public MatchPlayer getFacingBatsman() {
        int batsmanId = getFacingBatsmanEngineId();
        return getPlayerByEngineId(batsmanId);
    }

    @Nullable
    public MatchPlayer getNonFacingBatsman() {
        int nonStrikerId = getNonFacingBatsmanEngineId();
        return getPlayerByEngineId(nonStrikerId);
    }

    @Nullable
    public MatchPlayer getBowler() {
        int facingBowlerId = getBowlerEngineId();
        return getPlayerByEngineId(facingBowlerId);
    }

    @Nullable
    public MatchPlayer getOppositeBowler() {
        int nonFacingBowlerId = getOppositeBowlerEngineId();
        return getPlayerByEngineId(nonFacingBowlerId);
    }

    /**
     * Unlike the getters above, this passes the engine id straight to the match without checking
     * for the -1 sentinel.
     */
    public MatchPlayer getKeeper() {
        int keeperId = getKeeperEngineId();
        return match.getMatchPlayerByEngineId(keeperId);
    }

    @Nullable
    private MatchPlayer getPlayerByEngineId(int playerEngineId) {
        // The -1 sentinel short-circuits to null. Any other id is looked up in the Match model,
        // which may also find nothing.
        if (playerEngineId == INVALID_ENGINE_ID) {
            return null;
        } else {
            return match.getMatchPlayerByEngineId(playerEngineId);
        }
    }

    /**
     * Maps each bowler entry of the innings to its MatchPlayer, keeping the engine's order.
     */
    public List<MatchPlayer> getAllBowlers(int inningsIndex) {
        List<MatchPlayer> allBowlers = new ArrayList<>();

        List<CEBowlerStats> bowlerStatsList = getAllBowlerStats(inningsIndex);
        for (CEBowlerStats bowlerStats : bowlerStatsList) {
            allBowlers.add(bowlerStats.getBowler().getMatchPlayer());
        }

        return allBowlers;
    }

    /**
     * Maps each batter entry of the innings to its MatchPlayer, keeping the engine's order.
     */
    public List<MatchPlayer> getAllBatsmen(int inningsIndex) {
        List<MatchPlayer> allBatsmen = new ArrayList<>();

        List<CEBatsmanStats> batsmanStatsList = getAllBatsmanStats(inningsIndex);
        for (CEBatsmanStats batsmanStats : batsmanStatsList) {
            allBatsmen.add(batsmanStats.getBatsman().getMatchPlayer());
        }

        return allBatsmen;
    }

    /**
     * Returns the list of bowlerStats by calling the native
     * fetchBowlerStatsByInningsIndex(inningIndex)
     *
     * @param inningIndex Taken as argument for which need to get bowlingStats
     * @return valid bowlingStatsList
     */
    public List<CEBowlerStats> getAllBowlerStats(int inningIndex) {
        List<CEBowlerStats> bowlingStatsList = new ArrayList<>();

        String bowlingStats = fetchBowlerStatsByInningsIndex(inningIndex);
        // Both a Java null and the text "null" give an empty list. Malformed JSON is logged and
        // rethrown unchecked.
        if (bowlingStats != null && !bowlingStats.trim().equals(JSON_NULL)) {
            try {
                JSONArray jObj = new JSONArray(bowlingStats);
                for (int i = 0; i < jObj.length(); i++) {
                    JSONObject jBowlerStats = jObj.getJSONObject(i);
                    bowlingStatsList.add(new CEBowlerStats(jBowlerStats));
                }
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }
        return bowlingStatsList;
    }

    /**
     * Returns the list of batsmanStats by calling the native
     * fetchBatsmanStatsByInningsIndex(inningIndex)
     *
     * @param inningIndex Taken as argument for which need to get battingStats
     * @return valid batsmanStatsList
     */
    public List<CEBatsmanStats> getAllBatsmanStats(int inningIndex) {
        List<CEBatsmanStats> batsmanStatsList = new ArrayList<>();

        String batsmanStats = fetchBatsmanStatsByInningsIndex(inningIndex);
        // Uses the same empty rules as the bowling list, and any parse error is likewise rethrown
        // unchecked.
        if (batsmanStats != null && !batsmanStats.trim().equals(JSON_NULL)) {
            try {
                JSONArray jObj = new JSONArray(batsmanStats);
                for (int i = 0; i < jObj.length(); i++) {
                    JSONObject jBatsmanStats = jObj.getJSONObject(i);
                    batsmanStatsList.add(new CEBatsmanStats(jBatsmanStats));
                }
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }
        return batsmanStatsList;
    }

    public List<CEWicketStats> getAllWicketStats(int inningIndex) {
        List<CEWicketStats> wicketList = new ArrayList<>();

        LogManager.d(this, "getAllWicketStats Fetching Wickets for Innings: " + inningIndex);

        String nativeWicketStats = fetchWicketStatsByInningsIndex(inningIndex);
        // Parsing is attempted only when the text contains "[". A parse error is logged rather
        // than thrown, so entries read before the error are still returned.
        if (nativeWicketStats != null && nativeWicketStats.contains("[")) {
            try {
                JSONArray jWicketStats = new JSONArray(nativeWicketStats);
                for (int i = 0; i < jWicketStats.length(); i++) {
                    JSONObject jObj = jWicketStats.getJSONObject(i);
                    CEWicketStats stats = new CEWicketStats(jObj);
                    wicketList.add(stats);
                }
            } catch (JSONException e) {
                LogManager.e(this, " getAllWicketStats broke: " + nativeWicketStats);
            }
        }
        return wicketList;
    }

    @Nullable
    public String getFallOfWicket(int inningsIndex) {
        String nativeFallOfWicket = fetchFallOfWicket(inningsIndex);
        return replacePlayerText(nativeFallOfWicket);
    }

    @Nullable
    public String generateHowOutText(String nativeFallOfWicket) {
        return replacePlayerText(nativeFallOfWicket);
    }

    /**
     * Finds each bracketed token and reads the text after its first ':' up to the closing bracket
     * as an engine id. It then replaces every copy of that token with the player's short name, so
     * a token such as [p:12] becomes player 12's short name. A token without a colon, a
     * non-numeric id or an unknown player makes this throw.
     */
    @Nullable
    private String replacePlayerText(String nativeFallOfWicket) {
        String fallOfWicketText = nativeFallOfWicket;
        if (fallOfWicketText != null) {
            Pattern pattern = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = pattern.matcher(nativeFallOfWicket);
            while (matcher.find()) {
                String playerRef = matcher.group(0);

                String playerEngineIdString = playerRef.substring(
                        playerRef.indexOf(":") + 1,
                        playerRef.length() - 1);
                int engineId = Integer.parseInt(playerEngineIdString);

                String batsman = getPlayerByEngineId(engineId).getShortName();
                fallOfWicketText = fallOfWicketText.replace(playerRef, batsman);
            }
        }
        return fallOfWicketText;
    }

    @NotNull
    public List<CEPowerPlay> getPowerPlays(int inningsIndex) throws IllegalArgumentException {
        List<CEPowerPlay> powerPlays = new ArrayList<>();

        String enginePowerPlays = fetchPowerPlays(inningsIndex);

        try {
            JSONObject powerPlaysJson = new JSONObject(enginePowerPlays);

            // A missing "CEInnings.powerPlays" key gives an empty list, while malformed JSON is
            // rethrown unchecked.
            JSONArray jPowerPlaysArray = powerPlaysJson.optJSONArray("CEInnings.powerPlays");
            if (jPowerPlaysArray != null) {

                for (int i = 0; i < jPowerPlaysArray.length(); i++) {

                    JSONObject currentPowerPlay = jPowerPlaysArray.getJSONObject(i);

                    CEPowerPlay powerPlay = new CEPowerPlay(currentPowerPlay);

                    powerPlays.add(powerPlay);
                }
            }

        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        return powerPlays;
    }

    @NotNull
    public List<CENote> getNotes(int inningsIndex) throws IllegalArgumentException {
        List<CENote> notes = new ArrayList<>();

        String engineNotes = fetchNotes(inningsIndex);

        try {
            JSONObject notesJson = new JSONObject(engineNotes);

            JSONArray jNotesArray = notesJson.optJSONArray("CEInnings.notes");
            if (jNotesArray != null) {
                for (int i = 0; i < jNotesArray.length(); i++) {
                    JSONObject jNote = jNotesArray.getJSONObject(i);

                    CENote note;
                    // The note type decides the subclass. Free text and the two pause types get
                    // their own classes, and every other value, including a missing type read as
                    // 0, becomes a plain CENote.
                    int noteType = jNote.optInt("CENote.noteType");
                    if (noteType == NoteType.FREE_TEXT.getValue()) {
                        note = new CEFreeTextNote(jNote);
                    } else if (noteType == NoteType.PAUSE_BREAK.getValue() ||
                               noteType == NoteType.PAUSE_DELAY.getValue()) {
                        note = new CEPauseNote(jNote);
                    } else {
                        note = new CENote(jNote);
                    }



                    notes.add(note);
                }
            }

        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        return notes;
    }

    @NotNull
    public List<CEScorecardCommentary> getCommentaryForScorecard(int inningsIndex) throws IllegalArgumentException {
        List<CEScorecardCommentary> commentaryList = new ArrayList<>();

        // A null result from the engine gives an empty list. A missing
        // "CEInnings.scorecardCommentary" key also gives an empty list.
        String engineCommentaryForScorecard = getScorecardCommentaryJson(inningsIndex);
        if (engineCommentaryForScorecard != null) {
            try {
                JSONObject commentaryForScorecard = new JSONObject(engineCommentaryForScorecard);

                JSONArray commentariesJson = commentaryForScorecard.optJSONArray(
                        "CEInnings.scorecardCommentary");

                if (commentariesJson != null) {
                    for (int i = 0; i < commentariesJson.length(); i++) {

                        JSONObject commentaryJson = commentariesJson.getJSONObject(i);

                        CEScorecardCommentary commentary = new CEScorecardCommentary(commentaryJson);

                        commentaryList.add(commentary);
                    }
                }

            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }

        return commentaryList;
    }

    public CENote getLastPauseNote() {
        CENote lastPauseNote = null;
        // Reads the notes of the active innings index, which can differ from the last active
        // innings before the new innings has an over.
        List<CENote> notes = getNotes(getActiveInningsIndex());

        // Scans from the end so the most recent pause note wins. It returns null when there is
        // none.
        for (int i = notes.size() - 1; i >= 0; i--) {
            CENote note = notes.get(i);
            if (note.isPauseNote()) {
                lastPauseNote = note;
                break;
            }
        }
        return lastPauseNote;
    }

    public void hideWarningForPlayer(int warningType, int playerEngineId) {
        addWarningForPlayer(warningType, playerEngineId);
    }

    public CEMatchWarningContainer getEngineWarnings() {
        // A fresh container is parsed from the engine's warnings on every call. Nothing is cached.
        return new CEMatchWarningContainer(getMatchWarnings());
    }

    public CEDlsResults getEngineDlsResults() {
        // Parsed once and kept until resetLazyLoadedValues runs after the next event.
        if (this.dlsResults == null) {
            this.dlsResults = new CEDlsResults(getDlsJson());
        }

        return this.dlsResults;
    }

    @NotNull
    public CEMatch getEngineMatch() {
        // Parsed once and kept until resetLazyLoadedValues runs after the next event.
        if (ceMatch == null) {
            ceMatch = new CEMatch(getMatchToJson());
        }
        return ceMatch;
    }

    public CEOver getCurrentEngineOver() {
        // Uses the last active innings, so the just-finished innings is shown until the next one
        // has an over. It returns null before any over.
        int currentInningsIndex = getLastActiveInningsIndex();
        return CricEngine.getInstance().getLastOverByInningsIndex(
                currentInningsIndex);
    }

    public CEInningsStats getCurrentInningsStats() {
        int inningsIndex = getActiveInningsIndex();
        return getEngineInningsStats(inningsIndex);
    }

    /**
     * A null result is not stored, so the engine is asked again on the next call. A parsed result
     * stays cached until resetInnings or resetAllInnings drops it.
     */
    public CEInningsStats getEngineInningsStats(int inningIndex) {
        CEInningsStats ceInningsStats = inningsStatsMap.get(inningIndex);
        if (ceInningsStats == null) {
            String inningsStats = getInningsStatsByInningsIndex(inningIndex);
            if (inningsStats != null) {
                ceInningsStats = new CEInningsStats(inningsStats);
                inningsStatsMap.put(inningIndex, ceInningsStats);
            }
        }

        return ceInningsStats;
    }

    private void createLiveUploadSnapshot() {
        liveSnapshot = new LiveSnapshot();
    }

    public LiveSnapshot getLiveUploadSnapshot() {
        // Built on first request after each reset, so the snapshot reflects the engine state at
        // that point.
        if (liveSnapshot == null) {
            createLiveUploadSnapshot();
        }

        return liveSnapshot;
    }

    @Nullable
    public ScoringActivity getScoringActivity() {
        return scoringActivity;
    }

    public void setScoringActivity(ScoringActivity scoringActivity) {
        this.scoringActivity = scoringActivity;
    }

    public Match getMatch() {
        return match;
    }

    /**
     * Switches between the client id and engine id of the home and away teams.
     *
     * @param clientId The unique client id of the team.
     * @return The corresponding id for the engine to understand.
     */
    public int getEngineTeamId(long clientId) {
        // Any client id that is not the home team's, including an unknown one, maps to
        // AWAY_TEAM_ID.
        return clientId == match.getHomeTeam().getDbId() ? HOME_TEAM_ID : AWAY_TEAM_ID;
    }

    public void resumeMatchAfterMatchEnded() {
        // Only the finishing state is undone, by pushing an undo event. Other states pass straight
        // through to the live restart and the state check.
        int engineState = CricEngine.getInstance().getMatchStatus();

        switch (engineState) {
            case CEConstants.CE_MATCH_STATE_FINISHING:
                pushEvent(new CEUndoEvent());
                break;
        }

        if (AppManager.getInstance().isLiveOn()) {
            // When live mode is on, this needs an attached scoring screen to restart its live
            // manager.
            scoringActivity.getLiveManager().start();
        }

        stateCheck();
    }

    public void setBatsman(@NotNull MatchPlayer player, boolean isFacingBatsman) {
        pushEvent(new CESetBatsmanEvent(player, isFacingBatsman));
    }

    /**
     * The bowler is set through a normal pushed event and then compared with the keeper.
     */
    public void setBowler(@NotNull MatchPlayer newBowler) {
        pushEvent(new CENewBowlerEvent(newBowler));
        checkBowlerKeeperConflict();
    }

    public void setWicketKeeper(@NotNull MatchPlayer newKeeper) {
        LogManager.d("setWicketKeeper", "setWicketKeeper: newKeeper: " + newKeeper.getDbId());
        CESetKeeperEvent setKeeperEvent = new CESetKeeperEvent(newKeeper);
        pushEvent(setKeeperEvent);
        checkBowlerKeeperConflict();
    }

    public void addPenalty(int totalRuns, CEConstants.CEPenaltyType penaltyType) {
        // The penalty is applied and persisted like any other pushed event.
        CEPenaltyEvent addPenalty = new CEPenaltyEvent(totalRuns, penaltyType);
        pushEvent(addPenalty);
    }

    /**
     * Compares the engine's keeper and bowler ids. When they are equal, it shows a dialog that
     * names the keeper and lets the user replace either role, and it returns true. It needs a
     * scoring screen and a resolvable keeper whenever the ids match.
     */
    public boolean checkBowlerKeeperConflict() {
        boolean keeperBowlerConflict = false;
        CricEngine engine = CricEngine.getInstance();

        int keeperId = engine.getKeeperEngineId();
        int bowlerId = engine.getBowlerEngineId();

        LogManager.d("InningsManager", " ### checkBowlerKeeperConflict keeperId: " + keeperId +
                ", bowlerId: " + bowlerId);
        // need to check for keeper bowler conflict when bowler or keeper changes
        if (keeperId == bowlerId) {
            keeperBowlerConflict = true;
            String engineKeeper = engine.getKeeper().getShortName();

            ScoringActivity.BowlerKeeperSelectInterface selectInterface = new ScoringActivity.BowlerKeeperSelectInterface() {

                @Override
                public void keeperSelected() {
                    scoringActivity.requestKeeper();
                }

                @Override
                public void bowlerSelected() {
                    // Show bowling select
                    scoringActivity.requestBowler();
                }
            };

            String conflictString = String.format(scoringActivity.loadString(
                    R.string.bowler_keeper_conflict_dialog), engineKeeper);

            scoringActivity.showBowlerKeeperConflictDialog(selectInterface, conflictString);
        }

        return keeperBowlerConflict;
    }

    public boolean isPlayerFacingBatsman(@NotNull MatchPlayer player) {
        return (player.getEngineId() == CricEngine.getInstance().getFacingBatsmanEngineId());
    }

    public boolean isPlayerNonFacingBatsman(@NotNull MatchPlayer player) {
        return (player.getEngineId() == CricEngine.getInstance().getNonFacingBatsmanEngineId());
    }

    /**
     * Starts from a home-win result. The away-win, tie and draw warnings override it, and any
     * other warning type keeps the home-win text and results. The dialog opens only when the
     * end-match warning allows it and no end-match dialog is already marked as showing.
     */
    public void promptMatchEnded(CEMatchWarningContainer.CEMatchWarning warningType) {
        String winLossDialogTxt;
        // Result categories: 1 win, 2 loss, 3 tie, 4 draw
        int homeTeamResult;
        int awayTeamResult;

        // home win
        winLossDialogTxt = String.format(scoringActivity.loadString(R.string.match_end_win_dialog),
                match.getHomeTeam().getLongDisplayName());
        homeTeamResult = 1;
        awayTeamResult = 2;

        switch (warningType) {
            case CE_MATCH_WARNING_MATCH_END_AWAY_WON:
                // away win
                winLossDialogTxt = String.format(scoringActivity.loadString(
                        R.string.match_end_win_dialog),
                        match.getAwayTeam().getLongDisplayName());
                homeTeamResult = 2;
                awayTeamResult = 1;
                break;
            case CE_MATCH_WARNING_MATCH_END_TIE:
                // Tied
                winLossDialogTxt = scoringActivity.loadString(R.string.match_end_tie_dialog);
                homeTeamResult = 3;
                awayTeamResult = 3;
                break;
            case CE_MATCH_WARNING_MATCH_END_DRAW:
                // Draw
                winLossDialogTxt = scoringActivity.loadString(R.string.match_end_draw_dialog);
                homeTeamResult = 4;
                awayTeamResult = 4;
                break;
        }

        // Without the showing flag, repeated warning checks could stack several end-match dialogs
        // on top of each other.
        if (getInstance().getEndMatchWarning().shouldDisplayDialog() && !isEndMatchDialogShowing) {
            EndMatchDialog endMatchDialog = new EndMatchDialog(scoringActivity, homeTeamResult,
                    awayTeamResult);
            scoringActivity.modalPrompt(
                    winLossDialogTxt + scoringActivity.loadString(R.string.match_end_request_dialog)
                    , endMatchDialog);
        }
    }

    /**
     * Only the all-out warning maps to the all-out end type. Every other warning type is treated
     * as overs complete.
     */
    public void promptInningsEnded(CEMatchWarningContainer.CEMatchWarning warningType) {
        String inningsType;
        CEConstants.CEEndInningsType endType;

        switch (warningType) {
            case CE_MATCH_WARNING_NEW_INNINGS_ALL_OUT:
                inningsType = scoringActivity.loadString(R.string.all_batsman_out);
                endType = CEConstants.CEEndInningsType.CE_END_INNINGS_ALL_OUT;
                break;
            default:
                // CE_MATCH_WARNING_NEW_INNINGS_OVERS_COMPLETE
                inningsType = scoringActivity.loadString(R.string.overs_complete);
                endType = CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS;
                break;
        }

        EndInningsDialog endInningsDialog = new EndInningsDialog(endType);
        String endInningsMsg = String.format(scoringActivity.loadString(
                R.string.innings_complete_dialog), inningsType);

        scoringActivity.modalPrompt(endInningsMsg, endInningsDialog);

    }

    /**
     * The end-over event is pushed first, so the engine has moved on before the warning is reset
     * and the screen swaps batters and clears the ball, approach and keeper views.
     */
    public void endOver() {
        CEEndOverEvent endOverEvent = new CEEndOverEvent();
        pushEvent(endOverEvent);
        WarningDisplay endOverWarning = getEndOverWarning();
        setWarningDisplay(endOverWarning, false, false);
        scoringActivity.swapBatter();
        scoringActivity.resetBallView();
        scoringActivity.resetBowlerApproach();
        scoringActivity.resetWicketKeeperPosition();
    }

    public void processEndInnings(CEConstants.CEEndInningsType endPropertyFromEvent) {
        // Hands the engine's end type to the scoring screen, which must be attached.
        scoringActivity.getEndInningsReason(endPropertyFromEvent);
    }

    public void setEndMatchDialogShowing(boolean endMatchDialogShowing) {
        isEndMatchDialogShowing = endMatchDialogShowing;
    }

    /**
     * An unlimited first innings is treated as the maximum innings length before the lost overs
     * are subtracted. For example, 50 overs with 8 lost gives 42.
     */
    public int calculateOversReducedTo() {
        int totalLostOvers = getOversLost();
        int innings1Overs = getMatchType().getInnings1Overs();
        if (innings1Overs == MatchType.NO_LIMIT) {
            innings1Overs = MatchType.MAX_INNINGS_OVERS;
        }
        return (innings1Overs - totalLostOvers);
    }

    public String getActionCommentary(CEOverAction overAction) {
        int inningsIndex = overAction.getInningsIndex();
        int overIndex = overAction.getOverIndex();
        // The action's engine id is used as its index within the over when asking for commentary.
        int actionIndex = overAction.getEngineId();

        String commentaryJsonString = getActionCommentaryJson(inningsIndex, overIndex, actionIndex);
        try {
            JSONObject commentaryJson = new JSONObject(commentaryJsonString);
            CEOverAction commentaryAction = CEOverAction.createDefaultOverAction(commentaryJson);
            commentaryAction.fromCommentaryJson(commentaryJson);

            return commentaryAction.getEngineCommentary();
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Pushes a custom engine event that sets the player of the match.
     *
     * @param playerEngineId Engine Id of selected player
     */
    public void setPlayerOfTheMatch(int playerEngineId) {
        CEPlayerOfTheMatchEvent event = new CEPlayerOfTheMatchEvent(playerEngineId);
        getInstance().pushEvent(event);
    }

    @Nullable
    public MatchPlayer getPlayerOfTheMatch() {
        // A negative engine id means no player of the match has been chosen, and the result is
        // then null.
        int playerId = fetchPlayerOfTheMatchEngineId();
        return playerId >= 0 ? getInstance().getPlayerByEngineId(playerId) : null;
    }

    public CEConstants.CEFieldAggressionType getFieldAggressionType() {
        return CEConstants.CEFieldAggressionType.lookup(fetchFieldAggressionType());
    }

    public CEConstants.CEOutfieldSpeedType getOutfieldSpeedType() {
        return CEConstants.CEOutfieldSpeedType.lookup(fetchOutfieldSpeedType());
    }

    public CEConstants.CEBounceLevelType getBounceLevelType() {
        return CEConstants.CEBounceLevelType.lookup(fetchBounceLevelType());
    }

    public CEConstants.CETurnLevelType getTurnLevelType() {
        return CEConstants.CETurnLevelType.lookup(fetchTurnLevelType());
    }

    public int getBoundaryRopeRegression() {
        return fetchBoundaryRopeRegression();
    }

    @Nullable
    public CEWeather getWeather() {
        CEWeather weather;

        // A null from the engine means no weather and gives null. Malformed JSON is rethrown
        // unchecked.
        String jsonString = fetchWeatherJson();
        if (jsonString != null) {
            JSONObject weatherJson;
            try {
                weatherJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
            weather = new CEWeather(weatherJson);
        } else {
            weather = null;
        }

        return weather;
    }

    /**
     * Collects the database ids of batters who cannot be picked again in this innings. These are
     * those at the crease, plus those dismissed when the match type does not let a batter bat
     * again.
     */
    @NotNull
    public ArrayList<Long> getBurntBatters(int inningsIndex) {
        ArrayList<Long> burntBatters = new ArrayList<>();
        CricEngine engine = CricEngine.getInstance();

        List<CEBatsmanStats> batters = engine.getAllBatsmanStats(inningsIndex);

        boolean isAllowsSameBatter = engine.getMatchType().isAllowBatAgain();

        for (CEBatsmanStats batsmanStats : batters) {
            MatchPlayer batter = batsmanStats.getBatsman().getMatchPlayer();

            if ((batsmanStats.isDismissed() && !isAllowsSameBatter) ||
                    engine.isPlayerFacingBatsman(batter) ||
                    engine.isPlayerNonFacingBatsman(batter)) {
                burntBatters.add(batter.getDbId());
            }
        }

        return burntBatters;

    }

    /**
     * Holds at most two ids, one for each current bowler that the engine reports.
     */
    public ArrayList<Long> getBurntBowlers() {
        ArrayList<Long> burntBowlers = new ArrayList<>(2);
        CricEngine engine = CricEngine.getInstance();

        MatchPlayer facingBowler = engine.getBowler();
        MatchPlayer nonFacingBowler = engine.getOppositeBowler();

        if (facingBowler != null) {
            burntBowlers.add(facingBowler.getDbId());
        }

        if (nonFacingBowler != null) {
            burntBowlers.add(nonFacingBowler.getDbId());
        }

        return burntBowlers;
    }

    public CETeam getHomeTeam() {
        String jsonTeam = getHomeTeamJson();
        return getTeam(jsonTeam);
    }

    public CETeam getAwayTeam() {
        String jsonTeam = getAwayTeamJson();
        return getTeam(jsonTeam);
    }

    @Nullable
    public CETeam getBattingTeamByInningsIndex(int inningsIndex){
        CETeam battingTeam = null;

        String jsonBattingTeam = fetchBattingTeamByInningsIndex(inningsIndex);
        if (jsonBattingTeam != null && !jsonBattingTeam.isEmpty()) {
            battingTeam = getTeam(jsonBattingTeam);
        }

        return battingTeam;
    }

    @Nullable
    public CETeam getCurrentBattingTeam() {
        // Uses the active innings index, which may point at an innings that has not started yet.
        int inningsIndex = getActiveInningsIndex();
        return getBattingTeamByInningsIndex(inningsIndex);
    }

    /**
     * The batting team for the index must exist. Its MatchTeam engine id is compared with the
     * engine's home team.
     */
    public boolean isHomeTeamBatting(@NotNull int inningsIndex) {
        CETeam battingTeam = CricEngine.getInstance().getBattingTeamByInningsIndex(inningsIndex);
        MatchTeam battingMatchTeam = battingTeam.getMatchTeam();
        return battingMatchTeam.getEngineId() == getHomeTeam().getEngineId();
    }

    @Nullable
    public CETeam getBowlingTeamByInningsIndex(int inningsIndex){
        CETeam bowlingTeam = null;

        String jsonBowlingTeam = fetchBowlingTeamByInningsIndex(inningsIndex);
        if (jsonBowlingTeam != null && !jsonBowlingTeam.isEmpty()) {
            bowlingTeam = getTeam(jsonBowlingTeam);
        }

        return bowlingTeam;
    }

    @Nullable
    public CETeam getCurrentBowlingTeam() {
        int inningsIndex = getActiveInningsIndex();
        return getBowlingTeamByInningsIndex(inningsIndex);
    }

    @NonNull
    private CETeam getTeam(String jTeam) {
        try {
            JSONObject teamJson = new JSONObject(jTeam);
            return new CETeam(teamJson);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * The engine must return a JSON object, which is parsed into the matching over-action
     * subclass.
     */
    public CEOverAction getLastBreakOrDelay() {
        String jsonAction = getLastBreakOrDelayJson();
        try {
            JSONObject actionJson = new JSONObject(jsonAction);
            return CEOverAction.createOverAction(actionJson);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public CEOverAction getLastReviewAction() {
        String jsonAction = getLastReviewJson();
        try {
            JSONObject actionJson = new JSONObject(jsonAction);
            return CEOverAction.createOverAction(actionJson);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Any review action type other than team or umpire raises IllegalArgumentException.
     */
    public boolean isLastReviewTeam() {
        CricEngine engine = CricEngine.getInstance();
        CEOverAction lastReviewAction = engine.getLastReviewAction();
        CEConstants.CEOverActionType reviewType = lastReviewAction.getActionType();

        boolean isTeamReview;
        switch (reviewType) {
            case CE_ACTION_TEAM_REVIEW:
                isTeamReview = true;
                break;
            case CE_ACTION_UMPIRE_REVIEW:
                isTeamReview = false;
                break;
            default:
                throw new IllegalArgumentException("Unknown review action. Is neither team or umpire.");
        }

        return isTeamReview;
    }

    /**
     * Strictly greater, so equal totals count as not leading.
     */
    public boolean isBattingTeamLeading() {
        int battingTeamRuns = getBattingTeamRuns();
        int bowlingTeamRuns = getBowlingTeamRuns();

        return battingTeamRuns > bowlingTeamRuns;
    }

    /**
     * When leading, the result is the lead. Otherwise it is the deficit plus one. For example, 150
     * against 180 gives 31, 200 against 180 gives 20, and 180 each gives 1.
     */
    public int getTargetRuns() {
        int battingTeamRuns = getBattingTeamRuns();
        int bowlingTeamRuns = getBowlingTeamRuns();

        return isBattingTeamLeading() ? battingTeamRuns - bowlingTeamRuns
                : bowlingTeamRuns - battingTeamRuns + 1;
    }

    /**
     * Target runs divided by fractional overs remaining, or 0 when nothing remains. For example,
     * 31 runs with 5.5 overs left gives about 5.64.
     */
    public float getTargetRunRate() {
        float remainingOvers = getRemainingOversWithBalls();
        int targetRuns = getTargetRuns();

        return remainingOvers != 0 ? ((float) targetRuns) / remainingOvers : 0;
    }

    /**
     * Adds whole remaining overs to the unbowled legal balls of the current over as a fraction of
     * an over. For example, 5 overs and 3 of 6 balls gives 5.5. It needs a current over.
     */
    public float getRemainingOversWithBalls() {
        CEMatchType matchType = getMatchType();
        int totalRemainingOvers = getRemainingOvers();
        int ballsRemainingInOver = getCurrentEngineOver().getRemainingLegalDeliveries();

        float remainingBallsWeight = (1f / (float) matchType.getBallsPerOver()) * (float) ballsRemainingInOver;
        float remainingOvers = ((float) totalRemainingOvers) + remainingBallsWeight;

        return remainingOvers;
    }

    public int getRemainingOvers() {
        int oversInInnings = getOversInActiveInnings();
        // Overs come from the active innings, while overs bowled come from the statistics of the
        // last active innings.
        int oversBowled = getEngineInningsStats(getLastActiveInningsIndex()).getOvers();

        return oversInInnings - oversBowled;
    }

    /**
     * Returns the position of the first entry with the given engine id. An empty list or no match
     * gives null.
     */
    @Nullable
    public Integer getPlayerIndex(List<? extends PlayerStats> currentStatsList, int playerEngineId) {
        int i = 0;
        Integer statsIndex = null;
        for (PlayerStats playerStats : currentStatsList) {
            if (playerStats.getPlayer().getEngineId() == playerEngineId) {
                statsIndex = i;
                break;
            }

            i++;
        }

        return statsIndex;
    }

    /**
     * Check if the final innings of the match has ended.
     * One innings match getLastActiveInningsIndex must equal 1 and innings state must be end
     * Four Innings must equal 3 and innings state must be end
     * @param inningsState inningsState of the latest innings
     * @return True if final innings has ended and false if additional innings must be played
     */
    public boolean hasFinalInningsEnded(CEConstants.CEInningsState inningsState) {
        boolean isFinalInningsEnded = false;
        // Any state other than END returns false without checking which innings it is.
        if (inningsState == CEConstants.CEInningsState.CE_INNINGS_STATE_END) {
            // inningsFinished
            if (getMatchType().isOneInningsMatch()) {
                if (getLastActiveInningsIndex() == SECOND_INNINGS_INDEX) {
                    isFinalInningsEnded = true;
                } else {
                    isFinalInningsEnded = false;
                }
            } else {
                if (getLastActiveInningsIndex() == FOURTH_INNINGS_INDEX) {
                    isFinalInningsEnded = true;
                } else {
                    isFinalInningsEnded = false;
                }
            }
        } else {
            // same state
            isFinalInningsEnded = false;
        }

        return isFinalInningsEnded;
    }

    /**
     * An innings is finished once the engine reports any end type other than not-ended.
     */
    public boolean isInningsFinished(int inningsIndex) {
        CEConstants.CEEndInningsType endType = getEndInningsType(inningsIndex);
        return endType != CEConstants.CEEndInningsType.CE_END_INNINGS_NOT_ENDED;
    }

    /**
     * These last-event readers are used by pushEventAsString right after a raw push, so they
     * reflect the event that was just applied.
     */
    public CETeam getLastTeam() {
        String jsonTeam = getLastTeamJson();
        return getTeam(jsonTeam);
    }

    public CEPlayer getLastPlayer() {
        String jsonPlayer = getLastPlayerJson();
        return getPlayer(jsonPlayer);
    }

    public CEPlayer getLastCaptain() {
        String jsonCaptain = getLastCaptainJson();
        return getPlayer(jsonCaptain);
    }

    public CEPlayer getLastKeeper() {
        String jsonKeeper = getLastKeeperJson();
        return getPlayer(jsonKeeper);
    }

    @NonNull
    private CEPlayer getPlayer(String jsonPlayer) {
        try {
            JSONObject playerJson = new JSONObject(jsonPlayer);
            return new CEPlayer(playerJson);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }
}
