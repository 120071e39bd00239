/*
 * Shows one team, loaded from the local entity store by the key in the intent, with its photo,
 * title, club header and a sorted player list. When started with ACTION_PICK, it also lets the
 * user select players. onCreate binds the views, starts a download when the team needs one, and
 * turns on pull-to-refresh only for CricHQ teams. onStart and each successful download or refresh
 * rebuild the screen through refreshUi. Because refreshUi clears the list and its choices,
 * checkedPlayers keeps the selection and refreshUi checks those players again. Done syncs the
 * related entities and returns the team key and the selected player keys as the result.
 */
package nz.co.dalrelin.android.crichq.team;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubActivity;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkErrorDialogHelper;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.search.SearchPlayersActivity;
import nz.co.dalrelin.android.crichq.util.SwipeRefreshScrollListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.ActionBarIndeterminateProgressBarHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * The class is the click listener for the club header, the pull-to-refresh listener for the swipe
 * layout, and the listener for player row clicks.
 */
public class TeamActivity extends GoogleAnalyticsListActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SyncableEntitySeparatorAdapter.OnEntityClickListener {

    /**
     * Read in onCreate. The same name also carries the team key in the Done result and in the
     * intents sent to the editor and to player search.
     */
    public static final String EXTRA_TEAM_KEY = "EXTRA_TEAM_KEY";
    /**
     * On a pick request, this holds the keys of the players to check at the start. In the Done
     * result, it holds the keys of the selected players.
     */
    public static final String EXTRA_PLAYER_KEYS = "EXTRA_PLAYER_KEYS";
    /**
     * Only read from the incoming intent, with false as the default, and passed on unchanged to
     * SearchPlayersActivity.
     */
    public static final String EXTRA_ONLY_SEARCH_CLUB_PLAYERS = "EXTRA_ONLY_SEARCH_CLUB_PLAYERS";
    private SyncableEntitySeparatorAdapter playersAdapter;
    /**
     * Set the first time refreshUi runs in pick mode. Without it, every onStart would add the
     * preset players to checkedPlayers again.
     */
    private boolean presetPlayersChecked;

    @Bind(R.id.entity_header_club)
    LinearLayout clubLayout;

    @Bind(R.id.imageView_photo)
    ImageView teamPhotoImageView;

    @Nullable
    private Team team;

    @Bind(R.id.textView_club)
    TextView clubSeparator;

    @Bind(R.id.textView_title)
    TextView titleView;

    @Bind(R.id.textView_subtitle)
    TextView subtitleView;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the selected players themselves, not their positions. Positions can change when the
     * list is cleared and refilled, so the selection has to be kept by player.
     */
    private List<Player> checkedPlayers = new ArrayList<>();
    private ActionBarIndeterminateProgressBarHelper actionBarProgressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        ButterKnife.bind(this);

        // Created before the download check below, which shows this progress bar while the team
        // downloads.
        actionBarProgressHelper = new ActionBarIndeterminateProgressBarHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SyncableEntityKey teamKey = getIntent().getParcelableExtra(EXTRA_TEAM_KEY);
        // The cast expects the key passed in EXTRA_TEAM_KEY to refer to a Team.
        team = (Team) SyncableEntityManager.getInstance().getEntity(teamKey);

        // super.onResponse runs first, so the listener built with this team handles the response
        // before the screen is redrawn. invalidateOptionsMenu then runs onCreateOptionsMenu again,
        // because the edit and done items depend on isWritable and isComplete.
        if (team.needsDownload()) {
            actionBarProgressHelper.setVisibility(true);
            String url = team.getDownloadUrl();
            NetworkManager.getInstance().addForegroundRequest(new CricHqJsonObjectRequest(url, null, new DownloadEntityResponseListener(team) {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    actionBarProgressHelper.setVisibility(false);
                    refreshUi();
                    invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, only the progress bar is hidden; the screen keeps showing the
                    // team data already held locally.
                    actionBarProgressHelper.setVisibility(false);
                }
            }));
        }

        // Pull-to-refresh works only when isCricHQ is true; for other teams the gesture is
        // disabled and onRefresh is never triggered.
        if (team.isCricHQ()) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.swipe_color_1, R.color.swipe_color_2,
                    R.color.swipe_color_3, R.color.swipe_color_4);
            getListView().setOnScrollListener(new SwipeRefreshScrollListener(getListView(), swipeRefreshLayout));
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        // The adapter gets this activity as its entity click listener, so clicks on player rows
        // arrive at onEntityClick.
        playersAdapter = new SyncableEntitySeparatorAdapter(this, getListView(), this);
        getListView().setAdapter(playersAdapter);
        // The subtitle count is read from the ListView, so it is updated first. checkedPlayers is
        // then matched to the new checked state of the clicked row.
        playersAdapter.setCheckClickListener(new SyncableEntitySeparatorAdapter.CheckClickListener() {
            @Override
            public void onCheckClick(int position) {
                updateSubtitle();
                updateCheckedPlayers(position);
            }
        });
    }

    /**
     * Copies one row's checked state into checkedPlayers. If the ListView shows the row as
     * checked, its player is added; otherwise the player is removed, matched with equals.
     */
    private void updateCheckedPlayers(int position) {
        boolean isChecked = getListView().isItemChecked(position);
        Player player = (Player) playersAdapter.getItem(position);
        if (isChecked) {
            checkedPlayers.add(player);
        } else {
            checkedPlayers.remove(player);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the editor or from player search shows the
        // team's current data.
        refreshUi();
    }

    private void refreshUi() {
        Picasso.with(this).load(team.getImageUrl()).placeholder(R.drawable.default_group).into(teamPhotoImageView);
        titleView.setText(team.getTitle());
        subtitleView.setText(team.getSubtitle());

        clubLayout.setOnClickListener(this);
        ImageView clubPhotoImageView = (ImageView) clubLayout.findViewById(R.id.imageView_photo);
        TextView clubTitleView = (TextView) clubLayout.findViewById(R.id.textView_title);
        TextView clubSubtitleView = (TextView) clubLayout.findViewById(R.id.textView_subtitle);
        Club club = team.getClub();
        Picasso.with(this).load(club.getImageUrl()).placeholder(R.drawable.default_group).into(clubPhotoImageView);
        clubTitleView.setText(club.getTitle());
        clubSubtitleView.setText(club.getSubtitle());

        // Clearing first keeps the players from being added again on each refresh.
        playersAdapter.clear();

        List<Player> players = team.getPlayers();
        // Sorts in place using Player's natural ordering.
        Collections.sort(players);
        playersAdapter.addCollection(players);

        // A position checked before the rebuild may now hold a different player. So all choices
        // are cleared, and each remembered player is checked again wherever it now sits.
        getListView().clearChoices();
        for (Player player : checkedPlayers) {
            setChecked(player);
        }

        // Pick mode: rows allow multiple selection and the club header is hidden. onClick also
        // ignores clicks on the club header while picking.
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            clubSeparator.setVisibility(View.GONE);
            clubLayout.setVisibility(View.GONE);
            if (!presetPlayersChecked) {
                presetPlayersChecked = true;
                // This can be null when the caller sends no keys; checkPlayersFromKeys then does
                // nothing.
                ArrayList<SyncableEntityKey> playerKeys = getIntent().getParcelableArrayListExtra(EXTRA_PLAYER_KEYS);
                checkPlayersFromKeys(playerKeys);
            }
            updateSubtitle();
        }
    }

    /**
     * With no players checked, the subtitle shows the select prompt. Otherwise the count is passed
     * twice: once to choose the plural form and once as the format argument. For example, 3
     * checked players gives the form for 3 with 3 in the text.
     */
    private void updateSubtitle() {
        int count = getListView().getCheckedItemCount();
        String subtitle = getString(R.string.activity_subtitle_team_select);
        if (count > 0) {
            subtitle = getResources().getQuantityString(R.plurals.text_players_selected, count, count);
        }
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Each key is resolved through the entity store, remembered in checkedPlayers and checked in
     * the list.
     */
    private void checkPlayersFromKeys(@Nullable ArrayList<SyncableEntityKey> playerKeys) {
        if (playerKeys != null) {
            for (SyncableEntityKey playerKey : playerKeys) {
                Player player = (Player) SyncableEntityManager.getInstance().getEntity(playerKey);
                checkedPlayers.add(player);
                setChecked(player);
            }
        }
    }

    /**
     * Compares every row with the player and checks each row that is equal. The loop does not stop
     * at the first match, so duplicate rows are all checked.
     */
    private void setChecked(Player player) {
        for (int i = 0; i < playersAdapter.getCount(); i++) {
            if (playersAdapter.getItem(i).equals(player)) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    /**
     * add_player is always shown. edit is shown only for writable teams. done is shown only in
     * pick mode when the team is complete.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_player, menu);
        if (team.isWritable()) {
            inflater.inflate(R.menu.edit, menu);
        }
        if (Intent.ACTION_PICK.equals(getIntent().getAction()) && team.isComplete()) {
            inflater.inflate(R.menu.done, menu);
        }

        return true;
    }

    public void editTeam() {
        Intent intent = new Intent(this, TeamEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(TeamEditorActivity.EXTRA_TEAM_KEY, team.generateKey());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add_player:
                addPlayer();
                break;
            case R.id.done:
                done();
                break;
            case R.id.edit:
                editTeam();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void addPlayer() {
        Intent intent = new Intent(this, SearchPlayersActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        // Passes on the caller's club-only flag, defaulting to false.
        intent.putExtra(EXTRA_ONLY_SEARCH_CLUB_PLAYERS, getIntent().getBooleanExtra(EXTRA_ONLY_SEARCH_CLUB_PLAYERS, false));
        intent.putExtra(TeamActivity.EXTRA_TEAM_KEY, team.generateKey());
        startActivity(intent);
    }

    @Override
    public void onClick(@NotNull View v) {
        // The club header opens the club only outside pick mode.
        if (v.equals(clubLayout)) {
            if (!Intent.ACTION_PICK.equals(getIntent().getAction())) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("EXTRA_CLUB_KEY", team.getClub().generateKey());
                startActivity(intent);
            }
        }
    }

    /**
     * Used when the sync fails. It returns false if neither the club nor the team is complete, or
     * if any selected player is incomplete. Otherwise it removes from the team every TeamPlayer
     * whose player is not selected, and returns true.
     */
    private boolean checkEntitiesAreComplete() {
        Club club = team.getClub();
        if (club.isComplete() || team.isComplete()) {

            List<Player> selectedPlayers = getSelectedPlayers();
            for (Player player : selectedPlayers) {
                if (!player.isComplete()) {
                    return false;
                }
            }

            for (TeamPlayer teamPlayer : team.getTeamPlayers()) {
                if (!selectedPlayers.contains(teamPlayer.getPlayer())) {
                    team.removePlayer(teamPlayer);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * If the sync succeeds, the result is returned right away. If it fails, Done still goes ahead
     * when the local entities are complete; otherwise a network error dialog is shown. The
     * dialog's login listener calls done again, so after a login the whole sync runs again with a
     * new progress dialog.
     */
    private void done() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_checking_players));
        progressDialog.show();

        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                done();
            }
        };

        SyncableEntityManager.getInstance().syncRelatedEntities(team, new SyncListener() {
            @Override
            public void success() {
                progressDialog.dismiss();
                setDoneResult();
            }

            @Override
            public void failure(@NotNull VolleyError error) {
                progressDialog.dismiss();
                if (checkEntitiesAreComplete()) {
                    setDoneResult();
                } else {
                    NetworkErrorDialogHelper.showDialog(error, TeamActivity.this, loginListener);
                }
            }
        });

    }

    private void setDoneResult() {
        // The result carries keys, not Player objects.
        ArrayList<SyncableEntityKey> selectedPlayerKeys = new ArrayList<>();
        for (Player player : getSelectedPlayers()) {
            selectedPlayerKeys.add(player.generateKey());
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_TEAM_KEY, team.generateKey());
        intent.putParcelableArrayListExtra(EXTRA_PLAYER_KEYS, selectedPlayerKeys);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * getCheckedItemPositions also keeps positions that were unchecked, stored with the value
     * false, so each value is tested. For example, check rows 1 and 4, then uncheck 1: the array
     * holds {1: false, 4: true}, and only the player at position 4 is returned.
     */
    @NotNull
    public List<Player> getSelectedPlayers() {
        List<Player> selectedPlayers = new ArrayList<>();
        ListView listView = getListView();
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        int size = checkedPositions.size();
        for (int i = 0; i < size; i++) {
            int pos = checkedPositions.keyAt(i);
            if (checkedPositions.get(pos, false)) {
                Player clubPlayer = (Player) listView.getItemAtPosition(pos);
                selectedPlayers.add(clubPlayer);
            }
        }
        return selectedPlayers;
    }

    @Nullable
    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        // Player row clicks are passed to the helper together with this team.
        EntityClickHelper.playerClick(this, syncableEntity, team);
    }

    @Override
    public void onRefresh() {
        // The spinner stops whether the sync succeeds or fails. The screen is redrawn only when it
        // succeeds.
        SyncableEntityManager.getInstance().downloadOrUploadEntity(this, team, new SyncListener() {
            @Override
            public void success() {
                refreshUi();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
