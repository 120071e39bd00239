/*
 * String request that returns the raw body text, with headers built by
 * HeadersHelper.getFeedHeaders whenever Volley asks. Unlike CricHqFeedJsonObjectRequest, it always
 * takes an explicit method and has no body parameter.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

/**
 * String request to the feed service, authenticated by the current user's claim token.
 */
public class CricHqFeedStringRequest extends StringRequest {
	public CricHqFeedStringRequest(int method, String url,
								   Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		return HeadersHelper.getFeedHeaders();
	}
}
