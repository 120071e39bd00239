/*
 * Lets the user search Play Cricket groups by a term and pick one to see its teams. search()
 * starts a fresh GetGroupsTask for each non-empty term. The task hides the keyboard, shows a
 * spinner and fetches matching groups off the main thread. It then either shows an error or empty
 * message, or fills the list with the groups. Tapping a group opens the team list activity with
 * that group's id, name and county as extras.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public class PlayCricketGroupsListActivity extends GoogleAnalyticsAppCompatActivity implements AdapterView.OnItemClickListener, Searchable{
	
	/**
	 * SearchView here is the class from this package, not android.widget.SearchView; it is given
	 * this activity as its parent in onCreate.
	 */
	@Bind(R.id.edit_search) SearchView searchText;
	@Bind(R.id.list_search) ListView searchList;
	@Bind(R.id.tv_no_results) TextView noResults;
 	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSearchRequested();
		setContentView(R.layout.activity_fixture_groups_list);
		// Binding must follow setContentView, because the views only exist once the layout is
		// inflated; the field calls below would hit null otherwise.
		ButterKnife.bind(this);
		searchText.setParentActivity(this);
		searchList.setOnItemClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		// The cast holds because the only adapter ever set is the ArrayAdapter<Group> built in
		// onPostExecute.
		Group selectedGroup = (Group) searchList.getItemAtPosition(position);

		Intent teamListIntent = new Intent(this, PlayCricketTeamListActivity.class);
		teamListIntent.putExtra(PlayCricketTeamListActivity.EXTRA_GROUP_ID,selectedGroup.getPcid());
		teamListIntent.putExtra(PlayCricketTeamListActivity.EXTRA_GROUP_NAME,selectedGroup.getName());
        teamListIntent.putExtra(PlayCricketTeamListActivity.EXTRA_GROUP_COUNTY,selectedGroup.getCounty());
		startActivity(teamListIntent);

	}
	
    @Override
    public void search(@NotNull String searchTerm) {
        LogManager.d(this, "[Play Cricket] Searching for "+searchTerm);

        // Offline, the list is hidden, but the task still runs and reports the no-internet message
        // in noResults.
        boolean isOnline = NetworkManager.isOnline();
        searchList.setVisibility(isOnline ? View.VISIBLE : View.GONE);

        // An empty term starts no task, so the previous results and messages stay as they were.
        if(searchTerm.length() > 0) {
            new GetGroupsTask().execute(searchTerm);
        }

    }


    @Override
            public boolean onOptionsItemSelected(MenuItem item){
                boolean consumed;
                switch(item.getItemId()){
                    case android.R.id.home:
                        NavUtils.navigateUpFromSameTask(this);
                        consumed = true;
                        break;
                    default:
                        consumed =  super.onOptionsItemSelected(item);
                        break;
                }
                return consumed;

            }
	
	/**
	 * Each search creates a new instance, so error starts as null per search and is only set when
	 * the fetch fails.
	 */
	private class GetGroupsTask extends AsyncTask<String, Integer, Group[]>{
        private ProgressDialog spinner;

        private String error;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The keyboard is hidden only if some view has focus, since hiding needs that view's
            // window token.
            View view = PlayCricketGroupsListActivity.this.getCurrentFocus();
            if(view != null){
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            spinner = ProgressDialog.show(PlayCricketGroupsListActivity.this, "", 
                    PlayCricketGroupsListActivity.this.getString(R.string.fixture_group_searching));
        }

		@NotNull
        @Override
		protected Group[] doInBackground(String... searchTerm){
			// Offline or on a parse or network failure, error is set and an empty array is
			// returned; onPostExecute tells these apart from a genuine no-match by checking error
			// first.
			try {

                boolean isOnline = NetworkManager.isOnline();

                if (!isOnline) {
                    error = getResources().getString(R.string.service_error_no_internet);
                } else {

                    return XMLParser.playCricketGroupSearch(searchTerm[0]);
                }

			} catch (SAXException|ParserConfigurationException|IOException e) {
                error = getResources().getString(R.string.message_connection_error);
                LogManager.w(this, e);
			}
			
			return new Group[0];
		}
		
		@Override
		protected void onPostExecute(@NotNull Group[] result){ 

	        if(spinner.isShowing()){
	            spinner.dismiss();
	        }

            // The old adapter is cleared first, so results from an earlier search never show
            // beside a new message.
            searchList.setAdapter(null);

            if(error != null){
                noResults.setText(error);
                noResults.setVisibility(View.VISIBLE);

            }else if(result.length == 0){
                noResults.setText(getString(R.string.no_results));
                noResults.setVisibility(View.VISIBLE);

            } else{
                noResults.setVisibility(View.GONE);
                ArrayAdapter<Group> groupAdapter = new ArrayAdapter<>(PlayCricketGroupsListActivity.this,
                android.R.layout.simple_list_item_1, result);
                searchList.setAdapter(groupAdapter);
            }


		}
		
		
		
    	
    	
    }
	

}
