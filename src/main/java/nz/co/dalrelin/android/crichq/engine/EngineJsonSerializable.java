/*
 * Subclasses implement toJSON, which builds a JSONObject and passes any JSONException on to the
 * caller.
 */
package nz.co.dalrelin.android.crichq.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the objects that are written in the JSON format CricEngine reads.
 */
public abstract class EngineJsonSerializable {

    public abstract JSONObject toJSON() throws JSONException;
}
