package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.junit.Test;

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
        LoginActivity activity = logIn("ann@club.test", "secret");

        final User user = User.getCurrentUser();
        assertEquals("ann@club.test", user.getEmail());
        assertNotNull(user.getToken());
        assertTrue(AppManager.getInstance().isUserLoggedIn());
        assertEquals(user.getBackendId(), AppManager.getInstance().getUserBackendId());
        waitFor("user saved", () -> {
            User saved = users().queryForBackendId(user.getBackendId());
            return saved != null && user.getToken().equals(saved.getToken());
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsFeedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * After a log-out (the log-in flag cleared, the user still in memory) the same e-mail takes
     * the stored row and another e-mail gets a row of its own.
     */
    @Test
    public void loggingInAgainReusesTheStoredUser() throws Exception {
        User first = logIn("bob@club.test");
        String firstToken = first.getToken();
        waitFor("user saved", () -> first.getDbId() > 0);
        AppManager.getInstance().saveUserLoggedIn(false);

        User again = logIn("bob@club.test");
        assertEquals(first.getDbId(), again.getDbId());
        assertNotEquals(firstToken, again.getToken());
        assertEquals(1, users().queryForEq(User.DBCOL_BACKEND_ID, first.getBackendId()).size());

        AppManager.getInstance().saveUserLoggedIn(false);
        User other = logIn("cy@club.test");
        assertEquals("cy@club.test", other.getEmail());
        assertNotEquals(first.getBackendId(), other.getBackendId());
        waitFor("second user saved", () -> other.getDbId() > 0 && other.getDbId() != first.getDbId());
    }

    @Test
    public void invalidFormSendsNothing() throws Exception {
        LoginActivity activity = logIn("ann-at-club", "");

        assertNotNull(((TextInputLayout) activity.findViewById(R.id.email_layout)).getError());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.password_layout)).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertNull(User.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static UserDao users() {
        return DatabaseOrmManager.getInstance().getUserDao();
    }
}
