/*
 * Base for engine events that are stored as ORMLite rows and turned into JSON for the engine. Each
 * subclass names its type through getEventType and extends toJSON by calling this one first, which
 * writes the type value and the engine's event version, and then adding its own keys. The
 * constructor ties the event to the engine's current database ID when the engine is initialized.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.EngineJsonSerializable;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all events that are interpreted by CricEngine.
 * These events are serialized to a JSON format understood by CricEngine.
 */
public abstract class CEEvent
        extends EngineJsonSerializable {

    private static final String CLASS_JSON_KEY = "CEEvent";

    private static final String EVENT_VERSION_JSON_KEY = "CEEvent.eventVersion";

    public static final String EVENT_ID_JSON_KEY = "CEEvent.eventId";
    public static final String EVENT_TYPE_JSON_KEY = "CEEvent.eventType";
    public static final String ORDER_JSON_KEY = "CEEvent.order";

    /**
     * Row key that the database generates on insert.
     */
    @DatabaseField(generatedId = true)
    private long _id;

    /**
     * Engine database ID captured by setupDbId. It stays 0 if the engine was not initialized when
     * the event was built.
     */
    @DatabaseField
    private long fk;

    /**
     * Order value set through setOrd, read through getOrd and logged by printEventOrder.
     */
    @DatabaseField
    private int ord;

    protected CEEvent() {
        setupDbId();
    }

    public final void setupDbId() {
        CricEngine cricEngine = CricEngine.getInstance();
        if (cricEngine.isEngineInitialized()) {
            fk = cricEngine.getDbId();
        }
    }

    public abstract CEConstants.CEEventType getEventType();

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = new JSONObject();

        // Checked first so that a subclass returning null fails with its class name, rather than
        // with a NullPointerException on getValue.
        if (getEventType() == null) {
            throw new RuntimeException("Event type is null: " + this.getClass().getSimpleName());
        }
        jsonObj.put(EVENT_TYPE_JSON_KEY, getEventType().getValue());

        jsonObj.put(EVENT_VERSION_JSON_KEY, CricEngine.getInstance().getEventVersion());

        return jsonObj;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    // Some events need to do extra processing after they are saved into the database
    public void postSaveActions() {
        // Nothing to do
    }

    protected void printEventOrder() {
        LogManager.d(this, "Event order: " + ord);
    }
}
