/*
 * JSON array GET that attaches the headers from HeadersHelper.getSessionHeaders, asked for again
 * on every getHeaders call. The priority field starts at NORMAL; setNetworkPriority replaces it,
 * and getPriority hands it to Volley's queue for ordering.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

import org.json.JSONArray;

/**
 * GET of a JSON array sending the session headers, i.e. the current user's email and token.
 */
public class CricHqSessionJsonArrayRequest extends JsonArrayRequest implements PriorityRequest {
	private Priority priority = Priority.NORMAL;

	public CricHqSessionJsonArrayRequest(String url,
										 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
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
}
