/*
 * Records a new name and batting hand for the player with a given engine id. The three values are
 * persisted as database columns, with the hand stored as its enum ordinal. toJSON appends them to
 * the inherited JSON under class-prefixed keys.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.person.player.Player;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEUpdatePlayerEvent extends CEEvent {

    public CEUpdatePlayerEvent() {
        super();
    }

    @DatabaseField
    private int playerEngineId;

    @DatabaseField
    private String newPlayerName;

    /**
     * Stored as the enum's integer ordinal, so reordering the Player.Hand constants would change
     * the meaning of existing rows.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private Player.Hand battingHand;

    private static final String UPDATE_PLAYER_CLASS_JSON_KEY = "CEUpdatePlayerEvent";

    private static final String UPDATE_PLAYER_ENGINE_ID_JSON_KEY = UPDATE_PLAYER_CLASS_JSON_KEY + ".playerEngineId";

    private static final String UPDATE_PLAYER_NAME_JSON_KEY = UPDATE_PLAYER_CLASS_JSON_KEY + ".newPlayerName";

    /**
     * The key ends in "handedness" rather than the field name battingHand, so readers of this JSON
     * must use that suffix.
     */
    private static final String UPDATE_PLAYER_BATTING_HAND_JSON_KEY = UPDATE_PLAYER_CLASS_JSON_KEY + ".handedness";



    public CEUpdatePlayerEvent(int playerEngineId, @NotNull String newPlayerName, Player.Hand battingHand) {
        super();
        this.playerEngineId = playerEngineId;
        this.newPlayerName = newPlayerName;
        this.battingHand = battingHand;

    }

    @Override
    public JSONObject toJSON() throws JSONException{

        JSONObject eventJson = super.toJSON();

        eventJson.put(UPDATE_PLAYER_ENGINE_ID_JSON_KEY, playerEngineId);

        eventJson.put(UPDATE_PLAYER_NAME_JSON_KEY, newPlayerName);

        // A null hand is written as the NOT_SET ordinal, so this key is always present with an
        // integer value.
        eventJson.put(UPDATE_PLAYER_BATTING_HAND_JSON_KEY, (battingHand == null) ? Player.Hand.NOT_SET.ordinal() : battingHand.ordinal());

        return eventJson;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_UPDATE_PLAYER;
    }


}
