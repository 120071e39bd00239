/*
 * Runs the sign-up form: it checks the four fields locally and, only if all pass, posts them as
 * JSON to the registration endpoint. The attemptingJoin flag is shared between the submit path and
 * the back and up handlers. It is set just before the request is queued and cleared only by the
 * error listener, because a successful response finishes the activity. The progress swap hides the
 * form for the whole request, and the error path brings it back with the typed values still in
 * place.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.networking.ApacheHttpHelper;
import nz.co.dalrelin.android.crichq.networking.NetworkErrorDialogHelper;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.LoginResponseListener;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.util.EmailValidator;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account. The server answers a registration like a login, with the new user and
 * its token, so a successful join signs the user in and opens the news feed.
 */
public class JoinActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Relative path only; attemptJoin passes it through UrlHelper.createUrl to get the full
     * request URL.
     */
    public static final String URL_PATH = "/api/v2/private/register.json";

    // Blocks back and up while the registration request is in flight
    private boolean attemptingJoin;

    private EditText firstNameView;
    private EditText lastNameView;
    private EditText emailView;
    private EditText passwordView;
    /**
     * Error messages go on these wrapper layouts, not on the EditTexts, so resetErrors clears all
     * four layouts before each attempt.
     */
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    /**
     * The progress bar and joinLayout are always toggled as a pair by showProgress and
     * hideProgress, so only one of them is visible at a time.
     */
    private ProgressBar progressBar;
    private View joinLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        firstNameView = (EditText) findViewById(R.id.first_name_join_field);
        lastNameView = (EditText) findViewById(R.id.last_name_join_field);
        emailView = (EditText) findViewById(R.id.email_join_field);
        passwordView = (EditText) findViewById(R.id.password_join_field);
        firstNameLayout = (TextInputLayout) findViewById(R.id.first_name_layout);
        lastNameLayout = (TextInputLayout) findViewById(R.id.last_name_layout);
        emailLayout = (TextInputLayout) findViewById(R.id.email_layout);
        passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        joinLayout = findViewById(R.id.join_layout);

        // Done on the password field submits just like the button; returning false for any other
        // action lets the keyboard's default handling run.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptJoin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.join_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptJoin();
            }
        });

        // Assumes the theme provides an action bar.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // Set the user's location id, as the login screen does
        AppManager.getInstance().setUserLocationId();
    }

    /**
     * Validates the form and, if every field is valid, sends the registration. Errors are shown on
     * the fields and no request is made.
     */
    private void attemptJoin() {
        // Cleared first, so a field corrected since the last attempt does not keep its old
        // message.
        resetErrors();

        String firstName = firstNameView.getText().toString().trim();
        String lastName = lastNameView.getText().toString().trim();
        String email = emailView.getText().toString().trim();
        // Not trimmed, as on the login screen
        String password = passwordView.getText().toString();

        // Each failed check below overwrites this; it stays null only when every field passes, and
        // that null is what allows the request to be sent.
        View focusView = null;

        // Checked from the bottom up so the focus ends on the first field with an error
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.error_field_required));
            focusView = passwordView;
        }

        // For example, with an empty last name and a bad email, this sets focusView to the email
        // field, then the last-name check overwrites it, so focus lands on the last name.
        if (!EmailValidator.isValidEmail(email)) {
            emailLayout.setError(getString(R.string.activity_login_error_invalid_email));
            focusView = emailView;
        }

        if (lastName.isEmpty()) {
            lastNameLayout.setError(getString(R.string.error_field_required));
            focusView = lastNameView;
        }

        if (firstName.isEmpty()) {
            firstNameLayout.setError(getString(R.string.error_field_required));
            focusView = firstNameView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // Set before the request is queued so back and up stay blocked for the whole round
            // trip.
            attemptingJoin = true;
            showProgress();

            String url = UrlHelper.createUrl(URL_PATH);
            // The password goes into the body exactly as typed, including any surrounding spaces.
            JSONObject params = toJson(firstName, lastName, email, password);

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Cleared on failure so the user can edit the form and retry, or leave.
                    attemptingJoin = false;
                    hideProgress();

                    NetworkErrorDialogHelper.showDialogNoLogin(error, JoinActivity.this);
                }
            };

            // The response is the new user, handled exactly like a login response.
            CricHqJsonObjectRequest joinRequest = new CricHqJsonObjectRequest(url, params, new LoginResponseListener() {
                @Override
                public void onResponse(@NonNull JSONObject joinResponse) {
                    // The inherited login handling of the response runs first; this override only
                    // adds the navigation and the sync.
                    super.onResponse(joinResponse);

                    Intent newsFeedIntent = new Intent(JoinActivity.this, NewsFeedActivity.class);
                    startActivity(newsFeedIntent);
                    // Finishing removes the form from the back stack, so back from the news feed
                    // does not return to it.
                    finish();

                    // The sync is started only after the news feed launch and the finish have been
                    // requested.
                    SyncableEntityManager.getInstance().syncWithFetch();
                }
            }, errorListener);
            NetworkManager.getInstance().addForegroundRequest(joinRequest);
        }
    }

    /**
     * Body of the registration request: {"user":{"first_name","last_name","email","password"}}
     */
    public static JSONObject toJson(String firstName, String lastName, String email, String password) {
        // The checked JSONException from put is rethrown unchecked, so callers such as attemptJoin
        // need no try block.
        try {
            JSONObject content = new JSONObject();
            content.put(ApacheHttpHelper.SKEY_FIRST_NAME, firstName);
            content.put(ApacheHttpHelper.SKEY_LAST_NAME, lastName);
            content.put(ApacheHttpHelper.SKEY_EMAIL, email);
            content.put(ApacheHttpHelper.SKEY_PASSWORD, password);

            JSONObject userParameters = new JSONObject();
            // The field object is nested under the user key rather than sent flat.
            userParameters.put(ApacheHttpHelper.SKEY_USER, content);

            return userParameters;
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e); // Should never happen
        }
    }

    private void resetErrors() {
        // Passing null removes the error text from the layout.
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The form is hidden completely, so the button and the Done key cannot start a second
        // request while one is in flight.
        joinLayout.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        joinLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the request runs, back is swallowed and nothing happens.
        if (!attemptingJoin) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // True is returned even when the finish is skipped, so the item counts as handled
                // and super never acts on it.
                if (!attemptingJoin) {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
