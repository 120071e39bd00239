/*
 * Marks the end of an over. It adds no fields, so its JSON holds only the base event type and
 * version.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;

/**
 * End over event
 *
 */
public class CEEndOverEvent
        extends CEEvent {

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_END_OVER;
    }

    @Override
    @NotNull
    public String toString() {
        return ">Ending a new over!";
    }
}
