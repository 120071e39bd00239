/*
 * Hosts the audit screen: a view pager of audit fragments linked to tabs, under a toolbar whose
 * title and subtitle show the selected innings. Results returned with request code 1 become new
 * events, which AuditActionHelper inserts next to the action held as the current audit action.
 * Every insert or delete ends by refreshing the fragment the pager currently shows. The options
 * menu offers navigating up and a dialog that lists each innings up to the last active one; the
 * choice made there is passed to the current fragment's changeInnings.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEPenaltyEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Activity displaying the tabs to audit a player
 */
public class AuditActivity
        extends GoogleAnalyticsAppCompatActivity
        implements AuditActionModifiedListener {

    private static final String SUBTITLE_FORMAT = "%s %s";
    private static final String TITLE_FORMAT = "%s %d";

    @Bind(R.id.pager)
    AuditViewPager viewPager;

    @Bind(R.id.tabs)
    TabLayout tabLayout;

    @Bind(R.id.toolbar_actionbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the pager, tabs and
        // toolbar inside it.
        setContentView(R.layout.activity_audit);

        ButterKnife.bind(this);

        // Installing the toolbar as the action bar is what gives getSupportActionBar a value
        // below.
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        AuditFragmentPagerAdapter fragmentPagerAdapter = new AuditFragmentPagerAdapter(fragmentManager);
        viewPager.setAdapter(fragmentPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // This calls the setTitle(int) override below, so the int here is an innings index, not a
        // string resource id.
        setTitle(CricEngine.getInstance().getLastActiveInningsIndex());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        boolean validData = (data != null);
        boolean ok = (resultCode == Activity.RESULT_OK);

        // A cancelled result, or one that comes without an Intent, is ignored.
        if (validData && ok) {
            switch (requestCode) {
                case 1: {

                    boolean isPenalty = data.getBooleanExtra("IS_PENALTY", false);

                    // Get common event data
                    int runs = data.getIntExtra("RUNS", 0);
                    int extraPoints = data.getIntExtra("POINTS", 0);
                    // A value of -1 means no audit permission was sent, and such a result adds
                    // nothing. Any other value is used as an ordinal of AuditPermissions, so an
                    // index outside its values throws ArrayIndexOutOfBoundsException.
                    int auditPermissionIndex = data.getIntExtra("EXTRA_AUDIT_PERMISSION", -1);
                    boolean next_free_hit = data.getBooleanExtra("NEXT_BALL_FREE_HIT", false);

                    if (auditPermissionIndex != -1) {

                        Auditable.AuditPermissions permission = Auditable.AuditPermissions.values()[auditPermissionIndex];

                        // A penalty skips the boundary step: it is recorded as runs against the
                        // fielding side and inserted at once, so the refresh has to be triggered
                        // here.
                        if (isPenalty) {
                            CEPenaltyEvent event = new CEPenaltyEvent(runs, CEConstants.CEPenaltyType.CE_PENALTY_AGAINST_FIELDING);
                            new AuditActionHelper(this, permission,
                                    this).auditBallEvent(event);
                            actionInsertCallBack();
                        } else {

                            // A ball goes through audit(), which inserts it at once when it can
                            // have no boundary and otherwise shows the boundary dialog, whose
                            // addBall callback inserts it; both paths end in actionInsertCallBack.
                            CEConstants.CEExtraBallType type = (CEConstants.CEExtraBallType) data.getSerializableExtra("TYPE");
                            new AuditActionHelper(this, permission,
                                    runs,
                                    extraPoints,
                                    type,
                                    this,
                                    next_free_hit).audit();

                        }

                    }

                }

                break;
            }
        }
    }

    @Override
    public void setTitle(int inningsIndex) {

        toolbar.setTitle(getTitle(inningsIndex));
        toolbar.setSubtitle(getSubTitle(inningsIndex));

    }

    public String getTitle(int inningsIndex) {

        // Indexes 0 and 1 map to 1 and anything higher maps to 2, so index 3 gives the
        // audit_innings text followed by 2; Locale.US fixes how the digit is formatted.
        return String.format(
                Locale.US,
                TITLE_FORMAT,
                this.getResources().getString(R.string.audit_innings),
                (inningsIndex <= 1) ? 1 : 2
        );

    }

    public String getSubTitle(int inningsIndex) {

        // The subtitle names the team batting in that innings, followed by the batsmen tab label.
        MatchTeam matchTeam = CricEngine.getInstance().getBattingTeamByInningsIndex(inningsIndex).getMatchTeam();

        return String.format(
                SUBTITLE_FORMAT,
                matchTeam.getLongDisplayName(),
                this.getResources().getString(R.string.tab_audit_batsmen)
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_innings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {

        boolean selected;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                selected = true;
                break;
            case R.id.show_innings_selection:
                showInningsSelectionDialog();
                selected = true;
                break;
            default:
                selected = super.onOptionsItemSelected(item);
        }

        return selected;

    }

    private void showInningsSelectionDialog() {
        // There is one entry per innings from 0 to the last active index, so a last active index
        // of 2 gives three entries.
        String[] innings = new String[CricEngine.getInstance().getLastActiveInningsIndex() + 1];

        for (int i = 0; i < innings.length; i++) {
            // Each entry joins the title and the subtitle with a space.
            innings[i] = String.format(SUBTITLE_FORMAT, getTitle(i), getSubTitle(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.switch_innings))
                .setItems(innings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position is used directly as the innings index.
                        viewPager.getCurrentFragment().changeInnings(which);
                    }
                });
        builder.create().show();
    }

    @Override
    public void actionDeleteCallBack() {
        // Deleting and inserting both rebuild the list shown by the current fragment and reset the
        // toolbar title.
        viewPager.getCurrentFragment().refreshAuditFragmentDisplay();
    }

    @Override
    public void actionInsertCallBack() {
        viewPager.getCurrentFragment().refreshAuditFragmentDisplay();
    }
}
