/*
 * Searches for players to add to one team, named by the team key in the launching intent. onCreate
 * resolves that team and its club through SyncableEntityManager. Results are fetched from under
 * the club's backend URL while club-only searching is on, and players already in the team are left
 * out of the list. Unless the intent asks for club players only, a filter button opens
 * PlayerFilterActivity to toggle club-only searching, after which the list is cleared and fetched
 * again. A tapped player, or one created in the player editor, is handed back to the caller.
 */
package nz.co.dalrelin.android.crichq.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.PlayerEditorActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

public class SearchPlayersActivity extends SearchActivity {
    /**
     * Request code for the player editor. Its successful result is passed straight through as this
     * activity's result.
     */
    public static final int PICK_PLAYER_REQUEST = 0;
    /**
     * Intent extra carrying the team's SyncableEntityKey. onCreate reads the team's club at once,
     * so the key must resolve to a team that SyncableEntityManager holds.
     */
    public static final String EXTRA_TEAM_KEY = "EXTRA_TEAM_KEY";
    /**
     * Boolean extra, false by default. When true the filter button stays hidden, and
     * searchClubPlayers keeps its initial true, so the search stays limited to the club.
     */
    public static final String EXTRA_ONLY_SEARCH_CLUB_PLAYERS = "EXTRA_ONLY_SEARCH_CLUB_PLAYERS";
    private static final int PLAYER_FILTER_REQUEST = 1;

    private SyncableEntityKey teamKey;
    /**
     * True scopes getEntityUrlPath under the club and makes the filter label show the club's name.
     * Only the filter screen's result changes it.
     */
    private boolean searchClubPlayers = true;
    private Team team;
    private Club club;

    /**
     * Assigned only when the filter is offered. updateFilterText writes to it, so that method is
     * meant for that case only.
     */
    private Button filterButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teamKey = getIntent().getParcelableExtra(EXTRA_TEAM_KEY);
        @SuppressWarnings("ConstantConditions")
        final boolean searchClubPlayersOnly = getIntent().getBooleanExtra(EXTRA_ONLY_SEARCH_CLUB_PLAYERS, false);
        // The team is resolved once. addToResultList checks every fetched player against its
        // players, and its club feeds both the URL and the filter label.
        team = (Team) SyncableEntityManager.getInstance().getEntity(teamKey);
        //noinspection ConstantConditions
        club = team.getClub();

        // Search Club Players Only Filter button
        if (!searchClubPlayersOnly) {
            filterButton = (Button) findViewById(R.id.btn_filter);
            // The label is set before the button becomes visible, so it never shows stale text.
            updateFilterText();
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(SearchPlayersActivity.this, PlayerFilterActivity.class);
                    // The current choice is sent to the filter screen as EXTRA_FILTER_BY_CLUB.
                    intent.putExtra("EXTRA_FILTER_BY_CLUB", searchClubPlayers);
                    startActivityForResult(intent, PLAYER_FILTER_REQUEST);
                }
            });
        }
    }

    @Override
    protected Class<? extends SyncableEntity> getSyncableEntityClass() {
        return Player.class;
    }

    @Override
    public boolean onOptionsItemSelected(final @NotNull MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.menu_new:
                final Intent intent = new Intent(SearchPlayersActivity.this, PlayerEditorActivity.class);
                // The editor gets the custom ACTION_INSERT_IN_TEAM action together with the same
                // team key this screen was started with.
                intent.setAction("ACTION_INSERT_IN_TEAM");
                intent.putExtra(SearchPlayersActivity.EXTRA_TEAM_KEY, teamKey);
                startActivityForResult(intent, PICK_PLAYER_REQUEST);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are acted on, so cancelling either the editor or the filter
        // screen leaves the list and the flag as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_PLAYER_REQUEST:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case PLAYER_FILTER_REQUEST:
                    // A missing RESULT_FILTER_BY_CLUB extra falls back to club-only. The list is
                    // then cleared and fetched again, so the results follow the URL that
                    // getEntityUrlPath now builds.
                    searchClubPlayers = data.getBooleanExtra("RESULT_FILTER_BY_CLUB", true);
                    updateFilterText();
                    clear();
                    getPage();
                default:
                    break;
            }
        }
    }

    public void updateFilterText() {
        // The label is the btn_filter text followed by either the club's name or the
        // title_empty_filter text. For example, with club-only on and a club called Eastern, it
        // reads the filter prefix plus Eastern.
        String filterText = getString(R.string.btn_filter);
        if (searchClubPlayers) {
            //noinspection ConstantConditions
            filterText +=  club.getName();
        } else {
            filterText += getString(R.string.title_empty_filter);
        }
        filterButton.setText(filterText);
    }

    @Override
    public void onEntityClick(final SyncableEntity syncableEntity) {
        EntityClickHelper.playerPickClick(this, syncableEntity, teamKey);
    }

    @Override
    protected String getEntityUrlPath() {
        // With club-only on, the base path is nested under the club: club cloud URL, then "/", the
        // club's backend id, "/", then the base path. For club id 42 and base path P, that gives
        // <club url>/42/P. With the filter off, the base path is used unchanged.
        String url = super.getEntityUrlPath();
        if(searchClubPlayers) {
            //noinspection ConstantConditions
            url = UrlHelper.SyncableEntityUrl.getCloudUrl(Club.class) + "/" + club.getBackendId() + "/"
                    + url;
        }
        return url;
    }

    /**
     * Called for each fetched entity. Team membership is tested with List.contains, which depends
     * on the entities' equals.
     */
    @Override
    protected void addToResultList(List<SyncableEntitySeparatorAdapter.AdapterItem> resultList, SyncableEntity entity) {
        // Only add players not already in the team
        if (!team.getPlayers().contains(entity)) {
            resultList.add(entity);
        }
    }
}
