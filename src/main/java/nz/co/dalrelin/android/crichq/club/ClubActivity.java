/*
 * Shows a club's photo, title, subtitle and teams, downloading the club first when it needs it
 * and, for CricHQ clubs, allowing a pull-to-refresh sync. Each start, download or refresh calls
 * refreshUi, which reloads the team list from the database. In pick mode a team tap starts a team
 * picker, and its result is forwarded unchanged to this activity's caller. Adding a team and
 * editing the club open editors whose changes show on return because onStart refreshes the screen.
 */
package nz.co.dalrelin.android.crichq.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamDao;
import nz.co.dalrelin.android.crichq.team.TeamEditorActivity;
import nz.co.dalrelin.android.crichq.util.SwipeRefreshScrollListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.ActionBarIndeterminateProgressBarHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Shows one club with its teams. With ACTION_PICK a team opens as a picker, and the team and
 * players chosen there ("EXTRA_TEAM_KEY" and "EXTRA_PLAYER_KEYS") are passed back to the caller.
 */
public class ClubActivity extends GoogleAnalyticsListActivity implements SwipeRefreshLayout.OnRefreshListener,
        SyncableEntitySeparatorAdapter.OnEntityClickListener {

    /**
     * The club's SyncableEntityKey, read once in onCreate; the activity needs it to show anything.
     */
    public static final String EXTRA_CLUB_KEY = "EXTRA_CLUB_KEY";

    /**
     * The request code EntityClickHelper.teamPickClick uses.
     */
    private static final int PICK_TEAM_REQUEST = 0;

    /**
     * refreshUi always reads this same instance; it is never fetched again after a download or
     * refresh.
     */
    private Club club;

    private ImageView photoImageView;
    private TextView titleView;
    private TextView subtitleView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private SyncableEntitySeparatorAdapter teamsAdapter;
    /**
     * Drives the action-bar spinner shown only while the first download runs.
     */
    private ActionBarIndeterminateProgressBarHelper actionBarProgressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        photoImageView = (ImageView) findViewById(R.id.imageView_photo);
        titleView = (TextView) findViewById(R.id.textView_title);
        subtitleView = (TextView) findViewById(R.id.textView_subtitle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        actionBarProgressHelper = new ActionBarIndeterminateProgressBarHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SyncableEntityKey clubKey = getIntent().getParcelableExtra(EXTRA_CLUB_KEY);
        // The cast assumes the key names a club; a key for any other entity type fails here.
        club = (Club) SyncableEntityManager.getInstance().getEntity(clubKey);

        // The stored club is shown first. Once the download lands, the UI and menu are rebuilt,
        // because isWritable may have changed.
        if (club.needsDownload()) {
            // The spinner is shown before the request is queued, and both the success and the
            // error handler hide it.
            actionBarProgressHelper.setVisibility(true);
            String url = club.getDownloadUrl();
            NetworkManager.getInstance().addForegroundRequest(new CricHqJsonObjectRequest(url, null, new DownloadEntityResponseListener(club) {
                @Override
                public void onResponse(JSONObject response) {
                    // The inherited handling runs first, so refreshUi and the rebuilt menu see
                    // what the response changed.
                    super.onResponse(response);
                    actionBarProgressHelper.setVisibility(false);
                    refreshUi();
                    invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error only the spinner is cleared; the stored club stays on screen and no
                    // message is shown.
                    actionBarProgressHelper.setVisibility(false);
                }
            }));
        }

        // Only clubs with the CricHQ source type can be pulled to refresh.
        if (club.isCricHQ()) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.swipe_color_1, R.color.swipe_color_2,
                    R.color.swipe_color_3, R.color.swipe_color_4);
            // The list and the layout are both handed to the scroll listener, which is given what
            // it needs to tie list scrolling to the pull gesture.
            getListView().setOnScrollListener(new SwipeRefreshScrollListener(getListView(), swipeRefreshLayout));
        } else {
            // With the layout disabled the pull gesture cannot start, so onRefresh runs only for
            // CricHQ clubs.
            swipeRefreshLayout.setEnabled(false);
        }

        // This activity is both the adapter's context and its click listener, so taps arrive at
        // onEntityClick; rows come from refreshUi, first called in onStart.
        teamsAdapter = new SyncableEntitySeparatorAdapter(this, getListView(), this);
        getListView().setAdapter(teamsAdapter);
    }

    /**
     * Runs on every start, so a team added or renamed in TeamEditorActivity shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshUi();
    }

    private void refreshUi() {
        // The default group image is shown while the photo loads or when it cannot be loaded.
        Picasso.with(this).load(club.getImageUrl()).placeholder(R.drawable.default_group).into(photoImageView);
        titleView.setText(club.getTitle());
        subtitleView.setText(club.getSubtitle());

        // A picker offers only the CricHQ teams, like the other offline pickers' lists; viewing
        // the club shows all of its teams.
        TeamDao teamDao = DatabaseOrmManager.getInstance().getTeamDao();
        List<Team> teams;
        // Example: the same club opened for picking lists only its non-deleted CricHQ teams, while
        // opened just to view it lists every non-deleted team.
        if (isActionPick()) {
            teams = teamDao.queryForNonDeletedCricHQ(club);
        } else {
            teams = teamDao.queryForNonDeleted(club);
        }
        teamsAdapter.setNewCollection(teams);
    }

    private boolean isActionPick() {
        // Read from the activity's intent on every call, so each caller sees the same mode.
        return Intent.ACTION_PICK.equals(getIntent().getAction());
    }

    /**
     * Adding a team and editing the club are offered only when the club is writable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (club.isWritable()) {
            inflater.inflate(R.menu.add_team, menu);
            inflater.inflate(R.menu.edit, menu);
        }
        // Returning true shows the menu even when nothing was inflated for a read-only club.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like Back here.
                onBackPressed();
                break;
            case R.id.add_team:
                addTeam();
                break;
            case R.id.edit:
                editClub();
                break;
            default:
                // Items this activity does not handle go to the base class, and its answer is
                // returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void addTeam() {
        Intent intent = new Intent(this, TeamEditorActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        // The editor gets this club's key so the new team is made inside it; the team shows up
        // when onStart runs again on return.
        intent.putExtra(TeamEditorActivity.EXTRA_CLUB_KEY, club.generateKey());
        startActivity(intent);
    }

    private void editClub() {
        Intent intent = new Intent(this, ClubEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(ClubEditorActivity.EXTRA_CLUB_KEY, club.generateKey());
        // The edited name shows on return because onStart calls refreshUi.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked team's result is forwarded unchanged; a cancelled pick leaves the club open.
        if (requestCode == PICK_TEAM_REQUEST && data != null && resultCode == RESULT_OK) {
            // Setting the result before finish is required for it to reach this activity's caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Outside pick mode the team opens with its player search limited to this club.
     */
    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        if (isActionPick()) {
            // teamPickClick starts the picker with PICK_TEAM_REQUEST, so its result comes back
            // through onActivityResult.
            EntityClickHelper.teamPickClick(this, syncableEntity);
        } else {
            // Opens the team with its player search limited to this club.
            EntityClickHelper.teamClickSearchClub(this, syncableEntity);
        }
    }

    @Override
    public void onRefresh() {
        // On failure the spinner stops, but the UI is left as it was.
        SyncableEntityManager.getInstance().downloadOrUploadEntity(this, club, new SyncListener() {
            @Override
            public void success() {
                refreshUi();
                // The spinner stops only after refreshUi has reloaded the list.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(VolleyError error) {
                // The failure itself is dropped, and the list keeps the data it showed before the
                // pull.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
