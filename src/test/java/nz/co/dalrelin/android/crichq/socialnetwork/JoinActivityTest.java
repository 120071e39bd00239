/*
 * Fills in and submits the join form through join and checks each outcome. A valid form registers
 * the user, signs in and starts the news feed. Invalid fields get errors on their layouts and
 * raise no dialog. A second join with an address that has already registered gets the server's
 * refusal in a dialog while the form stays open. error reads a TextInputLayout's error, which is
 * null for a field that passed.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.Dialog;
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
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinActivityTest extends StandInTest {

    @Test
    public void joinRegistersSignsInAndOpensTheNewsFeed() throws Exception {
        JoinActivity join = join("Ann", "Lee", "ann@example.com");
        // The join activity finishes itself once registration and sign-in succeed, so isFinishing
        // serves as the wait condition.
        waitFor("joined", join::isFinishing);

        assertEquals(NewsFeedActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppManager.getInstance().isUserLoggedIn());
        assertEquals("ann@example.com", User.getCurrentUser().getEmail());
        assertEquals("Ann", User.getCurrentUser().getFirstName());
    }

    @Test
    public void missingFieldsAreShownAndATakenEmailIsRefused() throws Exception {
        // The first name is empty and "bob@example" is expected to fail the email check, while the
        // last name passes.
        JoinActivity join = join("", "Lee", "bob@example");
        assertEquals(join.getString(R.string.error_field_required), error(join, R.id.first_name_layout));
        assertNull(error(join, R.id.last_name_layout));
        assertEquals(join.getString(R.string.activity_login_error_invalid_email), error(join, R.id.email_layout));
        // No dialog is raised, so the invalid form produced no server reply.
        assertNull(ShadowDialog.getLatestDialog());

        waitFor("joined", join("Bob", "Lee", "bob@example.com")::isFinishing);
        JoinActivity again = join("Bob", "Lee", "bob@example.com");
        waitFor("refusal shown", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server's refusal message is shown with the HTTP status, 422, in brackets.
        assertEquals("An account with this email already exists (422)",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The form is still shown and the activity is not finishing, so the user can correct the
        // details.
        assertTrue(again.findViewById(R.id.join_layout).isShown());
        assertFalse(again.isFinishing());
    }

    private static JoinActivity join(String firstName, String lastName, String email) {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.first_name_join_field)).setText(firstName);
        ((EditText) join.findViewById(R.id.last_name_join_field)).setText(lastName);
        ((EditText) join.findViewById(R.id.email_join_field)).setText(email);
        ((EditText) join.findViewById(R.id.password_join_field)).setText("secret");
        // Every join uses the password "secret"; only the name and email fields vary between
        // calls.
        click(join.findViewById(R.id.join_submit_btn));
        return join;
    }

    private static CharSequence error(JoinActivity join, int layout) {
        return ((TextInputLayout) join.findViewById(layout)).getError();
    }
}
