package nz.co.dalrelin.android.crichq.matchtype;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

/**
 * MatchTypeActivity provides the UI for the MatchType object.
 */
public class MatchTypeActivity extends GoogleAnalyticsAppCompatActivity {

	/**
	 * Intent extra holding the SyncableEntityKey of the match type to show.
	 */
	public final static String EXTRA_MATCH_TYPE_KEY = "EXTRA_MATCH_TYPE_KEY";
	public final static String RESULT_ID = "ID";
	public final static String RESULT_NAME = "NAME";
	/**
	 * Defaults to true when absent. When false, the match type is not reloaded in onResume and the
	 * edit menu is hidden.
	 */
	public final static String EXTRA_EDITABLE = "EXTRA_EDITABLE";

	@Bind(R.id.textView_title) TextView nameView;
	@Bind(R.id.textView_mt_description) TextView descriptionView;
	@Bind(R.id.textView_subtitle) TextView nameSubtitleView;
	@Bind(R.id.imageView_photo) ImageView imagePhotoView;

	private MatchType matchType;
	private boolean usingLockedMatchType;
	private boolean editable;

	/**
	 * Shows a match type's details, lets it be edited unless it is locked, and returns its id and
	 * name when it is opened for picking.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_type);

		ButterKnife.bind(this);

		// Obtain the intent with which this activity was started
		final Intent intent = getIntent();

		final SyncableEntityKey matchTypeKey = intent.getParcelableExtra(EXTRA_MATCH_TYPE_KEY);

		matchType = (MatchType) SyncableEntityManager.getInstance().getEntity(matchTypeKey);

		// Locked predefined match types never get the edit menu item.
		usingLockedMatchType = MatchType.isLocked(matchType.getPredefinedMatchType());

		// Is the match type editable (controls whether to query the match type or not)
		editable = intent.getBooleanExtra(EXTRA_EDITABLE, true);

		nameSubtitleView.setText(matchType.getSubtitle());

		// The photo is not shown
		imagePhotoView.setVisibility(View.GONE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Reloading by database id picks up changes made in the editor, which this screen starts and
	 * then returns to.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reload so that changes made in the editor are shown
		if (editable) {
			final MatchTypeDao matchTypeDao = DatabaseOrmManager.getInstance().getMatchTypeDao();
			matchType = matchTypeDao.queryForId(matchType.getDbId());
		}

		nameView.setText(matchType.getName());
		descriptionView.setText(MatchType.generateDetailText(matchType, this));
	}

	/**
	 * Returns the database id under RESULT_ID and the name under RESULT_NAME to the caller.
	 */
	public void done() {
		final Intent intent = new Intent();
		intent.putExtra(RESULT_ID, matchType.getDbId());
		intent.putExtra(RESULT_NAME, matchType.getName());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		if (!usingLockedMatchType && editable) {
			inflater.inflate(R.menu.edit, menu);
		}
		final String action = getIntent().getAction();
		// Only show items in the action bar relevant to this screen
		// if the receiving activity was invoked by the normal android selection proces.
		if (Intent.ACTION_PICK.equals(action)) {
			inflater.inflate(R.menu.done, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the action bar.
				// Simply finish this activity,
				// the transition will be provided by the Android OS
				this.finish();
				processed = true;
				break;
			case R.id.done:
				this.done();
				processed = true;
				break;
			case R.id.edit:
				Intent intent = new Intent(this, MatchTypeEditorActivity.class);
				// Pass action such that requesting activity knows what activity this intent triggered
				intent.setAction(Intent.ACTION_EDIT);
				intent.putExtra(EXTRA_MATCH_TYPE_KEY, matchType.generateKey());
				startActivity(intent);
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

}
