/*
 * Reads one wicket from a graph JSON object into a one-based over number and a dismissal text. A
 * missing or mistyped key stops construction with a logged unchecked exception.
 */
package nz.co.dalrelin.android.crichq.graphs;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.json.JSONException;
import org.json.JSONObject;

public class WicketDataPoint {
	
	private final static String JSON_KEY_GRAPH_OVER_INDEX = "CEGraphGenerator.overIndex";

	private final static String JSON_KEY_GRAPH_HOW_OUT = "CEGraphGenerator.howOut";
	
	/**
	 * One-based, so an over index of 0 from the JSON gives over number 1.
	 */
	private int overNumber; // Stored as over index + 1
	private String howOut;
	
	public WicketDataPoint(JSONObject dataPointJson) {
		try {
			overNumber = dataPointJson.getInt(JSON_KEY_GRAPH_OVER_INDEX) + 1;
			howOut     = dataPointJson.getString(JSON_KEY_GRAPH_HOW_OUT);
		} catch (JSONException e) {
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

	public int getOverNumber() {
		return overNumber;
	}

	public String getHowOut() {
		return howOut;
	}
}
