// JNI bindings of libCricEngine: every native method of engine/CricEngine.java, registered under
// its standard short name. One engine serves the singleton; a single mutex guards it because
// graph and 3D screens read it from worker threads. No Java exception ever leaves these calls.
#include <jni.h>

#include <mutex>
#include <string>

#include "event_store.h"
#include "json_outputs.h"

using namespace cricengine;

namespace {

std::recursive_mutex engineMutex;
Engine engine;
jobject assetManager = nullptr;

#define ENGINE_LOCK std::lock_guard<std::recursive_mutex> lock(engineMutex)
#define JNI_FN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_nz_co_dalrelin_android_crichq_engine_CricEngine_##name

std::string toUtf8(JNIEnv* env, jstring s) {
    std::string out;
    if (!s) return out;
    const jsize len = env->GetStringLength(s);
    const jchar* chars = env->GetStringChars(s, nullptr);
    if (!chars) return out;
    out.reserve(len);
    for (jsize i = 0; i < len; i++) {
        unsigned int c = chars[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        }
        if (c < 0x80) {
            out += static_cast<char>(c);
        } else if (c < 0x800) {
            out += static_cast<char>(0xC0 | (c >> 6));
            out += static_cast<char>(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out += static_cast<char>(0xE0 | (c >> 12));
            out += static_cast<char>(0x80 | ((c >> 6) & 0x3F));
            out += static_cast<char>(0x80 | (c & 0x3F));
        } else {
            out += static_cast<char>(0xF0 | (c >> 18));
            out += static_cast<char>(0x80 | ((c >> 12) & 0x3F));
            out += static_cast<char>(0x80 | ((c >> 6) & 0x3F));
            out += static_cast<char>(0x80 | (c & 0x3F));
        }
    }
    env->ReleaseStringChars(s, chars);
    return out;
}

// Builds the Java string from UTF-8 through UTF-16, so characters outside the BMP survive.
jstring toJava(JNIEnv* env, const std::string& s) {
    std::u16string u;
    u.reserve(s.size());
    size_t i = 0;
    while (i < s.size()) {
        unsigned char c = static_cast<unsigned char>(s[i]);
        unsigned int cp;
        int extra;
        if (c < 0x80) { cp = c; extra = 0; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; extra = 1; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; extra = 2; }
        else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; extra = 3; }
        else { cp = 0xFFFD; extra = 0; }
        i++;
        for (int k = 0; k < extra; k++, i++) {
            if (i >= s.size() || (static_cast<unsigned char>(s[i]) & 0xC0) != 0x80) { cp = 0xFFFD; break; }
            cp = (cp << 6) | (static_cast<unsigned char>(s[i]) & 0x3F);
        }
        if (cp >= 0x10000) {
            cp -= 0x10000;
            u += static_cast<char16_t>(0xD800 + (cp >> 10));
            u += static_cast<char16_t>(0xDC00 + (cp & 0x3FF));
        } else {
            u += static_cast<char16_t>(cp);
        }
    }
    return env->NewString(reinterpret_cast<const jchar*>(u.data()), static_cast<jsize>(u.size()));
}

// A null json becomes the Java NULL; anything else its JSON text.
jstring jsonOut(JNIEnv* env, const json& j) {
    if (j.is_null()) return nullptr;
    return toJava(env, dump(j));
}

const Match& M() { return engine.match; }

const Innings* activeInnings() {
    return M().current();
}

std::string extRef(int id) {
    const Player* p = M().player(id);
    return p ? p->ref : std::string();
}

}  // namespace

// Every body runs under the lock and inside a catch-all, returning the fallback on failure.
#define GUARD(fallback, ...)             \
    try {                                \
        ENGINE_LOCK;                     \
        __VA_ARGS__                      \
    } catch (...) {                      \
        return fallback;                 \
    }

// ---- lifecycle -------------------------------------------------------------------------------

JNI_FN(void, initEngine)(JNIEnv*, jobject) {
    try { ENGINE_LOCK; engine.reset(); } catch (...) {}
}

JNI_FN(void, reset)(JNIEnv*, jobject) {
    try { ENGINE_LOCK; engine.reset(); } catch (...) {}
}

JNI_FN(void, setLoggingToConsole)(JNIEnv*, jobject, jboolean shouldLog) {
    try { ENGINE_LOCK; engine.logging = shouldLog; } catch (...) {}
}

JNI_FN(void, setTempPath)(JNIEnv* env, jobject, jstring path) {
    try { ENGINE_LOCK; engine.tempPath = toUtf8(env, path); } catch (...) {}
}

JNI_FN(void, setAssetManager)(JNIEnv* env, jobject, jobject manager) {
    try {
        ENGINE_LOCK;
        if (assetManager) env->DeleteGlobalRef(assetManager);
        assetManager = manager ? env->NewGlobalRef(manager) : nullptr;
    } catch (...) {}
}

JNI_FN(jstring, getCricEngineVersion)(JNIEnv* env, jobject) {
    GUARD(nullptr, return toJava(env, "1.0.0");)
}

JNI_FN(jboolean, isEngineStateIsStable)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, return engine.stable ? JNI_TRUE : JNI_FALSE;)
}

JNI_FN(void, crashTest)(JNIEnv*, jobject) {}

JNI_FN(void, pushTestEvent)(JNIEnv*, jobject) {}

JNI_FN(void, printEngineStatus)(JNIEnv*, jobject) {
    try {
        ENGINE_LOCK;
        if (engine.logging) {
            std::fprintf(stderr, "CricEngine: status %d, events %zu, innings %zu, active %d\n", M().status,
                         engine.log.size(), M().innings.size(), M().active);
        }
    } catch (...) {}
}

// ---- events ----------------------------------------------------------------------------------

JNI_FN(void, pushEvent)(JNIEnv* env, jobject, jstring eventJson) {
    try {
        std::string text = toUtf8(env, eventJson);
        ENGINE_LOCK;
        engine.push(text);
    } catch (...) {}
}

JNI_FN(jint, getEventVersion)(JNIEnv*, jobject) {
    return EVENT_VERSION;
}

JNI_FN(jint, getEventsCount)(JNIEnv*, jobject) {
    GUARD(0, return static_cast<jint>(engine.log.size());)
}

JNI_FN(jstring, getAllEventsJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, {
        json arr = json::array();
        for (int i = 0; i < static_cast<int>(engine.log.size()); i++) arr.push_back(engine.eventJson(i));
        return jsonOut(env, arr);
    })
}

JNI_FN(jstring, getEventsForMatchUpload)(JNIEnv* env, jobject, jint eventOrder) {
    GUARD(nullptr, {
        int from = eventOrder < 0 ? 0 : eventOrder;
        if (from >= static_cast<int>(engine.log.size())) return nullptr;
        json arr = json::array();
        for (int i = from; i < static_cast<int>(engine.log.size()); i++) arr.push_back(engine.eventJson(i));
        return jsonOut(env, arr);
    })
}

JNI_FN(jstring, getEngineAllEventListString)(JNIEnv* env, jobject) {
    GUARD(nullptr, {
        std::string s;
        for (int i = 0; i < static_cast<int>(engine.log.size()); i++) s += dump(engine.eventJson(i)) + "\n";
        return toJava(env, s);
    })
}

JNI_FN(jint, getLastEventType)(JNIEnv*, jobject) {
    GUARD(-1, return engine.log.empty() ? -1 : engine.log.back().type;)
}

JNI_FN(jint, getLastEventOrder)(JNIEnv*, jobject) {
    GUARD(-1, return engine.lastOrder();)
}

JNI_FN(jstring, getLastEventJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, engine.eventJson(engine.lastOrder()));)
}

JNI_FN(jstring, getLastTeamJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, teamJson(M(), M().lastTeam));)
}

JNI_FN(jstring, getLastPlayerJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, playerJson(M(), M().lastPlayer));)
}

JNI_FN(jstring, getLastCaptainJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, {
        json j = playerJson(M(), M().lastCaptain);
        if (j.is_null() && (M().lastCaptainTeam == 1 || M().lastCaptainTeam == 2)) {
            // A captain cleared with -1: the team is still named so the follower can clear it.
            j = {{"CEBaseEntity.clientId", "0"}, {"CEBaseEntity.serverId", "0"}, {"CEBaseEntity.engineId", -1},
                 {"CEPlayer.name", ""}, {"CEPlayer.teamEngineId", M().lastCaptainTeam}};
        }
        return jsonOut(env, j);
    })
}

JNI_FN(jstring, getLastKeeperJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, playerJson(M(), M().lastKeeper));)
}

JNI_FN(jstring, getLastActionCommentary)(JNIEnv* env, jobject) {
    GUARD(nullptr, return toJava(env, lastActionCommentary(M()));)
}

JNI_FN(jstring, getLastBreakOrDelayJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, lastBreakOrDelayJson(M()));)
}

JNI_FN(jstring, getLastReviewJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, lastReviewJson(M()));)
}

// ---- match state -----------------------------------------------------------------------------

JNI_FN(jint, getMatchStatus)(JNIEnv*, jobject) {
    GUARD(-1, return M().status;)
}

JNI_FN(jint, getActiveInningsIndex)(JNIEnv*, jobject) {
    GUARD(0, {
        int active = M().active;
        int max = M().mt.maxInnings() - 1;
        return active > max ? max : active;
    })
}

JNI_FN(jint, fetchInningsStateByInningsIndex)(JNIEnv*, jobject, jint index) {
    GUARD(0, {
        const Innings* in = M().inningsAt(index);
        return in ? in->state : 0;
    })
}

JNI_FN(jint, fetchEndTypeByInningsIndex)(JNIEnv*, jobject, jint index) {
    GUARD(0, {
        const Innings* in = M().inningsAt(index);
        return in ? in->endType : 0;
    })
}

JNI_FN(jboolean, fetchIsInningsEmpty)(JNIEnv*, jobject, jint index) {
    GUARD(JNI_TRUE, {
        const Innings* in = M().inningsAt(index);
        if (!in) return JNI_TRUE;
        for (const Over& o : in->overs) {
            if (!o.actions.empty()) return JNI_FALSE;
        }
        return JNI_TRUE;
    })
}

JNI_FN(jboolean, isHomeTeamBattingFirst)(JNIEnv*, jobject) {
    GUARD(JNI_TRUE, {
        const Innings* in = M().inningsAt(0);
        if (in && (in->batting == 1 || in->batting == 2)) return in->batting == 1 ? JNI_TRUE : JNI_FALSE;
        if (M().tossWinner == 1 || M().tossWinner == 2) {
            bool winnerBats = M().tossChoice != 2;
            int first = winnerBats ? M().tossWinner : 3 - M().tossWinner;
            return first == 1 ? JNI_TRUE : JNI_FALSE;
        }
        return JNI_TRUE;
    })
}

JNI_FN(jboolean, isFollowOn)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, {
        const Innings* second = M().inningsAt(1);
        const Innings* third = M().inningsAt(2);
        return second && third && second->batting == third->batting ? JNI_TRUE : JNI_FALSE;
    })
}

JNI_FN(jint, getOversInActiveInnings)(JNIEnv*, jobject) {
    GUARD(0, return M().mt.oversLimit(M().active);)
}

JNI_FN(jint, getOversLost)(JNIEnv*, jobject) {
    GUARD(0, return M().oversLost;)
}

JNI_FN(jboolean, isWaitingForReviewOutcome)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, return M().reviewWaiting ? JNI_TRUE : JNI_FALSE;)
}

JNI_FN(jboolean, fetchIsLastManStanding)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, {
        const Innings* in = activeInnings();
        return in && in->lastManStanding ? JNI_TRUE : JNI_FALSE;
    })
}

JNI_FN(jint, getFacingBatsmanEngineId)(JNIEnv*, jobject) {
    GUARD(-1, { const Innings* in = activeInnings(); return in ? in->facing : -1; })
}

JNI_FN(jint, getNonFacingBatsmanEngineId)(JNIEnv*, jobject) {
    GUARD(-1, { const Innings* in = activeInnings(); return in ? in->nonFacing : -1; })
}

JNI_FN(jint, getBowlerEngineId)(JNIEnv*, jobject) {
    GUARD(-1, { const Innings* in = activeInnings(); return in ? in->bowler : -1; })
}

JNI_FN(jint, getOppositeBowlerEngineId)(JNIEnv*, jobject) {
    GUARD(-1, { const Innings* in = activeInnings(); return in ? in->oppBowler : -1; })
}

JNI_FN(jint, getKeeperEngineId)(JNIEnv*, jobject) {
    GUARD(-1, { const Innings* in = activeInnings(); return in ? in->keeper : -1; })
}

JNI_FN(jstring, getBatsmanExtRef)(JNIEnv* env, jobject) {
    GUARD(nullptr, { const Innings* in = activeInnings(); return toJava(env, extRef(in ? in->facing : -1)); })
}

JNI_FN(jstring, getNonFacingBatsmanExtRef)(JNIEnv* env, jobject) {
    GUARD(nullptr, { const Innings* in = activeInnings(); return toJava(env, extRef(in ? in->nonFacing : -1)); })
}

JNI_FN(jstring, getBowlerExtRef)(JNIEnv* env, jobject) {
    GUARD(nullptr, { const Innings* in = activeInnings(); return toJava(env, extRef(in ? in->bowler : -1)); })
}

JNI_FN(jstring, getOppositeBowlerExtRef)(JNIEnv* env, jobject) {
    GUARD(nullptr, { const Innings* in = activeInnings(); return toJava(env, extRef(in ? in->oppBowler : -1)); })
}

JNI_FN(jstring, getKeeperExtRef)(JNIEnv* env, jobject) {
    GUARD(nullptr, { const Innings* in = activeInnings(); return toJava(env, extRef(in ? in->keeper : -1)); })
}

// ---- teams and players -----------------------------------------------------------------------

JNI_FN(jint, getPlayerEngineIdByReference)(JNIEnv* env, jobject, jstring reference) {
    GUARD(-1, {
        std::string ref = toUtf8(env, reference);
        for (const Player& p : M().players) {
            if (!p.removed && p.ref == ref) return p.id;
        }
        return -1;
    })
}

JNI_FN(jint, getTeamEngineIdByReference)(JNIEnv* env, jobject, jstring reference) {
    GUARD(-1, {
        std::string ref = toUtf8(env, reference);
        for (int t = 1; t <= 2; t++) {
            if (M().teams[t].set && M().teams[t].ref == ref) return t;
        }
        return -1;
    })
}

JNI_FN(jint, fetchNewestTeamEngineId)(JNIEnv*, jobject) {
    GUARD(-1, return M().lastTeam;)
}

JNI_FN(jint, fetchNewestPlayerEngineId)(JNIEnv*, jobject) {
    GUARD(-1, {
        int n = static_cast<int>(M().players.size()) - 1;
        return n > 0 ? n : -1;
    })
}

JNI_FN(jstring, getHomeTeamJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, teamJson(M(), 1));)
}

JNI_FN(jstring, getAwayTeamJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, teamJson(M(), 2));)
}

JNI_FN(jstring, fetchBattingTeamByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, {
        const Innings* in = M().inningsAt(index);
        return in ? jsonOut(env, teamJson(M(), in->batting)) : nullptr;
    })
}

JNI_FN(jstring, fetchBowlingTeamByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, {
        const Innings* in = M().inningsAt(index);
        return in ? jsonOut(env, teamJson(M(), in->bowling)) : nullptr;
    })
}

JNI_FN(jstring, fetchTeamStatsByRef)(JNIEnv* env, jobject, jstring reference) {
    GUARD(nullptr, return jsonOut(env, teamStatsByRefJson(M(), toUtf8(env, reference)));)
}

JNI_FN(jint, fetchPlayerOfTheMatchEngineId)(JNIEnv*, jobject) {
    GUARD(-1, return M().playerOfTheMatch;)
}

// ---- innings, overs and statistics -----------------------------------------------------------

JNI_FN(jstring, getMatchTypeToJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, matchTypeJson(M()));)
}

JNI_FN(jstring, getInningsToJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, inningsJson(M(), index));)
}

JNI_FN(jstring, getInningsStatsByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, inningsStatsJson(M(), index));)
}

JNI_FN(jstring, fetchLastOverByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, lastOverJson(M(), index));)
}

JNI_FN(jstring, fetchCurrentOverBallDisplay)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, currentOverDisplayJson(M()));)
}

JNI_FN(jstring, fetchBatsmanStatsByEngineId)(JNIEnv* env, jobject, jint player) {
    GUARD(nullptr, {
        if (!M().validPlayer(player)) return nullptr;
        const Innings* in = M().inningsAt(lastActiveInningsIndex(M()));
        if (!in) {
            Innings empty;
            return jsonOut(env, batsmanStatsJson(M(), empty, player));
        }
        return jsonOut(env, batsmanStatsJson(M(), *in, player));
    })
}

JNI_FN(jstring, fetchBatsmanStatsByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, {
        if (!M().inningsAt(index)) return nullptr;
        return jsonOut(env, batsmanStatsListJson(M(), index));
    })
}

JNI_FN(jstring, fetchBowlerStatsByEngineId)(JNIEnv* env, jobject, jint player) {
    GUARD(nullptr, {
        if (!M().validPlayer(player)) return nullptr;
        const Innings* in = M().inningsAt(lastActiveInningsIndex(M()));
        if (!in) {
            Innings empty;
            return jsonOut(env, bowlerStatsJson(M(), empty, player));
        }
        return jsonOut(env, bowlerStatsJson(M(), *in, player));
    })
}

JNI_FN(jstring, fetchBowlerStatsByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, {
        if (!M().inningsAt(index)) return nullptr;
        return jsonOut(env, bowlerStatsListJson(M(), index));
    })
}

JNI_FN(jstring, fetchWicketStatsByInningsIndex)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, wicketStatsJson(M(), index));)
}

JNI_FN(jstring, fetchFallOfWicket)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, {
        json text = fallOfWicket(M(), index);
        return text.is_string() ? toJava(env, text.get<std::string>()) : nullptr;
    })
}

JNI_FN(jstring, getTotalTeamRuns)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, totalTeamRunsJson(M()));)
}

JNI_FN(jstring, getTickerTape)(JNIEnv* env, jobject) {
    GUARD(nullptr, return toJava(env, tickerTape(M()));)
}

JNI_FN(jstring, getMatchWarnings)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, warningsJson(engine));)
}

JNI_FN(void, addWarningForPlayer)(JNIEnv*, jobject, jint warningType, jint player) {
    // An acknowledgement, not an event: it is not logged and does not survive a reload.
    try { ENGINE_LOCK; engine.hiddenWarnings.insert({warningType, player}); } catch (...) {}
}

// ---- notes, power plays, commentary ----------------------------------------------------------

JNI_FN(jstring, fetchNotes)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, notesJson(M(), index));)
}

JNI_FN(jstring, fetchPowerPlays)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, powerPlaysJson(M(), index));)
}

JNI_FN(jstring, getScorecardCommentaryJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, scorecardCommentaryJson(M(), index));)
}

JNI_FN(jstring, fetchOverCommentaryJson)(JNIEnv* env, jobject, jint index, jint overIndex) {
    GUARD(nullptr, return jsonOut(env, overCommentaryJson(M(), index, overIndex));)
}

JNI_FN(jstring, getActionCommentaryJson)(JNIEnv* env, jobject, jint index, jint overIndex, jint actionIndex) {
    GUARD(nullptr, return jsonOut(env, actionCommentaryJson(M(), index, overIndex, actionIndex));)
}

JNI_FN(jstring, fetchScorecardJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, matchJson(M()));)
}

// ---- graphs and analysis ---------------------------------------------------------------------

JNI_FN(jstring, fetchRunWormYValuesJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, graphPerOverJson(M(), index, 0));)
}

JNI_FN(jstring, fetchManhattanYValuesJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, graphPerOverJson(M(), index, 1));)
}

JNI_FN(jstring, fetchRpoYValuesJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, graphPerOverJson(M(), index, 2));)
}

JNI_FN(jstring, fetchWicketXValuesJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, wicketGraphJson(M(), index));)
}

JNI_FN(jstring, fetchWwPmDataJson)(JNIEnv* env, jobject, jint index) {
    GUARD(nullptr, return jsonOut(env, wwPmJson(M(), index));)
}

JNI_FN(jstring, getMatchAnalysisAsJson)(JNIEnv* env, jobject, jint team) {
    GUARD(nullptr, return jsonOut(env, matchAnalysisJson(M(), team));)
}

JNI_FN(jboolean, canCalculateMvp)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, return canCalculateMvp(M()) ? JNI_TRUE : JNI_FALSE;)
}

JNI_FN(jfloat, getMvpPoints)(JNIEnv*, jobject, jint player) {
    GUARD(0.0f, return static_cast<jfloat>(mvpPoints(M(), player));)
}

// ---- live, upload and conditions -------------------------------------------------------------

JNI_FN(jstring, getLiveJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, liveJson(M()));)
}

JNI_FN(jstring, getMatchToJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, matchJson(M()));)
}

JNI_FN(jstring, getDlsJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return jsonOut(env, dlsJson());)
}

JNI_FN(jstring, fetchWeatherJson)(JNIEnv* env, jobject) {
    GUARD(nullptr, return M().hasWeather ? jsonOut(env, M().weather) : nullptr;)
}

JNI_FN(jint, fetchDangerType)(JNIEnv*, jobject) {
    GUARD(0, return M().danger;)
}

JNI_FN(jboolean, fetchIsBowlerRunningIn)(JNIEnv*, jobject) {
    GUARD(JNI_FALSE, return M().runIn ? JNI_TRUE : JNI_FALSE;)
}

JNI_FN(jint, fetchBoundaryRopeRegression)(JNIEnv*, jobject) {
    GUARD(0, return M().boundaryRope;)
}

JNI_FN(jint, fetchFieldAggressionType)(JNIEnv*, jobject) {
    GUARD(0, return M().fieldAggression;)
}

JNI_FN(jint, fetchOutfieldSpeedType)(JNIEnv*, jobject) {
    GUARD(0, return M().outfieldSpeed;)
}

JNI_FN(jint, fetchBounceLevelType)(JNIEnv*, jobject) {
    GUARD(0, return M().bounceLevel;)
}

JNI_FN(jint, fetchTurnLevelType)(JNIEnv*, jobject) {
    GUARD(0, return M().turnLevel;)
}
