/*
 * Lets the user pick one or several players for a match team and returns the choice to the calling
 * activity. The team's current match players are listed first, and the rest of the squad appears
 * on demand. onCreate reads the mode, request type and substitute flag from the intent. refreshUi
 * then loads the match team from the database, splits its squad into active and remaining players,
 * and rebuilds the list adapter. A picked squad player becomes a new MatchPlayer through
 * saveMatchPlayer, which stores it and, once the match is past setup, pushes a set-player event to
 * the engine. In audit modes, Done first asks whether the change covers one ball or the whole
 * innings or over.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayerDao;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.search.SearchPlayersActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamEditorActivity;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

public class SelectPlayerActivity extends GoogleAnalyticsListActivity implements SyncableEntitySeparatorAdapter.OnEntityClickListener, SyncableEntitySeparatorAdapter.OnMatchPlayerClickListener
{

    /**
     * Result extras: the chosen match player's database id and engine id, and a flag set when the
     * user asks for a substitute instead of choosing a player.
     */
    public static final String PLAYER_DB_ID = "PLAYER_DB_ID";
    public static final String PLAYER_ENGINE_ID = "PLAYER_ENGINE_ID";
    public static final String PLAYER_IS_SUB = "PLAYER_IS_SUB";

    /**
     * Input extras: the match team's database id, which refreshUi looks up, a PlayerRequestType
     * used as the subtitle, and a Mode.
     */
    public static final String EXTRA_MATCH_TEAM_DB_ID = "EXTRA_MATCH_TEAM_DB_ID";
    public static final String EXTRA_REQUEST_TYPE = "EXTRA_REQUEST_TYPE";
    public static final String EXTRA_MODE = "EXTRA_MODE";

    /**
     * Result extras carrying the audit scope picked in the audit dialog; each stays null unless
     * that dialog set it.
     */
    public static final String AUDIT_CHANGE_BATSMAN_TYPE = "AUDIT_CHANGE_BATSMAN_TYPE";
    public static final String AUDIT_CHANGE_BOWLER_TYPE = "AUDIT_CHANGE_BOWLER_TYPE";

    /**
     * Input flag; when true the options menu also offers the substitute action.
     */
    public static final String EXTRA_SHOW_SUB = "EXTRA_SHOW_SUB";

    /**
     * Request codes that onActivityResult switches on; REPLACE_UNSURE_REQUEST is the only public
     * one.
     */
    private static final int ADD_PLAYER_REQUEST = 0;
    public final static int REPLACE_UNSURE_REQUEST = 1;
    private static final int EDIT_TEAM_REQUEST = 2;

    /**
     * Serializable List<Long> of match player database ids to leave out of the currently playing
     * section.
     */
    public static final String EXTRA_INVALID_PLAYER_DB_IDS = "EXTRA_INVALID_PLAYER_DB_IDS";

    @Bind(R.id.textView_title)
    TextView teamTitleView;
    @Bind(R.id.textView_subtitle)
    TextView teamSubtitleView;
    @Bind(R.id.imageView_photo)
    ImageView teamImageView;

    /**
     * Rebuilt on each refreshUi: the match team, its team, the active match players in batting
     * order, and the squad players not yet in the match.
     */
    protected MatchTeam matchTeam;
    private Team team;
    private List<MatchPlayer> activePlayers;
    private List<Player> teamPlayers;
    private SyncableEntitySeparatorAdapter playersAdapter;

    private CEAuditModifyBallEvent.AuditChangeBatsmanType
            auditChangeBatsmanType;
    private CEAuditModifyBallEvent.AuditChangeBowlerType auditChangeBowlerType;

    /**
     * Stays NORMAL unless the intent supplies a Mode.
     */
    private Mode mode = Mode.NORMAL;
    private boolean showSub;
    /**
     * Becomes true once the currently playing separator is in the adapter; addUnsurePlayer checks
     * it so that separator is added only when missing.
     */
    private boolean showingActivePlayers;
    /**
     * Footer button that reveals the full squad; null while no footer is attached.
     */
    private Button showFullSquadButton;

    /**
     * NO_SELECTION turns list choice off and hides Done, the two audit modes route Done through a
     * dialog, and MULTIPLE_SELECTION saves every checked player.
     */
    public enum Mode
    {
        NORMAL, AUDIT_BATSMAN, AUDIT_BOWLER, NO_SELECTION, MULTIPLE_SELECTION
    }

    /**
     * What the caller asks for; each value's string resource becomes the action bar subtitle.
     */
    public enum PlayerRequestType
    {
        REQUEST_PLAYER(R.string.select_player_sub_title),
        REQUEST_BOWLER(R.string.select_player_bowler),
        REQUEST_FACING_BATTER(R.string.select_player_facing_batsman),
        REQUEST_NON_FACING_BATTER(R.string.select_player_non_facing_batsman),
        REQUEST_KEEPER(R.string.select_player_keeper),
        REQUEST_CAPTAIN(R.string.select_player_captain);

        @StringRes
        private final int stringResourceId;

        PlayerRequestType(@StringRes int stringResourceId)
        {
            this.stringResourceId = stringResourceId;
        }

        /**
         * Resolves the label through the application context, so it works without an activity and
         * follows the locale at the time of the call.
         */
        @Override
        public String toString()
        {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getString(stringResourceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_player);
        // Binding must follow setContentView so the header views already exist.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // The intent's mode replaces the default only when the extra is present.
        Mode mode = (Mode) intent.getSerializableExtra(EXTRA_MODE);
        if (mode != null) this.mode = mode;

        // The list's choice mode is changed only for these two modes; other modes keep the list's
        // own setting.
        if (mode == Mode.NO_SELECTION)
        {
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        } else if (mode == Mode.MULTIPLE_SELECTION)
        {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }


        showSub = intent.getBooleanExtra(EXTRA_SHOW_SUB, false);

        PlayerRequestType type;

        // Without a request type, the generic player prompt is used.
        if (intent.hasExtra(EXTRA_REQUEST_TYPE))
        {
            type = (PlayerRequestType) intent.getSerializableExtra(EXTRA_REQUEST_TYPE);
        } else
        {
            type = PlayerRequestType.REQUEST_PLAYER;
        }
        getSupportActionBar().setSubtitle(type.toString());

        // Builds the list and sets team, which onCreateOptionsMenu reads through
        // team.isWritable().
        refreshUi();


    }

    /**
     * Rebuilds everything from the database. It runs from onCreate and again after an unsure
     * player is replaced, so it must leave no stale footer or adapter behind.
     */
    private void refreshUi()
    {
        Intent intent = getIntent();

        long matchTeamDbId = intent.getLongExtra(EXTRA_MATCH_TEAM_DB_ID, -1);
        matchTeam = DatabaseOrmManager.getInstance().getMatchTeamDao().queryForId(matchTeamDbId);
        // The refresh reloads the team's related rows so getMatchPlayersInBattingOrder sees the
        // current players.
        DatabaseOrmManager.getInstance().getMatchTeamDao().refresh(matchTeam);
        List<MatchPlayer> invalidPlayers = new ArrayList<>();

        // Players the caller marks as invalid are left out of the currently playing list
        List<Long> invalidPlayerDbIds = (List<Long>) intent.getSerializableExtra(EXTRA_INVALID_PLAYER_DB_IDS);
        if (invalidPlayerDbIds != null)
        {
            MatchPlayerDao matchPlayerDao = DatabaseOrmManager.getInstance().getMatchPlayerDao();

            for (Long invalidPlayerDbId : invalidPlayerDbIds)
            {
                MatchPlayer invalidPlayer = matchPlayerDao.queryForId(invalidPlayerDbId);
                invalidPlayers.add(invalidPlayer);
            }
        }


        activePlayers = matchTeam.getMatchPlayersInBattingOrder();

        team = matchTeam.getTeam();
        teamPlayers = team.getPlayers();
        // Squad players already in the match are dropped from the squad list so no one is listed
        // twice. This happens before invalid players leave the active list, so an invalid player
        // is gone from both sections. For example, active A,B,C with B invalid and squad A,B,C,D
        // gives active A,C and squad D.
        teamPlayers.removeAll(MatchTeam.getPlayersFromMatchPlayers(activePlayers));

        activePlayers.removeAll(invalidPlayers);

        // Picasso shows the default group drawable until the team image has loaded.
        Picasso.with(this).load(team.getImageUrl()).placeholder(R.drawable.default_group).into(teamImageView);
        teamTitleView.setText(team.getTitle());
        teamSubtitleView.setText(team.getSubtitle());



        ListView listView = getListView();
        // On a repeated refreshUi the old footer is removed first. The new adapter starts empty,
        // so both sections are added again by setInitialPlayers.
        if (showFullSquadButton != null)
        {
            listView.removeFooterView(showFullSquadButton);
            showFullSquadButton = null;
        }
        playersAdapter = new SyncableEntitySeparatorAdapter(this, listView, this, this);
        listView.setItemsCanFocus(false);
        listView.setAdapter(playersAdapter);

        setInitialPlayers();
    }

    private void addFullSquadButton()
    {
        ListView listView = getListView();

        // No button when every squad player is already active, since there would be nothing more
        // to show.
        if (teamPlayers.isEmpty())
        {
            return;
        }

        showFullSquadButton = new Button(this);
        showFullSquadButton.setText(getString(R.string.select_player_show_full_squad));
        showFullSquadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFullSquad();
            }
        });
        listView.addFooterView(showFullSquadButton);
    }

    /**
     * With no active players the full squad is listed at once and no footer is added. Otherwise
     * the active section comes first and the squad waits behind the footer button.
     */
    protected void setInitialPlayers()
    {
        if (activePlayers.isEmpty())
        {
            showFullSquad();
        }
        else
        {
            playersAdapter.addSeparator(getString(R.string.select_player_currently_playing));
            playersAdapter.addCollection(activePlayers);
            showingActivePlayers = true;

            addFullSquadButton();
        }
    }

    /**
     * Appends the squad section after whatever is already listed, then hides the footer button
     * rather than removing it.
     */
    protected void showFullSquad()
    {
        playersAdapter.addSeparator(getString(R.string.select_player_full_squad));
        playersAdapter.addCollection(teamPlayers);
        if (showFullSquadButton != null)
        {
            showFullSquadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflation order sets menu order. Edit needs a writable team, and Done appears in every
        // mode except NO_SELECTION.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_unsure_player, menu);
        if (showSub)
        {
            inflater.inflate(R.menu.add_substitute_player, menu);
        }
        inflater.inflate(R.menu.add_player, menu);
        if (team.isWritable())
        {
            inflater.inflate(R.menu.edit, menu);
        }
        if (mode != Mode.NO_SELECTION)
        {
            inflater.inflate(R.menu.done, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.add_player:
                addPlayer();
                break;
            case R.id.substitute:
                addSubstitutePlayer();
                break;
            case R.id.unsure:
                addUnsurePlayer();
                break;
            case R.id.edit:
                editTeam();
                break;
            // NO_SELECTION has no case because the Done item is never inflated in that mode.
            case R.id.done:
                switch (mode)
                {
                    case NORMAL:
                    case MULTIPLE_SELECTION:
                        done();
                        break;
                    case AUDIT_BATSMAN:
                        showAuditBatsmanDialog();
                        break;
                    case AUDIT_BOWLER:
                        showAuditBowlerDialog();
                        break;
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns at once with only the substitute flag; no player ids are put in the result.
     */
    private void addSubstitutePlayer()
    {
        Intent intent = new Intent();
        intent.putExtra(PLAYER_IS_SUB, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void editTeam()
    {
        Intent intent = new Intent(this, TeamEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        // Both the team editor and the player search receive the team's key under the same extra
        // name.
        intent.putExtra("EXTRA_TEAM_KEY", team.generateKey());
        startActivityForResult(intent, EDIT_TEAM_REQUEST);
    }

    private void addPlayer()
    {
        Intent intent = new Intent(this, SearchPlayersActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra("EXTRA_TEAM_KEY", team.generateKey());
        startActivityForResult(intent, ADD_PLAYER_REQUEST);
    }

    /**
     * Saves a placeholder MatchPlayer and shows it at the end of the active section without
     * rebuilding the list.
     */
    private void addUnsurePlayer()
    {
        // Create a new temp player for this slot
        MatchPlayer unsurePlayer = new MatchPlayer(matchTeam, this);
        saveMatchPlayer(unsurePlayer);

        activePlayers.add(unsurePlayer);
        if (!showingActivePlayers)
        {
            // When the list started with the full squad only, the active separator is inserted at
            // position 0, above the squad section.
            playersAdapter.addSeparator(0, getString(R.string.select_player_currently_playing));
            showingActivePlayers = true;
        }

        // Add after the last currently playing player
        int position = activePlayers.size();
        // Index 0 is the separator and the active players fill 1 to size, so size is the slot just
        // after the last one. With three players already listed, the new one makes size 4 and goes
        // in at index 4.
        playersAdapter.addItem(position, unsurePlayer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK changes nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REPLACE_UNSURE_REQUEST:
                    // The replacement changed the match team in the database, so all lists are
                    // rebuilt.
                    refreshUi();
                    break;
                case ADD_PLAYER_REQUEST:
                    // The picked player is fetched by key and appended to the end of the list;
                    // teamPlayers itself is not updated.
                    SyncableEntityKey playerKey = data.getParcelableExtra("EXTRA_PLAYER_KEY");
                    Player player = (Player)SyncableEntityManager.getInstance().getEntity(playerKey);
                    playersAdapter.addEntityToEnd(player);
                    break;

                case EDIT_TEAM_REQUEST:
                    // Only the title is re-read from the team object.
                    teamTitleView.setText(team.getTitle());
                    break;
            }

        }
    }

    /**
     * Positive applies the new batsman for the innings and negative for this ball only; either
     * then runs done(). Neutral just closes the dialog and leaves the selection as it is.
     */
    private void showAuditBatsmanDialog()
    {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE:
                        auditChangeBatsmanType = CEAuditModifyBallEvent.AuditChangeBatsmanType.CHANGE_BATSMAN_FOR_INNINGS;
                        done();
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        auditChangeBatsmanType = CEAuditModifyBallEvent.AuditChangeBatsmanType.CHANGE_BATSMAN_FOR_BALL;
                        done();
                        break;
                    case AlertDialog.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                }
            }
        };
        showAuditDialog(R.string.audit_replace_batsman, R.string.audit_innings_button, clickListener);
    }

    /**
     * Positive applies the new bowler for the over and negative for this ball only; either then
     * runs done(). Neutral just closes the dialog.
     */
    private void showAuditBowlerDialog()
    {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE:
                        auditChangeBowlerType = CEAuditModifyBallEvent.AuditChangeBowlerType.CHANGE_BOWLER_FOR_OVER;
                        done();
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        auditChangeBowlerType = CEAuditModifyBallEvent.AuditChangeBowlerType.CHANGE_BOWLER_FOR_BALL;
                        done();
                        break;
                    case AlertDialog.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                }
            }
        };
        showAuditDialog(R.string.audit_replace_bowler, R.string.audit_over_button, clickListener);
    }

    /**
     * All three buttons share one listener, which tells them apart by its which argument. The
     * negative button always carries the per-ball label.
     */
    private void showAuditDialog(int messageResId, int positiveButtonResId, DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(messageResId));

        builder.setPositiveButton(getString(positiveButtonResId), clickListener);
        builder.setNeutralButton(android.R.string.cancel, clickListener);
        builder.setNegativeButton(getString(R.string.audit_ball_button), clickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void done()
    {
        ListView listView = getListView();
        int position = listView.getCheckedItemPosition();
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

        // The mode test comes first, so the checked array is read only in multiple-selection mode.
        // With nothing checked there, control falls to the single path, where the position is
        // invalid and the toast is shown.
        if (mode == Mode.MULTIPLE_SELECTION && checkedPositions.size() > 0)
        {
            int size = checkedPositions.size();
            // A position that was checked and then unchecked is stored as false and is skipped.
            for (int i = 0; i < size; i++)
            {
                if (!checkedPositions.valueAt(i))
                {
                    continue;
                }
                int playerPosition = checkedPositions.keyAt(i);
                // Checked positions are list positions, so getItemAtPosition maps each one to its
                // adapter item.
                SyncableEntitySeparatorAdapter.AdapterItem item = (SyncableEntitySeparatorAdapter.AdapterItem) listView.getItemAtPosition(playerPosition);

                validDone(item);
            }

            // No result intent is set here; each checked player was saved by validDone.
            finish();
        }
        else
        {
            if (position == ListView.INVALID_POSITION)
            {
                Toast.makeText(this, getString(R.string.select_player_activity_no_player_set), Toast.LENGTH_LONG).show();
                return;
            }

            SyncableEntitySeparatorAdapter.AdapterItem item = (SyncableEntitySeparatorAdapter.AdapterItem) listView.getItemAtPosition(position);

            validDone(item);
        }
    }

    /**
     * Turns the item into a MatchPlayer, creating and saving one for a squad player. Outside
     * multiple selection, it then returns that player as the result.
     */
    protected void validDone(SyncableEntitySeparatorAdapter.AdapterItem item)
    {
        MatchPlayer matchPlayer;

        // TYPE_MATCH_PLAYER marks an item that is already a MatchPlayer; any other item is treated
        // as a squad Player and gets a new MatchPlayer saved for it.
        if (item.getType() == SyncableEntitySeparatorAdapter.TYPE_MATCH_PLAYER)
        {
            // MatchPlayer
            matchPlayer = (MatchPlayer) item;
        }
        else
        {
            Player player = (Player) item;
            matchPlayer = new MatchPlayer(player, matchTeam);
            saveMatchPlayer(matchPlayer);
        }

        // In multiple selection, done() finishes once every checked item has been handled.
        if (mode != Mode.MULTIPLE_SELECTION)
        {
            setSinglePlayerResult(matchPlayer);
        }
    }

    private void setSinglePlayerResult(MatchPlayer matchPlayer)
    {
        Intent intent = new Intent();
        intent.putExtra(PLAYER_DB_ID, matchPlayer.getDbId());
        intent.putExtra(PLAYER_ENGINE_ID, matchPlayer.getEngineId());

        // The audit types are added even when null, so the caller can tell which audit scope, if
        // any, was chosen.
        intent.putExtra(AUDIT_CHANGE_BATSMAN_TYPE, auditChangeBatsmanType);
        intent.putExtra(AUDIT_CHANGE_BOWLER_TYPE, auditChangeBowlerType);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The row is stored first. The engine is told only once the match is past setup. The team is
     * refreshed last so its player collections include the stored row.
     */
    protected void saveMatchPlayer(MatchPlayer matchPlayer)
    {
        DatabaseOrmManager.getInstance().getMatchPlayerDao().createOrUpdate(matchPlayer);

        // If the match has started
        if (isMatchSetupComplete())
        {
            CESetPlayerEvent ceSetPlayerUpdate = new CESetPlayerEvent(matchPlayer);
            CricEngine.getInstance().pushEvent(ceSetPlayerUpdate);
        }

        DatabaseOrmManager.getInstance().getMatchTeamDao().refresh(matchTeam);
    }

    /**
     * False while the match is unsaved, not started or in match setup; any other status counts as
     * started.
     */
    private boolean isMatchSetupComplete()
    {
        int matchStatus = CricEngine.getInstance().getMatch().getStatus();
        return matchStatus != CEConstants.CE_MATCH_STATE_NOT_SAVED && matchStatus != CEConstants.CE_MATCH_STATE_NOT_STARTED && matchStatus != CEConstants.CE_MATCH_STATE_SETUP_MATCH;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity)
    {
        // Squad entities are handed to EntityClickHelper together with the team.
        EntityClickHelper.playerClick(this, syncableEntity, team);
    }

    @Override
    public void onMatchPlayerClick(MatchPlayer matchPlayer)
    {
        // An unsure placeholder opens the replace screen for that slot, and a RESULT_OK from it
        // makes onActivityResult call refreshUi. Other match players go to EntityClickHelper.
        if (matchPlayer.isUnsure())
        {
            Intent intent = new Intent(this, ReplaceUnsureActivity.class);
            intent.putExtra("EXTRA_UNSURE_DB_ID", matchPlayer.getDbId());
            intent.putExtra(EXTRA_MATCH_TEAM_DB_ID, matchTeam.getDbId());
            startActivityForResult(intent, REPLACE_UNSURE_REQUEST);
        }
        else
        {
            EntityClickHelper.matchPlayerClick(this, matchPlayer, team);
        }
    }
}
