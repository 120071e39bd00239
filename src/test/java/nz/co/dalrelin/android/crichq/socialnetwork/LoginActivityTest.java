/*
 * Checks LoginActivity against the server. A good log-in sets the current User, the logged-in flag
 * and the backend id, stores the user with its token and starts the news feed. Logging in again
 * with the same email reuses the stored row. Invalid input shows field errors and sends nothing.
 * Forgot password checks the email before confirming the reset. users supplies the UserDao that
 * the stored-user checks query.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.account.UserDao;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends StandInTest {

    @Test
    public void logsInSavesTheUserAndOpensTheNewsFeed() throws Exception {
        // This two-argument logIn answers the activity; the signed-in user is read from
        // User.getCurrentUser.
        LoginActivity activity = logIn("ann@club.test", "secret");

        final User user = User.getCurrentUser();
        assertEquals("ann@club.test", user.getEmail());
        assertNotNull(user.getToken());
        assertTrue(AppManager.getInstance().isUserLoggedIn());
        assertEquals(user.getBackendId(), AppManager.getInstance().getUserBackendId());
        // The stored row may not exist when logIn returns, so this polls for a row with the
        // backend id whose token matches the new one.
        waitFor("user saved", () -> {
            User saved = users().queryForBackendId(user.getBackendId());
            return saved != null && user.getToken().equals(saved.getToken());
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsFeedActivity.class.getName(), next.getComponent().getClassName());
        // The activity finishes itself after starting the news feed.
        assertTrue(activity.isFinishing());
    }

    /**
     * After a log-out (the log-in flag cleared, the user still in memory) the same e-mail takes
     * the stored row and another e-mail gets a row of its own.
     */
    @Test
    public void loggingInAgainReusesTheStoredUser() throws Exception {
        // This one-argument logIn answers the signed-in User.
        User first = logIn("bob@club.test");
        String firstToken = first.getToken();
        // A database id above zero shows the row was written; the second log-in's id is compared
        // with it.
        waitFor("user saved", () -> first.getDbId() > 0);
        AppManager.getInstance().saveUserLoggedIn(false);

        User again = logIn("bob@club.test");
        assertEquals(first.getDbId(), again.getDbId());
        assertNotEquals(firstToken, again.getToken());
        // Same database id, a new token and exactly one row for the backend id: the second log-in
        // updated the row instead of adding one.
        assertEquals(1, users().queryForEq(User.DBCOL_BACKEND_ID, first.getBackendId()).size());

        AppManager.getInstance().saveUserLoggedIn(false);
        User other = logIn("cy@club.test");
        assertEquals("cy@club.test", other.getEmail());
        assertNotEquals(first.getBackendId(), other.getBackendId());
        // The second user must get its own row, so its id has to be set and differ from the first
        // user's.
        waitFor("second user saved", () -> other.getDbId() > 0 && other.getDbId() != first.getDbId());
    }

    @Test
    public void badEmailOrEmptyPasswordIsShownAndNotSent() {
        // No logIn is called first, so there is no current user; the checks below confirm this is
        // still so.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout email = (TextInputLayout) login.findViewById(R.id.email_layout);
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.password_layout);

        ((EditText) login.findViewById(R.id.email_login_field)).setText("ann@example");
        ((EditText) login.findViewById(R.id.password_login_field)).setText("secret");
        click(login.findViewById(R.id.log_in_btn));
        // "ann@example" is rejected as an email while the filled password passes without an error.
        assertEquals(login.getString(R.string.activity_login_error_invalid_email), email.getError());
        assertNull(password.getError());

        ((EditText) login.findViewById(R.id.email_login_field)).setText("");
        ((EditText) login.findViewById(R.id.password_login_field)).setText("");
        click(login.findViewById(R.id.log_in_btn));
        // With both fields empty, the email error remains and the password gets the required-field
        // error.
        assertEquals(login.getString(R.string.activity_login_error_invalid_email), email.getError());
        assertEquals(login.getString(R.string.error_field_required), password.getError());
        assertTrue(login.findViewById(R.id.login_layout).isShown());
        assertNull(User.getCurrentUser());
        // The form is still shown, no user is set and no activity was started, so nothing was
        // sent.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenAcknowledgesTheReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the email field still empty, forgot password shows the invalid-email error instead
        // of sending a reset request.
        click(login.findViewById(R.id.login_forgot_password));
        assertEquals(login.getString(R.string.activity_login_error_invalid_email),
                ((TextInputLayout) login.findViewById(R.id.email_layout)).getError());

        ((EditText) login.findViewById(R.id.email_login_field)).setText("ann@example.com");
        click(login.findViewById(R.id.login_forgot_password));
        // settle lets the reset request's reply arrive before the confirmation dialog is read.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.message_reset_password_success),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static UserDao users() {
        return DatabaseOrmManager.getInstance().getUserDao();
    }
}
