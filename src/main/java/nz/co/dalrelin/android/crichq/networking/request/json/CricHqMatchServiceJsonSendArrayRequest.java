/*
 * Sends a JSON array the same way as JsonSendArrayRequest, but with the match service headers.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

import org.json.JSONArray;

public class CricHqMatchServiceJsonSendArrayRequest extends JsonSendArrayRequest {
	public CricHqMatchServiceJsonSendArrayRequest(String url, JSONArray jsonArray,
												  Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		super(url, jsonArray, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		// Builds a new map on each call: the base app and device headers plus the client name and
		// key, with no user email or token.
		return HeadersHelper.getMatchServiceHeaders();
	}
}
