/*
 * Sends a JSON array as the request body and reports only the HTTP status code to the listener,
 * ignoring the response body.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;

public class JsonSendArrayRequest extends JsonRequest<Integer> {
	public JsonSendArrayRequest(int method, String url, JSONArray jsonArray,
								Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonArray==null? null : jsonArray.toString(), listener, errorListener);
	}

	public JsonSendArrayRequest(String url, JSONArray jsonArray,
								Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		// A null array gives a GET with no body; any other array gives a POST, so an empty array
		// becomes a POST with body "[]".
		this(jsonArray==null? Method.GET : Method.POST, url, jsonArray, listener, errorListener);
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// A 201 reply, for example, delivers 201 to the listener.
		return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
	}
}
