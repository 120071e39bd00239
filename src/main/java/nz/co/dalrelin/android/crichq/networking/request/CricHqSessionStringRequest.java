/*
 * Volley StringRequest that changes nothing but the headers, taking them from
 * HeadersHelper.getSessionHeaders() instead of the default empty map.
 */
package nz.co.dalrelin.android.crichq.networking.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * String request sending the session headers, i.e. the current user's email and token.
 */
public class CricHqSessionStringRequest extends StringRequest {
	public CricHqSessionStringRequest(int method, String url,
									  Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		// Volley asks for headers when it sends the request, so they come from HeadersHelper at
		// that time rather than being fixed when the request is built.
		return HeadersHelper.getSessionHeaders();
	}
}
