/*
 * Sets up the help layout and its toolbar, plus a button that opens ReportIssueDialogFragment. The
 * dialog calls back onReportIssueTextComplete, which turns the text into a plain-text ACTION_SEND
 * intent offered through a chooser. MainMenu is created in onCreate and then receives the
 * options-item, post-create and configuration-change callbacks. Those callbacks therefore depend
 * on onCreate having run first.
 */
package nz.co.dalrelin.android.crichq.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.MainMenu;

/**
 * Help screen, reached from the navigation drawer. It lets the user report an issue: the text
 * from ReportIssueDialogFragment is handed, with the app's log, to an app that can send it.
 */
public class HelpActivity extends GoogleAnalyticsAppCompatActivity implements ReportIssueDialogFragment.ReportIssueTextCompleteListener {

    /**
     * Tag under which each dialog instance is added to the fragment manager.
     */
    private static final String REPORT_ISSUE_DIALOG_TAG = "REPORT_ISSUE_DIALOG_TAG";

    /**
     * Set once in onCreate. Every forwarded callback dereferences it.
     */
    private MainMenu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.button_report_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click shows a new dialog instance under the same tag.
                ReportIssueDialogFragment.newInstance().show(getSupportFragmentManager(), REPORT_ISSUE_DIALOG_TAG);
            }
        });

        // Created last, after the action bar is set, which the menu needs.
        mainMenu = new MainMenu(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets the first claim on the item. Only when it returns false does the default
        // handling run.
        return mainMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has completed, so the toolbar and mainMenu both exist here.
        mainMenu.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainMenu.onConfigurationChanged(newConfig);
    }

    /**
     * Called by ReportIssueDialogFragment with a description of at least five characters. The
     * report is the description followed by the app's log; the user chooses how to send it.
     */
    @Override
    public void onReportIssueTextComplete(String issueText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_report_issue_subject));
        // A blank line separates the user's text from the log. For example, "Score wrong" becomes
        // "Score wrong", an empty line, then the log.
        sendIntent.putExtra(Intent.EXTRA_TEXT, issueText + "\n\n" + LogManager.getLog());

        // The chooser is shown every time, so no default sending app is used silently.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.alert_title_report_issue)));
    }
}
