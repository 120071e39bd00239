package nz.co.dalrelin.android.crichq.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserSettingsActivityTest extends StandInTest {

    @Test
    public void settingsShowTheAccountAndKeepTheirChoices() throws Exception {
        UserSettingsActivity settings = open("set@example.com");
        assertEquals("set@example.com", settings.getSupportActionBar().getSubtitle());

        assertFalse(AppManager.getInstance().isPlayCricketOn());
        choose(settings, R.string.key_play_cricket_preference);
        assertTrue(AppManager.getInstance().isPlayCricketOn());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void resetPasswordIsAcknowledged() throws Exception {
        UserSettingsActivity settings = open("reset@example.com");
        choose(settings, R.string.key_reset_password_preference);
        confirm();
        String acknowledged = settings.getString(R.string.message_reset_password_success);
        waitFor("reset acknowledged", () -> acknowledged.equals(message(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void logOutEndsTheSessionAndLeaves() throws Exception {
        UserSettingsActivity settings = open("out@example.com");
        choose(settings, R.string.key_logout_preference);
        confirm();
        waitFor("settings closed", settings::isFinishing);
        assertFalse(AppManager.getInstance().isUserLoggedIn());
    }

    private static UserSettingsActivity open(String email) throws Exception {
        logIn(email);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Taps the settings row with the given key.
     */
    private static void choose(UserSettingsActivity settings, int key) {
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.content_layout)
                .getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Preference && settings.getString(key).equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
