/*
 * Puts a batsman in for the engine, flagged as facing or not. The player's database ID and the
 * facing flag are persisted. When only the ID is known, toJSON reloads the player from the match
 * player DAO. It rejects a player without an engine ID, then writes the engine ID and the flag
 * after the base fields.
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

/**
 * Sets a new batsman, marked as either the facing
 * batsman or not.
 */
public class CESetBatsmanEvent
    extends CETimeEvent {

    private static final String CLASS_JSON_KEY = "CENewBatsmanEvent";
    private static final String NEW_BATSMAN_ID_JSON_KEY = "CENewBatsmanEvent.newBatsmanId";
    private static final String IS_FACING_BATSMAN_JSON_KEY = "CENewBatsmanEvent.isFacingBatsman";

    @DatabaseField
    private long newBatsmanId;

    @DatabaseField
    private boolean isFacingBatsman;

    /**
     * Held only on instances built with the player constructor; loaded events start with this
     * field null.
     */
    @Nullable
    private MatchPlayer newBatsman;

    public CESetBatsmanEvent() {

    }

    public CESetBatsmanEvent(@NotNull MatchPlayer player, boolean isFacingBatsman) {
        this.newBatsman = player;
        this.newBatsmanId = player.getDbId();
        this.isFacingBatsman = isFacingBatsman;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        if (newBatsman == null) {
            newBatsman = DatabaseOrmManager.getInstance().getMatchPlayerDao()
                    .queryForId(Long.valueOf(newBatsmanId));
        }

        int newBatsmanEngineId = newBatsman.getEngineId();
        // -1 is treated as having no engine ID, so the error is logged and thrown and no JSON is
        // returned for this event.
        if (newBatsmanEngineId == -1) {
            RuntimeException r =
                    new RuntimeException("No engine ID for the batsman: " + newBatsman
                        .getFirstName() + " DB ID: " + newBatsman.getDbId());
            LogManager.e(this, r);
            throw r;
        }
        jsonObj.put(NEW_BATSMAN_ID_JSON_KEY, newBatsmanEngineId);

        jsonObj.put(IS_FACING_BATSMAN_JSON_KEY, isFacingBatsman);

        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_BATSMAN;
    }

}
