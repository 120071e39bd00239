package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.dialog.AcknowledgeDialogBuilder;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkErrorDialogHelper;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.ForgotPasswordRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.LoginResponseListener;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.util.EmailValidator;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity
 */
public class LoginActivity extends GoogleAnalyticsAppCompatActivity {

    public static final String UPDATE_DIALOG_TAG = "UPDATE_DIALOG_TAG";
    public static final String URL_PATH = "/api/v2/private/login.json";

    // boolean created to block the user inputting the back button for actions that can't be undone while an activity relating to this activity is running
    private boolean attemptingLogin;

    // UI references
    @Bind(R.id.password_login_field)
    EditText passwordView;
    @Bind(R.id.email_login_field)
    EditText emailView;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.login_layout)
    RelativeLayout loginLayout;
    @Bind(R.id.email_layout)
    TextInputLayout emailLayout;
    @Bind(R.id.password_layout)
    TextInputLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // Get the activity to tell ButterKnife to scan for view bindings that have been bound via the annotations
        ButterKnife.bind(this);

        // Set up the login form.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Add the up back button to the action bar
        ActionBar bar = getSupportActionBar();
        // Assumes the theme provides an action bar, because getSupportActionBar returns null
        // otherwise.
        bar.setDisplayHomeAsUpEnabled(true);

        // Set the user's location id
        AppManager.getInstance().setUserLocationId();


        // Redirect logged in user to the news feed
        if (AppManager.getInstance().isUserLoggedIn()) {
            redirectToNewsFeed();
            startSync();

        }

    }


    /**
     * Start syncing the user's entities.
     */

    private void startSync() {
        SyncableEntityManager.getInstance().syncWithFetch(); // Sync entities
    }

    private void redirectToNewsFeed() {
        Intent newsFeedIntent = new Intent(LoginActivity.this, NewsFeedActivity.class);
        startActivity(newsFeedIntent);
        finish(); // Prevent the user from going back to this activity
    }

    /**
     * Log in button clicked
     *
     */
    @OnClick(R.id.log_in_btn)
    public void loginClicked() {
        LogManager.d("SYNC", "on Login clicked");
        attemptLogin();
    }

    @OnClick(R.id.login_forgot_password)
    public void resetPassword() {
        attemptResetPassword();
    }

    /**
     * Test if the email is valid
     *
     * @return true if the user entered a valid email address
     */
    private boolean isEmailValid(String emailAddress) {
        return EmailValidator.isValidEmail(emailAddress);
    }


    /**
     * Attempts to sign in the account specified by the login form. If there are form
     * errors (invalid email, missing fields), the errors are presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        resetErrors();

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString().trim();
        // The password is not trimmed, unlike the email, so leading and trailing spaces count as
        // part of it.
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.error_field_required));
            focusView = passwordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (!isEmailValid(email)) {
            emailLayout.setError(getString(R.string.activity_login_error_invalid_email));
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Login

            // When attempting login, restrict the user to hit the back button
            attemptingLogin = true;

            final String url = UrlHelper.createUrl(URL_PATH);
            JSONObject params = toJson(email, password);

            showProgress();

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Unrestrict the user
                    attemptingLogin = false;

                    // Stop login attempt
                    hideProgress();

                    NetworkErrorDialogHelper.showDialogNoLogin(error, LoginActivity.this);
                }
            };

            // super.onResponse runs before the redirect so the listener's own handling of the
            // login response happens first.
            CricHqJsonObjectRequest loginRequest = new CricHqJsonObjectRequest(url, params, new LoginResponseListener() {

                @Override
                public void onResponse(@NonNull JSONObject loginResponse) {

                    super.onResponse(loginResponse);

                    redirectToNewsFeed();
                    startSync();

                }
            }, errorListener);
            // Queued as a foreground request. Every failure ends in errorListener, which restores
            // the form.
            NetworkManager.getInstance().addForegroundRequest(loginRequest);
        }
    }

    /**
     * Show the progress bar while attempting to sign in.
     */
    private void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar once logging in fails
     */
    private void hideProgress() {

        progressBar.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Prepare to send login request encoded in a JSONObject
     */

    public static JSONObject toJson(String email, String password) {
        try {
            JSONObject userParameters = new JSONObject();

            JSONObject content = new JSONObject();
            content.put("password", password);
            content.put("email", email);

            userParameters.put("user", content);

            return userParameters;
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e); // Should never happen
        }
    }

    /**
     * Remove errors from both views
     */
    private void resetErrors() {
        emailLayout.setError(null);
        passwordLayout.setError(null);
    }

    /**
     * Attempts to reset an account's password.  If the email is
     * invalid, the error is presented and no reset request is made.
     */
    private void attemptResetPassword() {
        // Reset errors.
        resetErrors();

        // Store values at the time of the reset attempt.
        String email = emailView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (!isEmailValid(email)) {
            emailLayout.setError(getString(R.string.activity_login_error_invalid_email));
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the reset and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Attempting to reset account's 'forgotten' password
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.msg_reset_password));

            // A retry calls attemptResetPassword again, so it re-reads the email field and uses
            // whatever it holds at that moment.
            LoginListener retryListener = new LoginListener() {
                @Override
                public void onLogin() {
                    attemptResetPassword();
                }
            };

            // The body of the success response is not used. Any success just shows the
            // acknowledgement.
            ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(email, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Hide the progress dialog
                    progressDialog.dismiss();

                    // Display password request success message
                    AcknowledgeDialogBuilder acknowledgeDialog = new AcknowledgeDialogBuilder(R.string.message_reset_password_success);
                    acknowledgeDialog.build(LoginActivity.this).show();
                }
            }, new AcknowledgeErrorListener(this, progressDialog, retryListener));

            NetworkManager.getInstance().addForegroundRequest(forgotPasswordRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // If there is no asynchronous login attempting, allow the user to go back
        if (!attemptingLogin) {
            super.onBackPressed();
        }
    }

    /**
     * Up is consumed (returns true) even while a login is in flight, so it never falls through to
     * the default up navigation.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If there is no asynchronous login attempting, allow the user to go back
                if (!attemptingLogin) {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
