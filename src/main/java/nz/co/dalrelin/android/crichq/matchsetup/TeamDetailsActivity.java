/*
 * Lets the user set a team's captain and wicket keeper and reorder its batting list by dragging.
 * onCreate takes the match either from SyncableEntityManager by key, when EXTRA_CLASS_NAME is
 * present, or from CricEngine, in which case isFromSettings is set. If this team is batting in the
 * engine's last active innings, its burnt batters come first in the list and are locked against
 * dragging. The players yet to bat follow them, sorted by stored batting order. Captain and keeper
 * are chosen in SelectPlayerActivity and come back through onActivityResult. On back, every row is
 * renumbered and saved, a batting order event may be pushed to the engine, and the team is saved
 * when isFromSettings is set.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.MatchTeamDao;
import nz.co.dalrelin.android.crichq.person.player.PlayerActivity;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamDetailsActivity extends GoogleAnalyticsListActivity
        implements View.OnClickListener {
    /**
     * These request codes tell the results apart in onActivityResult.
     */
    public static final int REQUEST_PICK_CAPTAIN = 1;
    public static final int REQUEST_PICK_WICKET_KEEPER = 2;
    public static final int REQUEST_PLAYER_DETAILS = 3;
    public static final String EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME";
    public static final String EXTRA_IS_HOME_TEAM = "EXTRA_IS_HOME_TEAM";
    public static final String EXTRA_MATCH_KEY = "EXTRA_MATCH_KEY";
    /**
     * An engine id of -1 marks a player the engine does not know; such players are skipped when
     * the batting order event is built.
     */
    public static final int NOT_SET = -1;
    /**
     * Holds the players yet to bat, or all of the team's players when the team is not batting; the
     * else branch replaces it, so it is not final.
     */
    private List<MatchPlayer> matchPlayers = new ArrayList<>();
    /**
     * Holds the players with batting stats in the last active innings, kept in the engine's stats
     * order.
     */
    private final List<MatchPlayer> burntMatchPlayers = new ArrayList<>();
    /**
     * The adapter's list, made of burnt players followed by the rest, so the locked rows sit at
     * the top.
     */
    private final List<MatchPlayer> totalMatchPlayers = new ArrayList<>();
    private List<CEBatsmanStats> burntMatchPlayersStats = new ArrayList<>();
    private LinearLayout selectedCaptain, selectedWicketKeeper;
    private DragSortListView dragSortListView;
    private MatchTeam matchTeam;
    private BattingOrderAdapter battingOrderAdapter;

    /**
     * Set when the match came from the engine. It decides whether captain and keeper changes
     * become engine events and whether the team is saved on back.
     */
    private boolean isFromSettings;
    /**
     * Assigned in setPlayerListForBattingOrderChange and read by isMatchTeamBattingTeam, so it
     * must be set before that check runs.
     */
    private int inningsIndex;
    /**
     * The number of burnt batters; drops from or to any adapter position below this value are
     * refused.
     */
    private int battingOrderLock;
    @Bind(R.id.textView_user_info)
    TextView userInfoTextView;
    @Bind(R.id.textView_wicket_keeper_header)
    TextView wicketKeeperHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);

        // Binding must follow setContentView so that the bound views already exist in the layout.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Match match;
        CricEngine cricEngine = CricEngine.getInstance();
        // With a class name extra, the match is looked up by its key.
        // Otherwise the match is the one in the engine and we came from the settings.
        if (getIntent().hasExtra(EXTRA_CLASS_NAME)) {
            SyncableEntityKey matchKey = getIntent().getParcelableExtra(EXTRA_MATCH_KEY);
            // The cast assumes the entity stored under this key is a Match.
            match = (Match) SyncableEntityManager.getInstance().getEntity(matchKey);
        } else {
            match = cricEngine.getMatch();
            isFromSettings = true;
        }

        // A missing extra selects the home team.
        boolean isHomeTeam = getIntent().getBooleanExtra(EXTRA_IS_HOME_TEAM, true);
        matchTeam = isHomeTeam ? match.getHomeTeam() : match.getAwayTeam();

        // Set the activity title to be the team name
        setTitle(matchTeam.getName());

        // Sort the match players here
        setPlayerListForBattingOrderChange();
        // The players yet to bat are sorted before the adapter list is built, so they appear in
        // their stored batting order.
        sortMatchPlayerListByBattingOrder();

        // Both rows get their default labels here; onResume later replaces them with player names
        // when a captain or keeper is set.
        selectedCaptain = setupItem(R.id.item_select_captain, R.string.selection_text_captain);
        selectedWicketKeeper = setupItem(R.id.item_select_wicket_keeper, R.string.title_select_wicket_keeper);

        // Setup batting order adapter
        totalMatchPlayers.addAll(burntMatchPlayers);
        // Because burnt players are added first, they occupy positions 0 to battingOrderLock-1.
        // For example, three burnt batters make positions 0, 1 and 2 the locked rows.
        totalMatchPlayers.addAll(matchPlayers);
        battingOrderAdapter = new BattingOrderAdapter(this, totalMatchPlayers);

        // This needs the adapter, so it must come after the adapter is constructed.
        updateUserInfoVisibility();

        dragSortListView = (DragSortListView) getListView();
        dragSortListView.setAdapter(battingOrderAdapter);
        dragSortListView.setDropListener(onDrop);

        dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MatchPlayer matchPlayer = battingOrderAdapter.getItem(position);
                // Players marked unsure do not open the detail screen.
                if (!matchPlayer.isUnsure()) {
                    Intent intent = new Intent(TeamDetailsActivity.this, PlayerActivity.class);
                    intent.putExtra("EXTRA_PLAYER_KEY", matchPlayer.getPlayer().generateKey());
                    intent.putExtra("EXTRA_TEAM_KEY", matchTeam.getTeam().generateKey());
                    intent.putExtra(EXTRA_CLASS_NAME, getClass().getSimpleName());
                    intent.putExtra("EXTRA_PLAYER_ENGINE_ID", matchPlayer.getEngineId());
                    startActivityForResult(intent, REQUEST_PLAYER_DETAILS);
                }
            }
        });

    }

    private void setPlayerListForBattingOrderChange() {
        // This is set before the batting team check on the next lines, which depends on it.
        inningsIndex = CricEngine.getInstance().getLastActiveInningsIndex();
        CricEngine cricEngine = CricEngine.getInstance();

        if (isMatchTeamBattingTeam()) {
            // Each stats entry supplies one burnt batter, so the lock count equals the number of
            // entries.
            burntMatchPlayersStats = cricEngine.getAllBatsmanStats(
                    cricEngine.getLastActiveInningsIndex());
            for (CEBatsmanStats batStat : burntMatchPlayersStats) {
                burntMatchPlayers.add(batStat.getBatsman().getMatchPlayer());
            }
            battingOrderLock = burntMatchPlayersStats.size();

            Collection<MatchPlayer> matchTeamMatchPlayers = matchTeam.getMatchPlayers();
            // These database ids exclude burnt batters from matchPlayers, so each burnt batter
            // appears only once in the adapter list.
            ArrayList<Long> inningsBurntPlayersDbId = cricEngine.getBurntBatters(inningsIndex);

            for (MatchPlayer player : matchTeamMatchPlayers) {
                if (!inningsBurntPlayersDbId.contains(player.getDbId())) {
                    matchPlayers.add(player);
                }
            }
        } else {
            // This copies the team's players, so sorting it does not reorder the team's own
            // collection.
            matchPlayers = new ArrayList<>(matchTeam.getMatchPlayers());
        }
    }

    /**
     * Update the visibility of the txt view depending on whether the {@code BattingOrderAdapter}
     * is empty.
     */
    private void updateUserInfoVisibility() {
        // The info text is hidden when the list is empty and shown when it has any rows.
        userInfoTextView.setVisibility(battingOrderAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @NotNull
    private LinearLayout setupItem(int item, int title) {
        // The row must be a LinearLayout containing a textView_main child.
        LinearLayout selectedPlayer = (LinearLayout) findViewById(item);
        TextView main = getMainTextView(selectedPlayer);
        main.setText(title);
        return selectedPlayer;
    }

    @NotNull
    private TextView getMainTextView(@NotNull LinearLayout item) {
        return (TextView) item.findViewById(R.id.textView_main);
    }

    private void setMainText(@NotNull LinearLayout item, String text) {
        TextView main = getMainTextView(item);
        main.setText(text);
    }

    private void createSelectPlayerRequest(@NotNull MatchTeam team,
            SelectPlayerActivity.PlayerRequestType type, int requestValue) {
        // Creating the intent to show the player selection screen. We must have the onResult
        // listener to ensure that the information that is required is provided. When the result is
        // obtained, the information will have to be saved into the selected player before being
        // put in the database

        Intent intent = new Intent(this, SelectPlayerActivity.class);
        // SelectPlayerActivity receives the team's database id and the request type, and returns
        // the chosen player's database id as "PLAYER_DB_ID".
        intent.putExtra("EXTRA_MATCH_TEAM_DB_ID", team.getDbId());
        intent.putExtra("EXTRA_REQUEST_TYPE", type);
        startActivityForResult(intent, requestValue);

    }

    @Override
    public void onClick(@NotNull View v) {
        // Views other than the captain and keeper rows are ignored.
        if (v.equals(selectedCaptain)) {
            // User has selected the captain section
            createSelectPlayerRequest(matchTeam,
                    SelectPlayerActivity.PlayerRequestType.REQUEST_CAPTAIN,
                    REQUEST_PICK_CAPTAIN);
        } else if (v.equals(selectedWicketKeeper)) {
            // User has selected the wicket keeper section
            createSelectPlayerRequest(matchTeam,
                    SelectPlayerActivity.PlayerRequestType.REQUEST_KEEPER,
                    REQUEST_PICK_WICKET_KEEPER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, change nothing.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_CAPTAIN:
                    MatchPlayer captain = handlePlayerSelection(data);
                    setCaptain(captain);

                    break;
                case REQUEST_PICK_WICKET_KEEPER:
                    MatchPlayer keeper = handlePlayerSelection(data);
                    setKeeper(keeper);

                    break;
                case REQUEST_PLAYER_DETAILS:
                    // The detail screen may have changed a player, so the rows are redrawn.
                    battingOrderAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * The engine receives an event only for the engine's own match; the team model is updated in
     * both cases.
     */
    private void setCaptain(MatchPlayer matchPlayer) {
        if (isFromSettings) {
            CricEngine.getInstance().pushEvent(new CESetCaptainEvent(matchPlayer, matchTeam));
        }
        matchTeam.setCaptain(matchPlayer);
    }

    private void setKeeper(MatchPlayer matchPlayer) {
        if (isFromSettings) {
            CricEngine.getInstance().pushEvent(new CESetKeeperEvent(matchPlayer));
        }
        matchTeam.setKeeper(matchPlayer);
    }

    private MatchPlayer handlePlayerSelection(@NotNull Intent data) {
        // If the extra is missing, id 0 is used.
        long playerDbId = data.getLongExtra("PLAYER_DB_ID", 0);
        MatchPlayer matchPlayer = DatabaseOrmManager.getInstance().getMatchPlayerDao().queryForId(
                playerDbId);
        // A player with a negative engine id, such as NOT_SET, is appended to the adapter so that
        // it appears in the batting list.
        if (matchPlayer.getEngineId() < 0) {
            battingOrderAdapter.addMatchPlayer(matchPlayer);
        }
        DatabaseOrmManager.getInstance().getMatchPlayerDao().createOrUpdate(matchPlayer);

        // The info text is refreshed because the list may have just gained its first row.
        updateUserInfoVisibility();
        battingOrderAdapter.notifyDataSetChanged();
        return matchPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a newly chosen captain or keeper is shown here
        // on return.
        MatchPlayer captainPlayer = matchTeam.getCaptain();
        if (captainPlayer != null) {
            setMainText(selectedCaptain, captainPlayer.getFullName());
        } else {
            // Reset the item to its default text
            setupItem(R.id.item_select_captain, R.string.selection_text_captain);
        }

        MatchPlayer keeperPlayer = matchTeam.getKeeper();

        if (keeperPlayer != null) {
            setMainText(selectedWicketKeeper, keeperPlayer.getFullName());
        } else {
            // Reset the item to its default text
            setupItem(R.id.item_select_wicket_keeper, R.string.title_select_wicket_keeper);
        }
    }

    /**
     * Set the new order of the batters in the listadapter.
     */
    private final DragSortListView.DropListener onDrop
            = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // For example, with a lock of 2, a drag from 3 to 1 is refused because the target is
            // below 2, while a drag from 4 to 2 is allowed.
            if ((from < battingOrderLock || to < battingOrderLock)) {
                Toast.makeText(TeamDetailsActivity.this, R.string.toast_cannot_reorder_played_batsman, Toast.LENGTH_SHORT).show();
            } else {
                if (from != to) {
                    MatchPlayer item = battingOrderAdapter.getItem(from);
                    // The item is removed first and then inserted at index to of the shorter list,
                    // so it ends at position to. For example, A B C D with from 1 and to 3 gives A
                    // C D B.
                    battingOrderAdapter.remove(item);
                    battingOrderAdapter.addMatchPlayer(to, item);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Store the new batting order of each player
        int counter = 1;
        // Burnt batters are numbered too. For example, two burnt players and three others receive
        // batting orders 1 to 5 in list order.
        final List<MatchPlayer> matchPlayerList = battingOrderAdapter.getMatchPlayerArrayList();

        for (MatchPlayer matchPlayer : matchPlayerList) {
            matchPlayer.setBattingOrder(counter++);
            DatabaseOrmManager.getInstance().getMatchPlayerDao().createOrUpdate(matchPlayer);
        }

        // Engine events should only be pushed if the innings is not started or if this team
        // is the current batting team
        if (!CricEngine.getInstance().hasFirstInningsStarted() || isMatchTeamBattingTeam()) {
            // This runs when no innings has started yet, or when this team is batting in an
            // unfinished innings.
            pushBattingOrderChangeEventIntoEngine();
        }
        // Only save the team when it was taken from the engine's match
        if (isFromSettings) {
            // The team is saved only when it was taken from the engine's match.
            MatchTeamDao matchTeamDao = DatabaseOrmManager.getInstance().getMatchTeamDao();
            matchTeamDao.createOrUpdate(matchTeam);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button takes the same path as back, so the batting order is saved there
                // as well.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    /**
     * Will push the changed in the batting order into the engine.
     */
    private void pushBattingOrderChangeEventIntoEngine() {
        // For the engine to process correctly, ensure that the burnt batsmen have their batting
        // order be the fist positions of the entire order. The remaining players are those that
        // have not batted yet.

        CricEngine cricEngine = CricEngine.getInstance();
        // The order of entries in this list is the batting order sent to the engine.
        List<CEPlayerOrder> playerOrderList = new ArrayList<>();
        /** First we will add the batting order for the set of players that are already in
         * so we will have the listed of burnt batsmen
         */
        if (isMatchTeamBattingTeam()) {
            // Burnt batters take the first positions, in their stats order, using the engine ids
            // from their stats.
            for (CEBatsmanStats batsmanStats : burntMatchPlayersStats) {
                playerOrderList.add(new CEPlayerOrder(batsmanStats.getBatsman().getEngineId()));
            }
        }

        // Then we will have the batting order list of we people yet to bat
        sortMatchPlayerListByBattingOrder();
        // Re-sorting applies the batting order numbers that onBackPressed has just assigned.
        for (MatchPlayer player : matchPlayers) {
            int playerEngineId = player.getEngineId();
            // Players without an engine id cannot appear in an engine event.
            if (playerEngineId != NOT_SET) {
                playerOrderList.add(new CEPlayerOrder(playerEngineId));
            }
        }

        // No event is pushed when there is nothing to order.
        if (!playerOrderList.isEmpty()) {
            CESetBattingOrderEvent setBattingOrderEvent = new CESetBattingOrderEvent(playerOrderList);
            cricEngine.pushEvent(setBattingOrderEvent);
        }
    }

    private boolean isMatchTeamBattingTeam() {
        boolean isBattingTeam = false;
        CricEngine cricEngine = CricEngine.getInstance();
        // Before the first innings starts, no team counts as batting.
        if (cricEngine.hasFirstInningsStarted()) {
            MatchTeam battingTeam = cricEngine.getBattingTeamByInningsIndex(inningsIndex).getMatchTeam();
            // The team counts as batting only if it bats in inningsIndex and that innings is not
            // finished.
            if (!cricEngine.isInningsFinished(inningsIndex) &&
                    matchTeam.equals(battingTeam)) {
                isBattingTeam = true;
            }
        }
        return isBattingTeam;
    }

    private void sortMatchPlayerListByBattingOrder() {
        Collections.sort(matchPlayers, new Comparator<MatchPlayer>() {
            @Override
            public int compare(@NotNull MatchPlayer lhs, @NotNull MatchPlayer rhs) {
                // This sorts in ascending batting order. For example, orders 2 and 5 give -3, so
                // the player with order 2 comes first.
                return lhs.getBattingOrder() - rhs.getBattingOrder();
            }
        });
    }
}
