// Event store of the native scoring engine: the append-only log of accepted events, undo and
// audit handling, and the replay that rebuilds the match state from it.
#pragma once

#include "match_state.h"

#include <set>
#include <string>
#include <utility>
#include <vector>

namespace cricengine {

constexpr int EVENT_VERSION = 1;

struct LoggedEvent {
    json ev;  // the event as received, without CEEvent.order / CEEvent.eventId
    int type = -1;
};

// A group of log entries that undo treats as one: an event with the START_OVER that Java pushed
// right after it, or an audit event with the event it describes.
struct Unit {
    std::vector<int> events;
    bool audit = false;
    bool undone = false;
    bool undoable = true;
};

class Engine {
public:
    Match match;
    std::vector<Entry> effective;  // the events the state is built from, audits applied
    std::vector<LoggedEvent> log;
    std::vector<Unit> units;
    int pendingAudit = -1;  // unit of an audit event waiting for the event it describes
    bool stable = true;
    bool logging = false;
    std::string tempPath;
    std::set<std::pair<int, int>> hiddenWarnings;  // (warning type, player) acknowledged

    void reset();
    // Applies one event string; an unusable event is ignored and leaves everything unchanged.
    void push(const std::string& text);

    int lastOrder() const { return static_cast<int>(log.size()) - 1; }
    json eventJson(int order) const;

private:
    bool process(const json& ev, int type);
    bool applyUnit(const Unit& unit);
    void rebuild();
    void replayEffective();
};

}  // namespace cricengine
