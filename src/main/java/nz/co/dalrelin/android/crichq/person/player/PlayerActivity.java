/*
 * Shows one player's details and optionally lets the user pick that player for a team or open the
 * editor. onCreate resolves the player and team from keys in the launching intent, starts a
 * download when the player needs one, and enables pull-to-refresh only for players whose isCricHQ
 * check passes. refreshUi copies the player's fields into the bound views; it runs on every
 * onStart and again after a download or a successful refresh. The menu depends on the intent
 * action and on whether the player is writable. Picking, shown only for an ACTION_PICK launch,
 * links the player to the team and its club and returns the player key to the caller.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.ActionBarIndeterminateProgressBarHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PlayerActivity extends GoogleAnalyticsAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent extra holding the SyncableEntityKey of the player to show. The same name is used for
     * the key returned to the caller after picking.
     */
    public static final String EXTRA_PLAYER_KEY = "EXTRA_PLAYER_KEY";
    /**
     * Engine id passed through unchanged to the editor screen.
     */
    public static final String EXTRA_PLAYER_ENGINE_ID = "EXTRA_PLAYER_ENGINE_ID";
    /**
     * Intent extra holding the key of the team that the player is attached to when picked.
     */
    public static final String EXTRA_TEAM_KEY = "EXTRA_TEAM_KEY";

    @Bind(R.id.textView_title)
    TextView lastNameView;
    @Bind(R.id.textView_subtitle)
    TextView firstNameView;
    @Bind(R.id.textView_initials_detail)
    TextView initialsView;
    @Bind(R.id.imageView_photo)
    ImageView photoImageView;
    @Bind(R.id.textView_phone_detail)
    TextView phoneView;
    @Bind(R.id.textView_email_detail)
    TextView emailView;
    @Bind(R.id.textView_gender_detail)
    TextView genderView;
    @Bind(R.id.textView_age_detail)
    TextView ageView;
    @Bind(R.id.textView_bat_hand_detail)
    TextView batHandView;
    @Bind(R.id.textView_bowl_hand_detail)
    TextView bowlHandView;
    @Bind(R.id.textView_bowl_type_detail)
    TextView bowlTypeView;
    @Bind(R.id.textView_keeper_detail)
    TextView keeperView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Resolved once in onCreate and used by every later callback; a download or refresh updates
     * this same instance, and refreshUi then redraws from it.
     */
    private Player player;
    private ActionBarIndeterminateProgressBarHelper actionBarProgressHelper;
    private Team team;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Must follow setContentView, since the binder looks up required views in the inflated
        // layout.
        ButterKnife.bind(this);

        actionBarProgressHelper = new ActionBarIndeterminateProgressBarHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SyncableEntityKey playerKey = getIntent().getParcelableExtra(EXTRA_PLAYER_KEY);
        player = (Player) SyncableEntityManager.getInstance().getEntity(playerKey);

        SyncableEntityKey teamKey = getIntent().getParcelableExtra(EXTRA_TEAM_KEY);
        team = (Team) SyncableEntityManager.getInstance().getEntity(teamKey);

        // The progress bar is shown only while this request is pending. Both the success and error
        // listeners hide it again.
        if ( player.needsDownload() ) {
            actionBarProgressHelper.setVisibility(true);
            String url = player.getDownloadUrl();
            NetworkManager.getInstance().addForegroundRequest(
                    new CricHqJsonObjectRequest(
                            url,
                            null,
                            new DownloadEntityResponseListener(player) {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The superclass listener handles the response for the player
                                    // before the screen is redrawn from it.
                                    super.onResponse(response);
                                    actionBarProgressHelper.setVisibility(false);
                                    refreshUi();
                                    // Rebuilds the menu because onCreateOptionsMenu reads
                                    // player.isWritable(), which may differ once the download has
                                    // arrived.
                                    invalidateOptionsMenu();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    actionBarProgressHelper.setVisibility(false);
                                }
                            }
                    )
            );
        }

        if (player.isCricHQ()) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        } else {
            // Players that fail the isCricHQ check cannot be pulled to refresh, and onRefresh is
            // never registered for them.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redrawing on every start means returning from the editor shows the edited values.
        refreshUi();
    }

    private void refreshUi() {
        // The default image shows until the photo loads, and it stays if loading fails.
        Picasso.with(this).
                load(player.getImageUrl()).
                placeholder(R.drawable.default_player).
                into(photoImageView);

        firstNameView.setText(player.getSubtitle());
        lastNameView.setText(player.getTitle());
        initialsView.setText(player.getInitials());

        // Phone, email, gender and age are written only for admin viewers. Otherwise those views
        // keep whatever text they already had.
        if (player.isAdmin()) {
            phoneView.setText(player.getPhone());
            emailView.setText(player.getEmail());
            genderView.setText(player.getGender().getNameResId());
            ageView.setText(player.getDateOfBirthText());
        }
        batHandView.setText(player.getBattingHand().getNameResId());
        bowlHandView.setText(player.getBowlingHand().getNameResId());
        bowlTypeView.setText(player.getBowlingType().getNameResId());
        // Defaults to the "no" string and switches to "yes" only when the player is a keeper.
        String keeperText = getString(R.string.detail_text_no);
        if (player.isKeeper()) {
            keeperText = getString(R.string.detail_text_yes);
        }
        keeperView.setText(keeperText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Done is offered only when the screen was opened with ACTION_PICK, the only path that
        // reaches attachToTeam. Edit is added independently when the player is writable, so both,
        // either or neither may appear.
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            inflater.inflate(R.menu.done, menu);
        }
        if (player.isWritable()) {
            inflater.inflate(R.menu.edit, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done:
                attachToTeam();
                break;
            case R.id.edit:
                editPlayer();
                break;
            default:
                // Unknown items fall through to the superclass, whose answer becomes the result.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void finish() {
        // This runs after any earlier setResult, so when the extra is present its empty data
        // replaces that result, including the one set by attachToTeam.
        if (getIntent().hasExtra("EXTRA_CLASS_NAME")) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private void editPlayer() {
        Intent intent = new Intent(this, PlayerEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(EXTRA_PLAYER_KEY, player.generateKey());
        // Passes on the engine id this screen received, or -1 when the launching intent had none.
        intent.putExtra(EXTRA_PLAYER_ENGINE_ID, getIntent().getIntExtra(EXTRA_PLAYER_ENGINE_ID, -1));
        startActivity(intent);
    }


    private void attachToTeam() {
        DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();

        TeamPlayer teamPlayer = new TeamPlayer(player, team);
        // createIfNotExists keeps repeated picks from adding a second link row for the same player
        // and team, and the same holds for the club link below.
        databaseOrmManager.getTeamPlayerDao().createIfNotExists(teamPlayer);

        ClubPlayer clubPlayer = new ClubPlayer(team.getClub(), player);
        databaseOrmManager.getClubPlayerDao().createIfNotExists(clubPlayer);

        // Reloads the team from the database after the links are written, so its cached data
        // matches the new rows.
        databaseOrmManager.getTeamDao().refresh(team);

        // The player is touched before it is saved, so the save carries the touched state.
        player.touch();
        SyncableEntityManager.getInstance().saveEntity(player);

        Intent intent = new Intent();
        // The caller reads the chosen player from this key in the result.
        intent.putExtra(EXTRA_PLAYER_KEY, player.generateKey());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Both outcomes stop the spinner. Only success redraws, so after a failure the screen
        // keeps the last values.
        SyncableEntityManager.getInstance().downloadOrUploadEntity(this, player, new SyncListener() {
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
