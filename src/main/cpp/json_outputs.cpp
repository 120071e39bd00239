// Outputs of the native scoring engine. Statistics are derived from the actions of an innings and
// the credits the rules gave each action, so every output agrees with the others. Player names in
// free text are written as [x:<engineId>] tokens, which the Java replaces with short names.
#include "json_outputs.h"

#include <algorithm>
#include <cstdio>
#include <functional>

namespace cricengine {

namespace {

std::string token(int id) {
    return "[x:" + std::to_string(id) + "]";
}

double safeDiv(double a, double b) {
    return b != 0 ? a / b : 0.0;
}

std::string oversText(int balls, int bpo) {
    return std::to_string(balls / bpo) + "." + std::to_string(balls % bpo);
}

bool isBallType(int type) {
    return type == ACT_BALL || type == ACT_EXTRA || type == ACT_WICKET;
}

template <typename F>
void forEachAction(const Innings& in, F f) {
    for (const Over& o : in.overs) {
        for (const Action& a : o.actions) f(o, a);
    }
}

int overRuns(const Over& o) {
    int runs = 0;
    for (const Action& a : o.actions) runs += a.teamRuns;
    return runs;
}

bool overIsMaidenFor(const Match& m, const Over& o, int bowler) {
    if (!o.complete || o.counted < m.mt.bpo()) return false;
    bool any = false;
    for (const Action& a : o.actions) {
        if (!a.delivery) continue;
        if (a.bowler != bowler || a.bowlerRuns != 0) return false;
        any = true;
    }
    return any;
}

// "c [x:7] b [x:3]" etc., the dismissal part of a scorecard line.
std::string howOutText(const Action& a) {
    if (a.type == ACT_RETIRE) {
        return a.retireType == 2 ? "retired out" : a.retireType == 3 ? "retired hurt" : "retired not out";
    }
    std::string fielder = "sub";
    if (!a.fielders.empty() && a.fielders[0].id > 0) fielder = token(a.fielders[0].id);
    std::string bowler = a.bowler > 0 ? token(a.bowler) : "";
    switch (a.wicketType) {
        case WK_BOWLED: return "b " + bowler;
        case WK_CAUGHT:
            if (!a.fielders.empty() && a.fielders[0].id == a.bowler) return "c & b " + bowler;
            return "c " + fielder + " b " + bowler;
        case WK_LBW: return "lbw b " + bowler;
        case WK_STUMPED: return "st " + fielder + " b " + bowler;
        case WK_RUN_OUT: return a.fielders.empty() ? "run out" : "run out (" + fielder + ")";
        case WK_HIT_WICKET: return "hit wicket b " + bowler;
        case WK_HANDLED: return "handled the ball";
        case WK_HIT_TWICE: return "hit the ball twice";
        case WK_TIMED_OUT: return "timed out";
        case WK_OBSTRUCTING: return "obstructing the field";
        default: return "not out";
    }
}

struct BatTotals {
    int runs = 0, balls = 0, fours = 0, sixes = 0, dots = 0;
};

BatTotals batTotals(const Innings& in, int player, int uptoActionId = -1) {
    BatTotals t;
    bool stop = false;
    forEachAction(in, [&](const Over&, const Action& a) {
        if (stop) return;
        if (isBallType(a.type) && a.facing == player) {
            if (a.faced) t.balls++;
            t.runs += a.batRuns;
            if (a.batRuns > 0 && a.boundary == 1) t.fours++;
            if (a.batRuns > 0 && a.boundary == 2) t.sixes++;
            if (a.type == ACT_BALL && a.batRuns == 0) t.dots++;
        }
        if (a.id == uptoActionId) stop = true;
    });
    return t;
}

struct BowlTotals {
    int balls = 0, deliveries = 0, runs = 0, wickets = 0, wides = 0, noBalls = 0, dots = 0, maidens = 0;
};

BowlTotals bowlTotals(const Match& m, const Innings& in, int player) {
    BowlTotals t;
    for (const Over& o : in.overs) {
        for (const Action& a : o.actions) {
            if (!isBallType(a.type) || a.bowler != player) continue;
            if (a.delivery) t.deliveries++;
            if (a.counted) t.balls++;
            t.runs += a.bowlerRuns;
            if (a.bowlerWicket) t.wickets++;
            if (a.extraType == EX_WIDE) t.wides++;
            if (a.extraType == EX_NO_BALL) t.noBalls++;
            if (a.delivery && a.bowlerRuns == 0) t.dots++;
        }
        if (overIsMaidenFor(m, o, player)) t.maidens++;
    }
    return t;
}

std::string commentaryText(const Match& m, const Action& a) {
    std::string s;
    switch (a.type) {
        case ACT_BALL:
        case ACT_EXTRA:
        case ACT_WICKET: {
            s = "[bowler] to [batsman], ";
            int r = a.runs, p = a.extraPoints;
            auto runsText = [](int n) {
                return n == 1 ? std::string("1 run") : std::to_string(n) + " runs";
            };
            std::string hit;
            if (a.boundary == 1 && r > 0) hit = "FOUR";
            else if (a.boundary == 2 && r > 0) hit = "SIX";
            else if (r > 0) hit = runsText(r);
            switch (a.extraType) {
                case EX_NO_BALL:
                    s += "no ball";
                    if (!hit.empty()) s += ", " + hit;
                    if (p > 0) s += ", " + std::to_string(p) + " more";
                    break;
                case EX_WIDE:
                    s += "wide";
                    if (p + r > 0) s += ", " + std::to_string(p + r) + " more";
                    break;
                case EX_BYE:
                    s += std::to_string(p + r) + (p + r == 1 ? " bye" : " byes");
                    break;
                case EX_LEG_BYE:
                    s += std::to_string(p + r) + (p + r == 1 ? " leg bye" : " leg byes");
                    break;
                default:
                    if (a.type != ACT_WICKET || r > 0) s += hit.empty() ? "no run" : hit;
                    break;
            }
            if (a.type == ACT_WICKET && a.wicketType != WK_NOT_OUT) {
                if (s.back() != ' ') s += ", ";
                s += "OUT! [outbatsman] ";
                switch (a.wicketType) {
                    case WK_BOWLED: s += "b [bowler]"; break;
                    case WK_CAUGHT: s += "c [fielder] b [bowler]"; break;
                    case WK_LBW: s += "lbw b [bowler]"; break;
                    case WK_STUMPED: s += "st [wicketkeeper] b [bowler]"; break;
                    case WK_RUN_OUT: s += a.fielders.empty() ? "run out" : "run out ([fielder])"; break;
                    case WK_HIT_WICKET: s += "hit wicket b [bowler]"; break;
                    default: s += howOutText(a); break;
                }
                if (a.fielders.size() > 1) s += ", assisted by [assist]";
            }
            if (a.freeHit) s += " (free hit)";
            break;
        }
        case ACT_PENALTY:
            s = std::to_string(a.points) + " penalty runs to the " +
                (a.penaltyType == 1 ? "batting side" : "fielding side");
            break;
        case ACT_RETIRE:
            s = "[outBatsman] " + howOutText(a);
            break;
        case ACT_INJURED:
            s = "[injuredPlayer] injured";
            if (!a.details.empty()) s += " ([injuredDetails])";
            break;
        case ACT_UMPIRE_REVIEW:
            s = "Umpire review";
            break;
        case ACT_TEAM_REVIEW:
            s = "Review by [team]";
            break;
        case ACT_BREAK:
            s = "Play stopped for [breakType]";
            break;
        case ACT_DELAY:
            s = "Play delayed: [delayType]";
            if (a.oversLost > 0) s += ", " + std::to_string(a.oversLost) + " overs lost";
            break;
        default:
            break;
    }
    (void)m;
    return s;
}

json baseActionJson(const Match& m, const Action& a) {
    json j = json::object();
    j["CEOverAction.actionType"] = a.type;
    j["CEOverAction.actionId"] = a.id;
    j["CEOverAction.inningsId"] = a.innings;
    j["CEOverAction.inningsIndex"] = a.innings;
    j["CEOverAction.overIndex"] = a.over;
    j["CEOverAction.legalDeliveryIndex"] = std::max(-1, a.legalIndex);
    j["CEOverAction.legalDeliveryDisplay"] = a.legalDisplay;
    j["CEOverAction.ignoreStats"] = false;
    j["CEOverAction.keeper"] = playerJson(m, a.keeper);
    j["CEOverAction.bowler"] = playerJson(m, a.bowler);
    j["CEOverAction.facingBatsman"] = playerJson(m, a.facing);
    j["CEOverAction.nonFacingBatsman"] = playerJson(m, a.nonFacing);
    return j;
}

json fieldersJson(const Action& a) {
    json arr = json::array();
    for (const Fielder& f : a.fielders) {
        json fj = json::object();
        fj["CEWicketFielder.fielderId"] = f.id;
        fj["CEWicketFielder.keeper"] = f.id > 0 && f.id == a.keeper;
        fj["CEWicketFielder.sub"] = f.sub || f.id == 0;
        arr.push_back(fj);
    }
    return arr;
}

void addTypeKeys(const Match& m, const Action& a, json& j) {
    if (isBallType(a.type)) {
        j["CEOverActionBall.runs"] = a.runs;
        j["CEOverActionBall.boundary"] = a.boundary;
        j["CEOverActionBall.hasWagonWheels"] = a.hasWW;
        j["CEOverActionBall.hasPitchMaps"] = a.hasPM;
        if (a.hasWW) {
            j["CEOverActionBall.wagonWheel"] = {
                {"CEOverActionBall.hitAngleRads", a.hitAngle},
                {"CEOverActionBall.heightSliderProportion", a.height},
                {"CEOverActionBall.cutSliderProportion", a.cut},
                {"CEOverActionBall.ellipseProportion", a.ellipse}};
        }
        if (a.hasPM) {
            j["CEOverActionBall.pitchMap"] = {{"CEOverActionBall.pitchSquare", a.pitchSquare},
                                              {"CEOverActionBall.backSquare", a.backSquare},
                                              {"CEOverActionBall.badBowl", a.badBowl}};
        }
        j["CEOverActionBall.bowlerApproach"] = (a.approach >= 0 && a.approach <= 2) ? a.approach : 0;
        j["CEOverActionBall.wicketKeeperPosition"] =
            (a.keeperPos >= 0 && a.keeperPos <= 2) ? a.keeperPos : 0;
    }
    if (a.type == ACT_EXTRA || a.type == ACT_WICKET) {
        j["CEOverActionExtraBall.extraType"] = a.extraType;
        j["CEOverActionExtraBall.extraPoints"] = a.extraPoints;
    }
    switch (a.type) {
        case ACT_WICKET:
            j["CEOverActionWicketBall.wicketType"] = a.wicketType;
            j["CEOverActionWicketBall.fielders"] = fieldersJson(a);
            j["CEOverActionWicketBall.outPlayer"] = playerJson(m, a.outPlayer);
            break;
        case ACT_PENALTY:
            j["CEOverActionPenalty.penaltyType"] = a.penaltyType;
            j["CEOverActionPenalty.points"] = a.points;
            break;
        case ACT_RETIRE:
            j["CEOverActionRetire.retireType"] = a.retireType;
            j["CEOverActionRetire.outBatsman"] = playerJson(m, a.outPlayer);
            break;
        case ACT_INJURED:
            j["CEOverActionInjured.player"] = playerJson(m, a.player);
            j["CEOverActionInjured.details"] = a.details;
            break;
        case ACT_UMPIRE_REVIEW:
            j["CEOverActionUmpireReview.outcome"] = a.outcome;
            j["CEOverActionUmpireReview.isPostAction"] = a.postAction;
            break;
        case ACT_TEAM_REVIEW:
            j["CEOverActionTeamReview.teamEngineId"] = (a.reviewTeam == 1 || a.reviewTeam == 2) ? a.reviewTeam : 1;
            j["CEOverActionTeamReview.outcome"] = a.outcome;
            break;
        case ACT_BREAK:
            j["CEOverActionBreak.type"] = a.pauseType;
            break;
        case ACT_DELAY:
            j["CEOverActionDelay.type"] = a.pauseType;
            j["CEOverActionDelay.oversLost"] = a.oversLost;
            break;
        default:
            break;
    }
}

int inningsOvers(const Match& m, const Innings& in, int* ballsOut) {
    int bpo = m.mt.bpo();
    int complete = in.completeOvers();
    const Over* o = in.openOver();
    int balls = o ? o->counted : 0;
    complete += balls / bpo;
    if (ballsOut) *ballsOut = balls % bpo;
    return complete;
}

}  // namespace

std::string dump(const json& j) {
    return j.dump(-1, ' ', false, json::error_handler_t::replace);
}

int lastActiveInningsIndex(const Match& m) {
    int idx = m.active;
    const Innings* in = m.inningsAt(idx);
    if ((!in || in->overs.empty()) && idx > 0) return idx - 1;
    return idx;
}

json playerJson(const Match& m, int id) {
    const Player* p = m.player(id);
    if (!p) return json();
    json j = json::object();
    j["CEBaseEntity.clientId"] = p->ref.empty() ? "0" : p->ref;
    j["CEBaseEntity.serverId"] = p->serverId.empty() ? "0" : p->serverId;
    j["CEBaseEntity.engineId"] = p->id;
    j["CEPlayer.name"] = p->name;
    j["CEPlayer.unsure"] = p->unsure;
    j["CEPlayer.injured"] = p->injured;
    j["CEPlayer.injuredDetails"] = p->injuredDetails;
    j["CEPlayer.teamEngineId"] = p->team;
    return j;
}

json teamJson(const Match& m, int team) {
    if (team != 1 && team != 2) return json();
    const Team& t = m.teams[team];
    json j = json::object();
    j["CEBaseEntity.clientId"] = t.ref.empty() ? "0" : t.ref;
    j["CEBaseEntity.serverId"] = t.serverId.empty() ? "0" : t.serverId;
    j["CEBaseEntity.engineId"] = team;
    j["CETeam.name"] = t.name;
    j["CETeam.clubServerId"] = t.clubServerId.empty() ? "0" : t.clubServerId;
    j["CETeam.isHomeTeam"] = team == 1;
    j["CETeam.captain"] = playerJson(m, t.captain);
    j["CETeam.wicketKeeper"] = playerJson(m, t.keeper);
    json order = json::array();
    for (int id : t.battingOrder) {
        if (m.validPlayer(id)) order.push_back(playerJson(m, id));
    }
    j["CETeam.defaultBattingOrder"] = order;
    return j;
}

json actionJson(const Match& m, const Action& a) {
    json j = baseActionJson(m, a);
    addTypeKeys(m, a, j);
    return j;
}

json commentaryActionJson(const Match& m, const Action& a) {
    json j = actionJson(m, a);
    j["CEOverAction.commentary"] = commentaryText(m, a);
    j["CEOverAction.historicalStats"] = {{"CEHistoricalStats.runs", a.histRuns},
                                         {"CEHistoricalStats.wickets", a.histWickets}};
    return j;
}

json overJson(const Match& m, const Innings& in, const Over& o) {
    int bpo = m.mt.bpo();
    json j = json::object();
    j["CEOver.overIndex"] = o.index;
    j["CEOver.overId"] = o.index;
    j["CEOver.inningsIndex"] = in.index;
    j["CEOver.numLegalDeliveries"] = o.counted;
    j["CEOver.remainingLegalDeliveries"] = std::max(0, bpo - o.counted);
    j["CEOver.numDeliveries"] = o.deliveries;
    int runs = overRuns(o);
    int wickets = 0;
    int bowler = -1;
    for (const Action& a : o.actions) {
        if (a.wicketFalls) wickets++;
        if (a.delivery && bowler == -1) bowler = a.bowler;
    }
    j["CEOver.overRuns"] = runs;
    j["CEOver.overDimStatsRuns"] = runs;
    j["CEOver.overDimStatsWickets"] = wickets;
    j["CEOver.isComplete"] = o.complete;
    j["CEOver.isActiveOver"] = !o.complete && in.state == 1;
    j["CEOver.isMaiden"] = bowler != -1 && overIsMaidenFor(m, o, bowler);
    json actions = json::array();
    for (const Action& a : o.actions) actions.push_back(actionJson(m, a));
    j["CEOver.actions"] = actions;
    return j;
}

json inningsStatsJson(const Match& m, int index) {
    json j = json::object();
    const Innings* in = m.inningsAt(index);
    int balls = 0, overs = 0;
    int byes = 0, legByes = 0, wides = 0, noBalls = 0, dots = 0, wideNoCount = 0, boundaryRuns = 0;
    int byesCount = 0, legByesCount = 0, widesCount = 0, noBallsCount = 0, sixes = 0, faced = 0;
    int maidens = 0, deliveries = 0, partnership = 0, partnershipBalls = 0;
    if (in) {
        overs = inningsOvers(m, *in, &balls);
        for (const Over& o : in->overs) {
            for (const Action& a : o.actions) {
                byes += a.byes;
                legByes += a.legByes;
                wides += a.wides;
                noBalls += a.noBalls;
                if (a.extraType == EX_BYE) byesCount++;
                if (a.extraType == EX_LEG_BYE) legByesCount++;
                if (a.extraType == EX_WIDE) widesCount++;
                if (a.extraType == EX_NO_BALL) noBallsCount++;
                if (a.extraType == EX_WIDE || a.extraType == EX_NO_BALL) wideNoCount++;
                if (a.type == ACT_BALL && a.batRuns == 0) dots++;
                if (a.boundary != 0 && a.batRuns > 0) boundaryRuns += a.batRuns;
                if (a.boundary == 2 && a.batRuns > 0) sixes++;
                if (a.faced) faced++;
                if (a.delivery) deliveries++;
                partnership += a.teamRuns;
                if (a.counted) partnershipBalls++;
                if (a.wicketFalls) {
                    partnership = 0;
                    partnershipBalls = 0;
                }
            }
            if (o.complete && o.counted >= m.mt.bpo()) {
                bool maiden = true;
                for (const Action& a : o.actions) {
                    if (a.delivery && a.bowlerRuns != 0) maiden = false;
                }
                if (maiden) maidens++;
            }
        }
        j["CEInningsStats.runs"] = in->runs;
        j["CEInningsStats.wickets"] = in->wickets;
        j["CEInningsStats.penaltiesBowling"] = in->penaltiesBowling;
        j["CEInningsStats.penaltiesBatting"] = in->penaltiesBatting;
    } else {
        j["CEInningsStats.runs"] = 0;
        j["CEInningsStats.wickets"] = 0;
        j["CEInningsStats.penaltiesBowling"] = 0;
        j["CEInningsStats.penaltiesBatting"] = 0;
    }
    int runs = in ? in->runs : 0;
    int totalBalls = in ? in->countedBalls : 0;
    int completeOvers = in ? in->completeOvers() : 0;
    j["CEInningsStats.overs"] = overs;
    j["CEInningsStats.legalBallsBowledInCurrentOver"] = balls;
    j["CEInningsStats.ballsCount"] = totalBalls;
    j["CEInningsStats.byes"] = byes;
    j["CEInningsStats.legByes"] = legByes;
    j["CEInningsStats.wides"] = wides;
    j["CEInningsStats.noBalls"] = noBalls;
    j["CEInningsStats.extraPoints"] =
        byes + legByes + wides + noBalls + (in ? in->penaltiesBowling : 0);
    j["CEInningsStats.penaltiesFromOtherInnings"] = 0;
    j["CEInningsStats.partnerShip"] = partnership;
    j["CEInningsStats.partnerShipBalls"] = partnershipBalls;
    j["CEInningsStats.byesCount"] = byesCount;
    j["CEInningsStats.legByesCount"] = legByesCount;
    j["CEInningsStats.widesCount"] = widesCount;
    j["CEInningsStats.noBallsCount"] = noBallsCount;
    j["CEInningsStats.dotsFacedCount"] = dots;
    j["CEInningsStats.wideAndNoBallsCount"] = wideNoCount;
    j["CEInningsStats.boundary6Count"] = sixes;
    j["CEInningsStats.runsFromBoundariesCount"] = boundaryRuns;
    j["CEInningsStats.maidenFacedCount"] = maidens;
    j["CEInningsStats.dotsFacedPercent"] = 100.0 * safeDiv(dots, faced);
    j["CEInningsStats.wideAndNoBallsPercent"] = 100.0 * safeDiv(wideNoCount, deliveries);
    j["CEInningsStats.runsFromBoundariesPercent"] = 100.0 * safeDiv(boundaryRuns, runs);
    j["CEInningsStats.maidenFacedPercent"] = 100.0 * safeDiv(maidens, completeOvers);
    j["CEInningsStats.rpo"] = safeDiv(runs * static_cast<double>(m.mt.bpo()), totalBalls);
    return j;
}

json inningsJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    if (!in) return json();
    json j = json::object();
    j["CEInnings.inningsIndex"] = in->index;
    j["CEInnings.inningsEngineId"] = in->index;
    j["CEInnings.inningsState"] = in->state;
    j["CEInnings.inningsEndState"] = in->endType;
    j["CEInnings.overIndex"] = in->overs.empty() ? 0 : static_cast<int>(in->overs.size()) - 1;
    j["CEInnings.legalBallsBowled"] = in->countedBalls;
    j["CEInnings.isLastManStanding"] = in->lastManStanding;
    j["CEInnings.isSuperOver"] = false;
    j["CEInnings.battingTeam"] = teamJson(m, in->batting);
    j["CEInnings.bowlingTeam"] = teamJson(m, in->bowling);
    j["CEInnings.facingBatsman"] = playerJson(m, in->facing);
    j["CEInnings.nonFacingBatsman"] = playerJson(m, in->nonFacing);
    j["CEInnings.bowler"] = playerJson(m, in->bowler);
    j["CEInnings.oppositeBowler"] = playerJson(m, in->oppBowler);
    j["CEInnings.stats"] = inningsStatsJson(m, index);
    json overs = json::array();
    for (const Over& o : in->overs) overs.push_back(overJson(m, *in, o));
    j["CEInnings.overs"] = overs;
    return j;
}

json batsmanStatsJson(const Match& m, const Innings& in, int player) {
    BatTotals t = batTotals(in, player);
    json j = json::object();
    j["CEBatsmanStats.batter"] = playerJson(m, player);
    int order = 0;
    const BatRecord* rec = nullptr;
    for (size_t i = 0; i < in.batters.size(); i++) {
        if (in.batters[i].player == player) {
            rec = &in.batters[i];
            order = static_cast<int>(i) + 1;
        }
    }
    j["CEBatsmanStats.batterOrder"] = order;
    j["CEBatsmanStats.runs"] = t.runs;
    j["CEBatsmanStats.ballsFaced"] = t.balls;
    j["CEBatsmanStats.oversFaced"] = t.balls / m.mt.bpo();
    j["CEBatsmanStats.fours"] = t.fours;
    j["CEBatsmanStats.sixes"] = t.sixes;
    j["CEBatsmanStats.dots"] = t.dots;
    j["CEBatsmanStats.strikeRate"] = 100.0 * safeDiv(t.runs, t.balls);
    j["CEBatsmanStats.isDismissed"] = rec ? rec->dismissed : false;
    j["CEBatsmanStats.timeInPlay"] = 0;
    const Action* out = rec && rec->outAction >= 0 ? m.findAction(in.index, rec->outAction) : nullptr;
    j["CEBatsmanStats.outAction"] = out ? actionJson(m, *out) : json();
    return j;
}

json batsmanStatsListJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    json arr = json::array();
    if (!in) return arr;
    for (const BatRecord& r : in->batters) {
        if (m.validPlayer(r.player)) arr.push_back(batsmanStatsJson(m, *in, r.player));
    }
    return arr;
}

json bowlerStatsJson(const Match& m, const Innings& in, int player) {
    BowlTotals t = bowlTotals(m, in, player);
    int bpo = m.mt.bpo();
    json j = json::object();
    j["CEBowlerStats.bowler"] = playerJson(m, player);
    j["CEBowlerStats.oversBowled"] = t.balls / bpo;
    j["CEBowlerStats.legalBallsBowled"] = t.balls % bpo;
    j["CEBowlerStats.ballsBowledIncompleteOver"] = 0;
    j["CEBowlerStats.ballsBowled"] = t.deliveries;
    j["CEBowlerStats.maidens"] = t.maidens;
    j["CEBowlerStats.runs"] = t.runs;
    j["CEBowlerStats.wickets"] = t.wickets;
    j["CEBowlerStats.wides"] = t.wides;
    j["CEBowlerStats.noBalls"] = t.noBalls;
    j["CEBowlerStats.dotBallBowled"] = t.dots;
    j["CEBowlerStats.economy"] = safeDiv(t.runs * static_cast<double>(bpo), t.balls);
    j["CEBowlerStats.average"] = safeDiv(t.runs, t.wickets);
    return j;
}

json bowlerStatsListJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    json arr = json::array();
    if (!in) return arr;
    for (int id : in->bowlers) {
        if (m.validPlayer(id)) arr.push_back(bowlerStatsJson(m, *in, id));
    }
    return arr;
}

json wicketStatsJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    json arr = json::array();
    if (!in) return arr;
    int bpo = m.mt.bpo();
    int order = 0;
    forEachAction(*in, [&](const Over&, const Action& a) {
        bool wicket = a.type == ACT_WICKET && a.wicketType != WK_NOT_OUT;
        if (!wicket && a.type != ACT_RETIRE) return;
        if (!m.validPlayer(a.outPlayer)) return;
        json j = json::object();
        j["CEWicketStats.order"] = ++order;
        int balls = a.legalIndex + 1;
        j["CEWicketStats.overs"] = balls / bpo;
        j["CEWicketStats.legalBallsBowledInCurrentOver"] = balls % bpo;
        j["CEWicketStats.runs"] = a.histRuns;
        j["CEWicketStats.wickets"] = a.histWickets;
        int partner = a.outPlayer == a.facing ? a.nonFacing : a.facing;
        j["CEWicketStats.notOutBatsmanRuns"] =
            m.validPlayer(partner) ? batTotals(*in, partner, a.id).runs : 0;
        j["CEWicketStats.outEventType"] = a.type;
        if (a.type == ACT_RETIRE) j["CEWicketStats.retireType"] = a.retireType;
        j["CEWicketStats.outBatsman"] = playerJson(m, a.outPlayer);
        j["CEWicketStats.notOutBatsman"] = playerJson(m, partner);
        j["CEWicketStats.outAction"] = actionJson(m, a);
        arr.push_back(j);
    });
    return arr;
}

json fallOfWicket(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    if (!in) return json();
    int bpo = m.mt.bpo();
    std::string text;
    forEachAction(*in, [&](const Over&, const Action& a) {
        if (!a.wicketFalls || !m.validPlayer(a.outPlayer)) return;
        if (!text.empty()) text += ", ";
        text += std::to_string(a.histWickets) + "-" + std::to_string(a.histRuns) + " (" +
                token(a.outPlayer) + ", " + oversText(a.legalIndex + 1, bpo) + " ov)";
    });
    if (text.empty()) return json();
    return json(text);
}

json notesJson(const Match& m, int index) {
    json arr = json::array();
    const Innings* in = m.inningsAt(index);
    if (in) {
        for (const Note& n : in->notes) {
            json j = json::object();
            j["CENote.noteType"] = n.type;
            j["CENote.noteId"] = n.id;
            j["CENote.inningsId"] = n.inningsId;
            j["CENote.overIndex"] = n.overIndex;
            j["CENote.overActionIndex"] = n.overActionIndex;
            j["CENote.overLegalDeliveryIndex"] = n.overLegalDeliveryIndex;
            if (n.type == 4) j["CENote.freeText"] = n.text;
            if (n.pause) {
                j["CENote.pauseType"] = n.pauseType;
                j["CENote.oversLost"] = static_cast<double>(n.oversLost);
            }
            arr.push_back(j);
        }
    }
    return {{"CEInnings.notes", arr}};
}

json powerPlaysJson(const Match& m, int index) {
    json arr = json::array();
    const Innings* in = m.inningsAt(index);
    if (in) {
        for (const PowerPlay& p : in->powerPlays) {
            arr.push_back({{"CEPowerPlay.startOver", p.startOver},
                           {"CEPowerPlay.endOver", p.endOver},
                           {"CEPowerPlay.inningsId", p.inningsId},
                           {"CEPowerPlay.powerPlayId", p.id},
                           {"CEPowerPlay.type", p.type}});
        }
    }
    return {{"CEInnings.powerPlays", arr}};
}

json scorecardCommentaryJson(const Match& m, int index) {
    json arr = json::array();
    const Innings* in = m.inningsAt(index);
    if (in) {
        static const char* breakNames[] = {"", "Drinks", "Lunch", "Tea", "", "", "", "Close of play",
                                           "", "Break", "Forced break"};
        static const char* delayNames[] = {"", "Grounds", "Weather", "Light", "Injury", "Other"};
        static const char* ppNames[] = {"", "Compulsory", "Batting", "Bowling"};
        auto line = [&](const std::string& s) { arr.push_back({{"CEScorecardCommentary.commentary", s}}); };
        for (const Note& n : in->notes) {
            std::string at = " at " + std::to_string(n.overIndex) + "." +
                             std::to_string(n.overLegalDeliveryIndex) + " overs";
            switch (n.type) {
                case 1: line("New ball taken" + at); break;
                case 2: line("Last hour started" + at); break;
                case 3:
                    line(std::string(n.pauseType >= 0 && n.pauseType <= 10 ? breakNames[n.pauseType] : "Break") +
                         at);
                    break;
                case 4: line(n.text); break;
                case 5: {
                    std::string s = std::string("Delay (") +
                                    (n.pauseType >= 0 && n.pauseType <= 5 ? delayNames[n.pauseType] : "Other") +
                                    ")" + at;
                    if (n.oversLost > 0) s += ", " + std::to_string(n.oversLost) + " overs lost";
                    line(s);
                    break;
                }
                default: break;
            }
        }
        for (const PowerPlay& p : in->powerPlays) {
            line(std::string(p.type >= 1 && p.type <= 3 ? ppNames[p.type] : "") + " power play: overs " +
                 std::to_string(p.startOver) + " to " + std::to_string(p.endOver));
        }
    }
    return {{"CEInnings.scorecardCommentary", arr}};
}

json overCommentaryJson(const Match& m, int index, int overIndex) {
    const Innings* in = m.inningsAt(index);
    if (!in || overIndex < 0 || overIndex >= static_cast<int>(in->overs.size())) return json();
    const Over& o = in->overs[overIndex];
    json j = json::object();
    j["CEOver.overId"] = o.index;
    j["CEOver.overIndex"] = o.index;
    j["CEOver.inningsIndex"] = in->index;
    j["CEOver.isComplete"] = o.complete;
    j["CEOver.commentary"] = "";
    json actions = json::array();
    for (const Action& a : o.actions) actions.push_back(commentaryActionJson(m, a));
    j["CEOver.commentaryActions"] = actions;
    return j;
}

json actionCommentaryJson(const Match& m, int index, int overIndex, int actionId) {
    const Action* a = m.findAction(index, actionId);
    if (!a) {
        const Innings* in = m.inningsAt(index);
        if (in && overIndex >= 0 && overIndex < static_cast<int>(in->overs.size()) && actionId >= 0 &&
            actionId < static_cast<int>(in->overs[overIndex].actions.size())) {
            a = &in->overs[overIndex].actions[actionId];
        }
    }
    if (a) return commentaryActionJson(m, *a);
    json j = json::object();
    j["CEOverAction.commentary"] = "";
    j["CEOverAction.actionType"] = ACT_BALL;
    j["CEOverAction.actionId"] = actionId;
    j["CEOverAction.legalDeliveryIndex"] = 0;
    j["CEOverAction.legalDeliveryDisplay"] = 0;
    j["CEOverAction.overIndex"] = overIndex;
    j["CEOverAction.historicalStats"] = {{"CEHistoricalStats.runs", 0}, {"CEHistoricalStats.wickets", 0}};
    return j;
}

json lastOverJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    if (!in || in->overs.empty()) return json();
    return overJson(m, *in, in->overs.back());
}

json currentOverDisplayJson(const Match& m) {
    json j = lastOverJson(m, lastActiveInningsIndex(m));
    if (!j.is_null()) return j;
    j = json::object();
    j["CEOver.overIndex"] = 0;
    j["CEOver.overId"] = 0;
    j["CEOver.inningsIndex"] = m.active;
    j["CEOver.numLegalDeliveries"] = 0;
    j["CEOver.remainingLegalDeliveries"] = m.mt.bpo();
    j["CEOver.overRuns"] = 0;
    j["CEOver.actions"] = json::array();
    return j;
}

json warningsJson(const Engine& e) {
    const Match& m = e.match;
    json j = json::object();
    j["CEMatchWarningContainer.batsmanSwitched"] = m.batsmanSwitched;
    j["CEMatchWarningContainer.bowlerSwitched"] = m.bowlerSwitched;
    j["CEMatchWarningContainer.reviewSuccessfulAskNewBall"] = m.reviewSuccessful;
    j["CEMatchWarningContainer.shouldChoosingFacingBatsman"] = m.chooseFacing;
    bool overShouldEnd = false, bowlerMax = false, oppBowlerMax = false;
    bool fRuns = false, fOvers = false, nfRuns = false, nfOvers = false;
    int inningsEnd = 0, matchEnd = 0;
    const Innings* in = m.current();
    int bpo = m.mt.bpo();
    if (m.status == ST_FINISHING) {
        matchEnd = m.matchResult(true);
        if (matchEnd == 0) matchEnd = 6;
    } else if (in && m.status != ST_FINISHED) {
        const Over* o = in->openOver();
        if (o) {
            bool capped = m.mt.capDeliveries && m.mt.maxDeliveriesPerOver > 0 &&
                          o->deliveries >= m.mt.maxDeliveriesPerOver &&
                          !(m.mt.unlimitedLastOver && m.mt.oversLimit(in->index) > 0 &&
                            o->index == m.mt.oversLimit(in->index) - 1);
            overShouldEnd = o->counted >= bpo || capped;
        }
        if (m.allOut(*in)) inningsEnd = 1;
        else if (m.oversExhausted(*in)) inningsEnd = 2;
        matchEnd = m.targetReached(*in) ? m.matchResult(false) : 0;
        if (matchEnd == 0 && inningsEnd != 0 && m.isFinalInnings(in->index)) {
            // The final innings cannot go on: the result stands as it is.
            matchEnd = m.matchResult(true);
        }
        if (matchEnd != 0) inningsEnd = 0;
        auto hidden = [&](int type, int player) { return e.hiddenWarnings.count({type, player}) > 0; };
        if (m.mt.maxOversBowling > 0) {
            auto oversBefore = [&](int bowler, bool excludeOpen) {
                int balls = 0;
                for (const Over& ov : in->overs) {
                    if (excludeOpen && !ov.complete) continue;
                    for (const Action& a : ov.actions) {
                        if (a.bowler == bowler && a.counted) balls++;
                    }
                }
                return balls / bpo;
            };
            if (in->bowler > 0 && !hidden(3, in->bowler))
                bowlerMax = oversBefore(in->bowler, true) >= m.mt.maxOversBowling;
            if (in->oppBowler > 0 && !hidden(3, in->oppBowler))
                oppBowlerMax = oversBefore(in->oppBowler, false) >= m.mt.maxOversBowling;
        }
        auto caps = [&](int batter, bool& runsCap, bool& oversCap) {
            if (batter <= 0) return;
            BatTotals t = batTotals(*in, batter);
            if (m.mt.maxRunsBatting > 0 && t.runs >= m.mt.maxRunsBatting && !hidden(1, batter)) runsCap = true;
            if (m.mt.maxOversBatting > 0 && t.balls / bpo >= m.mt.maxOversBatting && !hidden(2, batter))
                oversCap = true;
        };
        caps(in->facing, fRuns, fOvers);
        caps(in->nonFacing, nfRuns, nfOvers);
    }
    j["CEMatchWarningContainer.overShouldEnd"] = overShouldEnd;
    j["CEMatchWarningContainer.bowlerMaxOver"] = bowlerMax;
    j["CEMatchWarningContainer.nonActiveBowlerMaxOver"] = oppBowlerMax;
    j["CEMatchWarningContainer.facingBatsmanMaxRuns"] = fRuns;
    j["CEMatchWarningContainer.facingBatsmanMaxOvers"] = fOvers;
    j["CEMatchWarningContainer.nonFacingBatsmanMaxRuns"] = nfRuns;
    j["CEMatchWarningContainer.nonFacingBatsmanMaxOvers"] = nfOvers;
    j["CEMatchWarningContainer.inningsEndWarning"] = inningsEnd;
    j["CEMatchWarningContainer.matchEndWarning"] = matchEnd;
    return j;
}

json totalTeamRunsJson(const Match& m) {
    int idx = lastActiveInningsIndex(m);
    const Innings* in = m.inningsAt(idx);
    int bat = in ? in->batting : 1;
    if (bat != 1 && bat != 2) bat = 1;
    return {{"CEMatch.battingTeamRuns", m.teamAggregate(bat)},
            {"CEMatch.bowlingTeamRuns", m.teamAggregate(3 - bat)}};
}

json matchTypeJson(const Match& m) {
    return m.mt.set ? m.mt.raw : json::object();
}

json dlsJson() {
    return {{"CEDlsResults.validResult", false}};
}

json matchJson(const Match& m) {
    json arr = json::array();
    for (size_t i = 0; i < m.innings.size(); i++) arr.push_back(inningsJson(m, static_cast<int>(i)));
    json j = json::object();
    j["CEMatch.innings"] = arr;
    j["CEMatch.dlsResults"] = dlsJson();
    j["CEMatch.currentActiveInningsIndex"] = m.active;
    return j;
}

json liveJson(const Match& m) {
    json j = matchJson(m);
    j["CEMatch.status"] = m.status;
    j["CEMatch.tickerTape"] = tickerTape(m);
    j["CEMatch.homeTeam"] = teamJson(m, 1);
    j["CEMatch.awayTeam"] = teamJson(m, 2);
    return j;
}

json lastBreakOrDelayJson(const Match& m) {
    if (m.hasLastBreak) return actionJson(m, m.lastBreak);
    Action a;
    a.type = ACT_BREAK;
    a.pauseType = 9;
    return actionJson(m, a);
}

json lastReviewJson(const Match& m) {
    if (m.hasLastReview) {
        const Action* a = m.lastReview.id >= 0 ? m.findAction(m.lastReviewInnings, m.lastReview.id) : nullptr;
        return actionJson(m, a ? *a : m.lastReview);
    }
    Action a;
    a.type = ACT_UMPIRE_REVIEW;
    return actionJson(m, a);
}

json graphPerOverJson(const Match& m, int index, int kind) {
    json arr = json::array();
    const Innings* in = m.inningsAt(index);
    if (in) {
        int bpo = m.mt.bpo();
        int cumulative = 0, balls = 0;
        for (const Over& o : in->overs) {
            int runs = overRuns(o);
            cumulative += runs;
            balls += o.complete ? std::max(o.counted, bpo) : o.counted;
            if (kind == 1) arr.push_back(runs);
            else if (kind == 0) arr.push_back(cumulative);
            else arr.push_back(safeDiv(cumulative * static_cast<double>(bpo), balls));
        }
    }
    return {{"CEGraphGenerator.data", arr}};
}

json wicketGraphJson(const Match& m, int index) {
    const Innings* in = m.inningsAt(index);
    if (!in) return json();
    json arr = json::array();
    forEachAction(*in, [&](const Over& o, const Action& a) {
        if (!a.wicketFalls || !m.validPlayer(a.outPlayer)) return;
        BatTotals t = batTotals(*in, a.outPlayer, a.id);
        arr.push_back({{"CEGraphGenerator.overIndex", o.index},
                       {"CEGraphGenerator.howOut",
                        token(a.outPlayer) + " " + howOutText(a) + " " + std::to_string(t.runs)}});
    });
    if (arr.empty()) return json();
    return {{"CEGraphGenerator.data", arr}};
}

json wwPmJson(const Match& m, int index) {
    json arr = json::array();
    const Innings* in = m.inningsAt(index);
    if (in) {
        forEachAction(*in, [&](const Over&, const Action& a) {
            if (!isBallType(a.type) || !m.validPlayer(a.facing) || !m.validPlayer(a.bowler)) return;
            if (m.players[a.facing].team != in->batting || m.players[a.bowler].team != in->bowling) return;
            json j = json::object();
            j["CEOverAction.actionType"] = a.type;
            j["CEOverActionBall.boundary"] = a.boundary;
            j["CEOverAction.facingBatsman"] = playerJson(m, a.facing);
            j["CEOverAction.bowler"] = playerJson(m, a.bowler);
            j["CEOverActionBall.runs"] = a.runs;
            if (a.hasPM) {
                j["CEOverActionBall.pitchMap"] = {{"CEOverActionBall.backSquare", a.backSquare},
                                                  {"CEOverActionBall.badBowl", a.badBowl},
                                                  {"CEOverActionBall.pitchSquare", a.pitchSquare}};
            }
            if (a.hasWW) {
                j["CEOverActionBall.wagonWheel"] = {
                    {"CEOverActionBall.ellipseProportion", a.ellipse},
                    {"CEOverActionBall.hitAngleRads", a.hitAngle},
                    {"CEOverActionBall.heightSliderProportion", a.height},
                    {"CEOverActionBall.cutSliderProportion", a.cut}};
            }
            arr.push_back(j);
        });
    }
    return {{"CEInnings.wwPm", arr}};
}

json matchAnalysisJson(const Match& m, int team) {
    std::vector<int> scores, partnerships;
    int dots = 0, faced = 0, maidens = 0, overs = 0, wideNo = 0, deliveries = 0, boundaryRuns = 0;
    int runs = 0, extras = 0, wickets = 0, balls = 0;
    for (const Innings& in : m.innings) {
        if (in.batting != team || in.state == 0) continue;
        runs += in.runs;
        wickets += in.wickets;
        balls += in.countedBalls;
        for (const BatRecord& r : in.batters) scores.push_back(batTotals(in, r.player).runs);
        int partnership = 0;
        for (const Over& o : in.overs) {
            bool maiden = o.complete && o.counted >= m.mt.bpo();
            for (const Action& a : o.actions) {
                partnership += a.teamRuns;
                if (a.wicketFalls) {
                    partnerships.push_back(partnership);
                    partnership = 0;
                }
                if (a.type == ACT_BALL && a.batRuns == 0) dots++;
                if (a.faced) faced++;
                if (a.delivery) deliveries++;
                if (a.extraType == EX_WIDE || a.extraType == EX_NO_BALL) wideNo++;
                if (a.boundary != 0 && a.batRuns > 0) boundaryRuns += a.batRuns;
                extras += a.byes + a.legByes + a.wides + a.noBalls;
                if (a.delivery && a.bowlerRuns != 0) maiden = false;
            }
            if (o.complete) overs++;
            if (maiden) maidens++;
        }
        partnerships.push_back(partnership);
    }
    std::sort(scores.rbegin(), scores.rend());
    std::sort(partnerships.rbegin(), partnerships.rend());
    const char* k = "CEBattingTeamAnalysisStats.";
    auto key = [&](const char* name) { return std::string(k) + name; };
    json j = json::object();
    j[key("highestBattingScoreCount")] = scores.size() > 0 ? scores[0] : 0;
    j[key("secondHighestBattingScoreCount")] = scores.size() > 1 ? scores[1] : 0;
    j[key("highestBattingPartnershipCount")] = partnerships.size() > 0 ? partnerships[0] : 0;
    j[key("secondHighestBattingPartnershipCount")] = partnerships.size() > 1 ? partnerships[1] : 0;
    j[key("dotsFacedCount")] = dots;
    j[key("dotsFacedPercent")] = 100.0 * safeDiv(dots, faced);
    j[key("maidenFacedCount")] = maidens;
    j[key("maidenFacedPercent")] = 100.0 * safeDiv(maidens, overs);
    j[key("wideAndNoBallsCount")] = wideNo;
    j[key("wideAndNoBallsPercent")] = 100.0 * safeDiv(wideNo, deliveries);
    j[key("runsFromBoundariesCount")] = boundaryRuns;
    j[key("runsFromBoundariesPercent")] = 100.0 * safeDiv(boundaryRuns, runs);
    j[key("ballsFaced")] = faced;
    j[key("runs")] = runs;
    j[key("extraPoints")] = extras;
    j[key("wickets")] = wickets;
    j[key("oversFaced")] = balls / m.mt.bpo();
    j[key("ballsBowled")] = balls;
    return j;
}

json teamStatsByRefJson(const Match& m, const std::string& ref) {
    for (int t = 1; t <= 2; t++) {
        if (m.teams[t].set && m.teams[t].ref == ref) {
            json j = teamJson(m, t);
            j["CETeam.runs"] = m.teamAggregate(t);
            return j;
        }
    }
    return json::object();
}

std::string tickerTape(const Match& m) {
    int idx = lastActiveInningsIndex(m);
    const Innings* in = m.inningsAt(idx);
    if (!in || (in->batting != 1 && in->batting != 2)) return "";
    int bpo = m.mt.bpo();
    std::string team = m.teams[in->batting].name;
    int balls = 0;
    int overs = inningsOvers(m, *in, &balls);
    std::string s = team + " " + std::to_string(in->runs) + "/" + std::to_string(in->wickets) + " (" +
                    std::to_string(overs) + "." + std::to_string(balls) + " ov)";
    if (m.status == ST_FINISHED || m.status == ST_FINISHING) {
        int result = m.matchResult(true);
        if (result == 3 || result == 4) s += ". " + m.teams[result == 3 ? 1 : 2].name + " won";
        else if (result == 5) s += ". Match tied";
        else if (result == 6) s += ". Match drawn";
        return s;
    }
    if (in->state == 1 && idx > 0) {
        int bat = m.teamAggregate(in->batting), bowl = m.teamAggregate(3 - in->batting);
        if (m.isFinalInnings(idx) && bat <= bowl) {
            s += ". " + team + " need " + std::to_string(bowl - bat + 1) + " runs";
            int limit = m.mt.oversLimit(idx);
            if (limit > 0) {
                int left = std::max(0, limit * bpo - in->countedBalls);
                s += " from " + std::to_string(left) + " balls";
            }
        } else if (bat > bowl) {
            s += ". " + team + " lead by " + std::to_string(bat - bowl) + " runs";
        } else if (bat < bowl) {
            s += ". " + team + " trail by " + std::to_string(bowl - bat) + " runs";
        }
    }
    return s;
}

std::string lastActionCommentary(const Match& m) {
    for (int i = static_cast<int>(m.innings.size()) - 1; i >= 0; i--) {
        const Innings& in = m.innings[i];
        for (int o = static_cast<int>(in.overs.size()) - 1; o >= 0; o--) {
            if (!in.overs[o].actions.empty()) return commentaryText(m, in.overs[o].actions.back());
        }
    }
    return "";
}

bool canCalculateMvp(const Match& m) {
    for (const Innings& in : m.innings) {
        if (!in.overs.empty()) return true;
    }
    return false;
}

// MVP points, a plain count over the whole match: one point per run scored, 20 per wicket
// credited to the bowler, 1 per dot ball bowled, 10 per catch or stumping and 5 per run-out
// involvement.
double mvpPoints(const Match& m, int player) {
    if (!m.validPlayer(player)) return 0;
    double points = 0;
    for (const Innings& in : m.innings) {
        forEachAction(in, [&](const Over&, const Action& a) {
            if (!isBallType(a.type)) return;
            if (a.facing == player) points += a.batRuns;
            if (a.bowler == player) {
                if (a.bowlerWicket) points += 20;
                if (a.delivery && a.bowlerRuns == 0) points += 1;
            }
            if (a.type == ACT_WICKET) {
                for (size_t i = 0; i < a.fielders.size(); i++) {
                    if (a.fielders[i].id != player) continue;
                    if (a.wicketType == WK_CAUGHT || a.wicketType == WK_STUMPED) points += 10;
                    else if (a.wicketType == WK_RUN_OUT) points += 5;
                }
            }
        });
    }
    return points;
}

}  // namespace cricengine
