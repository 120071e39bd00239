/*
 * Sends a POST to the password-reset path, and the response is passed to the given listeners as a
 * string. The email address travels as an X-User-Email header.
 */
package nz.co.dalrelin.android.crichq.networking.request.json.user;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.CricHqStringRequest;

/**
 * A POST request asking the backend to send a password reset email to the given address.
 */

public class ForgotPasswordRequest extends CricHqStringRequest {

    public static final String URL_PATH = "/api/send_password_reset_email.json";
    private final String email;

    public ForgotPasswordRequest(String email, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, UrlHelper.createUrl(URL_PATH), responseListener, errorListener);
        // The email is only read in getHeaders, which Volley calls later, when it sends the
        // request.
        this.email = email;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Starts from the headers the parent request builds and adds the email to them, so
        // whatever the parent sets is still sent.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-User-Email", email);
        return headers;
    }
}
