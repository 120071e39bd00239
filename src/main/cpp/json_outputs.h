// JSON and text outputs of the native scoring engine, in the shapes the Java classes parse
// (flat keys with a dot, e.g. "CEOver.overRuns"). A null json means the Java NULL.
#pragma once

#include "event_store.h"

#include <string>

namespace cricengine {

json playerJson(const Match& m, int id);
json teamJson(const Match& m, int team);
json actionJson(const Match& m, const Action& a);
json commentaryActionJson(const Match& m, const Action& a);
json overJson(const Match& m, const Innings& in, const Over& o);
json inningsJson(const Match& m, int index);
json inningsStatsJson(const Match& m, int index);
json batsmanStatsJson(const Match& m, const Innings& in, int player);
json batsmanStatsListJson(const Match& m, int index);
json bowlerStatsJson(const Match& m, const Innings& in, int player);
json bowlerStatsListJson(const Match& m, int index);
json wicketStatsJson(const Match& m, int index);
json fallOfWicket(const Match& m, int index);
json notesJson(const Match& m, int index);
json powerPlaysJson(const Match& m, int index);
json scorecardCommentaryJson(const Match& m, int index);
json overCommentaryJson(const Match& m, int index, int overIndex);
json actionCommentaryJson(const Match& m, int index, int overIndex, int actionId);
json lastOverJson(const Match& m, int index);
json currentOverDisplayJson(const Match& m);
json warningsJson(const Engine& e);
json totalTeamRunsJson(const Match& m);
json matchTypeJson(const Match& m);
json matchJson(const Match& m);
json liveJson(const Match& m);
json dlsJson();
json lastBreakOrDelayJson(const Match& m);
json lastReviewJson(const Match& m);
json graphPerOverJson(const Match& m, int index, int kind);  // 0 worm, 1 Manhattan, 2 RPO
json wicketGraphJson(const Match& m, int index);
json wwPmJson(const Match& m, int index);
json matchAnalysisJson(const Match& m, int team);
json teamStatsByRefJson(const Match& m, const std::string& ref);
std::string tickerTape(const Match& m);
std::string lastActionCommentary(const Match& m);
bool canCalculateMvp(const Match& m);
double mvpPoints(const Match& m, int player);
int lastActiveInningsIndex(const Match& m);

// Serialises without ever throwing (invalid UTF-8 is replaced).
std::string dump(const json& j);

}  // namespace cricengine
