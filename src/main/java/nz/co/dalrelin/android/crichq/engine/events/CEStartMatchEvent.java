/*
 * Marks the start of a match as a timestamped event that carries only its start-match type and a
 * fixed log string.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;

public class CEStartMatchEvent extends CETimeEvent{

    public CEStartMatchEvent() {
        super();
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_START_MATCH;
    }

    @NotNull
    @Override
    public String toString() {
        return ">Match Started!";
    }

}
