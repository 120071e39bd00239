/*
 * An undo event with no data; extending CEEvent directly, it records no timestamp, and only its
 * type and description identify it.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;

public class CEUndoEvent extends CEEvent{

    public CEUndoEvent() {
        super();
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_UNDO;
    }

    @NotNull
    @Override
    public String toString() {
        return ">Undoing a ball action!";
    }

}
