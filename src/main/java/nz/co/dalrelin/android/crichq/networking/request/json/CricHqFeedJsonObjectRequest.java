/*
 * Volley JSON object request whose headers always come from HeadersHelper.getFeedHeaders, fetched
 * again on each getHeaders call. One constructor takes an explicit HTTP method and the other lets
 * JsonObjectRequest choose it from the body. The body object is sent as its JSON text, and the
 * response is parsed into a JSONObject.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

import org.json.JSONObject;

/**
 * JSON object request to the feed service, authenticated by the current user's claim token.
 */
public class CricHqFeedJsonObjectRequest extends JsonObjectRequest {
	public CricHqFeedJsonObjectRequest(int method, String url, JSONObject jsonRequest,
									   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public CricHqFeedJsonObjectRequest(String url, JSONObject jsonRequest,
									   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// The method follows from the body: a null object sends a GET, any object sends a POST.
		super(url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		return HeadersHelper.getFeedHeaders();
	}
}
