/*
 * Edits a team's name. With ACTION_EDIT, it loads the team from the key extra and shows its name.
 * With ACTION_INSERT, it loads the club that a new team will belong to. Back and the home button
 * open a save dialog, which calls save or cancel; the Save menu item calls save directly. save
 * rejects a blank name with a toast. Otherwise it creates or updates the team, stores it, reloads
 * the club from the database and finishes with RESULT_OK.
 */
package nz.co.dalrelin.android.crichq.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

public class TeamEditorActivity extends GoogleAnalyticsAppCompatActivity implements SaveDialogInterface {

    public static final String EXTRA_CLUB_KEY = "EXTRA_CLUB_KEY";
    public static final String EXTRA_TEAM_KEY = "EXTRA_TEAM_KEY";
    /**
     * Stays null in insert mode until save creates the team. save uses that null to tell a new
     * team from an edit.
     */
    private Team loadedTeam;
    /**
     * Set only for ACTION_INSERT, as the club given to the new team.
     */
    private Club club;

    @Bind(R.id.editText_team_name)
    EditText teamNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_editor);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Any other action leaves both loadedTeam and club null.
        if (Intent.ACTION_EDIT.equals(action)) {
            SyncableEntityKey teamKey = intent.getParcelableExtra(EXTRA_TEAM_KEY);
            loadedTeam = (Team) SyncableEntityManager.getInstance().getEntity(teamKey);
            String name = loadedTeam.getName();
            teamNameView.setText(name);
            setTitle(name);
        } else if (Intent.ACTION_INSERT.equals(action)) {
            SyncableEntityKey clubKey = intent.getParcelableExtra(EXTRA_CLUB_KEY);
            club = (Club) SyncableEntityManager.getInstance().getEntity(clubKey);
        }
    }

    @Override
    public void onBackPressed() {
        promptSave();
    }

    public void promptSave() {
        SaveDialog saveDialog = new SaveDialog(this, this);
        saveDialog.show();
    }

    @Override
    public void save() {
        // The name is trimmed, so a name of only spaces counts as empty. For example, "  " becomes
        // "", a toast is shown and the editor stays open.
        String teamName = teamNameView.getText().toString().trim();
        if (teamName.isEmpty()) {
            Toast toast = Toast.makeText(this, getString(R.string.error_no_team_name), Toast.LENGTH_LONG);
            toast.show();
        } else {
            boolean isNewTeam = loadedTeam == null;
            if (isNewTeam) {
                loadedTeam = new Team(teamName, club);
                // The new team is set up as a local entity before it is saved, and the club is
                // reloaded after the save.
                loadedTeam.newLocalEntity();
                GoogleAnalyticsHelper.sendEvent(this, R.string.save_new_club_v1, R.string.on_click, R.string.club_saved);
                SyncableEntityManager.getInstance().saveEntity(loadedTeam);
                DatabaseOrmManager.getInstance().getClubDao().refresh(club);
            } else {
                loadedTeam.setName(teamName);
                // touch runs before saveEntity, so the rename is saved together with it.
                loadedTeam.touch();
                SyncableEntityManager.getInstance().saveEntity(loadedTeam);
                GoogleAnalyticsHelper.sendEvent(this, R.string.save_edit_club_v1, R.string.on_click, R.string.club_edited);
                DatabaseOrmManager.getInstance().getClubDao().refresh(loadedTeam.getClub());
            }

            // Reached only with a non-empty name, after the team has been saved.
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    @Override
    public void cancel() {
        // Finishes without a result, so the caller gets RESULT_CANCELED and nothing typed is
        // saved.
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
                onBackPressed();
                break;
            case R.id.save:
                save();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
