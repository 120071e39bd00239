/*
 * Builds a Play-Cricket XML document for the match currently held by the CricEngine singleton and
 * returns it as text. getPlayCricketXML writes the caller info and one Fixture with its dates,
 * then the two teams and a Result. For each, it calls a team helper and a team-result helper, once
 * for the home side and once for the away side. Each team result finds that side's innings in the
 * engine and writes a scorecard per innings, whose fall-of-wickets part comes from a static
 * helper. Every helper writes into the same XmlSerializer in document order, so each must leave
 * its tags balanced; players are numbered across both teams, home from 1 and away after them, and
 * those numbers tie batting, bowling and wicket entries to the Players lists.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEWicketStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.Toss;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;

public class PlayCricketXMLCreator {

    /**
     * Passed as the namespace to every startTag, endTag and attribute call, so elements and
     * attributes are written with no namespace.
     */
    @Nullable
    public static final String XML_NAMESPACE = null;
    private static final String XMLTAG_PLAY_CRICKET = "Play-Cricket";
    private static final String XMLTAG_CALLER_INFO = "CallerInfo";
    private static final String XMLTAG_PRODUCT_NAME = "ProductName";
    private static final String XMLTAG_PRODUCT_VERSION = "ProductVersion";
    private static final String XMLTAG_PLATFORM_NAME = "PlatformName";
    private static final String XMLTAG_PLATFORM_VERSION = "PlatformVersion";
    private static final String XMLTAG_FIXTURES = "Fixtures";
    private static final String XMLTAG_FIXTURE = "Fixture";
    private static final String XMLTAG_FIXTURE_DATES = "FixtureDates";
    private static final String XMLTAG_TEAMS = "Teams";
    private static final String XMLTAG_RESULT = "Result";
    private static final String XMLTAG_HIGHLIGHTS = "Highlights";
    private static final String XMLTAG_MATCH_REPORT = "MatchReport";
    private static final String XMLTAG_TEAM_RESULTS = "TeamResults";
    private static final String XMLTAG_TEAM = "Team";
    private static final String XMLTAG_NAME = "Name";
    private static final String XMLTAG_IS_HOME_TEAM = "IsHomeTeam";
    private static final String XMLTAG_CLUB = "Club";
    private static final String XMLTAG_PLAYERS = "Players";
    private static final String XMLTAG_TEAM_RESULT = "TeamResult";
    private static final String XMLTAG_WON_TOSS = "WonToss";
    private static final String XMLTAG_INNINGS = "Innings";
    private static final String XMLTAG_AN_INNINGS = "AnInnings";
    private static final String XMLTAG_BATTED_FIRST = "BattedFirst";
    private static final String XMLTAG_RUNS = "Runs";
    private static final String XMLTAG_WICKETS = "Wickets";
    private static final String XMLTAG_OVERS = "Overs";
    private static final String XMLTAG_DECLARED = "Declared";
    private static final String XMLTAG_SCORE_CARD = "ScoreCard";
    private static final String XMLTAG_BATTING = "Batting";
    private static final String XMLTAG_BOWLING = "Bowling";
    private static final String XMLTAG_FALL_OF_WICKETS = "FallOfWickets";
    private static final String XMLTAG_FALL_OF_WICKET = "FallOfWicket";
    private static final String XMLTAG_BATSMAN_OUT = "BatsmanOut";
    private static final String XMLTAG_BATSMAN_NOT_OUT = "BatsmanNotOut";
    private static final String XMLTAG_TEAM_SCORE = "TeamScore";
    private static final String XMLTAG_SCORE = "Score";
    private static final String XMLTAG_BYES = "Byes";
    private static final String XMLTAG_LEG_BYES = "LegByes";
    private static final String XMLTAG_WIDES = "Wides";
    private static final String XMLTAG_NO_BALLS = "NoBalls";
    private static final String XMLTAG_EXTRAS = "Extras";
    private static final String XMLTAG_PENALTY_RUNS_BATTING = "PenaltyRunsBatting";
    private static final String XMLTAG_PENALTY_RUNS_BOWLING = "PenaltyRunsBowling";

    /**
     * Attribute that carries backend ids on Fixture, Team, Club, Result and TeamResult elements.
     */
    private static final String XMLATT_PCID = "pcid";
    /**
     * Attribute for the innings number on AnInnings and for the player number on BatsmanOut and
     * BatsmanNotOut.
     */
    private static final String XMLATT_ID = "id";
    private static final String XMLATT_WICKET = "wicket";
    /**
     * Matches the value List.indexOf returns when a player is absent from a team list.
     */
    private static final int PLAYER_NOT_FOUND = -1;

    @NotNull
    public StringBuilder getPlayCricketXML() {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            // The match is read once here; the helpers below fetch it again from the same engine
            // singleton, so the engine must hold this match for the whole call.
            Match currMatch = CricEngine.getInstance().getMatch();
            
            // Output must be set before the first tag is written, or the serializer has nowhere to
            // write.
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XMLTAG_PLAY_CRICKET);
                serializer.startTag(XML_NAMESPACE, XMLTAG_CALLER_INFO);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_PRODUCT_NAME);
                    serializer.text("CricHQ");
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PRODUCT_NAME);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_PRODUCT_VERSION);
                    // The app version and the platform release fill the ProductVersion and
                    // PlatformVersion values.
                    serializer.text(AppManager.getInstance().getAppVersion());
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PRODUCT_VERSION);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_PLATFORM_NAME);
                    serializer.text("android");
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PLATFORM_NAME);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_PLATFORM_VERSION);
                    serializer.text(Build.VERSION.RELEASE);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PLATFORM_VERSION);
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_CALLER_INFO);

                serializer.startTag(XML_NAMESPACE, XMLTAG_FIXTURES);
                serializer.startTag(XML_NAMESPACE, XMLTAG_FIXTURE);
                // The fixture's pcid is the match's external backend id, written in decimal.
                serializer.attribute(XML_NAMESPACE, XMLATT_PCID, Integer.toString(currMatch.getExternalBackendId()));
                    serializer.startTag(XML_NAMESPACE, XMLTAG_FIXTURE_DATES);
                    // Dates are numbered from 1 in list order, so a match over two days writes
                    // dates 1 and 2. Each MatchDate writes its own element.
                    int datePcId = 1;
                    for (MatchDate currMatchDate : currMatch.getMatchDates()) {
                        currMatchDate.getPlayCricketXML(serializer, String.valueOf(datePcId));
                        datePcId++;
                    }
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_FIXTURE_DATES);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_TEAMS);
                    // The home team is written first, then the away team. Each call works out its
                    // own player numbering, so the ids do not depend on this call order.
                    getPlayCricketTeamXML(true, serializer);
                    getPlayCricketTeamXML(false, serializer);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_TEAMS);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_RESULT);
                    // The Result pcid attribute is written only when this check passes; otherwise
                    // the Result element has no pcid.
                    if(null != currMatch.getHomeTeamMatchResult()) {
                        serializer.attribute(XML_NAMESPACE, XMLATT_PCID, Integer.toString(currMatch.getExternalMatchResult().getExternalId()));
                    }
                    // Highlights and MatchReport are always written as empty elements.
                    serializer.startTag(XML_NAMESPACE, XMLTAG_HIGHLIGHTS);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_HIGHLIGHTS);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_MATCH_REPORT);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_MATCH_REPORT);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_TEAM_RESULTS);
                    // One TeamResult per side, home first, inside TeamResults.
                    getPlayCricketTeamResultXML(true, serializer);
                    getPlayCricketTeamResultXML(false, serializer);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_TEAM_RESULTS);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_RESULT);
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_FIXTURE);
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_FIXTURES);
            serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PLAY_CRICKET);
            // Ending the document makes the serializer close any tags still open and flush into
            // the writer, so the buffer is complete before it is copied.
            serializer.endDocument();

            // The StringBuilder takes a copy of the writer's characters, so the writer can be
            // closed afterwards.
            return new StringBuilder(writer.getBuffer());
        } catch (IllegalArgumentException | IllegalStateException | IOException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        } finally {
            try {
                // StringWriter.close has no effect but declares IOException. That exception is
                // only logged as a warning, so it cannot replace the returned result or a thrown
                // error.
                writer.close();
            } catch (IOException ioEx) {
                LogManager.w(this, ioEx);
            }
        }
    }

    /**
     * Writes one Team element with its name, home flag, club and numbered Players list for the
     * home side when isTeam1 is true, and for the away side otherwise.
     */
    private void getPlayCricketTeamXML(boolean isTeam1, @NotNull XmlSerializer serializer) {
        Match currMatch = CricEngine.getInstance().getMatch();

        MatchTeam matchTeam;
        if (isTeam1) {
            matchTeam = currMatch.getHomeTeam();
        } else {
            matchTeam = currMatch.getAwayTeam();
        }

        // Away team player ids follow on after the home team's players
        int pcIdOffset = (isTeam1) ? 1 : (1+currMatch.getHomeTeam().getMatchPlayers().size());
        // Both club and team are dereferenced below without a check, so both must be set on the
        // match team.
        Club club = matchTeam.getClub();
        Team team = matchTeam.getTeam();
        int currIdx = 0;
        try {
            serializer.startTag(XML_NAMESPACE, XMLTAG_TEAM);
                serializer.attribute(XML_NAMESPACE, XMLATT_PCID, String.valueOf(team.getBackendId()));

                serializer.startTag(XML_NAMESPACE, XMLTAG_NAME);
                serializer.text(matchTeam.getName());
                serializer.endTag(XML_NAMESPACE, XMLTAG_NAME);

                serializer.startTag(XML_NAMESPACE, XMLTAG_IS_HOME_TEAM);
                // The home flag is just isTeam1, written as true or false.
                serializer.text(String.valueOf(isTeam1));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_IS_HOME_TEAM);

                serializer.startTag(XML_NAMESPACE, XMLTAG_CLUB);
                serializer.attribute(XML_NAMESPACE, XMLATT_PCID, String.valueOf(club.getBackendId()));
                serializer.text(club.getName());
                serializer.endTag(XML_NAMESPACE, XMLTAG_CLUB);

                serializer.startTag(XML_NAMESPACE, XMLTAG_PLAYERS);
                for (MatchPlayer currPlayer : matchTeam.getMatchPlayers()) {
                    // Each player's number is its position in the team list plus the offset. With
                    // 11 home players, home players get 1 to 11 and the first away player gets 1 +
                    // 11 + 0 = 12.
                    currPlayer.getPlayCricketXML(serializer, pcIdOffset+currIdx);
                    currIdx++;
                }
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PLAYERS);
            serializer.endTag(XML_NAMESPACE, ""+XMLTAG_TEAM);
        } catch (IllegalArgumentException | IllegalStateException| IOException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(PlayCricketXMLCreator.class, exception);
        }
    }

    /**
     * Writes one TeamResult for a side: its toss flag and, when the side has batted, its innings
     * scorecards. The player offsets worked out here use the same numbering as the Players lists.
     */
    private void getPlayCricketTeamResultXML(boolean isTeam1, @NotNull XmlSerializer serializer) {
        CricEngine currEngine = CricEngine.getInstance();
        Match currMatch = currEngine.getMatch();

        // Stays false when no toss is recorded, so both sides then report false.
        boolean wonToss = false;
        Toss matchToss = currMatch.getToss();

        MatchTeam matchTeam = null;
        int playerIdOffset = -1;
        int opposingPlayerIdOffset = -1;

        if (isTeam1) {
            if((null != matchToss) && (matchToss.hasHomeTeamWon())) {
                wonToss = true;
            }
            matchTeam = currMatch.getHomeTeam();
            playerIdOffset = 1;
            // For the home side the opposing offset is the first away player number. With 11 home
            // players, it is 12.
            opposingPlayerIdOffset = 1+matchTeam.getMatchPlayers().size();
        } else {
            if((null != matchToss) && (!matchToss.hasHomeTeamWon())) {
                wonToss = true;
            }
            matchTeam = currMatch.getAwayTeam();
            // For the away side the two offsets swap: its own players start after the home
            // players, and the opposing home players start at 1.
            playerIdOffset = 1+currMatch.getHomeTeam().getMatchPlayers().size();
            opposingPlayerIdOffset = 1;
        }

        int firstInningsEngineIndex = -1;
        CEInnings inning0 = null;

        int secondInningsEngineIndex = -1;
        CEInnings inning1 = null;


        int inningCtr = 0;

        // Scans the engine's innings in order and keeps those batted by this side, comparing by
        // reference. The first match goes to inning0; every later match overwrites inning1, so
        // with three matches the third one wins. The counter records each kept innings' position
        // in the engine list.
        for (CEInnings currInning : currEngine.getAllEngineInnings()) {
            if(currInning.getBattingTeam() == matchTeam) {
                if(null == inning0) {
                    firstInningsEngineIndex = inningCtr;
                    inning0 = currInning;
                } else {
                    secondInningsEngineIndex = inningCtr;
                    inning1 = currInning;
                }
            }

            inningCtr++;
        }

        try {
            serializer.startTag(XML_NAMESPACE, XMLTAG_TEAM_RESULT);
                // The pcid attribute is skipped when the match team has no backing team.
                Team backingTeam = matchTeam.getTeam();
                if(null != backingTeam) {
                    serializer.attribute(XML_NAMESPACE, XMLATT_PCID, String.valueOf(backingTeam.getBackendId()));
                }

                serializer.startTag(XML_NAMESPACE, XMLTAG_WON_TOSS);
                serializer.text(Boolean.toString(wonToss));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_WON_TOSS);

                // A side that has not batted gets no Innings element at all. A second innings is
                // written only if a first exists.
                if(null != inning0) {
                    serializer.startTag(XML_NAMESPACE, XMLTAG_INNINGS);
                    // The XML innings ids are 1 and 2 for this side, while the engine index is the
                    // innings' position across both sides. For a side batting second in a
                    // two-innings match, that gives XML 1 with engine 1, and XML 2 with engine 3.
                    getPlayCricketInningXML(serializer, 1, firstInningsEngineIndex, inning0, playerIdOffset, opposingPlayerIdOffset);

                    if(null != inning1) {
                        getPlayCricketInningXML(serializer, 2, secondInningsEngineIndex, inning1, playerIdOffset, opposingPlayerIdOffset);
                    }
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_INNINGS);
                }
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_TEAM_RESULT);
        } catch (IllegalArgumentException | IllegalStateException| IOException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(PlayCricketXMLCreator.class, exception);
        }
    }

    /**
     * Writes one AnInnings element: the summary totals, then a ScoreCard with batting, bowling,
     * fall of wickets and extras. Batsmen and fall-of-wickets entries are numbered with the
     * batting side's offset; bowlers use the opposing offset.
     */
    private void getPlayCricketInningXML(@NotNull XmlSerializer serializer, int xmlInningsId, int engineInningsId, @NotNull CEInnings currentInning,
                                         int playerIdOffset, int opposingPlayerIdOffset) {
        try {
            CEInningsStats inningStats = currentInning.getInningsStats();

            List<CEOver> overs = currentInning.getOvers();

            int numExtras = inningStats.getExtraPoints();
            int numRuns = inningStats.getRuns();
            int numWickets = inningStats.getWickets();
            // Every entry in the overs list except the last counts as a completed over, and the
            // balls come from the current over's legal deliveries. With 21 entries and 3 legal
            // balls in the current over, Overs reads 20.3.
            int numOvers = overs.size()-1;
            int numBalls = currentInning.getCurrentOver().getNumLegalDeliveries();
            boolean declared = false;
            // Only the declared end type sets Declared to true; every other end state leaves it
            // false.
            if(CEConstants.CEEndInningsType.CE_END_INNINGS_DECLARED == currentInning.getEndState()) {
                declared = true;
            }
            // Both maps must hold an entry for each type read below, because each Integer is
            // unboxed when it is written.
            Map<CEConstants.CEExtraBallType, Integer> battersExtras = currentInning.getExtras();
            Map<CEConstants.CEPenaltyType, Integer> bowlerExtras = currentInning.getPenaltyExtras();

            boolean battedFirst = false;
            // BattedFirst is true only for engine innings 0 and 2. So in an order of innings 0 to
            // 3, the side holding innings 0 and 2 reports true for both.
            if((2 == engineInningsId) || (0 == engineInningsId)) {
                battedFirst = true;
            }

            serializer.startTag(XML_NAMESPACE, XMLTAG_AN_INNINGS);
                serializer.attribute(XML_NAMESPACE, XMLATT_ID, Integer.toString(xmlInningsId));
                serializer.startTag(XML_NAMESPACE, XMLTAG_BATTED_FIRST);
                serializer.text(Boolean.toString(battedFirst));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BATTED_FIRST);

                serializer.startTag(XML_NAMESPACE, XMLTAG_RUNS);
                serializer.text(Integer.toString(numRuns));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_RUNS);

                serializer.startTag(XML_NAMESPACE, XMLTAG_WICKETS);
                serializer.text(Integer.toString(numWickets));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_WICKETS);

                serializer.startTag(XML_NAMESPACE, XMLTAG_OVERS);
                serializer.text(numOvers+"."+numBalls);
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_OVERS);

                serializer.startTag(XML_NAMESPACE, XMLTAG_DECLARED);
                serializer.text(Boolean.toString(declared));
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_DECLARED);

                serializer.startTag(XML_NAMESPACE, XMLTAG_SCORE_CARD);
                    serializer.startTag(XML_NAMESPACE, XMLTAG_BATTING);
                    // Batting order numbers start at 1 and rise only for batsmen actually written.
                    int playerCtr = 1;

                    CricEngine currEngine = CricEngine.getInstance();
                    List<CEBatsmanStats> currBatsmanStats = currEngine.getAllBatsmanStats(currentInning.getIndex());
                    // A copy of the batting team's players is used to look up each batsman's
                    // position, which gives the same numbering as the Players list.
                    List<MatchPlayer> battingMatchPlayers = new ArrayList<>(currentInning.getBattingTeam().getMatchPlayers());


                    for (CEBatsmanStats currBatsman : currBatsmanStats) {
                        MatchPlayer currMatchPlayer = currBatsman.getBatsman().getMatchPlayer();

                        int batsmanIndex = battingMatchPlayers.indexOf(currMatchPlayer);
                        // Batsmen not found in the batting team list are skipped and use up no
                        // order number, so the written positions stay consecutive.
                        if(batsmanIndex != PLAYER_NOT_FOUND) {
                            // For an away batsman at index 2 with offset 12, the id is 14, the
                            // same number that player got in the away Players list.
                            int playCricketBatsmanId = batsmanIndex + playerIdOffset;
                            currMatchPlayer.getPlayCricketBattingXML(serializer, playerCtr, playCricketBatsmanId, currBatsman, engineInningsId);
                            playerCtr++;
                        }
                    }
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BATTING);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_BOWLING);
                    playerCtr = 1;
                    // Bowler stats are fetched by the engine innings index passed in, and numbered
                    // from 1 in the order returned.
                    List<CEBowlerStats> currBowlerStats = currEngine.getAllBowlerStats(engineInningsId);
                    List<MatchPlayer> bowlingMatchPlayers = new ArrayList<>(currentInning.getBowlingTeam().getMatchPlayers());

                    for (CEBowlerStats currBowler : currBowlerStats) {
                        MatchPlayer currMatchPlayer = currBowler.getBowler().getMatchPlayer();
                        currentInning.getCurrentOver().getNumLegalBallsByBowler(currMatchPlayer);
                        // Bowlers are looked up in the bowling team's list and numbered with the
                        // opposing offset, because the bowling side is the other team.
                        int bowlerIndex = bowlingMatchPlayers.indexOf(currMatchPlayer);

                        int opposingBowlerId = bowlerIndex + opposingPlayerIdOffset;
                        currMatchPlayer.getPlayCricketBowlingXML(serializer, playerCtr, opposingBowlerId, currBowler);
                        playerCtr++;
                    }
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BOWLING);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_FALL_OF_WICKETS);
                    // Wicket entries name batsmen, so they use the batting side's offset.
                    getPlayCricketFallOfWicketXML(serializer, currentInning, playerIdOffset);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_FALL_OF_WICKETS);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_BYES);
                    // Byes, leg byes, wides and no balls are read from the batting-side extras
                    // map, each written as a plain count.
                    serializer.text(Integer.toString(battersExtras.get(CEConstants.CEExtraBallType.CE_EXTRA_BYE)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BYES);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_LEG_BYES);
                    serializer.text(Integer.toString(battersExtras.get(CEConstants.CEExtraBallType.CE_EXTRA_LEG_BYE)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_LEG_BYES);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_WIDES);
                    serializer.text(Integer.toString(battersExtras.get(CEConstants.CEExtraBallType.CE_EXTRA_WIDE)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_WIDES);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_NO_BALLS);
                    serializer.text(Integer.toString(battersExtras.get(CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_NO_BALLS);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_PENALTY_RUNS_BATTING);
                    // Penalty runs come from the penalty map: runs against the fielding side are
                    // written as batting penalties, and runs against the batting side as bowling
                    // penalties.
                    serializer.text(Integer.toString(bowlerExtras.get(CEConstants.CEPenaltyType.CE_PENALTY_AGAINST_FIELDING)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PENALTY_RUNS_BATTING);

                    serializer.startTag(XML_NAMESPACE, XMLTAG_PENALTY_RUNS_BOWLING);
                    serializer.text(Integer.toString(bowlerExtras.get(CEConstants.CEPenaltyType.CE_PENALTY_AGAINST_BATTING)));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_PENALTY_RUNS_BOWLING);

                    // Extras is the total from the innings stats. It is read separately from the
                    // per-type counts above, not summed from them.
                    serializer.startTag(XML_NAMESPACE, XMLTAG_EXTRAS);
                    serializer.text(Integer.toString(numExtras));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_EXTRAS);
                serializer.endTag(XML_NAMESPACE, ""+XMLTAG_SCORE_CARD);
            serializer.endTag(XML_NAMESPACE, ""+XMLTAG_AN_INNINGS);
        } catch (IllegalArgumentException | IllegalStateException| IOException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(PlayCricketXMLCreator.class, exception);
        }
    }

    /**
     * Writes one FallOfWicket per wicket in the engine's wicket stats for this innings, giving the
     * team score, the out batsman's number, and the partner's number and runs.
     */
    private static void getPlayCricketFallOfWicketXML(@NotNull XmlSerializer serializer, @NotNull CEInnings currentInning, int playerIdOffset) {
        try {
            CricEngine currEngine = CricEngine.getInstance();
            List<CEWicketStats> wicketStats = currEngine.getAllWicketStats(currentInning.getIndex());
            List<MatchPlayer> matchPlayers = new ArrayList<>(currentInning.getBattingTeam().getMatchPlayers());
            // Wicket numbers start at 1 and rise only when an entry is written, so skipped wickets
            // leave no gaps.
            int wicketIdx = 1;
            for (CEWicketStats currWicket : wicketStats) {
                CEOverAction outAction = currWicket.getActionStats();
                // Only wicket actions that have a non-striker are written, since the partner is
                // needed for BatsmanNotOut.
                if((outAction.isWicket()) &&
                        (null != outAction.getNonFacingBatsman())) {
                    MatchPlayer onStriker = outAction.getFacingBatsman();
                    MatchPlayer offStriker = outAction.getNonFacingBatsman();
                    MatchPlayer outBatsman = currWicket.getOutBatsman();
                    // The not-out batsman is whichever of the two at the crease is not the one
                    // dismissed, compared by database id. If the striker is out, the non-striker
                    // is chosen; otherwise the striker is.
                    MatchPlayer notOutBatsman = (onStriker.getDbId() == outBatsman.getDbId()) ? offStriker : onStriker;

                    // Player numbers use the batting team's list plus the offset, matching the
                    // numbers in the Players and Batting sections.
                    int currWicketId = matchPlayers.indexOf(outBatsman)+playerIdOffset;
                    int notOutId = matchPlayers.indexOf(notOutBatsman)+playerIdOffset;
                    serializer.startTag(XML_NAMESPACE, XMLTAG_FALL_OF_WICKET);
                    serializer.attribute(XML_NAMESPACE, XMLATT_WICKET, Integer.toString(wicketIdx));
                    wicketIdx++;

                    serializer.startTag(XML_NAMESPACE, XMLTAG_TEAM_SCORE);
                    serializer.text(Integer.toString(currWicket.getRuns()));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_TEAM_SCORE);

                    serializer.startTag(XML_NAMESPACE, ""+XMLTAG_BATSMAN_OUT);
                    serializer.attribute(XML_NAMESPACE, XMLATT_ID, Integer.toString(currWicketId));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BATSMAN_OUT);

                    serializer.startTag(XML_NAMESPACE, ""+XMLTAG_BATSMAN_NOT_OUT);
                    serializer.attribute(XML_NAMESPACE, XMLATT_ID, Integer.toString(notOutId));

                    serializer.startTag(XML_NAMESPACE, XMLTAG_SCORE);
                    // The not-out partner's runs at the fall are written inside BatsmanNotOut,
                    // which stays open until after Score.
                    serializer.text(Integer.toString(currWicket.getNotOutBatsmanRuns()));
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_SCORE);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_BATSMAN_NOT_OUT);
                    serializer.endTag(XML_NAMESPACE, ""+XMLTAG_FALL_OF_WICKET);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException| IOException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(PlayCricketXMLCreator.class, exception);
        }
    }
}
