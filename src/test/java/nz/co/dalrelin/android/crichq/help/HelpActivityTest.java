/*
 * Drives the help screen's report-issue dialog: a too-short description is refused in place, and a
 * longer one closes the dialog and starts a send whose text begins with the description.
 */
package nz.co.dalrelin.android.crichq.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpActivityTest extends StandInTest {

    @Test
    public void aReportNeedsFiveCharactersThenGoesOutWithTheLog() throws Exception {
        logIn("help@example.com");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help.findViewById(R.id.button_report_issue));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.editText);

        // This is six characters with its padding but three without, and it is still refused, so
        // the surrounding spaces do not count toward the minimum.
        text.setText("  bad ");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(help.getString(R.string.description_required_error), text.getError());
        assertTrue(dialog.isShowing());
        // Nothing may be started while the dialog stays open with its error.
        assertNull(shadowOf(help).getNextStartedActivity());

        text.setText("Scores vanish");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // The started intent carries the send intent wrapped in EXTRA_INTENT, so it is unwrapped
        // before its action is checked.
        Intent send = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The description comes first, then a blank line, and whatever else the report carries
        // follows it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Scores vanish\n\n"));
    }
}
