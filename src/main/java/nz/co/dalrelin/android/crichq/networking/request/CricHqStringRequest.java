/*
 * Volley string request that changes only the header set, asking HeadersHelper for the base
 * headers on every getHeaders call.
 */
package nz.co.dalrelin.android.crichq.networking.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * String request sending the base headers only, with no user session.
 */
public class CricHqStringRequest extends StringRequest {
	/**
	 * method is one of Volley's Request.Method values; the listener gets the body as text.
	 */
	public CricHqStringRequest(int method, String url,
							   Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		// A fresh mutable map, so subclasses can add their own headers to it.
		return HeadersHelper.getBaseHeaders();
	}
}
