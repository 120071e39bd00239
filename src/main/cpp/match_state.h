// Match model of the native scoring engine: teams, players, innings, overs and actions, and the
// rules that apply one event to it. The whole state is rebuilt by replaying the event log into a
// fresh Match, so every handler must be a pure function of the state and the event.
#pragma once

#include <nlohmann/json.hpp>

#include <string>
#include <vector>

namespace cricengine {

using json = nlohmann::json;

// Reads that never throw: a missing key or a value of another type gives the default.
int jInt(const json& obj, const char* key, int def);
double jNum(const json& obj, const char* key, double def);
bool jBool(const json& obj, const char* key, bool def);
std::string jStr(const json& obj, const char* key, const std::string& def);

// Match states (CEConstants).
enum MatchStatus {
    ST_NOT_SAVED = -1,
    ST_NOT_STARTED = 1,
    ST_IN_PROGRESS = 2,
    ST_FINISHED = 3,
    ST_SETUP = 5,
    ST_PAUSED = 6,
    ST_WAITING_FOR_INNINGS = 10,
    ST_WAITING_FOR_OVER = 11,
    ST_WAITING_FOR_FACING = 12,
    ST_WAITING_FOR_NON_FACING = 13,
    ST_WAITING_FOR_BOWLER = 14,
    ST_FINISHING = 15
};

// Event type codes (CEConstants.CEEventType).
enum EventType {
    EV_SET_MATCH_TYPE = 0, EV_SET_TEAM = 1, EV_SET_PLAYER = 2, EV_START_MATCH = 3,
    EV_START_INNINGS = 6, EV_START_OVER = 7, EV_BALL = 8, EV_EXTRA_BALL = 9, EV_WICKET = 10,
    EV_PENALTY = 11, EV_RETIRE = 12, EV_END_OVER = 13, EV_END_INNINGS = 14, EV_END_MATCH = 16,
    EV_SWAP_BATSMAN = 17, EV_SET_BATSMAN = 19, EV_SET_BOWLER = 20, EV_NEW_KEEPER = 21,
    EV_NEW_CAPTAIN = 22, EV_UNDO = 25, EV_AUDIT_REMOVE = 26, EV_AUDIT_ADD = 28,
    EV_AUDIT_MODIFY = 29, EV_ADD_NOTE = 30, EV_REMOVE_NOTE = 31, EV_ADD_PAUSE_NOTE = 32,
    EV_ADD_POWER_PLAY = 33, EV_REMOVE_POWER_PLAY = 34, EV_REPLACE_PLAYER = 35,
    EV_RESUME_MATCH = 40, EV_AUDIT_RETIRE_MODIFY = 41, EV_OUTFIELD_SPEED = 42,
    EV_BOUNCE_LEVEL = 43, EV_TURN_LEVEL = 44, EV_UPDATE_PLAYER = 45, EV_FIELD_AGGRESSION = 46,
    EV_BOUNDARY_ROPE = 47, EV_WEATHER = 48, EV_PLAYER_OF_THE_MATCH = 49, EV_SET_TOSS = 50,
    EV_SUPER_OVER = 51, EV_SET_RUN_IN = 52, EV_SET_DANGER = 53, EV_SET_BATTING_ORDER = 54,
    EV_UMPIRE_REVIEW = 55, EV_TEAM_REVIEW = 56, EV_SET_INJURED = 57, EV_UNINJURED = 58,
    EV_TEAM_REVIEW_OUTCOME = 59
};

bool isKnownEventType(int type);

// Over action types (CEOverActionType).
enum ActionType {
    ACT_BALL = 1, ACT_EXTRA = 2, ACT_WICKET = 3, ACT_PENALTY = 4, ACT_RETIRE = 5, ACT_INJURED = 6,
    ACT_UMPIRE_REVIEW = 7, ACT_TEAM_REVIEW = 8, ACT_BREAK = 9, ACT_DELAY = 10
};

enum ExtraType { EX_NONE = 0, EX_NO_BALL = 1, EX_WIDE = 2, EX_BYE = 3, EX_LEG_BYE = 4 };

enum WicketType {
    WK_NOT_OUT = 0, WK_BOWLED = 1, WK_CAUGHT = 2, WK_LBW = 3, WK_STUMPED = 4, WK_RUN_OUT = 5,
    WK_HIT_WICKET = 6, WK_HANDLED = 7, WK_HIT_TWICE = 8, WK_TIMED_OUT = 9, WK_OBSTRUCTING = 10
};

struct MatchType {
    bool set = false;
    json raw = json::object();  // the SET_MATCH_TYPE payload, echoed by getMatchTypeToJson
    int playersPerTeam = 11;
    int maxOversBatting = -1;
    int maxRunsBatting = -1;
    int maxOversBowling = -1;
    int inning1Overs = 0;
    int inning2Overs = -1;
    int ballsPerOver = 6;
    int maxDeliveriesPerOver = -1;
    int wideValue = 1;
    int noBallValue = 1;
    int wicketValue = 0;
    bool capDeliveries = false;
    bool unlimitedLastOver = false;
    bool alwaysRebowlNoBalls = true;
    bool rebowlLastBallNoBall = false;
    bool rebowlLastOverNoBall = false;
    bool alwaysRebowlWides = true;
    bool rebowlLastBallWides = false;
    bool rebowlLastOverWides = false;
    bool lastManStands = false;
    bool wicketIsDismissal = true;
    bool allowBatAgain = false;

    bool oneInnings() const { return inning2Overs == -1; }
    int maxInnings() const { return oneInnings() ? 2 : 4; }
    int bpo() const { return ballsPerOver > 0 ? ballsPerOver : 6; }
    // Scheduled overs of an innings; 0 means unlimited.
    int oversLimit(int inningsIndex) const;
};

struct Player {
    int id = 0;
    int team = -1;
    std::string ref;
    std::string name;
    std::string serverId = "0";
    bool unsure = false;
    bool injured = false;
    std::string injuredDetails;
    bool rightHanded = true;
    bool removed = true;  // slot 0 and replaced players
};

struct Team {
    bool set = false;
    int id = 0;
    std::string ref;
    std::string name;
    std::string serverId = "0";
    std::string clubServerId = "0";
    bool home = false;
    int captain = -1;
    int keeper = -1;
    std::vector<int> players;
    std::vector<int> battingOrder;
};

struct Fielder {
    int id = 0;
    bool sub = false;
};

struct Action {
    int type = 0;
    int id = 0;         // unique within the innings, in order of creation
    int innings = 0;    // 0-based innings index (also emitted as CEOverAction.inningsId)
    int over = 0;       // 0-based over index
    int entry = -1;     // position in the effective event list of the event that created it
    int facing = -1, nonFacing = -1, bowler = -1, keeper = -1;

    // Ball data, echoed from the event.
    int runs = 0, boundary = 0;
    bool hasWW = false, hasPM = false;
    double hitAngle = 0, height = 0, cut = 0, ellipse = 0;
    int wwType = 0;
    int pitchSquare = 0, backSquare = 0;
    bool badBowl = false;
    int approach = 0, keeperPos = 0;
    int extraType = 0, extraPoints = 0;
    bool nextFreeHit = false, freeHit = false;
    int wicketType = 0;
    int outPlayer = -1;  // dismissed or retired batter
    std::vector<Fielder> fielders;

    int penaltyType = 0, points = 0;
    int retireType = 0;
    int player = -1;  // injured player
    std::string details;
    int outcome = 0;
    bool postAction = false;
    int reviewTeam = -1;
    int pauseType = 0, oversLost = 0, noteId = -1;

    // What the engine credited for it.
    bool delivery = false;  // a ball bowled (not timed out, not a non-ball action)
    bool counted = false;   // counts towards the balls of the over
    bool faced = false;     // a ball faced by the striker
    int teamRuns = 0, batRuns = 0, bowlerRuns = 0;
    int byes = 0, legByes = 0, wides = 0, noBalls = 0;
    bool wicketFalls = false, bowlerWicket = false;
    int legalIndex = -1, legalDisplay = 0;
    int histRuns = 0, histWickets = 0;
};

struct Over {
    int index = 0;
    bool complete = false;
    int counted = 0;
    int deliveries = 0;
    std::vector<Action> actions;
};

struct BatRecord {
    int player = -1;
    int outAction = -1;  // id of the wicket or retire action that ended the stay, -1 if none
    bool dismissed = false;
};

struct Note {
    int id = 0;
    int inningsId = 0;
    int type = 0;
    int overIndex = 0, overActionIndex = 0, overLegalDeliveryIndex = 0;
    std::string text;
    bool pause = false;
    int pauseType = 0;
    int oversLost = 0;
    int actionId = -1;
};

struct PowerPlay {
    int id = 0, inningsId = 0, startOver = 0, endOver = 0, type = 1;
};

struct Innings {
    int index = 0;
    int state = 0;  // 0 not started, 1 in progress, 2 ended
    int endType = 0;
    int batting = -1, bowling = -1;
    int facing = -1, nonFacing = -1, bowler = -1, oppBowler = -1, keeper = -1;
    std::vector<Over> overs;
    std::vector<BatRecord> batters;  // in order of arrival
    std::vector<int> bowlers;        // in order of first bowling
    int runs = 0, wickets = 0, countedBalls = 0;
    int penaltiesBowling = 0;  // penalty runs given to the batting side
    int penaltiesBatting = 0;  // penalty runs given to the fielding side
    bool lastManStanding = false;
    bool freeHitNext = false;
    int nextActionId = 0;
    std::vector<Note> notes;
    std::vector<PowerPlay> powerPlays;
    int nextNoteId = 0, nextPowerPlayId = 0;

    Over* openOver();
    const Over* openOver() const;
    int completeOvers() const;
};

// One event of the effective list, with the audit-modify overrides that go with it.
struct Entry {
    json ev;
    int type = -1;
    bool modified = false;
    int changeFacing = 0, newFacing = -1;
    int changeNonFacing = 0, newNonFacing = -1;
    int changeBowler = 0, newBowler = -1;
    bool switched = false;
};

class Match {
public:
    int status = ST_NOT_SAVED;
    int pausedFrom = ST_NOT_SAVED;
    MatchType mt;
    Team teams[3];
    std::vector<Player> players = std::vector<Player>(1);
    std::vector<Innings> innings;
    int active = 0;

    int tossWinner = -1, tossChoice = 0;
    int boundaryRope = 0, fieldAggression = 0, outfieldSpeed = 0, bounceLevel = 0, turnLevel = 0;
    bool hasWeather = false;
    json weather = json::object();
    int playerOfTheMatch = -1;
    int danger = 0;
    bool runIn = false;
    int runInApproach = 0, runInKeeperPosition = 0;
    int oversLost = 0;
    int endCategory = 0;

    bool reviewWaiting = false;
    bool hasLastReview = false;
    Action lastReview;
    int lastReviewInnings = -1;
    bool hasLastBreak = false;
    Action lastBreak;

    int lastTeam = -1, lastPlayer = -1, lastCaptain = -1, lastCaptainTeam = -1, lastKeeper = -1;

    // Edge warnings: true only right after the event that raised them.
    bool batsmanSwitched = false, bowlerSwitched = false, reviewSuccessful = false;
    bool chooseFacing = false;

    // Applies one event; returns false (state untouched) when the event is impossible now.
    bool apply(const Entry& e, int entryPos);
    void clearEdges();

    bool validPlayer(int id) const;
    const Player* player(int id) const;
    Innings* current();
    const Innings* current() const;
    const Innings* inningsAt(int index) const;
    Action* findAction(int inningsIndex, int actionId);
    const Action* findAction(int inningsIndex, int actionId) const;
    int teamAggregate(int team) const;
    int maxWickets(const Innings& in) const;
    bool allOut(const Innings& in) const;
    bool oversExhausted(const Innings& in) const;
    bool isFinalInnings(int index) const;
    bool targetReached(const Innings& in) const;
    // Match-end warning value (0 none, 3 home won, 4 away won, 5 tie, 6 draw).
    int matchResult(bool inningsEnded) const;
    void replacePlayerId(int oldId, int newId);

private:
    bool applyMatchType(const json& ev);
    bool applyTeam(const json& ev);
    bool applyPlayer(const json& ev);
    bool applyStartInnings(const json& ev);
    bool applyStartOver();
    bool applyDelivery(const Entry& e, int entryPos);
    bool applyPenalty(const json& ev, int entryPos);
    bool applyRetire(const json& ev, int entryPos);
    bool applyEndOver();
    bool applyEndInnings(const json& ev);
    bool applySetBatsman(const json& ev);
    bool applySetBowler(const json& ev);
    bool applyKeeper(const json& ev);
    bool applyCaptain(const json& ev);
    bool applyNote(const json& ev, bool pause, int entryPos);
    bool applyRemoveNote(const json& ev);
    bool applyPowerPlay(const json& ev);
    bool applyRemovePowerPlay(const json& ev);
    bool applyReview(const json& ev, int type, int entryPos);
    bool applyReviewOutcome(const json& ev);
    bool applyInjured(const json& ev, bool injured, int entryPos);
    bool applyReplacePlayer(const json& ev);
    bool applyUpdatePlayer(const json& ev);
    bool applyBattingOrder(const json& ev);

    Action* newAction(Innings& in, int type, int entryPos, bool openIfNone);
    void ensureBatter(Innings& in, int player);
    void ensureBowler(Innings& in, int player);
    void settle();
    void normaliseLastMan(Innings& in);
};

}  // namespace cricengine
