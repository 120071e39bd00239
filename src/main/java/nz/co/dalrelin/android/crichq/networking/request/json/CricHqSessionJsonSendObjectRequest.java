/*
 * Sends an optional JSON object with a chosen method and the session headers, and reports back
 * only the HTTP status code. JsonRequest turns the string body into bytes and sends it with a JSON
 * content type. The listener receives an Integer such as 200 or 204. Statuses that Volley's
 * network layer rejects never reach parseNetworkResponse; they go to the error listener instead.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

import org.json.JSONObject;

/**
 * Sends a JSON object with the session headers; only the HTTP status code is passed on.
 */
public class CricHqSessionJsonSendObjectRequest extends JsonRequest<Integer> implements PriorityRequest {
	private Priority priority = Priority.NORMAL;

	public CricHqSessionJsonSendObjectRequest(int method, String url, JSONObject jsonObject,
											  Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		// A null object becomes a null body rather than the string "null".
		super(method, url, jsonObject==null? null : jsonObject.toString(), listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		return HeadersHelper.getSessionHeaders();
	}

	@Override
	public void setNetworkPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * No parse step can fail here, so every response Volley passes in becomes a success.
	 */
	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// Only the HTTP status code is passed on; the response body is ignored.
		return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
	}
}
