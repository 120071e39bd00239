/*
 * Lists the play-cricket fixtures of one group and turns a tapped fixture into a local match.
 * onCreate reads the group name, county and fixture list from the launching Intent and feeds them
 * to a list adapter. A tap starts GetFixtureTask, which downloads the fixture's team-and-player
 * XML in the background. On the UI thread the task either shows an error dialog or builds a Match,
 * registers it with SyncableEntityManager and opens MatchInformationActivity with the match key.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.entity.ListItemWithSubtitle;
import nz.co.dalrelin.android.crichq.entity.ListItemWithSubtitleAdapter;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PlayCricketFixtureListActivity extends GoogleAnalyticsListActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    public static final String EXTRA_GROUP_COUNTY = "EXTRA_GROUP_COUNTY";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_FIXTURES = "EXTRA_FIXTURES";
    private ListView fixtureList;
    @Nullable
    private PlayCricketFixture selectedFixture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixture_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        final String groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        final String groupCounty = intent.getStringExtra(EXTRA_GROUP_COUNTY);
        // The caller must supply EXTRA_FIXTURES; the copy below dereferences the list.
        ArrayList<PlayCricketFixture> fixtures = intent.getParcelableArrayListExtra(EXTRA_FIXTURES);
        TextView clubName = (TextView) findViewById(R.id.tv_club_name);
        TextView clubCounty = (TextView) findViewById(R.id.tv_club_county);
        final TextView noResults = (TextView) findViewById(R.id.tv_no_results);
        clubName.setText(groupName);
        clubCounty.setText(groupCounty);

        fixtureList = getListView();
        fixtureList.setOnItemClickListener(this);

        // Copies into a list typed by the adapter's item interface, which the adapter constructor
        // requires.
        ArrayList<ListItemWithSubtitle> playCricketFixtures = new ArrayList<>(fixtures);
        // The no-results label is hidden only when at least one fixture exists; an empty list
        // leaves it as the layout defines it.
        if (playCricketFixtures.size() > 0) {
            noResults.setVisibility(View.GONE);
        }
        fixtureList.setAdapter(new ListItemWithSubtitleAdapter(this, R.layout.list_item_entity, playCricketFixtures));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedFixture =
                (PlayCricketFixture) fixtureList.getItemAtPosition(position);

        // Downloads by the fixture's pcid and, on success, opens the match screen.
        new GetFixtureTask(GetFixtureTask.STATE_DOWNLOAD_AND_PLAY).execute(selectedFixture.getPcid());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Only STATE_DOWNLOAD_AND_PLAY does anything after the download; STATE_DOWNLOAD just dismisses
     * the spinner. error is set on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private class GetFixtureTask extends AsyncTask<String, Integer, Element> {
        public static final int STATE_DOWNLOAD = 0;
        public static final int STATE_DOWNLOAD_AND_PLAY = 1;
        private final int state;
        private ProgressDialog spinner;
        private String error;

        public GetFixtureTask(int state) {
            this.state = state;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the download starts and dismissed in onPostExecute, so the user cannot
            // tap another fixture while one is loading.
            spinner = ProgressDialog.show(PlayCricketFixtureListActivity.this, "", "Downloading fixture...");
        }

        @Override
        @Nullable
        protected Element doInBackground(String... strings) {
            Element fixture = null;

            try {
                boolean isOnline = NetworkManager.isOnline();

                if (isOnline) {
                    fixture = XMLParser.getFixtureXMLTeamPlayers(strings[0]);
                } else {
                    error = getResources().getString(R.string.service_error_no_internet);
                }
            } catch (SAXException | ParserConfigurationException | IOException e) {
                handleExceptions(e);
            }

            return fixture;
        }


        /**
         * SAX, parser configuration and IO failures all produce the same connection-error message;
         * the exception is only logged.
         */
        private void handleExceptions(Exception e) {
            error = getResources().getString(R.string.message_connection_error);
            LogManager.w(this, e);
        }

        @Override
        protected void onPostExecute(@Nullable Element fixture) {
            Match match = null;

            if (fixture != null) {
                match = new Match(fixture);
            }
            if (spinner.isShowing()) {
                spinner.dismiss();
            }
            // An error message takes priority; the match is not registered and no navigation
            // happens.
            if (error != null) {
                new AlertDialog.Builder(PlayCricketFixtureListActivity.this)
                        .setMessage(error)
                        .setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NotNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            } else {
                switch (state) {
                    case STATE_DOWNLOAD:
                        break;
                    case STATE_DOWNLOAD_AND_PLAY:
                        // The match is registered before the new screen starts, so
                        // MatchInformationActivity can resolve the key it receives.
                        SyncableEntityManager.getInstance().addEntity(match);

                        Intent intent = new Intent(PlayCricketFixtureListActivity.this, MatchInformationActivity.class);
                        // Only the generated key is passed, under "EXTRA_MATCH_KEY", instead of
                        // the Match object itself.
                        intent.putExtra("EXTRA_MATCH_KEY", match.generateKey());
                        startActivity(intent);
                        break;
                }
            }
        }
    }
}
