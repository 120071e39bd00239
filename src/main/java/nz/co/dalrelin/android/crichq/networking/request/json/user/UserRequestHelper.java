/*
 * Queues a foreground request for the current user's details, and UserShowResponseListener applies
 * the JSON reply.
 */
package nz.co.dalrelin.android.crichq.networking.request.json.user;

import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;

/**
 * Requests the current user's details.
 */

public abstract class UserRequestHelper {
    public static final String USER_SHOW_URL = "v2/private/user";

    public static void requestUser() {
        String url = UrlHelper.createApiUrl(USER_SHOW_URL);
        // Passes null for both the request body and the error listener, so only a successful reply
        // is handled.
        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(url, null, new UserShowResponseListener(), null));
    }
}
