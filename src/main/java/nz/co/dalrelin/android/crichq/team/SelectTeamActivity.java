/*
 * Lists the home and away teams of the engine's current match and forwards whichever player the
 * user then picks. onItemClick starts the player screen for the tapped team, and onActivityResult
 * passes its result intent back unchanged and closes this screen. matchTeams is the single list
 * shared by the adapter and the click handler.
 */
package nz.co.dalrelin.android.crichq.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the two teams of the match in the engine. A tap opens SelectPlayerActivity for that team,
 * and the player chosen there (PLAYER_DB_ID and PLAYER_ENGINE_ID) is passed back to the caller.
 */
public class SelectTeamActivity extends GoogleAnalyticsListActivity implements AdapterView.OnItemClickListener {

    /**
     * The only request code this screen uses; onActivityResult ignores results for any other code.
     */
    private static final int SELECT_PLAYER_REQUEST = 0;

    /**
     * Filled once in onCreate with home at 0 and away at 1. The adapter wraps this same list, so a
     * clicked position maps straight to a team.
     */
    private final List<MatchTeam> matchTeams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_team);
        setTitle(R.string.title_select_team);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The engine must already hold a match when this screen opens.
        Match match = CricEngine.getInstance().getMatch();
        matchTeams.add(match.getHomeTeam());
        matchTeams.add(match.getAwayTeam());

        getListView().setAdapter(new MatchTeamAdapter());
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MatchTeam matchTeam = matchTeams.get(position);
        Intent intent = new Intent(this, SelectPlayerActivity.class);
        // Only the match team's database id is passed to the player screen.
        intent.putExtra(SelectPlayerActivity.EXTRA_MATCH_TEAM_DB_ID, matchTeam.getDbId());
        startActivityForResult(intent, SELECT_PLAYER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen player is forwarded unchanged; backing out of the player list leaves the
        // teams open.
        if (requestCode == SELECT_PLAYER_REQUEST && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // True unless the default branch hands the item to super.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * One entity row per team: the team's photo, its name and its club's name.
     */
    private class MatchTeamAdapter extends ArrayAdapter<MatchTeam> {

        MatchTeamAdapter() {
            // Wraps matchTeams itself, so the adapter's items are exactly the two teams.
            super(SelectTeamActivity.this, R.layout.list_item_entity, matchTeams);
        }

        @NotNull
        @Override
        public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
            // A recycled row is reused and fully overwritten below; a new one is inflated only
            // when none is given.
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_entity, parent, false);
            }
            MatchTeam matchTeam = getItem(position);
            Team team = matchTeam.getTeam();
            // A match team without a club team shows only the placeholder.
            String imageUrl = team != null ? team.getImageUrl() : null;
            // Picasso shows the placeholder when the URL is null, so a team with no image still
            // gets an icon.
            Picasso.with(SelectTeamActivity.this).load(imageUrl).placeholder(R.drawable.default_group)
                    .into((ImageView) view.findViewById(R.id.imageView_photo));
            ((TextView) view.findViewById(R.id.textView_title)).setText(matchTeam.getName());
            ((TextView) view.findViewById(R.id.textView_subtitle)).setText(matchTeam.getClubName());
            return view;
        }
    }
}
