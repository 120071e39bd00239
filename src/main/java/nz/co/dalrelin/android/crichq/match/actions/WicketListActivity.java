/*
 * Shows the wicket labels the engine's match type gives and maps the tapped label back to a
 * CEWicketType with lookupFromString. EXTRA_AUDIT_STATE, read once in onCreate, chooses the branch
 * in wicketTypeSelected. In the other branch the screen waits in onActivityResult for
 * WicketTakenActivity and passes its data on as its own result.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the wicket types the match type allows. In the audit state the chosen type is returned at
 * once under EXTRA_WICKET_TYPE. Otherwise the wicket details are asked for on WicketTakenActivity,
 * whose result is handed back unchanged; cancelling there returns to this list.
 */
public class WicketListActivity extends GoogleAnalyticsListActivity
{
    public static final String EXTRA_AUDIT_STATE = "EXTRA_AUDIT_STATE";
    /**
     * Request code that pairs onActivityResult with WicketTakenActivity.
     */
    private static final int REQUEST_WICKET_TAKEN = 1;

    /**
     * false when the extra is absent, so the full details flow is the default.
     */
    private boolean isAuditState;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wicket_list);
        setTitle(R.string.title_wicket_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isAuditState = getIntent().getBooleanExtra(EXTRA_AUDIT_STATE, false);

        final List<String> wicketStrings = CricEngine.getInstance().getMatchType().getWicketStrings(this);
        final ArrayAdapter<String> wicketAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wicketStrings);
        getListView().setAdapter(wicketAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // The adapter holds only display strings, so the type is recovered from the tapped
                // text, with this activity as the Context for the string lookup.
                final CEConstants.CEWicketType wicketType = CEConstants.CEWicketType.lookupFromString(
                        wicketAdapter.getItem(position), WicketListActivity.this);
                wicketTypeSelected(wicketType);
            }
        });
    }

    private void wicketTypeSelected(@NotNull final CEConstants.CEWicketType wicketType)
    {
        if (isAuditState)
        {
            final Intent data = new Intent();
            // Both branches use the key WicketTakenFragment defines, so callers read the type the
            // same way either way.
            data.putExtra(WicketTakenFragment.EXTRA_WICKET_TYPE, wicketType);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else
        {
            final Intent intent = new Intent(this, WicketTakenActivity.class);
            intent.putExtra(WicketTakenFragment.EXTRA_WICKET_TYPE, wicketType);
            startActivityForResult(intent, REQUEST_WICKET_TAKEN);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The wicket details come back on the launch intent, which also carries the wicket type
        if (requestCode == REQUEST_WICKET_TAKEN && resultCode == Activity.RESULT_OK && data != null)
        {
            // Any other result code does nothing and leaves this list open for another choice.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Up goes through onBackPressed and sets no result.
            case android.R.id.home: onBackPressed(); break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
