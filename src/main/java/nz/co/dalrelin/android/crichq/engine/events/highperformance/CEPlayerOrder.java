/*
 * Holds one entry of a batting order as its own ORMLite row. Each row has a player engine id and a
 * foreign key, batting_order_event_id, pointing to the CESetBattingOrderEvent it belongs to.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.field.DatabaseField;

public class CEPlayerOrder {

    private static final String SET_BATTING_ORDER_EVENT_ID_COLUMN = "batting_order_event_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int playerEngineId;

    /**
     * foreignAutoRefresh makes ORMLite load the owning event whenever this row is read.
     */
    @DatabaseField( columnName = SET_BATTING_ORDER_EVENT_ID_COLUMN, foreign = true, foreignAutoRefresh = true )
    private CESetBattingOrderEvent battingOrderEvent;

    public CEPlayerOrder() {
    }

    public CEPlayerOrder( int playerEngineId ) {
        this.playerEngineId = playerEngineId;
    }

    public int getPlayerEngineId() {
        return playerEngineId;
    }

    /**
     * CESetBattingOrderEvent calls this before saving, so the foreign column names the right
     * event.
     */
    public void setBattingOrderEvent( CESetBattingOrderEvent setBattingOrderEvent ) {

        this.battingOrderEvent = setBattingOrderEvent;
    }
}
