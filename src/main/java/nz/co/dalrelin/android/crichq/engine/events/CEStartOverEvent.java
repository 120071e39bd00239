/*
 * Marks the start of a new over as a timestamped event carrying only its type and a fixed
 * description string.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;

public class CEStartOverEvent extends CETimeEvent {

    public CEStartOverEvent() {
        super();
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_START_OVER;
    }

    @NotNull
    @Override
    public String toString() {
        return ">Starting a new over!";
    }

}
