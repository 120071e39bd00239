/*
 * Drives the settings screen under Robolectric for a logged-in account. open() builds and idles
 * the activity, choose() taps a row in its preference list and drains the main looper, and
 * confirm() presses the positive button of the latest dialog. The tests check the action bar
 * subtitle, a toggled preference read back through AppManager, the reset-password acknowledgement
 * and logging out. They also check the database backup and replace rows, which copy whole files
 * between the app's database path and a folder on external storage. The tests share one JVM-wide
 * database helper, so their order matters.
 */
package nz.co.dalrelin.android.crichq.account;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The database helper is made once per JVM, in the first test's data folder, while the backup
 * copies from the running test's folder: so the backup test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserSettingsActivityTest extends StandInTest {

    /**
     * The play-cricket row starts off, and one tap turns it on as AppManager reports; Back then
     * finishes the screen.
     */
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
        // The reset row only opens a confirmation dialog, so its positive button must be pressed
        // before any acknowledgement can appear.
        confirm();
        String acknowledged = settings.getString(R.string.message_reset_password_success);
        // The acknowledgement is polled rather than asserted at once; message() gives null while
        // no dialog or message view exists, so the condition stays false instead of throwing.
        waitFor("reset acknowledged", () -> acknowledged.equals(message(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void logOutEndsTheSessionAndLeaves() throws Exception {
        UserSettingsActivity settings = open("out@example.com");
        choose(settings, R.string.key_logout_preference);
        confirm();
        // The logged-in state is read only once the screen is finishing, so the assertion sees the
        // state after the logout path has run.
        waitFor("settings closed", settings::isFinishing);
        assertFalse(AppManager.getInstance().isUserLoggedIn());
    }

    /**
     * The name starts with "a", so NAME_ASCENDING runs this test before the other three.
     */
    @Test
    public void aDebugBuildBacksUpAndReplacesTheDatabase() throws Exception {
        UserSettingsActivity settings = open("backup@example.com");
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Player player = new Player("Bea", "Kept", "", "", "", Person.Gender.FEMALE, null, Player.Hand.RIGHT,
                Player.Hand.RIGHT, Player.BowlingType.NOT_SET, false, null);
        // The player is marked as a new local entity before saving, so the live database file read
        // below has been written by the app.
        player.newLocalEntity();
        SyncableEntityManager.getInstance().saveEntity(player);
        Path live = settings.getDatabasePath("CricHQDB_6").toPath();
        Path backup = new File(Environment.getExternalStorageDirectory(), "CricHQ_DBBackup/CricHQDB_6.db").toPath();
        // with no backup yet, replacing leaves the live database as it is
        byte[] before = Files.readAllBytes(live);
        // Replace is tried first, while no backup file exists; the live bytes read just before
        // must come through unchanged.
        choose(settings, R.string.title_replace_database);
        assertArrayEquals(before, Files.readAllBytes(live));
        choose(settings, R.string.title_backup_database);
        // After Backup, the file on external storage must be a byte-for-byte copy of the live
        // database.
        assertArrayEquals(Files.readAllBytes(live), Files.readAllBytes(backup));

        // Bytes that are not a database at all are written over the backup; the live path must
        // then hold exactly these bytes, so replace is a whole-file copy with no check of content.
        byte[] other = "a database from another device".getBytes("UTF-8");
        Files.write(backup, other);
        choose(settings, R.string.title_replace_database);
        assertArrayEquals(other, Files.readAllBytes(live));
    }

    /**
     * Logs in first so the screen is built for that account; idling the main looper runs work
     * posted during setup before the test reads the screen.
     */
    private static UserSettingsActivity open(String email) throws Exception {
        logIn(email);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Taps the settings row with the given key, or with the given title for a row with no key.
     */
    public static void choose(UserSettingsActivity settings, int key) {
        // The preference fragment sits in R.id.content_layout, and its rows are in the standard
        // android.R.id.list.
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.content_layout)
                .getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // The resource is resolved to a string and matched against the row's key or, failing
            // that, its title. Every matching row is clicked, not only the first, and a key that
            // matches nothing clicks nothing without failing.
            if (row instanceof Preference && (settings.getString(key).equals(((Preference) row).getKey())
                    || settings.getString(key).equals(String.valueOf(((Preference) row).getTitle())))) {
                list.performItemClick(null, i, i);
            }
        }
        // Draining the looper lets dialogs or tasks started by the click run before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Throws if no dialog has been shown or if the latest one is not a support AlertDialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
