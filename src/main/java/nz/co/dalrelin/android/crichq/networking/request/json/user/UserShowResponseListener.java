/*
 * Applies a user-details response to the user already set as current and then saves that user as
 * current again.
 */
package nz.co.dalrelin.android.crichq.networking.request.json.user;

import com.android.volley.Response;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the existing user with information from the response.
 */

public class UserShowResponseListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(JSONObject response) {
        // There is no null check, so a current user must already exist, as LoginResponseListener
        // ensures before it sends this request; a malformed response throws before anything is
        // saved.
        User currentUser = User.getCurrentUser();
        try {
            currentUser.fromShowJson(response);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        currentUser.saveAndSetAsCurrentUser();
    }
}
