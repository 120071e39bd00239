// Event store: every accepted event is appended to the log and numbered by its position
// (CEEvent.order = position, CEEvent.eventId = position + 1), so replaying the same log gives the
// same numbers and the same engine ids. The match state is a replay of the effective event list:
// the log without undone units, with audit edits applied to the events they target.
#include "event_store.h"

#include <cstdio>

namespace cricengine {

namespace {

bool isAudit(int type) {
    return type == EV_AUDIT_ADD || type == EV_AUDIT_MODIFY || type == EV_AUDIT_RETIRE_MODIFY ||
           type == EV_AUDIT_REMOVE;
}

// Events that undo passes over: match set-up, settings and notes, which have their own ways of
// being changed or removed.
bool isUndoable(int type) {
    switch (type) {
        case EV_SET_MATCH_TYPE: case EV_SET_TEAM: case EV_SET_PLAYER: case EV_START_MATCH:
        case EV_NEW_CAPTAIN: case EV_ADD_NOTE: case EV_REMOVE_NOTE: case EV_ADD_POWER_PLAY:
        case EV_REMOVE_POWER_PLAY: case EV_OUTFIELD_SPEED: case EV_BOUNCE_LEVEL:
        case EV_TURN_LEVEL: case EV_UPDATE_PLAYER: case EV_FIELD_AGGRESSION:
        case EV_BOUNDARY_ROPE: case EV_WEATHER: case EV_PLAYER_OF_THE_MATCH: case EV_SET_TOSS:
        case EV_SET_RUN_IN: case EV_SET_DANGER: case EV_SET_BATTING_ORDER: case EV_UNDO:
            return false;
        default:
            return true;
    }
}

// The event an audit event must be followed by.
bool auditFollowUp(int auditType, int type) {
    switch (auditType) {
        case EV_AUDIT_ADD:
            return type == EV_BALL || type == EV_EXTRA_BALL || type == EV_WICKET || type == EV_PENALTY;
        case EV_AUDIT_MODIFY:
            return type == EV_BALL || type == EV_EXTRA_BALL || type == EV_WICKET;
        case EV_AUDIT_RETIRE_MODIFY:
            return type == EV_RETIRE;
        default:
            return false;
    }
}

Entry makeEntry(const json& ev, int type) {
    Entry e;
    e.ev = ev;
    e.type = type;
    return e;
}

}  // namespace

void Engine::reset() {
    match = Match();
    effective.clear();
    log.clear();
    units.clear();
    pendingAudit = -1;
    stable = true;
    hiddenWarnings.clear();
}

json Engine::eventJson(int order) const {
    if (order < 0 || order >= static_cast<int>(log.size())) return json();
    json j = log[order].ev;
    j["CEEvent.order"] = order;
    j["CEEvent.eventId"] = order + 1;
    return j;
}

void Engine::push(const std::string& text) {
    json ev = json::parse(text, nullptr, false);
    if (ev.is_discarded() || !ev.is_object()) {
        if (logging) std::fprintf(stderr, "CricEngine: ignored unparsable event\n");
        return;
    }
    auto it = ev.find("CEEvent.eventType");
    if (it == ev.end() || !it->is_number_integer() || !isKnownEventType(it->get<int>())) {
        if (logging) std::fprintf(stderr, "CricEngine: ignored event of unknown type\n");
        return;
    }
    int type = it->get<int>();
    ev.erase("CEEvent.order");
    ev.erase("CEEvent.eventId");

    size_t logSize = log.size(), unitCount = units.size();
    int pending = pendingAudit;
    try {
        if (!process(ev, type)) {
            if (logging) std::fprintf(stderr, "CricEngine: ignored event of type %d\n", type);
        }
    } catch (...) {
        // Nothing the event did is kept: the log goes back to what it was and the state is
        // replayed from it.
        log.resize(logSize);
        units.resize(unitCount);
        pendingAudit = pending;
        try {
            rebuild();
        } catch (...) {
            stable = false;
        }
    }
}

// Returns whether the event was accepted into the log.
bool Engine::process(const json& ev, int type) {
    int order = static_cast<int>(log.size());

    if (pendingAudit >= 0 && !auditFollowUp(log[units[pendingAudit].events[0]].type, type)) {
        // The audit event was not followed by the event it describes: it stays without effect.
        units[pendingAudit].undoable = false;
        pendingAudit = -1;
    }

    if (type == EV_UNDO) {
        for (int i = static_cast<int>(units.size()) - 1; i >= 0; i--) {
            if (units[i].undone || !units[i].undoable) continue;
            units[i].undone = true;
            log.push_back({ev, type});
            Unit u;
            u.events.push_back(order);
            u.undoable = false;
            units.push_back(u);
            rebuild();
            return true;
        }
        return false;
    }

    if (pendingAudit >= 0) {
        Unit& au = units[pendingAudit];
        int auditType = log[au.events[0]].type;
        pendingAudit = -1;
        if (auditFollowUp(auditType, type)) {
            Match saved = match;
            std::vector<Entry> savedEffective = effective;
            au.events.push_back(order);
            log.push_back({ev, type});
            match.clearEdges();
            if (!applyUnit(au)) {
                log.pop_back();
                au.events.pop_back();
                match = std::move(saved);
                effective = std::move(savedEffective);
                return false;
            }
            return true;
        }
    }

    if (isAudit(type)) {
        int inningsIndex = jInt(ev, "CEAuditEvent.inningsId", -1);
        int actionId = jInt(ev, "CEAuditEvent.actionId", -1);
        const Action* a = match.findAction(inningsIndex, actionId);
        if (!a || a->entry < 0) return false;
        if (type == EV_AUDIT_RETIRE_MODIFY && a->type != ACT_RETIRE) return false;
        log.push_back({ev, type});
        Unit u;
        u.events.push_back(order);
        u.audit = true;
        units.push_back(u);
        if (type == EV_AUDIT_REMOVE) {
            match.clearEdges();
            applyUnit(units.back());
        } else {
            pendingAudit = static_cast<int>(units.size()) - 1;
        }
        return true;
    }

    // A plain event is applied on top of the current state.
    match.clearEdges();
    Entry e = makeEntry(ev, type);
    int pos = static_cast<int>(effective.size());
    if (!match.apply(e, pos)) return false;
    effective.push_back(e);
    log.push_back({ev, type});
    // START_OVER is only ever pushed by Java right after the event that asked for it, and is
    // undone together with it.
    if (type == EV_START_OVER && !units.empty() && !units.back().undone &&
        !units.back().audit && units.back().undoable) {
        units.back().events.push_back(order);
    } else {
        Unit u;
        u.events.push_back(order);
        // Nothing before the first innings is undone: that is the match set-up.
        u.undoable = isUndoable(type) && !match.innings.empty();
        units.push_back(u);
    }
    return true;
}

// Applies one unit to the current state and effective list. Returns false when it had no effect.
bool Engine::applyUnit(const Unit& unit) {
    if (!unit.audit) {
        bool any = false;
        for (int idx : unit.events) {
            Entry e = makeEntry(log[idx].ev, log[idx].type);
            int pos = static_cast<int>(effective.size());
            if (match.apply(e, pos)) {
                effective.push_back(e);
                any = true;
            }
        }
        return any;
    }

    const json& audit = log[unit.events[0]].ev;
    int auditType = log[unit.events[0]].type;
    int inningsIndex = jInt(audit, "CEAuditEvent.inningsId", -1);
    int actionId = jInt(audit, "CEAuditEvent.actionId", -1);
    const Action* a = match.findAction(inningsIndex, actionId);
    if (!a || a->entry < 0 || a->entry >= static_cast<int>(effective.size())) return false;
    int p = a->entry;

    if (auditType == EV_AUDIT_REMOVE) {
        effective.erase(effective.begin() + p);
    } else {
        if (unit.events.size() < 2) return false;
        const LoggedEvent& follow = log[unit.events[1]];
        Entry e = makeEntry(follow.ev, follow.type);
        if (auditType == EV_AUDIT_ADD) {
            int insertType = jInt(audit, "CEAuditAddBallEvent.insertType", 1);
            effective.insert(effective.begin() + (insertType == 0 ? p : p + 1), e);
        } else if (auditType == EV_AUDIT_MODIFY) {
            const Entry& old = effective[p];
            // The edited ball keeps the original wagon wheel and pitch map when it has none.
            static const char* wwKeys[] = {"CEBallEvent.hitAngleRads",
                                           "CEBallEvent.heightSliderProportion",
                                           "CEBallEvent.cutSliderProportion",
                                           "CEBallEvent.ellipseProportion",
                                           "CEBallEvent.wagonWheelType"};
            static const char* pmKeys[] = {"CEBallEvent.pitchSquare", "CEBallEvent.backSquare",
                                           "CEBallEvent.badBowl"};
            if (!jBool(e.ev, "CEBallEvent.hasWagonWheels", false) &&
                jBool(old.ev, "CEBallEvent.hasWagonWheels", false)) {
                e.ev["CEBallEvent.hasWagonWheels"] = true;
                for (const char* k : wwKeys) {
                    if (old.ev.contains(k)) e.ev[k] = old.ev[k];
                }
            }
            if (!jBool(e.ev, "CEBallEvent.hasPitchMaps", false) &&
                jBool(old.ev, "CEBallEvent.hasPitchMaps", false)) {
                e.ev["CEBallEvent.hasPitchMaps"] = true;
                for (const char* k : pmKeys) {
                    if (old.ev.contains(k)) e.ev[k] = old.ev[k];
                }
            }
            e.modified = true;
            e.changeFacing = jInt(audit, "CEAuditModifyEvent.changeFacingBatsmanType", 0);
            e.newFacing = jInt(audit, "CEAuditModifyEvent.newFacingBatsmanId", -1);
            e.changeNonFacing = jInt(audit, "CEAuditModifyEvent.changeNonFacingBatsmanType", 0);
            e.newNonFacing = jInt(audit, "CEAuditModifyEvent.newNonFacingBatsmanId", -1);
            e.changeBowler = jInt(audit, "CEAuditModifyEvent.changeBowlerType", 0);
            e.newBowler = jInt(audit, "CEAuditModifyEvent.newBowlerId", -1);
            e.switched = jBool(audit, "CEAuditModifyEvent.switchedBatsman", false);
            effective[p] = e;
        } else {
            effective[p] = e;
        }
    }
    replayEffective();
    return true;
}

// Rebuilds the state from the effective list alone.
void Engine::replayEffective() {
    std::vector<Entry> list = std::move(effective);
    effective.clear();
    match = Match();
    for (Entry& e : list) {
        int pos = static_cast<int>(effective.size());
        if (match.apply(e, pos)) effective.push_back(std::move(e));
    }
    match.clearEdges();
}

// Rebuilds the state from the log: every unit that is not undone, in order.
void Engine::rebuild() {
    match = Match();
    effective.clear();
    for (const Unit& u : units) {
        if (u.undone) continue;
        if (u.events.empty() || log[u.events[0]].type == EV_UNDO) continue;
        applyUnit(u);
    }
    match.clearEdges();
}

}  // namespace cricengine
