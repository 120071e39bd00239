/*
 * Shows four fixed rows of review kinds, labelled with the engine's home and away team names, and
 * turns the tapped row into an engine event. The tapped row's position is the only link between
 * the list and createReviewEvent, so the order rows are added in onCreate and the POSITION_
 * constants must agree. A tap pushes the event, sets RESULT_OK with an empty intent and closes the
 * screen. Up leaves through onBackPressed without setting a result or touching the engine.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETeamReviewEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEUmpireReviewEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CETeam;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a review: a review asked for by either team, or an umpire review (before the ball is
 * recorded, or of the last ball). The review is pushed to the engine and the caller gets RESULT_OK;
 * its outcome is entered later on the scoring screen.
 */
public class ReviewActivity extends GoogleAnalyticsListActivity
{
    /**
     * List positions of the rows; changing one means changing the order the rows are added in
     * onCreate.
     */
    private static final int POSITION_HOME_TEAM = 0;
    private static final int POSITION_AWAY_TEAM = 1;
    private static final int POSITION_UMPIRE = 2;
    private static final int POSITION_UMPIRE_POST_ACTION = 3;

    /**
     * Read once in onCreate and used both for the row labels and for the engine ids of team
     * reviews.
     */
    private CETeam homeTeam;
    private CETeam awayTeam;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setTitle(R.string.title_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CricEngine cricEngine = CricEngine.getInstance();
        homeTeam = cricEngine.getHomeTeam();
        awayTeam = cricEngine.getAwayTeam();

        // Rows in the order of the POSITION_ constants
        final List<String> reviews = new ArrayList<>();
        reviews.add(getString(R.string.review_by_team, homeTeam.getName()));
        reviews.add(getString(R.string.review_by_team, awayTeam.getName()));
        reviews.add(getString(R.string.review_umpire));
        reviews.add(getString(R.string.review_umpire_post_action));

        getListView().setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reviews));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Every tap ends the screen, because pushReview calls finish.
                pushReview(createReviewEvent(position));
            }
        });
    }

    @NotNull
    private CEEvent createReviewEvent(final int position)
    {
        final CEEvent reviewEvent;

        // Example: position 1 gives a team review with the away team's engine id, and position 3
        // gives an umpire review with postAction true. Any other position falls to default and
        // gives an umpire review with postAction false, since only position 3 sets it.
        switch (position)
        {
            case POSITION_HOME_TEAM:
                reviewEvent = new CETeamReviewEvent(homeTeam.getEngineId());
                break;
            case POSITION_AWAY_TEAM:
                reviewEvent = new CETeamReviewEvent(awayTeam.getEngineId());
                break;
            case POSITION_UMPIRE:
            case POSITION_UMPIRE_POST_ACTION:
            default:
                final CEUmpireReviewEvent umpireReviewEvent = new CEUmpireReviewEvent();
                umpireReviewEvent.setPostAction(position == POSITION_UMPIRE_POST_ACTION);
                reviewEvent = umpireReviewEvent;
                break;
        }

        return reviewEvent;
    }

    private void pushReview(@NotNull final CEEvent reviewEvent)
    {
        // The engine gets the event first, then the result is set, then the screen closes; the
        // result intent carries no extras, so the caller learns only that a review was pushed.
        CricEngine.getInstance().pushEvent(reviewEvent);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        // true marks the item as handled; Up goes through onBackPressed, so no result is set.
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home: onBackPressed(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
