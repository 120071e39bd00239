/*
 * Posts a broadcast as JSON to the private broadcasts endpoint through
 * CricHqSessionJsonObjectRequest. The second constructor turns a BroadcastSocialMessage into JSON
 * with toJson() and passes it to the first.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.Response;

import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.socialnetwork.BroadcastSocialMessage;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class BroadcastRequest extends CricHqSessionJsonObjectRequest {
	private static final String SERVER_URL_FRAGMENT = "v2/private/broadcasts";
	/**
	 * Built once when the class loads, so every instance posts to this same URL.
	 */
	private static final String URL = UrlHelper.createApiUrl(SERVER_URL_FRAGMENT);

	public BroadcastRequest(JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, URL, jsonRequest, listener, errorListener);
	}

	public BroadcastRequest(@NotNull BroadcastSocialMessage broadcastSocialMessage,
							Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(broadcastSocialMessage.toJson(), listener, errorListener);
	}
}
