/*
 * Turns Volley request errors into user-facing messages and, on authentication failures, either
 * reopens a password dialog for the current user or fetches a claim token. getMessage chooses a
 * string resource by error type; when a response body is present it prefers the server's JSON
 * "error" text and appends the HTTP status. displayLoginDialog logs the stored user back in with a
 * foreground request and reports success through LoginListener. getClaimToken saves a fresh token
 * on the user; if its request fails with an auth error, it routes through the login dialog and
 * retries itself after login. A static flag shared by all callers stops a second password dialog
 * from opening while one is active.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.LoginResponseListener;
import nz.co.dalrelin.android.crichq.socialnetwork.LoginActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class VolleyErrorHelper {

    public static final String JKEY_RESPONSE_CODE = "response_code";
    public static final String JKEY_ERROR = "error";

    /**
     * True while a password dialog is up or its login request is pending. The cancel button, a
     * cancel by back press or outside touch, a finishing activity, and both login outcomes reset
     * it to false; while it stays true no new dialog can open.
     */
    private static boolean passwordDialogDisplayed;

    private static final String CLAIM_TOKEN_URL_PATH = "/api/v2/private/user/claim_token.json";
    private static final String TOKEN_JSON_KEY = "token";
    private static final String EXPIRES_JSON_KEY = "expires";
    /**
     * Text marking a 401 that arrived without an authentication challenge header; isAuthFailure
     * looks for it inside NoConnectionError messages.
     */
    private static final String ERROR_MESSAGE_401 = "No authentication challenges found";

    private VolleyErrorHelper() {
    }

    /**
     * Opens the login dialog only for auth failures, but returns the user message for every error,
     * so callers can still show it.
     */
    @SuppressWarnings("SameParameterValue")
    public static String getMessageAndDisplayLogin(@NotNull VolleyError error, @NotNull final FragmentActivity activity,
                                                   final LoginListener loginListener) {

        if (isAuthFailure(error)) {
            displayLoginDialog(activity, loginListener);
        }
        return getMessage(error, activity);
    }

    /**
     * Same pattern, but an auth failure starts a claim-token request instead; that request can
     * itself fall back to the login dialog.
     */
    @SuppressWarnings("SameParameterValue")
    public static String getMessageAndClaimToken(@NotNull VolleyError error, @NotNull final FragmentActivity activity,
                                                 final ClaimTokenListener claimTokenListener) {

        if (isAuthFailure(error)) {
            getClaimToken(activity, claimTokenListener);
        }
        return getMessage(error, activity);
    }

    /**
     * Reads only ServerError bodies: the body is parsed as JSON and its "response_code" integer is
     * mapped through ResponseCode.lookup. A missing response, null data, non-JSON body or missing
     * key leaves NO_ERROR, and parse failures are logged. The body is decoded with the platform
     * default charset.
     */
    public static ResponseCode getResponseCode(@NotNull VolleyError error) {

        ResponseCode responseCode = ResponseCode.NO_ERROR;

        if (isServerProblem(error)) {

            NetworkResponse networkResponse = error.networkResponse;
            if ((networkResponse != null) && (networkResponse.data != null)) {

                String body = new String(networkResponse.data);
                try {
                    JSONObject object = new JSONObject(body);
                    int responseCodeInt = object.getInt(JKEY_RESPONSE_CODE);
                    responseCode = ResponseCode.lookup(responseCodeInt);
                } catch (JSONException e) {
                    LogManager.e(VolleyErrorHelper.class, e);
                }
            }
        }

        return responseCode;

    }

    /**
     * Check order matters. The auth check must come before the NetworkError branch because
     * Volley's NoConnectionError subclasses NetworkError, so a challenge-less 401 would otherwise
     * read as a network error.
     */
    public static String getMessage(@NotNull VolleyError error, @NotNull Context context) {

        String message;
        if (error instanceof TimeoutError) {
            message = context.getString(R.string.volley_timeout_error);
        } else if (isServerProblem(error)) {
            message = handleServerError(error, context);
        } else if (isAuthFailure(error)) {
            message = handleAuthError(error, context);
        } else if (error instanceof NetworkError) {
            message = context.getString(R.string.volley_network_error);
        } else {
            message = context.getString(R.string.volley_generic_error);
        }
        LogManager.e(VolleyErrorHelper.class, message, error);

        return message;
    }

    private static boolean isServerProblem(VolleyError error) {
        return (error instanceof ServerError);
    }

    /**
     * Precedence groups this as AuthFailureError OR (NoConnectionError AND a message containing
     * the 401 text); a NoConnectionError with a null or different message is not an auth failure.
     */
    public static boolean isAuthFailure(VolleyError error) {
        return (error instanceof AuthFailureError)
                || (error instanceof NoConnectionError)
                // a 401 without a challenge header surfaces as a NoConnectionError
                && (error.getMessage() != null) && error.getMessage().contains(ERROR_MESSAGE_401);
    }

    /**
     * Without a response this falls back to the generic message; handleAuthError below does the
     * same but falls back to the unauthorized message.
     */
    private static String handleServerError(VolleyError error, Context context) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            return handleResponseCode(context, error);
        } else {

            return context.getString(R.string.volley_generic_error);
        }
    }

    private static String handleAuthError(VolleyError error, Context context) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            return handleResponseCode(context, error);
        } else {
            return context.getString(R.string.volley_unauthorized);
        }
    }

    /**
     * Both callers pass only errors with a non-null networkResponse. It first picks a default
     * message from the status code, then replaces it with the server's "error" text if the body is
     * JSON holding both keys. The getInt result is unused, but its JSONException keeps bodies
     * without "response_code" on the default. Status 401 with body {"response_code":5,"error":"Bad
     * token"} returns "Bad token (401)"; with a plain-text body it returns the unauthorized string
     * plus " (401)".
     */
    private static String handleResponseCode(Context context, VolleyError error) {

        NetworkResponse networkResponse = error.networkResponse;
        int statusCode = networkResponse.statusCode;
        String errorMessage;
        byte[] data = networkResponse.data;

        switch (statusCode) {
            case 400:
                errorMessage = context.getString(R.string.volley_generic_error);
                break;
            case 401:
                errorMessage = context.getString(R.string.volley_unauthorized);
                break;
            case 408:
            case 522:
                errorMessage = context.getString(R.string.volley_weak_connection);
                break;
            case 500:
                errorMessage = context.getString(R.string.volley_generic_error);
                // For 500 the raw body, decoded as UTF-8, is also written to the log inside a
                // VolleyError.
                String message = "Unexpected response code " + statusCode + ". Check log for request. ";
                if (data != null) {
                    try {
                        message = message + new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw UncheckedThrow.throwUncheckedWithLog(VolleyErrorHelper.class, e);
                    }
                }
                LogManager.e(VolleyErrorHelper.class, new VolleyError(message));
                break;
            case ApacheHttpHelper.SERVER_STATUS_ERROR_SERVICE_UNAVAILABLE:
                errorMessage = context.getString(R.string.volley_server_down);
                break;
            default:
                errorMessage = context.getString(R.string.volley_generic_error);
        }

        if (data != null) {
            String body = new String(data);
            try {
                JSONObject jsonObject;
                jsonObject = new JSONObject(body);
                jsonObject.getInt(JKEY_RESPONSE_CODE);
                errorMessage = jsonObject.getString(JKEY_ERROR);

            } catch (JSONException e) {
                LogManager.e(VolleyErrorHelper.class, e);
            }
        }

        errorMessage = errorMessage + " (" + statusCode + ")";
        return errorMessage;
    }

    /**
     * Does nothing while another password dialog is flagged as open, or when there is no current
     * user; in that case the flag stays unset.
     */
    public static void displayLoginDialog(final FragmentActivity context, @Nullable final LoginListener loginListener) {
        if (!passwordDialogDisplayed) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View passwordLayout = inflater.inflate(R.layout.dialog_password, null);
            final User currentUser = User.getCurrentUser();
            TextView emailView = ((TextView) passwordLayout.findViewById(R.id.edit_email));
            if (currentUser != null) {
                passwordDialogDisplayed = true;
                emailView.setText(context.getString(R.string.login_expired_email) + currentUser.getEmail());

                // The positive button gets an empty handler here and a real View.OnClickListener
                // after show(), because replacing the button's click listener stops AlertDialog's
                // automatic dismiss, so an empty password can keep the dialog open.
                final AlertDialog loginDialog = new AlertDialog.Builder(context)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.dialog_password_title)
                        .setView(passwordLayout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Note: left empty because we don't want the dialog to close.
                                //The click is handled by the listener set on the button below.
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        passwordDialogDisplayed = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                passwordDialogDisplayed = false;
                            }
                        })
                        .create();

                // When the activity is finishing, the dialog is not shown and the flag is
                // released, since no dialog callback would clear it later.
                if (!context.isFinishing()) {
                    loginDialog.show();
                } else {
                    passwordDialogDisplayed = false;
                }

                // An empty password gets a field error and the dialog stays open. Otherwise it
                // dismisses the dialog and posts the stored email and typed password to the v2
                // login endpoint behind a progress dialog. The flag stays set until the request
                // answers.
                View.OnClickListener okClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Check password field
                        EditText passwordView = (EditText) passwordLayout.findViewById(R.id.edit_password);
                        String password = passwordView.getText().toString();
                        boolean cancel = password.isEmpty();
                        if (cancel) {
                            passwordView.setError(context.getString(R.string.global_error_field_required));
                        } else {
                            //Dismiss dialog
                            loginDialog.dismiss();

                            //Log the user in
                            String url = UrlHelper.createUrl("/api/v2/private/login.json");

                            String email = currentUser.getEmail();
                            JSONObject userJson = LoginActivity.toJson(email, password);
                            final ProgressDialog progressDialog =
                                    ProgressDialog.show(context, null, context.getString(R.string.msg_logging_in));

                            NetworkManager.getInstance().addForegroundRequest(new CricHqJsonObjectRequest(url, userJson,
                                new LoginResponseListener() {

                                @Override
                                public void onResponse(@NonNull JSONObject response) {
                                    // The shared LoginResponseListener handling runs first; then
                                    // the progress dialog closes and the caller's listener is
                                    // notified.
                                    super.onResponse(response);
                                    progressDialog.dismiss();
                                    passwordDialogDisplayed = false;

                                    if (loginListener != null) {
                                        loginListener.onLogin();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();

                                    //Start new dialog.
                                    passwordDialogDisplayed = false;
                                    // The flag is cleared just before this call because
                                    // displayLoginDialog returns immediately while it is set; the
                                    // password dialog then reopens alongside an error dialog for
                                    // this failure.
                                    VolleyErrorHelper.displayLoginDialog(context, loginListener);
                                    NetworkErrorDialogHelper.showDialogNoLogin(error, context);
                                }
                            }));

                        }
                    }
                };

                // getButton returns the button only after the dialog has been shown, so the
                // listener is attached here, after show(), and only when show() actually ran.
                if (!context.isFinishing()) {
                    Button okButton = loginDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    okButton.setOnClickListener(okClickListener);
                }

            }
        }
    }

    /**
     * On success the "token" string is stored on the current user and parsed as JSON to read its
     * "expires" value; the user row is saved before the listener is notified. On failure the
     * listener hears first, then an auth failure opens the login dialog, whose LoginListener calls
     * getClaimToken again after a successful re-login.
     */
    public static void getClaimToken(final FragmentActivity activity, final ClaimTokenListener claimTokenListener) {

        String url = UrlHelper.createUrl(CLAIM_TOKEN_URL_PATH);
        final LoginListener loginListener = new LoginListener() {
                @Override
                public void onLogin() {
                    getClaimToken(activity, claimTokenListener);
                }
            };
        CricHqSessionJsonObjectRequest request =
            new CricHqSessionJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(@NotNull JSONObject response) {
                try {
                    User user = User.getCurrentUser();
                    String token = response.getString(TOKEN_JSON_KEY);
                    // The token is set before its expiry is parsed, so if parsing throws, the
                    // in-memory user already holds the new token but the row is not saved.
                    user.setClaimToken(token);
                    JSONObject claimToken = new JSONObject(token);
                    user.setExpiryDate(claimToken.getString(EXPIRES_JSON_KEY));
                    DatabaseOrmManager.getInstance().getUserDao().createOrUpdate(user);
                    claimTokenListener.onNewClaimToken();

                } catch (JSONException e) {
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                claimTokenListener.onErrorResponse(error);
                VolleyErrorHelper.getMessageAndDisplayLogin(error, activity, loginListener);
            }
        });
        NetworkManager.getInstance().addForegroundRequest(request);

    }

}
