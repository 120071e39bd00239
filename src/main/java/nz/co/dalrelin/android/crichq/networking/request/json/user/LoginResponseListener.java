/*
 * Saves the user from a login response as the current user, then requests that user's full
 * details. The case is chosen in order. A current user who is logged in is updated in place.
 * Otherwise a stored user with the same backend id is reused. Otherwise a new user is built from
 * the response. Entity permissions are reset only in the last two cases. A response with a missing
 * id throws an unchecked exception before anything is saved.
 */
package nz.co.dalrelin.android.crichq.networking.request.json.user;

import com.android.volley.Response;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates or creates the current user from the login response, then fetches the user's details.
 */

public class LoginResponseListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(@NotNull JSONObject response) {
        try {
            User user = User.getCurrentUser();

            // This lookup runs even when the first branch is taken, so a response without an
            // integer "id" throws in every case.
            User queriedUser = DatabaseOrmManager.getInstance().getUserDao().queryForBackendId(response.getInt("id"));
            if (user != null && AppManager.getInstance().isUserLoggedIn()) {
                user.fromJson(response);
                user.saveAndSetAsCurrentUser();
            } else if (queriedUser != null) {
                queriedUser.fromJson(response);
                queriedUser.saveAndSetAsCurrentUser();
                SyncableEntityManager.getInstance().resetAllEntityPermissions();
            } else {
                User newUser = new User(response);
                newUser.saveAndSetAsCurrentUser();
                SyncableEntityManager.getInstance().resetAllEntityPermissions();
            }
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        // Runs only after a user has been saved as current, because the details reply is applied
        // to User.getCurrentUser().
        UserRequestHelper.requestUser();
    }
}
