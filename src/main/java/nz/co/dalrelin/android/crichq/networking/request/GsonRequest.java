/*
 * Fetches a URL with GET and turns the JSON body into an object of a caller-given type using Gson.
 * Volley calls parseNetworkResponse off the main thread, where the bytes are decoded with the
 * response's charset and a cache entry is built from its headers. The parsed object then reaches
 * deliverResponse and the caller's listener. Priority starts at NORMAL and changes through
 * PriorityRequest.
 */
package nz.co.dalrelin.android.crichq.networking.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.json.PriorityRequest;

/**
 * GET request whose JSON response is mapped by Gson onto the given type, sending the given
 * headers.
 */
public class GsonRequest<T> extends Request<T> implements PriorityRequest {
	/**
	 * Used only when the Content-Type header names no charset.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	private final Gson gson = new Gson();
	private final Type type;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private Priority priority = Priority.NORMAL;

	/**
	 * @param type the type the response is mapped to; a Class, or a TypeToken's type for generic
	 *             types.
	 */
	public GsonRequest(String url, Type type, Map<String, String> headers,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.type = type;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		// The caller's map is handed back as given; it is not copied here.
		return headers;
	}

	@Override
	public void setNetworkPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			final String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
			// An empty body or the literal null gives a null result rather than an error.
			final T result = gson.fromJson(json, type);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become a ParseError, which Volley sends to the error listener instead
			// of deliverResponse.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
