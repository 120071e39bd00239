/*
 * Shows the teams of one Play Cricket club and opens the fixtures of the team the user taps.
 * onCreate reads the group id, name and county from the launching intent and starts
 * GetFixturesTask. The task fetches every fixture of the group in the background. On success it
 * lists the unique, sorted team names and hands the fixtures back through setFixtures. A tap
 * filters those stored fixtures by club name and team and passes the matches on as a parcelable
 * list. groupName serves both as the club name for filtering and for deciding which side of a
 * fixture is the club's.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class PlayCricketTeamListActivity extends GoogleAnalyticsListActivity implements AdapterView.OnItemClickListener{

    /**
     * Callers put the group id, name and county under these keys; this activity also reuses the
     * name and county keys when starting the fixture list.
     */
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    public static final String EXTRA_GROUP_COUNTY = "EXTRA_GROUP_COUNTY";

    private static final String EMPTY_STRING = "";

    @Nullable
    private  String groupName;

    /**
     * Stays null until a fetch returns fixtures, which is also the only case in which the list
     * gets items to tap.
     */
    private PlayCricketFixture[] playCricketFixtures;

    private ListView teamList;
    private TextView noResults;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixture_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent dataIntent = getIntent();
        String groupId = dataIntent.getStringExtra(EXTRA_GROUP_ID);
        groupName = dataIntent.getStringExtra(EXTRA_GROUP_NAME);
        String county = dataIntent.getStringExtra(EXTRA_GROUP_COUNTY);

        TextView tvName = (TextView) findViewById(R.id.tv_club_name);
        TextView tvCounty = (TextView) findViewById(R.id.tv_club_county);

        tvCounty.setText(county);
        tvName.setText(groupName);


        teamList = getListView();
        teamList.setOnItemClickListener(this);
        noResults = (TextView) findViewById(R.id.tv_no_results);
        // The activity passes itself so the task can store the fetched fixtures through
        // setFixtures.
        new GetFixturesTask(this).execute(groupId);
    }

    private void setFixtures(PlayCricketFixture[] fixtures){
        playCricketFixtures = fixtures;
    }

    @NotNull
    private ArrayList<PlayCricketFixture> filterFixturesByTeamName(@NotNull String clubName, @NotNull String teamName){
        ArrayList<PlayCricketFixture> fixtures = new ArrayList<>();
        for(PlayCricketFixture f : playCricketFixtures){
            if(f.containsClubAndTeam(clubName, teamName)){
                fixtures.add(f);
            }
        }

        return fixtures;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List items are plain team-name strings from the ArrayAdapter<String> built in
        // onPostExecute.
        String teamName = (String)teamList.getItemAtPosition(position);
        ArrayList<PlayCricketFixture> selectedFixtures = filterFixturesByTeamName(groupName, teamName);
        LogManager.d(this, "[Play Cricket] "+selectedFixtures.size()+", Fixtures selected, filtered by "+teamName);
        Intent fixtureIntent = new Intent(PlayCricketTeamListActivity.this, PlayCricketFixtureListActivity.class);
        // County and name are read again from the launching intent, so they are passed on exactly
        // as received.
        fixtureIntent.putExtra(EXTRA_GROUP_COUNTY, getIntent().getStringExtra(EXTRA_GROUP_COUNTY));
        fixtureIntent.putExtra(EXTRA_GROUP_NAME, getIntent().getStringExtra(EXTRA_GROUP_NAME));
        // The receiving activity must read the fixtures under this same literal key.
        fixtureIntent.putParcelableArrayListExtra("EXTRA_FIXTURES",selectedFixtures);
        startActivity(fixtureIntent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean consumed;
        switch(item.getItemId()){
            case android.R.id.home:
                // Home goes back through the back stack, so the group search screen returns with
                // its results.
                onBackPressed();
                consumed=  true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;

        }
        return consumed;

    }

    private class GetFixturesTask extends AsyncTask<String, Integer, PlayCricketFixture[]> {
        private final PlayCricketTeamListActivity parent;
        private ProgressDialog spinner;
        private String error;

        private GetFixturesTask(PlayCricketTeamListActivity parent) {
            this.parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner = ProgressDialog.show(PlayCricketTeamListActivity.this, "",
                PlayCricketTeamListActivity.this.getString(R.string.fixture_team_searching));
		}

		@NotNull
		@Override
		protected PlayCricketFixture[] doInBackground(String... groupId) {
			try{
                boolean isOnline = NetworkManager.isOnline();
                if (!isOnline) {
                    error = getResources().getString(R.string.service_error_no_internet);
                } else {

                    return XMLParser.playCricketFixtureSearch(groupId[0]);
                }

			} catch(IOException|SAXException|ParserConfigurationException e){
                setError(e);
			}
			
			return new PlayCricketFixture[0];
		}

        /**
         * Only connection and parse failures reach here; the offline case sets its own message in
         * doInBackground.
         */
        private void setError(Exception e) {
            error = getResources().getString(R.string.message_connection_error);
            LogManager.w(this, e);
        }

        @Override
		protected void onPostExecute(@NotNull PlayCricketFixture[] result){

	        if(spinner.isShowing()){
	            spinner.dismiss();
	        }
            if(error != null){
                noResults.setText(error);
                noResults.setVisibility(View.VISIBLE);

            }else if(result.length == 0){
                noResults.setText(getString(R.string.no_results));
                noResults.setVisibility(View.VISIBLE);

            } else {
                noResults.setVisibility(View.GONE);
                String[] teams = getUniqueTeams(result);
                ArrayAdapter<String> teamAdapter = new ArrayAdapter<>(PlayCricketTeamListActivity.this,
                    android.R.layout.simple_list_item_1, teams);
                teamList.setAdapter(teamAdapter);
                // Fixtures are stored in the same success branch that fills the list, and both run
                // on the main thread before any tap can be handled.
                parent.setFixtures(result);
            }
		}

        @NotNull
        private String[] getUniqueTeams(@NotNull PlayCricketFixture[] result) {
            Set<String> teamNames = new HashSet<>();
            for(PlayCricketFixture currFix : result){
                boolean home = groupName.equals(currFix.getHomeClub());
                teamNames.add(home ? currFix.getHomeTeam() : currFix.getAwayTeam());
            }

            List<String> sortedTeamList = new ArrayList<>(teamNames);
            Collections.sort(sortedTeamList);
            return sortedTeamList.toArray(new String[teamNames.size()]);

        }




	}
}
