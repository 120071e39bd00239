/*
 * Reuses the player picker to replace a match player marked unsure. It starts from the full squad,
 * and when a player is chosen it saves a new MatchPlayer for the inherited matchTeam and keeps the
 * unsure record with its match team cleared. It then reloads the team, pushes a replace event
 * holding both engine ids to the scoring engine, and returns RESULT_OK.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEReplacePlayerEvent;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

public class ReplaceUnsureActivity extends SelectPlayerActivity {
    public static final String EXTRA_UNSURE_DB_ID = "EXTRA_UNSURE_DB_ID";

    private MatchPlayer unsurePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when the extra is missing. The loaded record is used later in validDone,
        // so it must exist.
        long unsureDbId = getIntent().getLongExtra(EXTRA_UNSURE_DB_ID, 0);
        unsurePlayer = DatabaseOrmManager.getInstance().getMatchPlayerDao().queryForId(unsureDbId);

        // The name is appended straight after the title string with no separator added here.
        getSupportActionBar().setSubtitle(getString(R.string.title_replace_unsure) + unsurePlayer.getFullName());
    }

    @Override
    protected void setInitialPlayers() {
        // Overrides the default starting list so every squad player can be picked as the
        // replacement.
        showFullSquad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_player, menu);
        inflater.inflate(R.menu.done, menu);
        return true;
    }

    @Override
    protected void validDone(SyncableEntitySeparatorAdapter.AdapterItem item) {
        Player player = (Player) item;
        MatchPlayer matchPlayer = new MatchPlayer(player, matchTeam);
        saveMatchPlayer(matchPlayer);

        // Remove association between the matchTeam and the unsurePlayer
        unsurePlayer.setMatchTeam(null);
        // The unsure record is saved with its cleared team rather than deleted, and the team is
        // then refreshed so its player list no longer includes it.
        DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();
        databaseOrmManager.getMatchPlayerDao().createOrUpdate(unsurePlayer);
        databaseOrmManager.getMatchTeamDao().refresh(matchTeam);

        // The event pairs the unsure player's engine id with the new match player's, so the engine
        // can swap one for the other.
        CEReplacePlayerEvent replacePlayerEvent = new CEReplacePlayerEvent(unsurePlayer.getEngineId(), matchPlayer.getEngineId());
        CricEngine.getInstance().pushEvent(replacePlayerEvent);

        setResult(RESULT_OK);
        finish();
    }
}
