/*
 * Drives the news feed for a signed-in user whose token has been replaced by "expired", and checks
 * the password dialog that the refused request raises. A correct password closes the dialog and
 * replaces the token. An empty password is stopped in the dialog itself. A cancel leaves the next
 * refusal free to ask again. The helpers open the feed and settle so replies land before the
 * asserts, take the latest dialog and check that it is the password one, and fill in and submit
 * it.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A signed-in user whose token the server refuses (401) opens the news feed: its claim-token
 * request fails and VolleyErrorHelper asks for the password again. Each test has its own user, as
 * a claim token stored by one would spare the other the refusal.
 */
public class ReLoginTest extends StandInTest {

    @Test
    public void refusedTokenAsksForThePasswordAndLogsInAgain() throws Exception {
        // setToken overwrites the token that logIn obtained, so the feed's first request carries
        // "expired" and is refused.
        logIn("ann@club.test").setToken("expired");
        NewsFeedActivity feed = openFeed();

        AlertDialog dialog = passwordDialog();
        // The dialog's edit_email view is read as a TextView; its text names the current user's
        // address, which shows the dialog asks again for the same account.
        assertEquals("Email: ann@club.test", ((TextView) dialog.findViewById(R.id.edit_email)).getText().toString());
        enterPassword(dialog, "secret");

        assertFalse(dialog.isShowing());
        // Only a change away from "expired" is checked; the new token's value is not asserted.
        assertNotEquals("expired", User.getCurrentUser().getToken());
        // Only the request whose refusal opened the dialog is repeated; the feed's pull-to-refresh
        // now gets a claim token and the page.
        feed.onRefresh();
        // settle lets the refresh's claim-token and page requests finish before the claim token
        // and the error layout are read.
        settle();
        assertNotNull(User.getCurrentUser().getClaimToken());
        // GONE means the error shown when the feed first opened has been cleared by the successful
        // refresh.
        assertEquals(View.GONE, feed.findViewById(R.id.layout_error).getVisibility());
        assertNotNull(((RecyclerView) feed.findViewById(android.R.id.list)).getAdapter());
    }

    /**
     * The feed shows the server's message; an empty password keeps the dialog open and sends
     * nothing; after a cancel the next refusal asks again.
     */
    @Test
    public void passwordDialogNeedsAPasswordAndAsksAgainAfterCancel() throws Exception {
        logIn("dee@club.test").setToken("expired");
        NewsFeedActivity feed = openFeed();
        // The feed shows the server's message followed by the HTTP status in brackets, here 401.
        assertEquals("Invalid authentication, please sign in again. (401)",
                ((TextView) feed.findViewById(R.id.tv_error)).getText().toString());

        AlertDialog dialog = passwordDialog();
        enterPassword(dialog, "");
        assertTrue(dialog.isShowing());
        // The empty field gets an error, the dialog stays up and the token is still "expired", so
        // no log-in request went out.
        assertNotNull(((EditText) dialog.findViewById(R.id.edit_password)).getError());
        assertEquals("expired", User.getCurrentUser().getToken());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // After the negative button and a settle, the dialog is dismissed and the token is still
        // the refused one.
        assertFalse(dialog.isShowing());
        feed.onRefresh();
        settle();
        AlertDialog again = passwordDialog();
        // A new dialog instance proves the second refusal raised its own dialog rather than
        // re-showing the old one.
        assertNotSame(dialog, again);
        // The second dialog is cancelled so that no dialog is left showing when the test ends.
        again.cancel();
    }

    private static NewsFeedActivity openFeed() throws Exception {
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        settle();
        return feed;
    }

    /**
     * Fails here if the latest dialog is not showing or lacks edit_password; the cast itself
     * throws if that dialog is not an AlertDialog.
     */
    private static AlertDialog passwordDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.edit_password));
        return dialog;
    }

    /**
     * Sets the password text, presses the positive button and settles, so callers can assert on
     * the outcome at once.
     */
    private static void enterPassword(AlertDialog dialog, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
