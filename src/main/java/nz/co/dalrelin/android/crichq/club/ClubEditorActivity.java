/*
 * Edits a club's name or creates a new club from a single text field. Back and Up both show a save
 * prompt instead of leaving. save trims the name, refuses an empty one, then either creates and
 * saves a new local club or renames and saves the loaded one. It returns the club's key and
 * finishes.
 */
package nz.co.dalrelin.android.crichq.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

/**
 * Renames an existing club with ACTION_EDIT and EXTRA_CLUB_KEY; any other action creates a club.
 * A save returns the club's key under EXTRA_CLUB_KEY.
 */
public class ClubEditorActivity extends GoogleAnalyticsAppCompatActivity implements SaveDialogInterface {

    public static final String EXTRA_CLUB_KEY = "EXTRA_CLUB_KEY";

    /**
     * Null in create mode until save builds the club; in edit mode it is set in onCreate.
     */
    private Club loadedClub;

    private EditText clubNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_editor);
        clubNameView = (EditText) findViewById(R.id.editText_club_name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (Intent.ACTION_EDIT.equals(intent.getAction())) {
            SyncableEntityKey clubKey = intent.getParcelableExtra(EXTRA_CLUB_KEY);
            // The cast assumes the key names a club.
            loadedClub = (Club) SyncableEntityManager.getInstance().getEntity(clubKey);
            String name = loadedClub.getName();
            clubNameView.setText(name);
            // The screen title shows the club's name as it was when the editor opened.
            setTitle(name);
        }
    }

    /**
     * Pressing back asks whether to save the changes instead of just leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the screen closes only through save or cancel,
        // which the dialog reaches through SaveDialogInterface.
        promptSave();
    }

    public void promptSave() {
        SaveDialog saveDialog = new SaveDialog(this, this);
        saveDialog.show();
    }

    @Override
    public void save() {
        // A name made only of spaces is refused and the screen stays open.
        String clubName = clubNameView.getText().toString().trim();
        // Example: "  Eagles " is saved as "Eagles", while "   " trims to empty, shows the error
        // and keeps the editor open.
        if (clubName.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_no_club_name), Toast.LENGTH_LONG).show();
        } else {
            if (loadedClub == null) {
                loadedClub = new Club(clubName);
                loadedClub.newLocalEntity();
                SyncableEntityManager.getInstance().saveEntity(loadedClub);
                // New clubs and edits send different analytics events.
                GoogleAnalyticsHelper.sendEvent(this, R.string.save_new_club_v1, R.string.on_click, R.string.club_saved);
            } else {
                loadedClub.setName(clubName);
                // touch() runs before saveEntity so the saved row records the edit.
                loadedClub.touch();
                SyncableEntityManager.getInstance().saveEntity(loadedClub);
                GoogleAnalyticsHelper.sendEvent(this, R.string.save_edit_club_v1, R.string.on_click, R.string.club_edited);
            }

            Intent data = new Intent();
            // The key is built after saveEntity, and the caller receives it under EXTRA_CLUB_KEY.
            data.putExtra(EXTRA_CLUB_KEY, loadedClub.generateKey());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void cancel() {
        // Finishing without setResult leaves the default cancelled result and discards the typed
        // name.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it also asks before leaving.
                onBackPressed();
                break;
            case R.id.save:
                // The Save item saves at once without the prompt.
                save();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
