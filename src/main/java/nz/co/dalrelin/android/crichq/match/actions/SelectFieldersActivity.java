/*
 * Keeps an ordered, editable list of fielders in an AssistsOrderAdapter shown by a
 * DragSortListView. The list starts from the caller's EXTRA_SELECTED_FIELDERS, or empty, and grows
 * through SelectPlayerActivity results for the team in EXTRA_SELECTED_MATCH_TEAM_DB_ID. Drags
 * reach the adapter through onDrop. done copies the adapter's rows, in display order, into a new
 * list and returns it with RESULT_OK.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the ordered list of fielders in a run out. Fielders of the fielding team (or a
 * substitute) are added one at a time, removed with their row's button and reordered by dragging.
 * Done returns the list under EXTRA_SELECTED_FIELDERS; Back returns nothing.
 */
public class SelectFieldersActivity extends GoogleAnalyticsListActivity
{
    public static final String EXTRA_SELECTED_FIELDERS = "EXTRA_SELECTED_FIELDERS";
    public static final String EXTRA_SELECTED_MATCH_TEAM_DB_ID = "EXTRA_SELECTED_MATCH_TEAM_DB_ID";
    /**
     * Request code that ties onActivityResult to the player picker started by the add button.
     */
    private static final int REQUEST_FIELDER = 1;

    private AssistsOrderAdapter assistsOrderAdapter;
    /**
     * -1 when the extra is absent; it is only passed on unchanged to the picker.
     */
    private long matchTeamDbId;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fielders);
        setTitle(R.string.title_select_fielders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        matchTeamDbId = intent.getLongExtra(EXTRA_SELECTED_MATCH_TEAM_DB_ID, -1);

        // The adapter works on its own copy, so the caller's list is left as it was
        final ArrayList<CEWicketFielder> fielders = new ArrayList<>();
        final ArrayList<CEWicketFielder> selectedFielders = intent.getParcelableArrayListExtra(EXTRA_SELECTED_FIELDERS);
        if (selectedFielders != null)
        {
            fielders.addAll(selectedFielders);
        }
        assistsOrderAdapter = new AssistsOrderAdapter(this, R.layout.list_item_assist_order, fielders);

        final DragSortListView dragSortListView = (DragSortListView)getListView();
        dragSortListView.setAdapter(assistsOrderAdapter);
        dragSortListView.setDropListener(onDrop);

        findViewById(R.id.button_add_fielder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final Intent pickIntent = new Intent(SelectFieldersActivity.this, SelectPlayerActivity.class);
                pickIntent.putExtra(SelectPlayerActivity.EXTRA_MATCH_TEAM_DB_ID, matchTeamDbId);
                pickIntent.putExtra(SelectPlayerActivity.EXTRA_SHOW_SUB, true);
                startActivityForResult(pickIntent, REQUEST_FIELDER);
            }
        });
    }

    /**
     * Moves the dragged fielder to the row it was dropped on.
     */
    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(final int from, final int to)
        {
            // Example: dropping row 0 on row 2 in [A, B, C] removes A to give [B, C], then inserts
            // at 2 to give [B, C, A]. The item is fetched before removal so it is still held for
            // the insert; equal positions change nothing and are skipped.
            if (from != to)
            {
                final CEWicketFielder fielder = assistsOrderAdapter.getItem(from);
                assistsOrderAdapter.remove(fielder);
                assistsOrderAdapter.insert(fielder, to);
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result with no data, adds nothing.
        if (requestCode == REQUEST_FIELDER && resultCode == Activity.RESULT_OK && data != null)
        {
            // A substitute comes back with only the sub flag
            final CEWicketFielder fielder;
            if (data.getBooleanExtra(SelectPlayerActivity.PLAYER_IS_SUB, false))
            {
                fielder = CEWicketFielder.createSub();
            }
            else
            {
                // The engine id extra reads as 0 when it is absent.
                fielder = new CEWicketFielder(data.getIntExtra(SelectPlayerActivity.PLAYER_ENGINE_ID, 0));
            }
            // New fielders go to the end; the user drags them into place.
            assistsOrderAdapter.add(fielder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Up goes through onBackPressed, so only Done sets a result.
            case android.R.id.home: onBackPressed(); break;
            case R.id.done: done(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void done()
    {
        // Rows are read in their current order, so drag reordering is what the caller receives; an
        // empty adapter still returns RESULT_OK with an empty list.
        final ArrayList<CEWicketFielder> fielders = new ArrayList<>();
        for (int i = 0; i < assistsOrderAdapter.getCount(); i++)
        {
            fielders.add(assistsOrderAdapter.getItem(i));
        }

        final Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_SELECTED_FIELDERS, fielders);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
