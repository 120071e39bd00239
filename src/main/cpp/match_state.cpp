// Rules of the match model: how each event changes the state. Where the Java leaves a rule open
// the Laws of cricket are followed (runs crossing, no-balls and wides charged to the bowler,
// the incoming batter taking strike after a catch, wickets credited to the bowler).
#include "match_state.h"

#include <algorithm>

namespace cricengine {

int jInt(const json& obj, const char* key, int def) {
    if (!obj.is_object()) return def;
    auto it = obj.find(key);
    if (it == obj.end()) return def;
    if (it->is_number_integer() || it->is_number_unsigned()) return it->get<int>();
    if (it->is_number_float()) return static_cast<int>(it->get<double>());
    if (it->is_boolean()) return it->get<bool>() ? 1 : 0;
    if (it->is_string()) {
        try {
            return std::stoi(it->get<std::string>());
        } catch (...) {
            return def;
        }
    }
    return def;
}

double jNum(const json& obj, const char* key, double def) {
    if (!obj.is_object()) return def;
    auto it = obj.find(key);
    if (it == obj.end() || !it->is_number()) return def;
    double v = it->get<double>();
    return (v == v) ? v : def;
}

bool jBool(const json& obj, const char* key, bool def) {
    if (!obj.is_object()) return def;
    auto it = obj.find(key);
    if (it == obj.end()) return def;
    if (it->is_boolean()) return it->get<bool>();
    if (it->is_number()) return it->get<double>() != 0;
    if (it->is_string()) return it->get<std::string>() == "true";
    return def;
}

std::string jStr(const json& obj, const char* key, const std::string& def) {
    if (!obj.is_object()) return def;
    auto it = obj.find(key);
    if (it == obj.end()) return def;
    if (it->is_string()) return it->get<std::string>();
    if (it->is_number_integer()) return std::to_string(it->get<long long>());
    if (it->is_number_unsigned()) return std::to_string(it->get<unsigned long long>());
    return def;
}

bool isKnownEventType(int t) {
    switch (t) {
        case EV_SET_MATCH_TYPE: case EV_SET_TEAM: case EV_SET_PLAYER: case EV_START_MATCH:
        case EV_START_INNINGS: case EV_START_OVER: case EV_BALL: case EV_EXTRA_BALL: case EV_WICKET:
        case EV_PENALTY: case EV_RETIRE: case EV_END_OVER: case EV_END_INNINGS: case EV_END_MATCH:
        case EV_SWAP_BATSMAN: case EV_SET_BATSMAN: case EV_SET_BOWLER: case EV_NEW_KEEPER:
        case EV_NEW_CAPTAIN: case EV_UNDO: case EV_AUDIT_REMOVE: case EV_AUDIT_ADD:
        case EV_AUDIT_MODIFY: case EV_ADD_NOTE: case EV_REMOVE_NOTE: case EV_ADD_PAUSE_NOTE:
        case EV_ADD_POWER_PLAY: case EV_REMOVE_POWER_PLAY: case EV_REPLACE_PLAYER:
        case EV_RESUME_MATCH: case EV_AUDIT_RETIRE_MODIFY: case EV_OUTFIELD_SPEED:
        case EV_BOUNCE_LEVEL: case EV_TURN_LEVEL: case EV_UPDATE_PLAYER: case EV_FIELD_AGGRESSION:
        case EV_BOUNDARY_ROPE: case EV_WEATHER: case EV_PLAYER_OF_THE_MATCH: case EV_SET_TOSS:
        case EV_SUPER_OVER: case EV_SET_RUN_IN: case EV_SET_DANGER: case EV_SET_BATTING_ORDER:
        case EV_UMPIRE_REVIEW: case EV_TEAM_REVIEW: case EV_SET_INJURED: case EV_UNINJURED:
        case EV_TEAM_REVIEW_OUTCOME:
            return true;
        default:
            return false;
    }
}

int MatchType::oversLimit(int inningsIndex) const {
    int limit = inningsIndex < 2 ? inning1Overs : inning2Overs;
    return limit > 0 ? limit : 0;
}

Over* Innings::openOver() {
    if (overs.empty() || overs.back().complete) return nullptr;
    return &overs.back();
}

const Over* Innings::openOver() const {
    if (overs.empty() || overs.back().complete) return nullptr;
    return &overs.back();
}

int Innings::completeOvers() const {
    int n = 0;
    for (const Over& o : overs) {
        if (o.complete) n++;
    }
    return n;
}

// ---------------------------------------------------------------------------------------------
// Look-ups

bool Match::validPlayer(int id) const {
    return id > 0 && id < static_cast<int>(players.size()) && !players[id].removed;
}

const Player* Match::player(int id) const {
    return validPlayer(id) ? &players[id] : nullptr;
}

Innings* Match::current() {
    if (active < 0 || active >= static_cast<int>(innings.size())) return nullptr;
    Innings& in = innings[active];
    return in.state == 1 ? &in : nullptr;
}

const Innings* Match::current() const {
    if (active < 0 || active >= static_cast<int>(innings.size())) return nullptr;
    const Innings& in = innings[active];
    return in.state == 1 ? &in : nullptr;
}

const Innings* Match::inningsAt(int index) const {
    if (index < 0 || index >= static_cast<int>(innings.size())) return nullptr;
    return &innings[index];
}

Action* Match::findAction(int inningsIndex, int actionId) {
    if (inningsIndex < 0 || inningsIndex >= static_cast<int>(innings.size())) return nullptr;
    for (Over& o : innings[inningsIndex].overs) {
        for (Action& a : o.actions) {
            if (a.id == actionId) return &a;
        }
    }
    return nullptr;
}

const Action* Match::findAction(int inningsIndex, int actionId) const {
    return const_cast<Match*>(this)->findAction(inningsIndex, actionId);
}

int Match::teamAggregate(int team) const {
    int total = 0;
    for (const Innings& in : innings) {
        if (in.state == 0) continue;
        if (in.batting == team) total += in.runs;
        if (in.bowling == team) total += in.penaltiesBatting;
    }
    return total;
}

int Match::maxWickets(const Innings& in) const {
    int n = mt.playersPerTeam > 0 ? mt.playersPerTeam : 11;
    if (in.batting == 1 || in.batting == 2) {
        int squad = 0;
        for (int id : teams[in.batting].players) {
            if (validPlayer(id)) squad++;
        }
        if (squad >= 2 && squad < n) n = squad;
    }
    return mt.lastManStands ? n : n - 1;
}

bool Match::allOut(const Innings& in) const {
    return mt.wicketIsDismissal && in.wickets >= maxWickets(in);
}

bool Match::oversExhausted(const Innings& in) const {
    int limit = mt.oversLimit(in.index);
    if (limit <= 0) return false;
    if (in.completeOvers() >= limit) return true;
    const Over* o = in.openOver();
    return o && o->index >= limit - 1 && o->counted >= mt.bpo();
}

bool Match::isFinalInnings(int index) const {
    return index == mt.maxInnings() - 1;
}

bool Match::targetReached(const Innings& in) const {
    if (!isFinalInnings(in.index)) return false;
    if (in.batting != 1 && in.batting != 2) return false;
    return teamAggregate(in.batting) > teamAggregate(3 - in.batting);
}

int Match::matchResult(bool inningsEnded) const {
    int last = static_cast<int>(innings.size()) - 1;
    if (last < 0) return 0;
    const Innings& in = innings[last];
    if (in.batting != 1 && in.batting != 2) return 0;
    int bat = in.batting, bowl = 3 - in.batting;
    int batAgg = teamAggregate(bat), bowlAgg = teamAggregate(bowl);
    auto winner = [](int team) { return team == 1 ? 3 : 4; };
    if (isFinalInnings(in.index)) {
        if (batAgg > bowlAgg) return winner(bat);
        if (!inningsEnded) return 0;
        if (batAgg == bowlAgg) return allOut(in) || mt.oneInnings() ? 5 : 6;
        // Trailing at the end: a loss when bowled out or in a limited-overs match, else a draw.
        if (mt.oneInnings() || allOut(in) || oversExhausted(in)) return winner(bowl);
        return 6;
    }
    // Two-innings match: a side that has batted twice and still trails after its second innings
    // has lost by an innings.
    if (inningsEnded && !mt.oneInnings() && in.index == 2) {
        int battedInnings = 0;
        for (const Innings& other : innings) {
            if (other.batting == bat && other.state != 0) battedInnings++;
        }
        if (battedInnings >= 2 && batAgg < bowlAgg) return winner(bowl);
    }
    return 0;
}

// ---------------------------------------------------------------------------------------------
// State helpers

void Match::clearEdges() {
    batsmanSwitched = false;
    bowlerSwitched = false;
    reviewSuccessful = false;
    chooseFacing = false;
}

void Match::ensureBatter(Innings& in, int id) {
    if (!validPlayer(id)) return;
    for (const BatRecord& r : in.batters) {
        if (r.player == id) return;
    }
    BatRecord r;
    r.player = id;
    in.batters.push_back(r);
}

void Match::ensureBowler(Innings& in, int id) {
    if (!validPlayer(id)) return;
    if (std::find(in.bowlers.begin(), in.bowlers.end(), id) == in.bowlers.end()) {
        in.bowlers.push_back(id);
    }
}

void Match::normaliseLastMan(Innings& in) {
    if (!in.lastManStanding) return;
    if (in.facing == -1 && in.nonFacing != -1) {
        in.facing = in.nonFacing;
    }
    in.nonFacing = -1;
}

// Works out the status while an innings is in progress: which role is missing, or whether the
// next step is a new over.
void Match::settle() {
    if (status == ST_FINISHED || status == ST_FINISHING || status == ST_PAUSED) return;
    Innings* in = current();
    if (!in) return;
    normaliseLastMan(*in);
    if (allOut(*in) || oversExhausted(*in) || targetReached(*in)) {
        status = ST_IN_PROGRESS;
        return;
    }
    const Over* o = in->openOver();
    if (in->facing == -1) {
        status = ST_WAITING_FOR_FACING;
    } else if (in->nonFacing == -1 && !in->lastManStanding) {
        status = ST_WAITING_FOR_NON_FACING;
    } else if (in->bowler == -1) {
        status = ST_WAITING_FOR_BOWLER;
    } else {
        status = o ? ST_IN_PROGRESS : ST_WAITING_FOR_OVER;
    }
}

// Adds an action to the open over, or to the last over when none is open. With openIfNone an
// over is opened when the innings has none open (a delivery that arrives without START_OVER).
Action* Match::newAction(Innings& in, int type, int entryPos, bool openIfNone) {
    Over* o = in.openOver();
    if (!o) {
        if (openIfNone) {
            Over over;
            over.index = static_cast<int>(in.overs.size());
            in.overs.push_back(over);
            o = &in.overs.back();
        } else if (!in.overs.empty()) {
            o = &in.overs.back();
        } else {
            return nullptr;
        }
    }
    Action a;
    a.type = type;
    a.id = in.nextActionId++;
    a.innings = in.index;
    a.over = o->index;
    a.entry = entryPos;
    a.facing = in.facing;
    a.nonFacing = in.nonFacing;
    a.bowler = in.bowler;
    a.keeper = in.keeper;
    a.legalIndex = in.countedBalls - 1;
    a.legalDisplay = o->counted;
    a.histRuns = in.runs;
    a.histWickets = in.wickets;
    o->actions.push_back(a);
    return &o->actions.back();
}

void Match::replacePlayerId(int oldId, int newId) {
    auto swapId = [&](int& v) {
        if (v == oldId) v = newId;
    };
    for (int t = 1; t <= 2; t++) {
        Team& team = teams[t];
        swapId(team.captain);
        swapId(team.keeper);
        for (int& id : team.battingOrder) swapId(id);
        team.players.erase(std::remove(team.players.begin(), team.players.end(), oldId),
                           team.players.end());
    }
    for (Innings& in : innings) {
        swapId(in.facing);
        swapId(in.nonFacing);
        swapId(in.bowler);
        swapId(in.oppBowler);
        swapId(in.keeper);
        for (BatRecord& r : in.batters) swapId(r.player);
        for (int& id : in.bowlers) swapId(id);
        for (Over& o : in.overs) {
            for (Action& a : o.actions) {
                swapId(a.facing);
                swapId(a.nonFacing);
                swapId(a.bowler);
                swapId(a.keeper);
                swapId(a.outPlayer);
                swapId(a.player);
                for (Fielder& f : a.fielders) swapId(f.id);
            }
        }
    }
    swapId(lastReview.facing);
    swapId(lastReview.bowler);
    swapId(playerOfTheMatch);
    swapId(lastPlayer);
    swapId(lastCaptain);
    swapId(lastKeeper);
}

// ---------------------------------------------------------------------------------------------
// Dispatcher

bool Match::apply(const Entry& e, int entryPos) {
    const json& ev = e.ev;
    switch (e.type) {
        case EV_SET_MATCH_TYPE: return applyMatchType(ev);
        case EV_SET_TEAM: return applyTeam(ev);
        case EV_SET_PLAYER: return applyPlayer(ev);
        case EV_START_MATCH:
            if (status == ST_NOT_SAVED || status == ST_SETUP) status = ST_NOT_STARTED;
            return true;
        case EV_START_INNINGS: return applyStartInnings(ev);
        case EV_START_OVER: return applyStartOver();
        case EV_BALL:
        case EV_EXTRA_BALL:
        case EV_WICKET: return applyDelivery(e, entryPos);
        case EV_PENALTY: return applyPenalty(ev, entryPos);
        case EV_RETIRE: return applyRetire(ev, entryPos);
        case EV_END_OVER: return applyEndOver();
        case EV_END_INNINGS: return applyEndInnings(ev);
        case EV_END_MATCH:
            if (status == ST_NOT_SAVED) return false;
            endCategory = jInt(ev, "CEEndMatchEvent.category", 0);
            status = ST_FINISHED;
            return true;
        case EV_SWAP_BATSMAN: {
            Innings* in = current();
            if (!in) return false;
            std::swap(in->facing, in->nonFacing);
            settle();
            return true;
        }
        case EV_SET_BATSMAN: return applySetBatsman(ev);
        case EV_SET_BOWLER: return applySetBowler(ev);
        case EV_NEW_KEEPER: return applyKeeper(ev);
        case EV_NEW_CAPTAIN: return applyCaptain(ev);
        case EV_ADD_NOTE: return applyNote(ev, false, entryPos);
        case EV_ADD_PAUSE_NOTE: return applyNote(ev, true, entryPos);
        case EV_REMOVE_NOTE: return applyRemoveNote(ev);
        case EV_ADD_POWER_PLAY: return applyPowerPlay(ev);
        case EV_REMOVE_POWER_PLAY: return applyRemovePowerPlay(ev);
        case EV_REPLACE_PLAYER: return applyReplacePlayer(ev);
        case EV_RESUME_MATCH:
            oversLost += std::max(0, jInt(ev, "CEResumeMatchEvent.overIndex", 0));
            if (status == ST_PAUSED) {
                status = pausedFrom;
                settle();
            }
            return true;
        case EV_OUTFIELD_SPEED:
            outfieldSpeed = jInt(ev, "CEOutfieldSpeedEvent.outfieldSpeedType", 0);
            return true;
        case EV_BOUNCE_LEVEL:
            bounceLevel = jInt(ev, "CEBounceLevelEvent.bounceLevelType", 0);
            return true;
        case EV_TURN_LEVEL:
            turnLevel = jInt(ev, "CETurnLevelEvent.turnLevelType", 0);
            return true;
        case EV_FIELD_AGGRESSION:
            fieldAggression = jInt(ev, "CEFieldAggressionEvent.fieldAggressionType", 0);
            return true;
        case EV_UPDATE_PLAYER: return applyUpdatePlayer(ev);
        case EV_BOUNDARY_ROPE:
            boundaryRope = jInt(ev, "CEBoundaryRopeRegressionEvent.boundaryRopeRegression", 0);
            return true;
        case EV_WEATHER:
            hasWeather = true;
            weather = json::object();
            weather["CEWeather.windSpeedType"] = jInt(ev, "CEWeatherEvent.windSpeedType", 0);
            weather["CEWeather.rainType"] = jInt(ev, "CEWeatherEvent.rainType", 0);
            weather["CEWeather.temperatureType"] = jInt(ev, "CEWeatherEvent.temperatureType", 0);
            weather["CEWeather.humidityType"] = jInt(ev, "CEWeatherEvent.humidityType", 0);
            weather["CEWeather.cloudCover"] = jInt(ev, "CEWeatherEvent.cloudCover", 0);
            return true;
        case EV_PLAYER_OF_THE_MATCH: {
            int id = jInt(ev, "CEPlayerOfTheMatchEvent.playerEngineId", -1);
            playerOfTheMatch = validPlayer(id) ? id : -1;
            return true;
        }
        case EV_SET_TOSS:
            tossWinner = jInt(ev, "CESetTossEvent.winnerTeamEngineId", -1);
            tossChoice = jInt(ev, "CESetTossEvent.choice", 0);
            return true;
        case EV_SUPER_OVER:
            return true;
        case EV_SET_RUN_IN:
            runIn = jBool(ev, "CESetRunInEvent.isRunning", false);
            runInApproach = jInt(ev, "CESetRunInEvent.bowlerApproach", 0);
            runInKeeperPosition = jInt(ev, "CESetRunInEvent.wicketKeeperPosition", 0);
            return true;
        case EV_SET_DANGER:
            danger = jInt(ev, "CESetDangerEvent.type", 0);
            return true;
        case EV_SET_BATTING_ORDER: return applyBattingOrder(ev);
        case EV_UMPIRE_REVIEW: return applyReview(ev, ACT_UMPIRE_REVIEW, entryPos);
        case EV_TEAM_REVIEW: return applyReview(ev, ACT_TEAM_REVIEW, entryPos);
        case EV_TEAM_REVIEW_OUTCOME: return applyReviewOutcome(ev);
        case EV_SET_INJURED: return applyInjured(ev, true, entryPos);
        case EV_UNINJURED: return applyInjured(ev, false, entryPos);
        default:
            return false;
    }
}

// ---------------------------------------------------------------------------------------------
// Set-up

bool Match::applyMatchType(const json& ev) {
    MatchType t;
    t.set = true;
    t.raw = json::object();
    for (auto it = ev.begin(); it != ev.end(); ++it) {
        if (it.key().rfind("CEMatchType.", 0) == 0) t.raw[it.key()] = it.value();
    }
    t.playersPerTeam = jInt(ev, "CEMatchType.playersPerTeam", 11);
    t.maxOversBatting = jInt(ev, "CEMatchType.maxOversBatting", -1);
    t.maxRunsBatting = jInt(ev, "CEMatchType.maxRunsBatting", -1);
    t.maxOversBowling = jInt(ev, "CEMatchType.maxOversBowling", -1);
    t.inning1Overs = jInt(ev, "CEMatchType.inning1Overs", 0);
    t.inning2Overs = jInt(ev, "CEMatchType.inning2Overs", -1);
    t.ballsPerOver = jInt(ev, "CEMatchType.ballsPerOver", 6);
    t.maxDeliveriesPerOver = jInt(ev, "CEMatchType.maxDeliveriesPerOver", -1);
    t.wideValue = jInt(ev, "CEMatchType.wideValue", 1);
    t.noBallValue = jInt(ev, "CEMatchType.noBallValue", 1);
    t.wicketValue = jInt(ev, "CEMatchType.wicketValue", 0);
    t.capDeliveries = jBool(ev, "CEMatchType.capDeliveries", false);
    t.unlimitedLastOver = jBool(ev, "CEMatchType.unlimitedLastOver", false);
    t.alwaysRebowlNoBalls = jBool(ev, "CEMatchType.alwaysRebowlNoBalls", true);
    t.rebowlLastBallNoBall = jBool(ev, "CEMatchType.rebowlLastBallNoBall", false);
    t.rebowlLastOverNoBall = jBool(ev, "CEMatchType.rebowlLastOverNoBall", false);
    t.alwaysRebowlWides = jBool(ev, "CEMatchType.alwaysRebowlWides", true);
    t.rebowlLastBallWides = jBool(ev, "CEMatchType.rebowlLastBallWides", false);
    t.rebowlLastOverWides = jBool(ev, "CEMatchType.rebowlLastOverWides", false);
    t.lastManStands = jBool(ev, "CEMatchType.lastManStands", false);
    t.wicketIsDismissal = jBool(ev, "CEMatchType.wicketIsDismissal", true);
    t.allowBatAgain = jBool(ev, "CEMatchType.allowBatAgain", false);
    mt = t;
    if (status == ST_NOT_SAVED) status = ST_SETUP;
    return true;
}

bool Match::applyTeam(const json& ev) {
    bool home = jBool(ev, "CESetTeamEvent.homeTeam", false);
    int id = home ? 1 : 2;
    Team& t = teams[id];
    t.set = true;
    t.id = id;
    t.home = home;
    t.ref = jStr(ev, "CESetTeamEvent.externalReference", "");
    t.name = jStr(ev, "CESetTeamEvent.name", "");
    t.serverId = jStr(ev, "CESetTeamEvent.teamBackendReference", "0");
    t.clubServerId = jStr(ev, "CESetTeamEvent.clubBackendReference", "0");
    if (t.serverId.empty()) t.serverId = "0";
    if (t.clubServerId.empty()) t.clubServerId = "0";
    lastTeam = id;
    if (status == ST_NOT_SAVED) status = ST_SETUP;
    return true;
}

bool Match::applyPlayer(const json& ev) {
    int team = jInt(ev, "CESetPlayerEvent.teamId", -1);
    if (team != 1 && team != 2) return false;
    std::string ref = jStr(ev, "CESetPlayerEvent.externalReference", "");
    // The same reference pushed again for the same team updates that player.
    for (size_t i = 1; i < players.size(); i++) {
        Player& p = players[i];
        if (!p.removed && !ref.empty() && p.ref == ref && p.team == team) {
            p.name = jStr(ev, "CESetPlayerEvent.name", p.name);
            p.serverId = jStr(ev, "CESetPlayerEvent.backendReference", p.serverId);
            if (p.serverId.empty()) p.serverId = "0";
            p.rightHanded = jBool(ev, "CESetPlayerEvent.isRightHanded", p.rightHanded);
            lastPlayer = p.id;
            return true;
        }
    }
    Player p;
    p.id = static_cast<int>(players.size());
    p.team = team;
    p.ref = ref;
    p.name = jStr(ev, "CESetPlayerEvent.name", "");
    p.serverId = jStr(ev, "CESetPlayerEvent.backendReference", "0");
    if (p.serverId.empty()) p.serverId = "0";
    p.unsure = jBool(ev, "CESetPlayerEvent.unsure", false);
    p.rightHanded = jBool(ev, "CESetPlayerEvent.isRightHanded", true);
    p.removed = false;
    players.push_back(p);
    teams[team].players.push_back(p.id);
    lastPlayer = p.id;
    return true;
}

bool Match::applyCaptain(const json& ev) {
    int team = jInt(ev, "CESetCaptainEvent.teamId", -1);
    int id = jInt(ev, "CESetCaptainEvent.captainId", -1);
    if (team != 1 && team != 2) return false;
    if (id != -1 && !validPlayer(id)) return false;
    teams[team].captain = id;
    lastCaptain = id;
    lastCaptainTeam = team;
    return true;
}

bool Match::applyKeeper(const json& ev) {
    int id = jInt(ev, "CENewWicketKeeperEvent.newWicketKeeperId", -1);
    if (!validPlayer(id)) return false;
    int team = players[id].team;
    if (team == 1 || team == 2) teams[team].keeper = id;
    Innings* in = current();
    if (in && in->bowling == team) in->keeper = id;
    lastKeeper = id;
    return true;
}

bool Match::applyBattingOrder(const json& ev) {
    auto it = ev.find("CESetBattingOrderEvent.battingOrder");
    if (it == ev.end() || !it->is_array()) return false;
    std::vector<int> order;
    int team = -1;
    for (const json& v : *it) {
        if (!v.is_number()) continue;
        int id = v.get<int>();
        if (!validPlayer(id)) continue;
        if (team == -1) team = players[id].team;
        if (players[id].team == team) order.push_back(id);
    }
    if (team != 1 && team != 2) return false;
    teams[team].battingOrder = order;
    return true;
}

bool Match::applyReplacePlayer(const json& ev) {
    int oldId = jInt(ev, "CEReplacePlayerEvent.oldPlayerId",
                     jInt(ev, "CEReplacePlayerEvent.oldPlayerEngineId", -1));
    int newId = jInt(ev, "CEReplacePlayerEvent.newPlayerId",
                     jInt(ev, "CEReplacePlayerEvent.newPlayerEngineId", -1));
    if (!validPlayer(oldId) || !validPlayer(newId) || oldId == newId) return false;
    replacePlayerId(oldId, newId);
    int team = players[oldId].team;
    if ((team == 1 || team == 2) && players[newId].team != team) {
        int prev = players[newId].team;
        if (prev == 1 || prev == 2) {
            auto& list = teams[prev].players;
            list.erase(std::remove(list.begin(), list.end(), newId), list.end());
        }
        players[newId].team = team;
        teams[team].players.push_back(newId);
    }
    players[oldId].removed = true;
    return true;
}

bool Match::applyUpdatePlayer(const json& ev) {
    int id = jInt(ev, "CEUpdatePlayerEvent.playerEngineId", -1);
    if (!validPlayer(id)) return false;
    Player& p = players[id];
    p.name = jStr(ev, "CEUpdatePlayerEvent.newPlayerName", p.name);
    int hand = jInt(ev, "CEUpdatePlayerEvent.handedness", 0);
    if (hand == 1) p.rightHanded = true;
    if (hand == 2) p.rightHanded = false;
    return true;
}

// ---------------------------------------------------------------------------------------------
// Innings and overs

bool Match::applyStartInnings(const json& ev) {
    if (status == ST_FINISHED) return false;
    if (current()) return false;
    int idx = static_cast<int>(innings.size());
    if (idx >= mt.maxInnings()) return false;
    int bat = jInt(ev, "CEStartInningsEvent.battingTeamId", -1);
    int bowl = jInt(ev, "CEStartInningsEvent.bowlingTeamId", -1);
    if (bat != 1 && bat != 2) bat = (bowl == 1 || bowl == 2) ? 3 - bowl : -1;
    if (bat == -1 && idx > 0) bat = innings[idx - 1].bowling;
    if (bat != 1 && bat != 2) return false;
    bowl = 3 - bat;

    Innings in;
    in.index = idx;
    in.state = 1;
    in.batting = bat;
    in.bowling = bowl;
    auto role = [&](const char* key) {
        int id = jInt(ev, key, -1);
        return validPlayer(id) ? id : -1;
    };
    in.facing = role("CEStartInningsEvent.facingBatsmanId");
    in.nonFacing = role("CEStartInningsEvent.nonFacingBatsmanId");
    if (in.nonFacing == in.facing) in.nonFacing = -1;
    in.bowler = role("CEStartInningsEvent.bowlerId");
    in.keeper = role("CEStartInningsEvent.wicketKeeperId");
    if (in.keeper == -1) in.keeper = teams[bowl].keeper;
    ensureBatter(in, in.facing);
    ensureBatter(in, in.nonFacing);
    innings.push_back(in);
    active = idx;
    if (status == ST_PAUSED) pausedFrom = ST_IN_PROGRESS;
    status = ST_IN_PROGRESS;
    settle();
    return true;
}

bool Match::applyStartOver() {
    Innings* in = current();
    if (!in || in->openOver()) return false;
    Over o;
    o.index = static_cast<int>(in->overs.size());
    in->overs.push_back(o);
    ensureBowler(*in, in->bowler);
    bowlerSwitched = in->overs.size() > 1;
    if (status == ST_PAUSED) return true;
    status = ST_IN_PROGRESS;
    settle();
    return true;
}

bool Match::applyEndOver() {
    Innings* in = current();
    if (!in) return false;
    Over* o = in->openOver();
    if (!o) return false;
    o->complete = true;
    // The batters change ends at the end of every over, and so do the bowlers: the bowler of the
    // previous over takes the ball, and the one who has just finished cannot bowl the next.
    std::swap(in->facing, in->nonFacing);
    normaliseLastMan(*in);
    std::swap(in->bowler, in->oppBowler);
    bowlerSwitched = true;
    if (status == ST_PAUSED) return true;
    status = ST_IN_PROGRESS;
    settle();
    return true;
}

bool Match::applyEndInnings(const json& ev) {
    Innings* in = current();
    if (!in) return false;
    in->state = 2;
    in->endType = jInt(ev, "CEEndInningsEvent.endInningsType", 0);
    Over* o = in->openOver();
    if (o && o->actions.empty()) {
        // An over opened but never bowled is dropped with the innings' end.
        in->overs.pop_back();
    } else if (o) {
        o->complete = true;
    }
    if (isFinalInnings(in->index) || matchResult(true) != 0) {
        status = ST_FINISHING;
    } else {
        status = ST_WAITING_FOR_INNINGS;
        active = in->index + 1;
    }
    return true;
}

// ---------------------------------------------------------------------------------------------
// Deliveries

bool Match::applyDelivery(const Entry& e, int entryPos) {
    const json& ev = e.ev;
    Innings* inp = current();
    if (!inp) return false;
    Innings& in = *inp;

    int extraType = jInt(ev, "CEExtraBallEvent.extraType", 0);
    if (extraType < 0 || extraType > 4) return false;
    int type = ACT_BALL;
    if (e.type == EV_WICKET) type = ACT_WICKET;
    else if (e.type == EV_EXTRA_BALL && extraType != EX_NONE) type = ACT_EXTRA;
    if (e.type == EV_BALL) extraType = EX_NONE;

    int wicketType = type == ACT_WICKET ? jInt(ev, "CEWicketEvent.wicketType", 0) : 0;
    if (wicketType < 0 || wicketType > 10) return false;

    // Audit modify: players changed for this ball, for the over or for the rest of the innings.
    int savedFacing = -2, savedNonFacing = -2, savedBowler = -2;
    if (e.modified) {
        if (e.switched) std::swap(in.facing, in.nonFacing);
        auto placeBatter = [&](int change, int id, bool facingEnd, int& saved) {
            if (change == 0 || !validPlayer(id)) return;
            int& slot = facingEnd ? in.facing : in.nonFacing;
            int& other = facingEnd ? in.nonFacing : in.facing;
            if (change == 1) saved = slot;
            if (other == id) other = slot;
            slot = id;
            ensureBatter(in, id);
        };
        placeBatter(e.changeFacing, e.newFacing, true, savedFacing);
        placeBatter(e.changeNonFacing, e.newNonFacing, false, savedNonFacing);
        if (e.changeBowler != 0 && validPlayer(e.newBowler)) {
            if (e.changeBowler == 1) {
                savedBowler = in.bowler;
            } else {
                Over* o = in.openOver();
                if (o) {
                    for (Action& a : o->actions) {
                        if (a.bowler == in.bowler) a.bowler = e.newBowler;
                    }
                }
            }
            in.bowler = e.newBowler;
        }
    }

    // The dismissed batter must be one at the crease; anything else means the striker.
    int outId = -1;
    if (type == ACT_WICKET && wicketType != WK_NOT_OUT) {
        int requested = jInt(ev, "CEWicketEvent.batsmanOutId", -1);
        // Only the striker can be bowled, caught, lbw, stumped, hit wicket or hit the ball twice.
        bool strikerOnly = wicketType == WK_BOWLED || wicketType == WK_CAUGHT || wicketType == WK_LBW ||
                           wicketType == WK_STUMPED || wicketType == WK_HIT_WICKET ||
                           wicketType == WK_HIT_TWICE;
        if (strikerOnly && in.facing != -1) outId = in.facing;
        else if (requested != -1 && (requested == in.facing || requested == in.nonFacing)) outId = requested;
        else if (in.facing != -1) outId = in.facing;
        else if (validPlayer(requested)) outId = requested;
        else return false;
    }

    Over* before = in.openOver();
    int countedBefore = before ? before->counted : 0;
    int overIndexNow = before ? before->index : static_cast<int>(in.overs.size());
    Action* ap = newAction(in, type, entryPos, true);
    Over& over = in.overs.back();
    Action& a = *ap;

    a.runs = std::max(0, jInt(ev, "CEBallEvent.runs", 0));
    a.boundary = jInt(ev, "CEBallEvent.boundary", 0);
    if (a.boundary < 0 || a.boundary > 2) a.boundary = 0;
    a.approach = jInt(ev, "CEBallEvent.bowlerApproach", 0);
    a.keeperPos = jInt(ev, "CEBallEvent.wicketKeeperPosition", 0);
    a.hasWW = jBool(ev, "CEBallEvent.hasWagonWheels", false);
    a.hitAngle = jNum(ev, "CEBallEvent.hitAngleRads", 0);
    a.height = jNum(ev, "CEBallEvent.heightSliderProportion", 0);
    a.cut = jNum(ev, "CEBallEvent.cutSliderProportion", 0);
    a.ellipse = jNum(ev, "CEBallEvent.ellipseProportion", 0);
    a.wwType = jInt(ev, "CEBallEvent.wagonWheelType", 0);
    a.hasPM = jBool(ev, "CEBallEvent.hasPitchMaps", false);
    a.pitchSquare = jInt(ev, "CEBallEvent.pitchSquare", 0);
    a.backSquare = jInt(ev, "CEBallEvent.backSquare", 0);
    a.badBowl = jBool(ev, "CEBallEvent.badBowl", false);
    a.extraType = extraType;
    a.extraPoints = std::max(0, jInt(ev, "CEExtraBallEvent.extraPoints", 0));
    a.nextFreeHit = jBool(ev, "CEExtraBallEvent.nextBallFreeHit", false);
    a.wicketType = wicketType;
    a.outPlayer = outId;
    if (type == ACT_WICKET) {
        auto fit = ev.find("CEWicketEvent.fielders");
        if (fit != ev.end() && fit->is_array()) {
            for (const json& f : *fit) {
                Fielder fd;
                fd.id = jInt(f, "CEWicketFielder.fielderId", 0);
                fd.sub = jBool(f, "CEWicketFielder.sub", false);
                if (fd.id != 0 && !validPlayer(fd.id)) continue;
                a.fielders.push_back(fd);
            }
        }
        bool needsFielder = wicketType == WK_CAUGHT || wicketType == WK_STUMPED;
        if (needsFielder && a.fielders.empty()) {
            // Without a named fielder a catch is taken as caught and bowled, a stumping as the
            // keeper's.
            int fid = wicketType == WK_CAUGHT ? in.bowler : in.keeper;
            if (validPlayer(fid)) {
                Fielder fd;
                fd.id = fid;
                a.fielders.push_back(fd);
            }
        }
    }
    a.freeHit = in.freeHitNext;

    // Which deliveries count towards the over (rebowl rules) and what each side is credited.
    int bpo = mt.bpo();
    int limit = mt.oversLimit(in.index);
    bool lastBallOfOver = countedBefore == bpo - 1;
    bool lastOver = limit > 0 && overIndexNow == limit - 1;
    int r = a.runs, p = a.extraPoints;
    int completed = 0;  // runs physically run, for the change of ends
    a.delivery = !(type == ACT_WICKET && wicketType == WK_TIMED_OUT);
    switch (extraType) {
        case EX_NO_BALL: {
            bool rebowl = mt.alwaysRebowlNoBalls || (mt.rebowlLastBallNoBall && lastBallOfOver) ||
                          (mt.rebowlLastOverNoBall && lastOver);
            a.counted = !rebowl;
            a.faced = true;
            a.batRuns = r;
            a.noBalls = mt.noBallValue + p;
            a.teamRuns = a.noBalls + r;
            a.bowlerRuns = a.teamRuns;
            completed = (a.boundary ? 0 : r) + p;
            break;
        }
        case EX_WIDE: {
            bool rebowl = mt.alwaysRebowlWides || (mt.rebowlLastBallWides && lastBallOfOver) ||
                          (mt.rebowlLastOverWides && lastOver);
            a.counted = !rebowl;
            a.faced = false;
            a.wides = mt.wideValue + p + r;
            a.teamRuns = a.wides;
            a.bowlerRuns = a.wides;
            completed = p + r;
            break;
        }
        case EX_BYE:
        case EX_LEG_BYE:
            a.counted = true;
            a.faced = true;
            if (extraType == EX_BYE) a.byes = p + r;
            else a.legByes = p + r;
            a.teamRuns = p + r;
            completed = a.boundary ? 0 : p + r;
            break;
        default:
            a.counted = true;
            a.faced = true;
            a.batRuns = r;
            a.teamRuns = r;
            a.bowlerRuns = r;
            completed = a.boundary ? 0 : r;
            break;
    }
    if (!a.delivery) {
        a.counted = false;
        a.faced = false;
    }
    if (type == ACT_WICKET && wicketType != WK_NOT_OUT) {
        a.wicketFalls = true;
        a.teamRuns += mt.wicketValue;
        a.bowlerWicket = wicketType == WK_BOWLED || wicketType == WK_CAUGHT ||
                         wicketType == WK_LBW || wicketType == WK_STUMPED ||
                         wicketType == WK_HIT_WICKET;
    }

    // Free hit: set by the no-ball that calls it, carried over a wide or no-ball.
    if (a.freeHit && (extraType == EX_WIDE || extraType == EX_NO_BALL)) in.freeHitNext = true;
    else in.freeHitNext = extraType == EX_NO_BALL && a.nextFreeHit;

    in.runs += a.teamRuns;
    if (a.wicketFalls) in.wickets++;
    if (a.delivery) over.deliveries++;
    if (a.counted) {
        over.counted++;
        in.countedBalls++;
        a.legalDisplay = over.counted;
    } else {
        a.legalDisplay = std::min(over.counted + 1, bpo);
    }
    a.legalIndex = in.countedBalls - 1;
    a.histRuns = in.runs;
    a.histWickets = in.wickets;
    ensureBatter(in, a.facing);
    ensureBatter(in, a.nonFacing);
    if (a.delivery) ensureBowler(in, a.bowler);

    // Strike and dismissal.
    if (a.wicketFalls && mt.wicketIsDismissal) {
        bool crossed = (wicketType == WK_RUN_OUT || wicketType == WK_OBSTRUCTING) && (completed % 2);
        if (crossed) {
            std::swap(in.facing, in.nonFacing);
            batsmanSwitched = true;
        }
        if (in.facing == outId) in.facing = -1;
        else if (in.nonFacing == outId) in.nonFacing = -1;
        ensureBatter(in, outId);
        for (BatRecord& rec : in.batters) {
            if (rec.player == outId) {
                rec.dismissed = true;
                rec.outAction = a.id;
            }
        }
        if (mt.lastManStands && !allOut(in) && in.wickets == maxWickets(in) - 1) {
            in.lastManStanding = true;
        }
    } else if (completed % 2) {
        std::swap(in.facing, in.nonFacing);
        batsmanSwitched = true;
    }
    if (in.lastManStanding) {
        // A single batter keeps the strike.
        normaliseLastMan(in);
        batsmanSwitched = false;
    }

    if (savedFacing != -2) {
        if (in.facing == e.newFacing) in.facing = savedFacing;
        else if (in.nonFacing == e.newFacing) in.nonFacing = savedFacing;
    }
    if (savedNonFacing != -2) {
        if (in.nonFacing == e.newNonFacing) in.nonFacing = savedNonFacing;
        else if (in.facing == e.newNonFacing) in.facing = savedNonFacing;
    }
    if (savedBowler != -2) in.bowler = savedBowler;

    chooseFacing = in.facing == -1 && !allOut(in);
    settle();
    return true;
}

bool Match::applyPenalty(const json& ev, int entryPos) {
    Innings* in = current();
    if (!in) return false;
    int type = jInt(ev, "CEPenaltyEvent.penaltyType", 1);
    int points = jInt(ev, "CEPenaltyEvent.points", 0);
    if (type != 1 && type != 2) return false;
    if (type == 1) {
        in->runs += points;
        in->penaltiesBowling += points;
    } else {
        in->penaltiesBatting += points;
    }
    Action* a = newAction(*in, ACT_PENALTY, entryPos, false);
    if (a) {
        a->penaltyType = type;
        a->points = points;
        a->teamRuns = type == 1 ? points : 0;
        a->histRuns = in->runs;
        a->histWickets = in->wickets;
    }
    settle();
    return true;
}

bool Match::applyRetire(const json& ev, int entryPos) {
    Innings* in = current();
    if (!in) return false;
    int type = jInt(ev, "CERetireEvent.retireType", 0);
    int id = jInt(ev, "CERetireEvent.retiredBatsmanId", -1);
    if (type < 1 || type > 3) return false;
    if (id == -1 || (id != in->facing && id != in->nonFacing)) return false;
    bool out = type == 2;
    if (out) in->wickets++;
    Action* a = newAction(*in, ACT_RETIRE, entryPos, false);
    if (a) {
        a->retireType = type;
        a->outPlayer = id;
        a->wicketFalls = out;
        a->histRuns = in->runs;
        a->histWickets = in->wickets;
    }
    ensureBatter(*in, id);
    for (BatRecord& rec : in->batters) {
        if (rec.player == id) {
            rec.dismissed = out;
            rec.outAction = a ? a->id : -1;
        }
    }
    if (in->facing == id) in->facing = -1;
    else in->nonFacing = -1;
    if (mt.lastManStands && !allOut(*in) && in->wickets == maxWickets(*in) - 1) {
        in->lastManStanding = true;
    }
    chooseFacing = in->facing == -1;
    settle();
    return true;
}

// ---------------------------------------------------------------------------------------------
// Crease changes

bool Match::applySetBatsman(const json& ev) {
    Innings* in = current();
    if (!in) return false;
    int id = jInt(ev, "CENewBatsmanEvent.newBatsmanId", -1);
    if (!validPlayer(id)) return false;
    bool facing = jBool(ev, "CENewBatsmanEvent.isFacingBatsman", true);
    if (in->lastManStanding) facing = true;
    int& slot = facing ? in->facing : in->nonFacing;
    int& other = facing ? in->nonFacing : in->facing;
    if (other == id) other = -1;
    slot = id;
    bool known = false;
    for (BatRecord& rec : in->batters) {
        if (rec.player == id) {
            known = true;
            // A retired (or, where allowed, dismissed) batter coming back resumes the innings.
            rec.outAction = -1;
            rec.dismissed = false;
        }
    }
    if (!known) ensureBatter(*in, id);
    settle();
    return true;
}

bool Match::applySetBowler(const json& ev) {
    Innings* in = current();
    if (!in) return false;
    int id = jInt(ev, "CENewBowlerEvent.newBowlerId", -1);
    if (!validPlayer(id)) return false;
    if (in->oppBowler == id) in->oppBowler = -1;
    in->bowler = id;
    if (in->openOver()) ensureBowler(*in, id);
    settle();
    return true;
}

// ---------------------------------------------------------------------------------------------
// Notes, pauses, power plays, reviews, injuries

bool Match::applyNote(const json& ev, bool pause, int entryPos) {
    if (innings.empty()) {
        if (!pause || status == ST_NOT_SAVED || status == ST_SETUP || status == ST_FINISHED) return false;
        // A delay before the first innings: no innings to hold the note, but play is paused.
        int type = jInt(ev, "CEAddNoteEvent.type", 3);
        int pauseType = jInt(ev, "CEAddPauseNoteEvent.pauseType", 0);
        bool valid = type == 3 ? (pauseType == 1 || pauseType == 2 || pauseType == 3 ||
                                  pauseType == 7 || pauseType == 9 || pauseType == 10)
                               : (type == 5 && pauseType >= 1 && pauseType <= 5);
        if (!valid) return false;
        lastBreak = Action();
        lastBreak.type = type == 3 ? ACT_BREAK : ACT_DELAY;
        lastBreak.pauseType = pauseType;
        lastBreak.oversLost = std::max(0, jInt(ev, "CEAddPauseNoteEvent.oversLost", 0));
        hasLastBreak = true;
        oversLost += lastBreak.oversLost;
        if (status != ST_PAUSED) {
            pausedFrom = status;
            status = ST_PAUSED;
        }
        return true;
    }
    int inningsId = jInt(ev, "CEAddNoteEvent.inningsId", active + 1);
    int idx = inningsId - 1;
    if (idx < 0 || idx >= static_cast<int>(innings.size())) {
        idx = std::min(active, static_cast<int>(innings.size()) - 1);
    }
    int type = jInt(ev, "CEAddNoteEvent.type", pause ? 3 : 4);
    if (type < 1 || type > 5) return false;
    if (pause && type != 3 && type != 5) return false;
    int pauseType = pause ? jInt(ev, "CEAddPauseNoteEvent.pauseType", 0) : 0;
    if (pause) {
        bool valid = type == 3 ? (pauseType == 1 || pauseType == 2 || pauseType == 3 ||
                                  pauseType == 7 || pauseType == 9 || pauseType == 10)
                               : (pauseType >= 1 && pauseType <= 5);
        if (!valid) return false;
    }
    Innings& in = innings[idx];
    Note n;
    n.id = in.nextNoteId++;
    n.inningsId = inningsId;
    n.type = type;
    n.overIndex = jInt(ev, "CEAddNoteEvent.overIndex", 0);
    n.overActionIndex = jInt(ev, "CEAddNoteEvent.overActionIndex", 0);
    n.overLegalDeliveryIndex = jInt(ev, "CEAddNoteEvent.overLegalDeliveryIndex", 0);
    n.text = jStr(ev, "CEAddNoteEvent.notes", "");
    n.pause = pause;
    if (pause) {
        n.pauseType = pauseType;
        n.oversLost = std::max(0, jInt(ev, "CEAddPauseNoteEvent.oversLost", 0));
        oversLost += n.oversLost;
        Innings* cur = current();
        Action* a = cur ? newAction(*cur, type == 3 ? ACT_BREAK : ACT_DELAY, entryPos, false)
                        : nullptr;
        if (a) {
            a->pauseType = pauseType;
            a->oversLost = n.oversLost;
            a->noteId = n.id;
            n.actionId = a->id;
            lastBreak = *a;
        } else {
            lastBreak = Action();
            lastBreak.type = type == 3 ? ACT_BREAK : ACT_DELAY;
            lastBreak.pauseType = pauseType;
            lastBreak.oversLost = n.oversLost;
            lastBreak.innings = idx;
        }
        hasLastBreak = true;
        if (status != ST_PAUSED && status != ST_NOT_SAVED && status != ST_SETUP &&
            status != ST_FINISHED) {
            pausedFrom = status;
            status = ST_PAUSED;
        }
    }
    innings[idx].notes.push_back(n);
    return true;
}

bool Match::applyRemoveNote(const json& ev) {
    int inningsId = jInt(ev, "CERemoveNoteEvent.inningsId", -1);
    int noteId = jInt(ev, "CERemoveNoteEvent.noteId", -1);
    int idx = inningsId - 1;
    if (idx < 0 || idx >= static_cast<int>(innings.size())) return false;
    Innings& in = innings[idx];
    for (size_t i = 0; i < in.notes.size(); i++) {
        if (in.notes[i].id != noteId) continue;
        Note n = in.notes[i];
        in.notes.erase(in.notes.begin() + i);
        oversLost = std::max(0, oversLost - n.oversLost);
        if (n.actionId >= 0) {
            Innings* cur = current();
            for (Innings* target : {cur, &in}) {
                if (!target) continue;
                for (Over& o : target->overs) {
                    for (size_t k = 0; k < o.actions.size(); k++) {
                        if (o.actions[k].noteId == n.id && o.actions[k].id == n.actionId &&
                            (o.actions[k].type == ACT_BREAK || o.actions[k].type == ACT_DELAY)) {
                            o.actions.erase(o.actions.begin() + k);
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }
    return false;
}

bool Match::applyPowerPlay(const json& ev) {
    if (innings.empty()) return false;
    int inningsId = jInt(ev, "CEAddPowerPlayEvent.inningsId", active + 1);
    int idx = inningsId - 1;
    if (idx < 0 || idx >= static_cast<int>(innings.size())) return false;
    int type = jInt(ev, "CEAddPowerPlayEvent.type", 1);
    if (type < 1 || type > 3) return false;
    Innings& in = innings[idx];
    PowerPlay pp;
    pp.id = in.nextPowerPlayId++;
    pp.inningsId = inningsId;
    pp.startOver = jInt(ev, "CEAddPowerPlayEvent.startOver", 0);
    pp.endOver = jInt(ev, "CEAddPowerPlayEvent.endOver", 0);
    pp.type = type;
    in.powerPlays.push_back(pp);
    return true;
}

bool Match::applyRemovePowerPlay(const json& ev) {
    int inningsId = jInt(ev, "CERemovePowerPlayEvent.inningsId", -1);
    int id = jInt(ev, "CERemovePowerPlayEvent.powerPlayId", -1);
    int idx = inningsId - 1;
    if (idx < 0 || idx >= static_cast<int>(innings.size())) return false;
    auto& list = innings[idx].powerPlays;
    for (size_t i = 0; i < list.size(); i++) {
        if (list[i].id == id) {
            list.erase(list.begin() + i);
            return true;
        }
    }
    return false;
}

bool Match::applyReview(const json& ev, int type, int entryPos) {
    Innings* in = current();
    if (!in) return false;
    Action a;
    Action* ap = newAction(*in, type, entryPos, false);
    if (!ap) {
        a.type = type;
        a.innings = in->index;
        a.facing = in->facing;
        a.bowler = in->bowler;
        a.id = -1;
        ap = &a;
    }
    if (type == ACT_UMPIRE_REVIEW) {
        ap->postAction = jBool(ev, "CEUmpireReviewEvent.isPostAction", false);
    } else {
        int team = jInt(ev, "CETeamReviewEvent.teamEngineId", -1);
        ap->reviewTeam = (team == 1 || team == 2) ? team : in->batting;
    }
    lastReview = *ap;
    lastReviewInnings = in->index;
    hasLastReview = true;
    reviewWaiting = true;
    return true;
}

bool Match::applyReviewOutcome(const json& ev) {
    if (!hasLastReview) return false;
    int outcome = jInt(ev, "CETeamReviewOutcomeEvent.outcome", 0);
    if (outcome < 0 || outcome > 2) return false;
    lastReview.outcome = outcome;
    Action* a = lastReview.id >= 0 ? findAction(lastReviewInnings, lastReview.id) : nullptr;
    if (a) a->outcome = outcome;
    reviewWaiting = false;
    reviewSuccessful = outcome == 1;
    return true;
}

bool Match::applyInjured(const json& ev, bool injured, int entryPos) {
    const char* key = injured ? "CESetInjuredPlayerEvent.playerEngineId"
                              : "CEUninjuredPlayerEvent.playerEngineId";
    int id = jInt(ev, key, -1);
    if (!validPlayer(id)) return false;
    Player& p = players[id];
    p.injured = injured;
    if (injured) {
        p.injuredDetails = jStr(ev, "CESetInjuredPlayerEvent.details", "");
        Innings* in = current();
        Action* a = in ? newAction(*in, ACT_INJURED, entryPos, false) : nullptr;
        if (a) {
            a->player = id;
            a->details = p.injuredDetails;
        }
    } else {
        p.injuredDetails.clear();
    }
    return true;
}

}  // namespace cricengine
