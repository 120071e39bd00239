/*
 * Builds the list from CricEngine's home or away team, in default batting order. Each row shows
 * the player's name, or the injured text, and is ticked from isInjured(). A tap on an injured
 * player pushes CEUninjuredPlayerEvent at once. A tap on a fit player opens a details dialog whose
 * OK pushes CESetInjuredPlayerEvent. Every path ends in refreshPlayers, which re-reads the team,
 * so the engine is the only source of injury state and the list's own ticks are always
 * overwritten.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CESetInjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUninjuredPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeam;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the players of the home or away team (EXTRA_IS_HOME_TEAM) as the engine holds them, ticked
 * when injured. Tapping a fit player marks them injured, with optional details; tapping an injured
 * player marks them fit again.
 */
public class MatchInjuriesActivity extends GoogleAnalyticsListActivity
{
    /**
     * Boolean extra. When it is absent, getBooleanExtra's default of true selects the home team.
     */
    public static final String EXTRA_IS_HOME_TEAM = "EXTRA_IS_HOME_TEAM";

    private boolean isHomeTeam;
    /**
     * The adapter's backing list. It is cleared and refilled in place, so the adapter always keeps
     * the same list object.
     */
    private final List<CEPlayer> players = new ArrayList<>();
    private ArrayAdapter<CEPlayer> playerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_injuries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isHomeTeam = getIntent().getBooleanExtra(EXTRA_IS_HOME_TEAM, true);

        // getView replaces the row text, because ArrayAdapter would otherwise show
        // CEPlayer.toString().
        playerAdapter = new ArrayAdapter<CEPlayer>(this, android.R.layout.simple_list_item_multiple_choice, players)
        {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                final TextView view = (TextView)super.getView(position, convertView, parent);
                final CEPlayer player = getItem(position);
                view.setText(getPlayerText(player));
                return view;
            }
        };
        // In multiple-choice mode a tap flips the row's tick before onItemClick runs.
        // refreshPlayers then resets the tick to the engine's state.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setAdapter(playerAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                final CEPlayer player = playerAdapter.getItem(position);
                if (player.isInjured())
                {
                    CricEngine.getInstance().pushEvent(new CEUninjuredPlayerEvent(player.getEngineId()));
                    refreshPlayers();
                }
                else
                {
                    // No refresh happens here. The dialog's dismiss listener does it, which also
                    // clears the tick this tap added if the user cancels.
                    showInjuryDialog(player);
                }
            }
        });

        refreshPlayers();
    }

    @NotNull
    private String getPlayerText(@NotNull final CEPlayer player)
    {
        String text = player.getName();
        if (player.isInjured())
        {
            final String details = player.getInjuredDetails();
            // A null or empty details value adds no suffix, so no stray colon appears. Details
            // "ankle" give the suffix ": ankle".
            text = getString(R.string.player_injured, player.getName(),
                    (details == null || details.isEmpty()) ? "" : ": " + details);
        }
        return text;
    }

    /**
     * Reads the team again from the engine, so the ticks show the engine's injuries and not the
     * list's own toggling.
     */
    private void refreshPlayers()
    {
        final CricEngine cricEngine = CricEngine.getInstance();
        final CETeam team = isHomeTeam ? cricEngine.getHomeTeam() : cricEngine.getAwayTeam();
        // The title is reset on every refresh from the team's current name.
        setTitle(team.getName());

        players.clear();
        players.addAll(team.getDefaultBattingOrder());
        // The ticks are then set by position over the refilled list, so row i always matches
        // players.get(i).
        playerAdapter.notifyDataSetChanged();

        for (int i = 0; i < players.size(); i++)
        {
            getListView().setItemChecked(i, players.get(i).isInjured());
        }
    }

    private void showInjuryDialog(@NotNull final CEPlayer player)
    {
        // A new field is made for each dialog. It is read only when OK is pressed.
        final EditText detailsEditText = new EditText(this);
        detailsEditText.setHint(R.string.hint_injury_details);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(player.getName());
        builder.setMessage(R.string.title_injury_details);
        builder.setView(detailsEditText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // Empty details are passed as "". getPlayerText then shows the injured text with
                // no suffix.
                CricEngine.getInstance().pushEvent(
                        new CESetInjuredPlayerEvent(player.getEngineId(), detailsEditText.getText().toString()));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Dismiss runs after OK, Cancel, Back or a tap outside. After OK the refresh shows the new
        // injury; on every other path it removes the tick the tap added.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                refreshPlayers();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Up acts as Back and leaves no result.
            case android.R.id.home: onBackPressed(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
