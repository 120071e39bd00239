/*
 * Records a batting order as a collection of CEPlayerOrder child rows. The constructor links each
 * order back to this event and copies it in list order. postSaveActions then writes each child
 * through its own DAO, and toJSON emits the players' engine ids as an array in the collection's
 * iteration order.
 */
package nz.co.dalrelin.android.crichq.engine.events.highperformance;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CESetBattingOrderEvent extends CEEvent {

    private static final String SET_BATTING_ORDER_JSON_KEY = "CESetBattingOrderEvent.battingOrder";

    private static final String SET_BATTING_ORDER_CLASS_JSON_KEY = "CESetBattingOrderEvent";

    /**
     * Starts as an empty ArrayList, so a freshly built event can add to it and iterate over it.
     */
    @ForeignCollectionField
    private final Collection<CEPlayerOrder> playerOrderList = new ArrayList<CEPlayerOrder>();

    public CESetBattingOrderEvent() {
    }

    public CESetBattingOrderEvent( @NotNull List<CEPlayerOrder> playerOrderList ) {
        setupEngineBattingOrder( playerOrderList );
    }

    private void setupEngineBattingOrder( List<CEPlayerOrder> playerOrderList ) {

        for ( CEPlayerOrder playerOrder :
                playerOrderList ) {
            // The back-reference is set before the add, so each child carries this event in its
            // foreign column when it is saved.
            playerOrder.setBattingOrderEvent( this );
            this.playerOrderList.add( playerOrder );
        }
    }

    @Override
    public CEConstants.CEEventType getEventType() {

        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_BATTING_ORDER;
    }

    @Override
    public void postSaveActions() {

        // Children are written one at a time with createOrUpdate. Calling this again updates rows
        // that already have an id instead of adding duplicates.
        RuntimeExceptionDao<CEPlayerOrder, Long> enginePlayerOrderDao =
                DatabaseOrmManager.getInstance().getEnginePlayerOrderDao();

        for ( CEPlayerOrder playerOrder :
                playerOrderList ) {
            enginePlayerOrderDao.createOrUpdate( playerOrder );
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject battingOrderEvent = super.toJSON();

        // An empty order leaves the key out altogether rather than writing []. Orders for engine
        // ids 3, 1 and 7 give [3,1,7].
        if ( !playerOrderList.isEmpty() ) {

            JSONArray playerBattingOrderJson = new JSONArray();
            for ( CEPlayerOrder playerOrder :
                    playerOrderList ) {
                playerBattingOrderJson.put( playerOrder.getPlayerEngineId() );
            }

            battingOrderEvent.put( SET_BATTING_ORDER_JSON_KEY, playerBattingOrderJson );
        }

        return battingOrderEvent;
    }
}
