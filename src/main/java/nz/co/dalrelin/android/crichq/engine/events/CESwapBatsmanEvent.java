/*
 * An event of the swap-batsman type with no data; it extends CEEvent directly, so it stores no
 * timestamp.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;

public class CESwapBatsmanEvent extends CEEvent{

    public CESwapBatsmanEvent() {
        super();
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SWAP_BATSMAN;
    }

}
