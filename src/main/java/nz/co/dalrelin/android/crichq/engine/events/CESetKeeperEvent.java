/*
 * Sets a new wicket keeper for the engine. The keeper's database ID is persisted. toJSON uses the
 * player the constructor supplied if there is one, otherwise loads it through the match player
 * DAO, and writes its engine ID after the base fields.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CESetKeeperEvent
        extends CEEvent {

    private static final String CLASS_JSON_KEY = "CENewWicketKeeperEvent";
    public static final String NEW_WICKET_KEEPER_ID_JSON_KEY =
            "CENewWicketKeeperEvent.newWicketKeeperId";

    /**
     * Not persisted. It is null on events loaded through the no-argument constructor until toJSON
     * fills it.
     */
    @Nullable
    private MatchPlayer keeper;

    @DatabaseField
    private long playerId;

    public CESetKeeperEvent() {

    }

    public CESetKeeperEvent(@NotNull MatchPlayer setPlayer) {
        this.keeper = setPlayer;
        playerId = setPlayer.getDbId();
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        if (keeper == null) {
            keeper = DatabaseOrmManager.getInstance().getMatchPlayerDao()
                    .queryForId(Long.valueOf(playerId));
        }

        // Unlike the batsman and bowler events, an engine ID of -1 is written as is.
        int playerEngineId = keeper.getEngineId();
        jsonObj.put(NEW_WICKET_KEEPER_ID_JSON_KEY, playerEngineId);

        return jsonObj;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_NEW_WICKET_KEEPER;
    }

}
