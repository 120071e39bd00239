/*
 * GET of a JSON array that differs from JsonArrayRequest only in its header set, taken from
 * HeadersHelper.getMatchServiceHeaders on every call.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

import org.json.JSONArray;

/**
 * GET of a JSON array from the match service, sending the match-service client name and key and
 * no user session.
 */
public class CricHqMatchServiceJsonArrayRequest extends JsonArrayRequest {
	/**
	 * The response must be a JSON array; otherwise the error listener receives a parse error.
	 */
	public CricHqMatchServiceJsonArrayRequest(String url,
											  Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		return HeadersHelper.getMatchServiceHeaders();
	}
}
