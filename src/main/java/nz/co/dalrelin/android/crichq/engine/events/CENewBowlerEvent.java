/*
 * Announces the bowler taking over, identified to the engine by the player's engine ID. The
 * player's database ID is stored, but the player object is not persisted. After a load, toJSON
 * fetches the player through the match player DAO before reading its engine ID.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CENewBowlerEvent
        extends CETimeEvent {

    private static final String CLASS_JSON_KEY = "CENewBowlerEvent";
    private static final String NEW_BOWLER_ID_JSON_KEY = "CENewBowlerEvent.newBowlerId";

    /**
     * Set by the player constructor. It is null after an ORM load until toJSON fills it.
     */
    @Nullable
    private MatchPlayer newBowler;

    @DatabaseField
    private long newBowlerId;

    public CENewBowlerEvent() {

    }

    public CENewBowlerEvent(@NotNull MatchPlayer newBowler) {
        this.newBowler = newBowler;
        this.newBowlerId = newBowler.getDbId();
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        if (newBowler == null) {
            newBowler = DatabaseOrmManager.getInstance().getMatchPlayerDao()
                    .queryForId(Long.valueOf(newBowlerId));
        }

        int newBowlerEngineId = newBowler.getEngineId();
        // An engine ID of -1 means the player has none, so the error is logged and thrown rather
        // than -1 being written into the JSON.
        if (newBowlerEngineId == -1) {
            RuntimeException exception =
                    new RuntimeException("No engine ID for the batsman: " + newBowler.getFirstName()
                                         + " DB ID: " + newBowler.getDbId());
            LogManager.e(this, exception);
            throw exception;
        }
        jsonObj.put(NEW_BOWLER_ID_JSON_KEY, newBowlerEngineId);

        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_BOWLER;
    }

}
