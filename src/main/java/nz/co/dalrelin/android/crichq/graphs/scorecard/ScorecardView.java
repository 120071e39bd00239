/*
 * Builds a cricket scorecard view for one innings and rebuilds it on demand. The constructors
 * inflate a container, and update() swaps the previously added innings layout for a fresh one made
 * by addInnings. addInnings fills the title, batting rows, extras, totals, fall of wickets,
 * did-not-bat players, bowling rows, power plays and notes, then attaches an ad chosen by innings
 * index. Every row helper calls setRowColor, which flips the shared useAlternateRowColor flag so
 * rows alternate shading. Tapping a player's area opens a profile screen for that player, or shows
 * a toast when the player has no server id.
 */
package nz.co.dalrelin.android.crichq.graphs.scorecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.advertisement.DfpAdHelper;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.server.BatsmanStats;
import nz.co.dalrelin.android.crichq.match.server.BowlerStats;
import nz.co.dalrelin.android.crichq.match.server.Innings;
import nz.co.dalrelin.android.crichq.match.server.Note;
import nz.co.dalrelin.android.crichq.match.server.PowerPlay;
import nz.co.dalrelin.android.crichq.match.server.ServerPowerPlay;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScorecardView extends LinearLayout {

    /**
     * Maps Innings.getIndex() by ordinal, so indexes 0 to 3 are the only ones accepted; any other
     * index throws ArrayIndexOutOfBoundsException at the values() lookup.
     */
    private enum InningsIndex {
        INNINGS_ONE,
        INNINGS_TWO,
        INNINGS_THREE,
        INNINGS_FOUR
    }

    /**
     * Holds the innings layout that update() last added, so the next update() can remove it first;
     * it stays null until an update() with a non-null innings.
     */
    @Nullable
    LinearLayout inningsView = null;
    private final LinearLayout inningsLinearLayout;
    /**
     * addInnings dereferences this field, so innings can only be built on views made with the
     * two-argument constructor; the one-argument constructor leaves it null.
     */
    private WeakReference<Activity> activityWeakReference;

    private Innings innings;
    /**
     * Shared across every table and across calls; each setRowColor call reads and then flips it,
     * so its value carries over from one row to the next.
     */
    private boolean useAlternateRowColor = false;

    public ScorecardView(Context context) {
        super(context);

        // Passing this as the root attaches the inflated children to this view, which lets the
        // following findViewById find the innings container.
        View.inflate(context, R.layout.layout_scorecard, this);

        inningsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_innings);
    }

    public ScorecardView(Activity activity, Innings innings) {
        this(activity);

        activityWeakReference = new WeakReference<>(activity);
        this.innings = innings;
    }

    /**
     * Rebuilds the whole innings each time instead of patching rows, so repeated calls replace the
     * old layout rather than stacking copies.
     */
    public void update() {

        if (inningsView != null) {
            inningsLinearLayout.removeView(inningsView);
        }

        if (innings != null) {
            inningsView = addInnings(innings);
            inningsLinearLayout.addView(inningsView);
        }
    }

    /**
     * Returns the filled layout without attaching it, so update() or another caller must add it to
     * a parent.
     */
    @NotNull
    public LinearLayout addInnings(@NotNull Innings innings) {

        // Add scorecard header
        LinearLayout inningsLayout = (LinearLayout) View.inflate(getContext(), R.layout.layout_scorecard_innings, null);

        TableLayout battingTable = (TableLayout) inningsLayout.findViewById(R.id.table_batting);

        TextView inningsTitleView = (TextView) inningsLayout.findViewById(R.id.tv_title);
        MatchTeam battingTeam = innings.getBattingTeam();
        String inningsTitle = battingTeam.getLongDisplayName();
        inningsTitleView.setText(inningsTitle);

        // The flag is not reset before the batting rows, so their shading starts from its current
        // value, which an earlier build may have left true.
        for (BatsmanStats stats : innings.getBatsmanStats()) {
            addBatsman(stats, battingTable);
        }

        // Extra runs
        LinearLayout extrasLayout = (LinearLayout) inningsLayout.findViewById(R.id.layout_extras);
        // The extras, total, fall-of-wicket and did-not-bat rows keep alternating after the last
        // batsman row, so they shade like further rows of the batting table.
        setRowColor(extrasLayout);
        TextView extraRunsView = (TextView) inningsLayout.findViewById(R.id.tv_extra_runs);
        int extraRuns = innings.getExtraPoints();
        String extrasSummary = innings.getExtrasSummary();
        String extraRunsSummary = getResources().getString(R.string.scorecard_extra_runs_summary, extraRuns, extrasSummary);
        extraRunsView.setText(extraRunsSummary);

        // Total runs
        LinearLayout layoutTotal = (LinearLayout) inningsLayout.findViewById(R.id.layout_total);
        setRowColor(layoutTotal);
        TextView scoreView1 = (TextView) inningsLayout.findViewById(R.id.tv_score1);
        int runs = innings.getRuns();
        int wickets = innings.getWickets();
        String runsWicket;
        // The setting only swaps the argument order into the same format string; with 150 runs and
        // 3 wickets the string receives (3, 150) instead of (150, 3).
        if (AppManager.getInstance().isInvertRunsAndWicketsOn()) {
            runsWicket = getResources().getString(R.string.scorecard_runs_and_wickets, wickets, runs);
        } else {
            runsWicket = getResources().getString(R.string.scorecard_runs_and_wickets, runs, wickets);
        }
        scoreView1.setText(runsWicket);

        TextView scoreView2 = (TextView) inningsLayout.findViewById(R.id.tv_score2);
        int numCompletedOvers = innings.getOvers();
        int currOverLegalBalls = innings.getLegalBallsBowledInCurrentOver();
        double rpo = innings.getRpo();
        // Locale.US keeps the run rate's decimal separator a dot on any device locale; completed
        // overs, legal balls in the current over and the rate are passed in that order.
        String scoreText = String.format(Locale.US, getContext().getString(R.string.scorecard_total), numCompletedOvers, currOverLegalBalls, rpo);
        scoreView2.setText(scoreText);

        LinearLayout fallOfWicketLayout = (LinearLayout) inningsLayout.findViewById(R.id.layout_fall_of_wkt);
        setRowColor(fallOfWicketLayout);
        TextView fallOfWktView = (TextView) inningsLayout.findViewById(R.id.tv_fall_of_wkt);
        fallOfWktView.setText(innings.getFallOfWicket());

        String didNotBatPlayers = innings.getDidNotBatPlayersDisplay();
        // The did-not-bat row is shown, and uses up a colour toggle, only when the display string
        // is non-empty; otherwise the layout keeps its inflated visibility and the alternation
        // skips it.
        if (!didNotBatPlayers.isEmpty()) {
            LinearLayout didNotBatLayout = (LinearLayout) inningsLayout.findViewById(R.id.layout_did_not_bat);
            setRowColor(didNotBatLayout);
            didNotBatLayout.setVisibility(VISIBLE);
            TextView didNotBatView = (TextView) inningsLayout.findViewById(R.id.tv_did_not_bat);
            didNotBatView.setText(didNotBatPlayers);
        }

        TableLayout bowlingTable = (TableLayout) inningsLayout.findViewById(R.id.table_bowling);
        // Resetting here makes the first bowler row unshaded whatever the batting section left in
        // the flag.
        useAlternateRowColor = false;
        for (BowlerStats bowlerStats : innings.getBowlingStats()) {
            addBowler(bowlerStats, bowlingTable);
        }

        TableLayout matchNotesTable = (TableLayout) inningsLayout.findViewById(R.id.table_match_notes);
        // Same reset for the notes table, so its first row is unshaded.
        useAlternateRowColor = false;

        List<? extends PowerPlay> matchPowerPlays = innings.getPowerPlays();
        List<? extends Note> notes = innings.getNotes();

        // Add power plays and innings notes if available.
        if (matchPowerPlays.size() > 0 || notes.size() > 0) {
            // The notes table is made visible only when at least one power play or note exists.
            if (matchNotesTable.getVisibility() != View.VISIBLE) {
                matchNotesTable.setVisibility(View.VISIBLE);
            }

            // Add full match power plays, if available.
            for (PowerPlay powerPlay : matchPowerPlays) {
                // Only ServerPowerPlay entries whose scorecard string is non-null produce a row;
                // other entries are skipped without notice.
                if (powerPlay instanceof ServerPowerPlay) {
                    String powerPlayString = powerPlay.getScorecardPowerPlayString();
                    if (powerPlayString != null) {
                        addPowerPlay(powerPlayString, matchNotesTable);
                    }
                }
            }

            // Add innings notes, if available.
            for (Note note : notes) {
                // Notes are added after every power play, so the table always lists power plays
                // first and then notes.
                addNote(note.getScorecardNoteString(), matchNotesTable);
            }

        }

        String adUnitId;
        int inningsIndex = innings.getIndex();
        // For example, innings index 1 maps to INNINGS_TWO and selects the second scorecard ad
        // unit.
        switch (InningsIndex.values()[inningsIndex]) {
            case INNINGS_ONE:
                adUnitId = "/AD_NETWORK_CODE/AD_UNIT_ID_SCORECARD_1";
                break;
            case INNINGS_TWO:
                adUnitId = "/AD_NETWORK_CODE/AD_UNIT_ID_SCORECARD_2";
                break;
            case INNINGS_THREE:
                adUnitId = "/AD_NETWORK_CODE/AD_UNIT_ID_SCORECARD_3";
                break;
            case INNINGS_FOUR:
                adUnitId = "/AD_NETWORK_CODE/AD_UNIT_ID_SCORECARD_4";
                break;
            default:
                throw new IllegalArgumentException("Invalid innings index");
        }

        // If the activity has already been garbage-collected, no ad is added, but the layout is
        // still returned complete.
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            DfpAdHelper.addDfpView(activity, inningsLayout, adUnitId);
        }

        return inningsLayout;
    }

    /**
     * Adds one shaded-or-plain row holding a power play description; the header string is joined
     * to the text with no separator, so any spacing must come from the header resource.
     */
    public void addPowerPlay(String powerPlayString, @NotNull TableLayout matchNotesTable) {
        TableRow powerPlayRow = (TableRow) View.inflate(getContext(), R.layout.tablerow_scorecard_match_notes, null);
        TextView notesView = (TextView) powerPlayRow.findViewById(R.id.tv_match_notes);

        // Plain string concatenation, so a header of "Power play: " and a text of "1-6" would
        // produce "Power play: 1-6".
        notesView.setText(getContext().getResources().getString(R.string.header_power_play) + powerPlayString);
        setRowColor(powerPlayRow);
        matchNotesTable.addView(powerPlayRow);
    }

    /**
     * Uses the same row layout as addPowerPlay but shows the note text without a header.
     */
    public void addNote(String noteString, @NotNull TableLayout matchNotesTable) {
        TableRow noteRow = (TableRow) View.inflate(getContext(), R.layout.tablerow_scorecard_match_notes, null);
        TextView notesView = (TextView) noteRow.findViewById(R.id.tv_match_notes);

        notesView.setText(noteString);
        setRowColor(noteRow);
        matchNotesTable.addView(noteRow);
    }

    /**
     * Inflates one batting row, fills it from the stats, shades and adds it to the table, then
     * wires its player area to the profile screen.
     */
    public void addBatsman(@NotNull final BatsmanStats batsmanStats, @NotNull TableLayout battingTable) {
        TableRow batsmanRow = (TableRow) View.inflate(getContext(), R.layout.tablerow_scorecard_batter, null);

        LinearLayout playerLayout = (LinearLayout) batsmanRow.findViewById(R.id.layout_player);

        ImageView avatarView = (ImageView) batsmanRow.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) batsmanRow.findViewById(R.id.tv_name);
        TextView howOutView = (TextView) batsmanRow.findViewById(R.id.tv_how_out);
        TextView runsView = (TextView) batsmanRow.findViewById(R.id.tv_runs);
        TextView ballsView = (TextView) batsmanRow.findViewById(R.id.tv_balls);
        TextView foursView = (TextView) batsmanRow.findViewById(R.id.tv_fours);
        TextView sixesView = (TextView) batsmanRow.findViewById(R.id.tv_sixes);
        TextView strikeRateView = (TextView) batsmanRow.findViewById(R.id.tv_strike_rate);
        ImageView injuryIcon = (ImageView) batsmanRow.findViewById(R.id.iv_injured_icon);

        // Picasso shows the default player drawable until the image loads.
        Picasso.with(getContext()).load(batsmanStats.getPlayerImageUrl()).placeholder(R.drawable.default_player).into(avatarView);
        nameView.setText(batsmanStats.getPlayerScorecardName());
        howOutView.setText(batsmanStats.getHowOut());
        runsView.setText(String.valueOf(batsmanStats.getRuns()));
        ballsView.setText(String.valueOf(batsmanStats.getBallsFaced()));
        foursView.setText(String.valueOf(batsmanStats.getFours()));
        sixesView.setText(String.valueOf(batsmanStats.getSixes()));
        strikeRateView.setText(batsmanStats.getStrikeRateDisplay());

        // The colour is decided before the row is added, and this call flips the flag for the next
        // row.
        setRowColor(batsmanRow);
        battingTable.addView(batsmanRow);

        // The injury icon is only ever made visible here, never hidden, so it relies on the
        // inflated layout hiding it by default.
        if (batsmanStats.isInjured()) {
            injuryIcon.setVisibility(View.VISIBLE);
        }

        // Only the player area takes taps, not the whole row; the listener captures batsmanStats,
        // so the id is read when the row is tapped.
        playerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playerClicked(batsmanStats.getPlayerServerId());
            }
        });
    }

    /**
     * A null server id means there is no profile to open, so a short toast is shown; otherwise the
     * player id and the PLAYER entity type are passed as extras.
     */
    private void playerClicked(Long serverId) {
        if (serverId == null) {
            Toast.makeText(getContext(), R.string.scorecard_invalid_profile, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("EXTRA_ENTITY_ID", serverId);
            intent.putExtra("EXTRA_ENTITY_TYPE", EntityType.PLAYER);
            // Starts the activity from the view's context, which comes from the Activity given to
            // the constructor.
            getContext().startActivity(intent);
        }
    }

    /**
     * Mirrors addBatsman for a bowling row: fill, shade, add, show the injury icon when needed,
     * and link to the profile.
     */
    public void addBowler(@NotNull final BowlerStats bowlerStats, @NotNull TableLayout bowlingTable) {
        TableRow bowlerRow = (TableRow) View.inflate(getContext(), R.layout.tablerow_scorecard_bowler, null);

        LinearLayout playerLayout = (LinearLayout) bowlerRow.findViewById(R.id.layout_player);

        ImageView avatarView = (ImageView) bowlerRow.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) bowlerRow.findViewById(R.id.tv_name);
        TextView oversView = (TextView) bowlerRow.findViewById(R.id.tv_overs);
        TextView maidensView = (TextView) bowlerRow.findViewById(R.id.tv_maidens);
        TextView runsView = (TextView) bowlerRow.findViewById(R.id.tv_runs);
        TextView wicketsView = (TextView) bowlerRow.findViewById(R.id.tv_wickets);
        TextView economyView = (TextView) bowlerRow.findViewById(R.id.tv_economy);
        TextView extrasView = (TextView) bowlerRow.findViewById(R.id.tv_extras);
        TextView averageView = (TextView) bowlerRow.findViewById(R.id.tv_average);
        ImageView injuryIcon = (ImageView) bowlerRow.findViewById(R.id.iv_injured_icon);

        Picasso.with(getContext()).load(bowlerStats.getPlayerImageUrl()).placeholder(R.drawable.default_player).into(avatarView);
        nameView.setText(bowlerStats.getPlayerScorecardName());
        // getOversStr is passed through String.valueOf, which turns a null value into the text
        // "null" instead of throwing.
        oversView.setText(String.valueOf(bowlerStats.getOversStr()));
        maidensView.setText(String.valueOf(bowlerStats.getMaidens()));
        runsView.setText(String.valueOf(bowlerStats.getRuns()));
        wicketsView.setText(String.valueOf(bowlerStats.getWickets()));
        economyView.setText(bowlerStats.getEconomyDisplay());
        extrasView.setText(bowlerStats.getExtrasDisplay());
        averageView.setText(bowlerStats.getAverageDisplay());

        setRowColor(bowlerRow);
        bowlingTable.addView(bowlerRow);

        if (bowlerStats.isInjured()) {
            injuryIcon.setVisibility(View.VISIBLE);
        }

        playerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playerClicked(bowlerStats.getPlayerServerId());
            }
        });
    }

    /**
     * Shades only every other call; starting from false, the first row keeps its inflated
     * background and the flag becomes true, then the second row gets scorecard_row_color and the
     * flag returns to false.
     */
    private void setRowColor(@NotNull View view) {
        if (useAlternateRowColor) {
            int color = ContextCompat.getColor(getContext(), R.color.scorecard_row_color);
            view.setBackgroundColor(color);
        }
        useAlternateRowColor = !useAlternateRowColor;
    }
}
