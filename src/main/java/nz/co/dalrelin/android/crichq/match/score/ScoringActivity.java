/*
 * Binds itself to the CricEngine singleton in onCreate, then keeps the views in step with the
 * engine: each engine update redraws through refreshDisplay and, while the screen is in front,
 * asks for any missing batter or bowler. A delivery goes from a button through CheckBoundaryDialog
 * to addBall, then optionally through the pitch map and wagon wheel screen, and reaches the engine
 * in pushBall. Every screen it opens reports back through onActivityResult, routed on the REQUEST_
 * codes. Starting an innings chains the toss, opener, bowler and keeper pickers before one start
 * event is pushed. The match is saved through the ORM DAO at innings start, pause, resume, exit
 * and match end.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.audit.AuditActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUpdatePlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEResumeMatchEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.BoundaryUpdaterInterface;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.match.actions.ActionsActivity;
import nz.co.dalrelin.android.crichq.match.actions.ActionsFragment;
import nz.co.dalrelin.android.crichq.match.actions.EndInningsActionActivity;
import nz.co.dalrelin.android.crichq.match.actions.EndInningsActionFragment;
import nz.co.dalrelin.android.crichq.match.actions.EndMatchActionActivity;
import nz.co.dalrelin.android.crichq.match.actions.EndMatchActionFragment;
import nz.co.dalrelin.android.crichq.match.actions.MatchSettingsActivity;
import nz.co.dalrelin.android.crichq.match.actions.WicketListActivity;
import nz.co.dalrelin.android.crichq.match.actions.WicketTakenFragment;
import nz.co.dalrelin.android.crichq.match.live.LiveManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.report.MatchReportActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesFragmentPagerAdapter;
import nz.co.dalrelin.android.crichq.matchsetup.TossActivity;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.BaseWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.InputWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.PitchMap;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.ViewIn3D;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.ViewsToShowIn3D;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketUploadInterface;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketUploadTask;
import nz.co.dalrelin.android.crichq.util.helpers.CompatibilityHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ball-by-ball scoring screen. It shows the scoreboard and the current over, records each
 * delivery through CricEngine, and answers the engine's callbacks (prompts, player requests, end of
 * over, innings and match). Started with action "NEW" for a match the engine already holds, or
 * "LOAD" to replay a saved match into the engine first.
 */
public class ScoringActivity extends GoogleAnalyticsAppCompatActivity
        implements BoundaryUpdaterInterface, PlayCricketUploadInterface {

    /**
     * onCreate honours this action only on a fresh start (no saved state), so a recreated screen
     * does not replay the match again.
     */
    public static final String ACTION_LOAD = "LOAD";
    /**
     * A long extra holding the match's database id. When it is absent, onCreate falls back to the
     * engine's own id, which also means no reload is needed.
     */
    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";

    /**
     * The id LiveManager passes to showDialog after live updates failed three times in a row.
     */
    private static final int DIALOG_LIVE_FAILED = 8;
    /**
     * Passed to Vibrator.vibrate, so the end-of-over buzz lasts this many milliseconds.
     */
    private static final long VIBRATE_DURATION = 500;

    /**
     * Request codes tell onActivityResult which screen a result comes from, so they must stay
     * distinct from one another.
     */
    private static final int REQUEST_ACTIONS = 1;
    private static final int REQUEST_EXTRAS = 2;
    private static final int REQUEST_WICKET = 3;
    private static final int REQUEST_FACING = 4;
    private static final int REQUEST_NON_FACING = 5;
    private static final int REQUEST_BOWLER = 6;
    private static final int REQUEST_KEEPER = 7;
    private static final int REQUEST_3D_INPUT = 8;
    private static final int REQUEST_END_INNINGS = 9;
    private static final int REQUEST_END_MATCH = 10;
    private static final int REQUEST_TOSS = 11;
    /**
     * The four START codes form a chain: each OK result opens the next picker, in the order
     * facing, non-facing, bowler, keeper.
     */
    private static final int REQUEST_START_FACING = 12;
    private static final int REQUEST_START_NON_FACING = 13;
    private static final int REQUEST_START_BOWLER = 14;
    private static final int REQUEST_START_KEEPER = 15;

    /**
     * Callback for the dialog shown when the bowler is also the wicket keeper.
     */
    public interface BowlerKeeperSelectInterface {
        void keeperSelected();

        void bowlerSelected();
    }

    /**
     * The engine is a process-wide singleton, fetched once per instance; other screens and the
     * modal classes reach the same object.
     */
    private final CricEngine cricEngine = CricEngine.getInstance();
    /**
     * Taken from the engine after any load, so it is the match the engine is scoring; saveMatch
     * writes this object.
     */
    private Match match;
    /**
     * Created for every instance. It is started only when live is on and the match is unfinished,
     * resumed in onResume and paused in onDestroy.
     */
    private LiveManager liveManager;

    private MatchScoreboard matchScoreboard;
    private ActionView currentOverView;
    private TextView pauseNoteView;
    private Button resumeButton;
    private Button startInningsButton;
    private Button undoButton;
    /**
     * The run, extras and wicket buttons, enabled together while a ball can be recorded.
     */
    private final List<Button> scoringButtons = new ArrayList<>();

    /**
     * Set when the scorer chose not to end a completed over; the over then takes further balls
     * until it is ended from the actions screen.
     */
    boolean continueCompletedOver;

    /**
     * These values are copied onto every ball in addBall. The public reset methods set them back
     * to NOT_SET.
     */
    private CEConstants.CEBowlerApproach bowlerApproach = CEConstants.CEBowlerApproach.CE_BOWLER_APPROACH_NOT_SET;
    private CEConstants.CEWicketKeeperPosition wicketKeeperPosition =
            CEConstants.CEWicketKeeperPosition.CE_WICKET_KEEPER_POSITION_NOT_SET;

    /**
     * The ball waiting for the pitch map and wagon wheel screen to return.
     */
    @Nullable
    private CEBallEvent pendingBall;

    /**
     * Teams and players picked one after another before an innings is started.
     */
    private MatchTeam startBattingTeam;
    private MatchTeam startBowlingTeam;
    private MatchPlayer startFacingBatsman;
    private MatchPlayer startNonFacingBatsman;
    private MatchPlayer startBowler;

    /**
     * True only between onResume and onPause; updateAllDisplayUi uses it to choose between
     * prompting now and deferring to onResume.
     */
    private boolean resumed;
    /**
     * Set when the engine changed while another screen was on top, so the player prompts run once
     * this screen is back.
     */
    private boolean promptOnResume;
    /**
     * Set while a batter, bowler or keeper is being picked, so the same request is not opened
     * twice.
     */
    private boolean playerRequestPending;
    /**
     * Remembered from the end-match screen because the upload may finish later; leaveFinishedMatch
     * reads it either straight away or from uploadComplete.
     */
    private boolean openMatchReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoring);

        Intent intent = getIntent();
        // With no extra, matchId equals the engine's id, so the id test below is false and only
        // ACTION_LOAD can trigger a load.
        long matchId = intent.getLongExtra(EXTRA_MATCH_ID, cricEngine.getDbId());
        // A new match is already in the engine. Loading re-initialises the engine, which clears its
        // scoring activity, so it has to run before setScoringActivity.
        if ((savedInstanceState == null && ACTION_LOAD.equals(intent.getAction()))
                || cricEngine.getDbId() != matchId) {
            // A load happens on a fresh LOAD launch, or whenever the engine holds a different
            // match than the one asked for.
            cricEngine.loadMatch(matchId);
        }
        match = cricEngine.getMatch();
        // Registration comes after the load, so the engine points at this instance from here on;
        // onDestroy undoes it.
        cricEngine.setScoringActivity(this);

        liveManager = new LiveManager(match, this);
        // With live off, or for a finished match, the manager exists but is never started here.
        if (AppManager.getInstance().isLiveOn() && !match.isFinished()) {
            liveManager.start();
        }

        // setupViews must come before refreshDisplay, which dereferences the scoreboard, buttons
        // and views it looks up.
        setupViews();
        refreshDisplay();
        // If the engine is already waiting for a player, the picker opens as soon as the screen is
        // created.
        requestPlayersIfNeeded();
    }

    private void setupViews() {
        matchScoreboard = (MatchScoreboard) findViewById(R.id.scoreboard);

        ImageButton swapBatsmanButton = matchScoreboard.getBattingView().getSwapBatsmanButton();
        // Pressing swap asks for confirmation first; swapBatsmen then changes strike in the engine
        // as well as the view.
        if (swapBatsmanButton != null) {
            swapBatsmanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSwapBatsmen();
                }
            });
        }

        // BowlingView has no getter for its swap button, so it is looked up by id.
        View swapBowlerButton = matchScoreboard.getBowlingView().findViewById(R.id.btn_swap_bowler);
        if (swapBowlerButton != null) {
            swapBowlerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapBowlers();
                }
            });
        }

        currentOverView = (ActionView) findViewById(R.id.action_view_current_over);
        // Each over shows one empty slot per ball; for a six-ball match type that is six slots.
        currentOverView.setDefaultSpaces(cricEngine.getMatchType().getBallsPerOver());

        int[] runButtonIds = {R.id.btn_run_0, R.id.btn_run_1, R.id.btn_run_2, R.id.btn_run_3,
                R.id.btn_run_4, R.id.btn_run_5, R.id.btn_run_6};
        // The array index equals the runs, so btn_run_4 at index 4 calls runsClicked(4).
        for (int runs = 0; runs < runButtonIds.length; runs++) {
            // Anonymous listeners can capture only final locals, so the loop counter is copied
            // first.
            final int buttonRuns = runs;
            Button runButton = (Button) findViewById(runButtonIds[runs]);
            runButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runsClicked(buttonRuns);
                }
            });
            // Collected so refreshDisplay can enable or disable every scoring button in one loop.
            scoringButtons.add(runButton);
        }

        Button extrasButton = (Button) findViewById(R.id.btn_extras);
        extrasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a picker opens instead, the extras screen is not shown; the scorer presses
                // Extras again after choosing the player.
                if (!requestPlayersIfNeeded()) {
                    startActivityForResult(new Intent(ScoringActivity.this, ExtrasActivity.class), REQUEST_EXTRAS);
                }
            }
        });
        scoringButtons.add(extrasButton);

        Button wicketButton = (Button) findViewById(R.id.btn_wicket);
        wicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestPlayersIfNeeded()) {
                    startActivityForResult(new Intent(ScoringActivity.this, WicketListActivity.class), REQUEST_WICKET);
                }
            }
        });
        scoringButtons.add(wicketButton);

        undoButton = (Button) findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is always confirmed through DeleteBallDialog, set to remove the last event.
                new DeleteBallDialog(ScoringActivity.this, ScoringActivity.this,
                        DeleteBallDialog.DeletionType.LAST_EVENT).show();
            }
        });

        pauseNoteView = (TextView) findViewById(R.id.tv_pause_note);
        resumeButton = (Button) findViewById(R.id.btn_resume);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeMatch();
            }
        });

        startInningsButton = (Button) findViewById(R.id.btn_start_innings);
        startInningsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInnings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the deferred prompt below, so any updateAllDisplayUi call from now on prompts
        // directly.
        resumed = true;
        // The settings screen leaves live paused when it switches live on.
        liveManager.resume();
        refreshDisplay();
        // The flag is cleared before prompting, so a deferred request runs only once however many
        // updates arrived while the screen was hidden.
        if (promptOnResume) {
            promptOnResume = false;
            requestPlayersIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A new instance may already have taken over the engine, so only this one is cleared.
        if (cricEngine.getScoringActivity() == this) {
            cricEngine.setScoringActivity(null);
        }
        // Live is paused, not stopped, so the live setting itself is untouched.
        liveManager.pause();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back saves the match and returns to the matches list on the active tab instead of simply
        // closing the screen.
        saveAndExit();
    }

    /**
     * Called by the engine after every pushed event.
     */
    public void updateAllDisplayUi() {
        refreshDisplay();
        // Opening a picker from a hidden screen is avoided; the request is deferred to onResume.
        if (resumed) {
            requestPlayersIfNeeded();
        } else {
            promptOnResume = true;
        }
    }

    /**
     * Redraws the scoreboard and the current over, and shows the controls the match state allows.
     */
    private void refreshDisplay() {
        // Status and innings state are read once, so every control below is set from the same
        // snapshot.
        int matchStatus = cricEngine.getMatchStatus();
        boolean inningsStarted = cricEngine.hasFirstInningsStarted();

        matchScoreboard.update();
        drawCurrentOver(inningsStarted);

        // 2 is in progress, 12 and 13 wait for a batter, 14 for a bowler (a button press then asks).
        boolean canScore = inningsStarted && (matchStatus == CEConstants.CE_MATCH_STATE_IN_PROGRESS
                || matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_FACING_BATSMAN
                || matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_NON_FACING_BATSMAN
                || matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_BOWLER);
        // The waiting states keep the buttons enabled: a press then runs requestPlayersIfNeeded,
        // which opens the picker instead of recording a ball.
        for (Button scoringButton : scoringButtons) {
            scoringButton.setEnabled(canScore);
        }
        // Undo stays available after the first innings starts, including while paused or between
        // innings, until the match is finished.
        undoButton.setEnabled(inningsStarted && matchStatus != CEConstants.CE_MATCH_STATE_FINISHED);

        // 6 is paused by a delay or a scheduled break.
        boolean paused = matchStatus == CEConstants.CE_MATCH_STATE_PAUSED;
        resumeButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        pauseNoteView.setVisibility(paused ? View.VISIBLE : View.GONE);
        if (paused) {
            // With no pause note, the note view shows empty text rather than the text from an
            // earlier pause.
            CENote pauseNote = cricEngine.getLastPauseNote();
            pauseNoteView.setText(pauseNote != null ? pauseNote.getNoteString() : "");
        }

        // The button is hidden while an innings is running; canStartInnings decides before and
        // between innings.
        startInningsButton.setVisibility(canStartInnings(matchStatus, inningsStarted) ? View.VISIBLE : View.GONE);

        // This makes onPrepareOptionsMenu run again, so the scorecard and audit items follow the
        // innings state.
        invalidateOptionsMenu();
    }

    private boolean canStartInnings(int matchStatus, boolean inningsStarted) {
        boolean canStartInnings;
        // Before any innings, every state except the two finished ones allows a start, including a
        // match still waiting for its toss.
        if (!inningsStarted) {
            // 3 and 15 are the finished states.
            canStartInnings = matchStatus != CEConstants.CE_MATCH_STATE_FINISHED
                    && matchStatus != CEConstants.CE_MATCH_STATE_FINISHING;
        } else {
            // 10 waits for the next innings, unless the last innings of the match has ended.
            canStartInnings = matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS
                    && !cricEngine.hasFinalInningsEnded(
                    cricEngine.getInningsStateByInningsIndex(cricEngine.getLastActiveInningsIndex()));
        }
        // For example, after the first of two innings ends, the status is waiting for the innings
        // and the final innings has not ended, so the button shows.
        return canStartInnings;
    }

    private void drawCurrentOver(boolean inningsStarted) {
        if (inningsStarted) {
            // The over is rebuilt from the engine each time, so the only view state that survives
            // a refresh is the blank slot added below.
            currentOverView.drawFromOverActions(cricEngine.createBallViewDrawable());
        } else {
            currentOverView.reset();
        }
        // A completed over that goes on keeps a free slot for the next ball.
        if (continueCompletedOver) {
            addBlankBall(true);
        }
    }

    /**
     * Asks for the batter or bowler the engine is waiting for.
     *
     * @return true when a ball cannot be recorded yet because a player is being picked
     */
    private boolean requestPlayersIfNeeded() {
        // Starting from the pending flag means an open picker also counts as not ready, so callers
        // record no ball and open no second picker.
        boolean requested = playerRequestPending;
        // Nothing is asked before the first innings; the start-innings chain picks the players
        // then.
        if (!requested && cricEngine.hasFirstInningsStarted()) {
            int matchStatus = cricEngine.getMatchStatus();
            if (matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_FACING_BATSMAN
                    || matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_NON_FACING_BATSMAN) {
                // The facing end is asked for when nobody is on strike or the engine warnings ask
                // for it; otherwise the non-facing end is asked for.
                boolean facing = cricEngine.getFacingBatsman() == null
                        || cricEngine.getEngineWarnings().isShouldChoosingFacingBatsman();
                requestBatsman(facing);
                requested = true;
            } else if (matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_BOWLER
                    || (matchStatus == CEConstants.CE_MATCH_STATE_IN_PROGRESS && cricEngine.getBowler() == null)) {
                // A batter request takes precedence; a missing bowler is asked for on a later call
                // once the batter is set.
                requestBowler();
                requested = true;
            }
        }
        return requested;
    }

    private void runsClicked(int runs) {
        if (!requestPlayersIfNeeded()) {
            // A plain delivery: no extra points and no extra type, with the runs from the pressed
            // button.
            recordBall(new CheckBoundaryDialog(this, this, runs, 0, CEExtraBallType.CE_EXTRA_NO_EXTRA));
        }
    }

    /**
     * A ball that could be a boundary asks first; the dialog then hands it to addBall.
     */
    private void recordBall(@NotNull CheckBoundaryDialog boundaryDialog) {
        CEBallEvent ball = boundaryDialog.getBall();
        // Only a ball that could be a boundary shows the dialog; any other ball goes to addBall at
        // once.
        if (ball.canHaveBoundary()) {
            boundaryDialog.show();
        } else {
            addBall(ball);
        }
    }

    /**
     * Entry point for every delivery. The pitch map and wagon wheel are asked for first when the
     * settings want them for this ball.
     */
    @Override
    public void addBall(CEBallEvent ball) {
        // Stamped before the 3D step, so the values travel with the ball even when it waits as
        // pendingBall.
        ball.setBowlerApproach(bowlerApproach);
        ball.setWicketKeeperPosition(wicketKeeperPosition);

        boolean pitchMap = ball.canHavePitchMap();
        boolean wagonWheel = ball.canHaveWagonWheel();
        if (pitchMap || wagonWheel) {
            // Two references are kept: pendingBall for handle3dInputResult, and the static field
            // read by the input screen.
            pendingBall = ball;
            InputWorld3dActivity.ball = ball;

            ViewsToShowIn3D viewsToShow;
            // Both wanted gives the combined view; otherwise the view is the one wanted.
            if (pitchMap && wagonWheel) {
                viewsToShow = ViewsToShowIn3D.WW_AND_PM;
            } else if (pitchMap) {
                viewsToShow = ViewsToShowIn3D.PITCH_MAP;
            } else {
                viewsToShow = ViewsToShowIn3D.WAGON_WHEEL;
            }

            Intent intent = new Intent(this, InputWorld3dActivity.class);
            // The screen opens on the pitch map whenever a pitch map is wanted, so with both views
            // the pitch map comes first.
            intent.putExtra(BaseWorld3dActivity.EXTRA_DISPLAY_VIEW,
                    (pitchMap ? ViewIn3D.PITCH_MAP : ViewIn3D.WAGON_WHEEL).ordinal());
            intent.putExtra(BaseWorld3dActivity.EXTRA_VIEWS_TO_DISPLAY, viewsToShow.ordinal());
            startActivityForResult(intent, REQUEST_3D_INPUT);
        } else {
            // A ball needing neither view reaches the engine straight away.
            pushBall(ball);
        }
    }

    private void pushBall(@NotNull CEBallEvent ball) {
        // The completed over was kept going, so the end of over is not asked again for this over.
        if (continueCompletedOver) {
            cricEngine.setWarningDisplay(cricEngine.getEndOverWarning(), false, true);
        }
        // warningCheck runs after the push, so any prompts it raises reflect the ball just added.
        cricEngine.pushEvent(ball);
        cricEngine.warningCheck();
    }

    public static void addNextBallIsFreeHit(CEBallEvent ball, boolean nextBallFreeHit) {
        // Only extra-ball events carry the free-hit flag; any other ball ignores it.
        if (ball instanceof CEExtraBallEvent) {
            ((CEExtraBallEvent) ball).setNextBallFreeHit(nextBallFreeHit);
        }
    }

    public String loadString(int resId) {
        // Lets callers without a Context read string resources through this screen.
        return getString(resId);
    }

    public void modalPrompt(String message, @NotNull final ModalResultInterface result) {
        // Back and outside touches cannot dismiss the prompt, so it closes only through Yes or No.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.processYes();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.processNo();
                    }
                })
                .show();
    }

    /**
     * Java picks this overload by the callback's type; the OK-only prompt is non-cancellable too,
     * so it closes only through processOk.
     */
    public void modalPrompt(String message, @NotNull final ModalMonoResultInterface result) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.processOk();
                    }
                })
                .show();
    }

    public void notifyByVibrate() {
        // The buzz needs both the end-of-over vibrate setting and a device vibrator.
        if (AppManager.getInstance().isVibrateOnEndOverOn() && CompatibilityHelper.hasVibrator(this)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Moves the strike marker to the other batter; the batters keep their rows.
     */
    public void swapBatter() {
        // Only the scoreboard view changes here; swapBatsmen is the path that also changes strike
        // in the engine.
        matchScoreboard.getBattingView().toggleFacing();
        matchScoreboard.update();
    }

    public void swapBowlers() {
        // Only the scoreboard's bowling view is toggled and redrawn.
        matchScoreboard.getBowlingView().toggleFacing();
        matchScoreboard.update();
    }

    public void resetBallView() {
        // Clearing the flag stops drawCurrentOver from adding the blank slot after the view is
        // reset.
        continueCompletedOver = false;
        currentOverView.reset();
    }

    public void resetBowlerApproach() {
        bowlerApproach = CEConstants.CEBowlerApproach.CE_BOWLER_APPROACH_NOT_SET;
    }

    public void resetWicketKeeperPosition() {
        wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.CE_WICKET_KEEPER_POSITION_NOT_SET;
    }

    /**
     * Adds an empty slot after the balls of the current over.
     */
    void addBlankBall(boolean autoScroll) {
        // Auto-scroll is set first so the new slot is scrolled into view when asked for.
        currentOverView.setAutoScroll(autoScroll);
        currentOverView.addCurrentAction();
    }

    private void confirmSwapBatsmen() {
        // Cancel has no listener, so it only closes the dialog and strike stays as it was.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_switch_batsmen)
                .setMessage(R.string.message_switch_batsmen)
                .setPositiveButton(R.string.button_switch_batsmen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        swapBatsmen();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Swaps strike in the engine and moves the marker, so the batters keep their rows.
     */
    private void swapBatsmen() {
        // The engine changes first, then the view moves the marker to match.
        cricEngine.swapBatsmen();
        swapBatter();
    }

    private void requestBatsman(boolean facing) {
        MatchTeam battingTeam = cricEngine.getCurrentBattingTeam().getMatchTeam();
        // The flag is set before the picker opens and cleared in onActivityResult whatever the
        // result, so a cancelled picker can be asked for again.
        playerRequestPending = true;
        // Batters already used in the active innings are passed as invalid choices.
        selectPlayer(battingTeam,
                facing ? SelectPlayerActivity.PlayerRequestType.REQUEST_FACING_BATTER
                        : SelectPlayerActivity.PlayerRequestType.REQUEST_NON_FACING_BATTER,
                cricEngine.getBurntBatters(cricEngine.getActiveInningsIndex()),
                facing ? REQUEST_FACING : REQUEST_NON_FACING);
    }

    public void requestBowler() {
        // Bowlers the engine reports as burnt are excluded from the picker.
        MatchTeam bowlingTeam = cricEngine.getCurrentBowlingTeam().getMatchTeam();
        playerRequestPending = true;
        selectPlayer(bowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_BOWLER,
                cricEngine.getBurntBowlers(), REQUEST_BOWLER);
    }

    public void requestKeeper() {
        MatchTeam bowlingTeam = cricEngine.getCurrentBowlingTeam().getMatchTeam();
        // The current bowler cannot be chosen as keeper; with no bowler the exclusion list is
        // empty.
        ArrayList<Long> invalidPlayerDbIds = new ArrayList<>();
        MatchPlayer bowler = cricEngine.getBowler();
        if (bowler != null) {
            invalidPlayerDbIds.add(bowler.getDbId());
        }
        playerRequestPending = true;
        selectPlayer(bowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_KEEPER,
                invalidPlayerDbIds, REQUEST_KEEPER);
    }

    private void selectPlayer(@NotNull MatchTeam matchTeam, SelectPlayerActivity.PlayerRequestType requestType,
                              @NotNull ArrayList<Long> invalidPlayerDbIds, int requestCode) {
        Intent intent = new Intent(this, SelectPlayerActivity.class);
        // The team is passed by database id and the exclusions as database ids, while the result
        // comes back as an engine id.
        intent.putExtra(SelectPlayerActivity.EXTRA_MATCH_TEAM_DB_ID, matchTeam.getDbId());
        intent.putExtra(SelectPlayerActivity.EXTRA_REQUEST_TYPE, requestType);
        intent.putExtra(SelectPlayerActivity.EXTRA_INVALID_PLAYER_DB_IDS, invalidPlayerDbIds);
        intent.putExtra(SelectPlayerActivity.EXTRA_MODE, SelectPlayerActivity.Mode.NORMAL);
        // The request code alone decides which handler runs when the picker returns.
        startActivityForResult(intent, requestCode);
    }

    public void showBowlerKeeperConflictDialog(@NotNull final BowlerKeeperSelectInterface selectInterface,
                                               String message) {
        // Non-cancellable: the scorer must pick one side of the conflict. Change bowler maps to
        // bowlerSelected and change keeper to keeperSelected.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.scoring_change_bowler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectInterface.bowlerSelected();
                    }
                })
                .setNegativeButton(R.string.scoring_change_keeper, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectInterface.keeperSelected();
                    }
                })
                .show();
    }

    public void getEndInningsReason(CEConstants.CEEndInningsType reason) {
        Intent intent = new Intent(this, EndInningsActionActivity.class);
        // The reason is sent as an ordinal, so the end-innings screen must read it back with the
        // same CEEndInningsType order.
        intent.putExtra(EndInningsActionFragment.EXTRA_DEFAULT_REASON, reason.ordinal());
        startActivityForResult(intent, REQUEST_END_INNINGS);
    }

    /**
     * Categories are 1 win, 2 loss, 3 tie and 4 draw.
     */
    public void matchEnded(int homeTeamCategory, int awayTeamCategory) {
        Intent intent = new Intent(this, EndMatchActionActivity.class);
        // The end-match screen gets the match id along with each team's category.
        intent.putExtra(EXTRA_MATCH_ID, match.getDbId());
        intent.putExtra(EndMatchActionFragment.EXTRA_HOME_TEAM_CATEGORY, homeTeamCategory);
        intent.putExtra(EndMatchActionFragment.EXTRA_AWAY_TEAM_CATEGORY, awayTeamCategory);
        startActivityForResult(intent, REQUEST_END_MATCH);
    }

    public LiveManager getLiveManager() {
        return liveManager;
    }

    /**
     * Starts the next innings: the toss decides who bats first, then the openers, the bowler and
     * (when the team has none, or he is bowling) the keeper are picked.
     */
    private void startInnings() {
        // The toss is asked for only before the first innings and only when none is recorded; once
        // it returns, startInnings runs again and goes on to the pickers.
        if (!cricEngine.hasFirstInningsStarted() && match.getToss() == null) {
            startActivityForResult(new Intent(this, TossActivity.class), REQUEST_TOSS);
        } else {
            // Teams are fixed before the first picker because each later step reads
            // startBattingTeam or startBowlingTeam.
            chooseInningsTeams();
            // No one is excluded from the first opener pick.
            selectPlayer(startBattingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_FACING_BATTER,
                    new ArrayList<Long>(), REQUEST_START_FACING);
        }
    }

    private void chooseInningsTeams() {
        MatchTeam battingTeam;
        if (!cricEngine.hasFirstInningsStarted()) {
            // The toss result is copied onto the match, so it is saved with the start of the
            // innings.
            boolean homeTeamBattingFirst = match.getToss().isHomeTeamBattingFirst();
            match.setHomeTeamBattingFirst(homeTeamBattingFirst);
            battingTeam = homeTeamBattingFirst ? match.getHomeTeam() : match.getAwayTeam();
        } else {
            // The new innings comes right after the last active one.
            int inningsIndex = cricEngine.getLastActiveInningsIndex() + 1;
            // The sides take turns, unless the team that batted second follows on.
            if (inningsIndex == CricEngine.THIRD_INNINGS_INDEX && cricEngine.isFollowOn()) {
                // With a follow-on in the third innings, the side that batted second bats again.
                battingTeam = cricEngine.getBattingTeamByInningsIndex(CricEngine.SECOND_INNINGS_INDEX).getMatchTeam();
            } else {
                // Otherwise the team that bowled in the previous innings bats; for example, the
                // second innings is batted by the first innings' bowling side.
                battingTeam = cricEngine.getBowlingTeamByInningsIndex(inningsIndex - 1).getMatchTeam();
            }
        }
        startBattingTeam = battingTeam;
        // Teams are compared by engine id, and the bowling side is whichever of home and away is
        // not batting.
        startBowlingTeam = battingTeam.getEngineId() == match.getHomeTeam().getEngineId()
                ? match.getAwayTeam() : match.getHomeTeam();
    }

    private void startInningsKeeperPicked(@NotNull MatchPlayer keeper) {
        // A new innings may prompt for its own end again.
        cricEngine.setWarningDisplay(cricEngine.getEndInningsWarning(), false, false);
        // A new innings never carries on a completed over from the previous one.
        continueCompletedOver = false;
        // All four picks go in one start event, so the engine never sees an innings with only some
        // of its players set.
        cricEngine.pushEvent(new CEStartInningsEvent(startBattingTeam, startBowlingTeam,
                startFacingBatsman, startNonFacingBatsman, startBowler, keeper));
        // The match model's status is set by hand to match the engine, then saved.
        match.setStatus(CEConstants.CE_MATCH_STATE_IN_PROGRESS);
        saveMatch();
    }

    private void resumeMatch() {
        // Resuming is recorded as an event, so it sits in the match history and can be undone like
        // other events.
        cricEngine.pushEvent(new CEResumeMatchEvent(0));
        match.setStatus(CEConstants.CE_MATCH_STATE_IN_PROGRESS);
        saveMatch();
        // The refresh hides the pause note and the resume button again.
        refreshDisplay();
    }

    private void saveMatch() {
        // createOrUpdate inserts the match the first time and updates the same row after that.
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);
    }

    private void saveAndExit() {
        saveMatch();
        openMatches(MatchesFragmentPagerAdapter.ACTIVE_TAB_POSITION);
    }

    private void openMatches(int tab) {
        Intent intent = new Intent(this, MatchesActivity.class);
        intent.putExtra(MatchesActivity.EXTRA_DEFAULT_TAB, tab);
        // CLEAR_TOP with SINGLE_TOP reuses an existing matches screen and drops every screen above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // This screen finishes even if another screen is opened on top right after.
        finish();
    }

    private void openMatchReport() {
        Intent intent = new Intent(this, MatchReportActivity.class);
        intent.putExtra("EXTRA_MATCH_ID", match.getDbId());
        intent.putExtra("EXTRA_MATCH_BACKEND_ID", match.getBackendId());
        startActivity(intent);
    }

    @NotNull
    private MatchPlayer getSelectedPlayer(@NotNull Intent data) {
        // The picker returns an engine id; -1 is read when the extra is missing.
        return match.getMatchPlayerByEngineId(data.getIntExtra(SelectPlayerActivity.PLAYER_ENGINE_ID, -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_FACING:
            case REQUEST_NON_FACING:
            case REQUEST_BOWLER:
            case REQUEST_KEEPER:
                // Cleared for every result, cancel included, so requestPlayersIfNeeded can open
                // the picker again.
                playerRequestPending = false;
                if (resultCode == RESULT_OK && data != null) {
                    handlePlayerResult(requestCode, getSelectedPlayer(data));
                }
                break;
            // The 3D result is handled whatever the result code, so a cancelled pitch map still
            // records the waiting ball.
            case REQUEST_3D_INPUT:
                handle3dInputResult(resultCode, data);
                break;
            default:
                // Every other screen, the start-innings pickers included, is acted on only for
                // RESULT_OK; a cancelled start step ends the chain, and the button stays visible.
                if (resultCode == RESULT_OK) {
                    handleOkResult(requestCode, data);
                }
                break;
        }
    }

    private void handlePlayerResult(int requestCode, MatchPlayer player) {
        switch (requestCode) {
            case REQUEST_FACING:
                // true sets the facing batter and false sets the non-facing batter.
                cricEngine.setBatsman(player, true);
                break;
            case REQUEST_NON_FACING:
                cricEngine.setBatsman(player, false);
                break;
            case REQUEST_BOWLER:
                cricEngine.setBowler(player);
                break;
            case REQUEST_KEEPER:
                cricEngine.setWicketKeeper(player);
                break;
        }
    }

    private void handleOkResult(int requestCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_ACTIONS:
                if (data != null) {
                    handleActionsResult(data);
                }
                break;
            case REQUEST_EXTRAS:
                if (data != null) {
                    handleExtrasResult(data);
                }
                break;
            case REQUEST_WICKET:
                if (data != null) {
                    handleWicketResult(data);
                }
                break;
            case REQUEST_END_INNINGS:
                // The innings was ended by the screen itself; a final innings now prompts for the
                // end of the match.
                saveMatch();
                // Saving and refreshing come before warningCheck, so any prompt it raises appears
                // over an up-to-date screen.
                refreshDisplay();
                cricEngine.warningCheck();
                break;
            case REQUEST_END_MATCH:
                if (data != null) {
                    handleEndMatchResult(data);
                }
                break;
            case REQUEST_TOSS:
                // Runs startInnings again; with the toss now recorded, it goes straight to the
                // opener picker.
                startInnings();
                break;
            case REQUEST_START_FACING:
                if (data != null) {
                    // The facing opener is stored, then excluded by database id from the
                    // non-facing pick.
                    startFacingBatsman = getSelectedPlayer(data);
                    ArrayList<Long> invalidPlayerDbIds = new ArrayList<>();
                    invalidPlayerDbIds.add(startFacingBatsman.getDbId());
                    selectPlayer(startBattingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_NON_FACING_BATTER,
                            invalidPlayerDbIds, REQUEST_START_NON_FACING);
                }
                break;
            case REQUEST_START_NON_FACING:
                if (data != null) {
                    startNonFacingBatsman = getSelectedPlayer(data);
                    // The bowler comes from the other team, and nobody is excluded.
                    selectPlayer(startBowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_BOWLER,
                            new ArrayList<Long>(), REQUEST_START_BOWLER);
                }
                break;
            case REQUEST_START_BOWLER:
                if (data != null) {
                    startBowler = getSelectedPlayer(data);
                    // When the bowling team has no keeper, or the keeper is bowling, a keeper
                    // picker opens instead.
                    MatchPlayer keeper = startBowlingTeam.getKeeper();
                    // The team's keeper keeps wicket unless he is the one bowling.
                    if (keeper != null && keeper.getDbId() != startBowler.getDbId()) {
                        startInningsKeeperPicked(keeper);
                    } else {
                        // The opening bowler is excluded from the keeper pick.
                        ArrayList<Long> invalidPlayerDbIds = new ArrayList<>();
                        invalidPlayerDbIds.add(startBowler.getDbId());
                        selectPlayer(startBowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_KEEPER,
                                invalidPlayerDbIds, REQUEST_START_KEEPER);
                    }
                }
                break;
            case REQUEST_START_KEEPER:
                if (data != null) {
                    startInningsKeeperPicked(getSelectedPlayer(data));
                }
                break;
            default:
                break;
        }
    }

    private void handleActionsResult(@NotNull Intent data) {
        ActionsFragment.Request action = (ActionsFragment.Request) data.getSerializableExtra(ActionsFragment.RESULT_ACTION);
        // A null action means nothing to do beyond a redraw of anything the actions screen
        // changed.
        if (action == null) {
            refreshDisplay();
        } else {
            switch (action) {
                case REQUEST_SWITCH_BATSMAN:
                    swapBatsmen();
                    break;
                case REQUEST_REPLACE_BOWLER:
                    requestBowler();
                    break;
                case REQUEST_NEW_KEEPER:
                    requestKeeper();
                    break;
                case REQUEST_END_OVER:
                    // The engine ends the over itself; the display follows through the engine's
                    // update callback.
                    cricEngine.endOver();
                    break;
                case REQUEST_END_INNINGS:
                    // Ending the innings from the actions screen offers declared as the default
                    // reason.
                    getEndInningsReason(CEConstants.CEEndInningsType.CE_END_INNINGS_DECLARED);
                    break;
                case REQUEST_END_MATCH:
                    // The same data is passed on, so this action's result carries the end-match
                    // extras.
                    handleEndMatchResult(data);
                    break;
                case REQUEST_SAVE_PROGRESS:
                    saveAndExit();
                    break;
                case REQUEST_SEND_MATCH_REPORT:
                    openMatchReport();
                    break;
                case REQUEST_MATCH_DELAY:
                case REQUEST_SCHEDULED_BREAK:
                    // The pause note has been pushed; the match waits for Resume.
                    match.setStatus(CEConstants.CE_MATCH_STATE_PAUSED);
                    saveMatch();
                    refreshDisplay();
                    break;
                default:
                    refreshDisplay();
                    break;
            }
        }
    }

    private void handleExtrasResult(@NotNull Intent data) {
        int runs = data.getIntExtra(ExtrasActivity.EXTRA_RUNS, 0);
        // A penalty is not a delivery: its runs go to the engine against the fielding side, with
        // no ball, boundary check or pitch map step.
        if (data.getBooleanExtra(ExtrasActivity.EXTRA_IS_PENALTY, false)) {
            cricEngine.addPenalty(runs, CEConstants.CEPenaltyType.CE_PENALTY_AGAINST_FIELDING);
            cricEngine.warningCheck();
        } else {
            int extraPoints = data.getIntExtra(ExtrasActivity.EXTRA_POINTS, 0);
            CEExtraBallType type = (CEExtraBallType) data.getSerializableExtra(ExtrasActivity.EXTRA_TYPE);
            boolean nextBallFreeHit = data.getBooleanExtra(ExtrasActivity.EXTRA_NEXT_BALL_FREE_HIT, false);

            CheckBoundaryDialog boundaryDialog = new CheckBoundaryDialog(this, this, runs, extraPoints, type);
            // The free-hit flag is set before recordBall, so it stays with the ball through the
            // boundary and 3D steps.
            addNextBallIsFreeHit(boundaryDialog.getBall(), nextBallFreeHit);
            recordBall(boundaryDialog);
        }
    }

    private void handleWicketResult(@NotNull Intent data) {
        // With the extra missing, the facing batter is taken as out.
        boolean activeBatterOut = data.getBooleanExtra(WicketTakenFragment.RESULT_ACTIVE_BATTER_OUT, true);
        int runs = data.getIntExtra(WicketTakenFragment.RESULT_EXTRA_RUNS, 0);
        int extraPoints = data.getIntExtra(WicketTakenFragment.RESULT_EXTRA_POINTS, 0);
        CEExtraBallType type = (CEExtraBallType) data.getSerializableExtra(WicketTakenFragment.RESULT_EXTRA_TYPE);
        CEConstants.CEWicketType wicketType =
                (CEConstants.CEWicketType) data.getSerializableExtra(WicketTakenFragment.EXTRA_WICKET_TYPE);
        ArrayList<CEWicketFielder> fielders = data.getParcelableArrayListExtra(WicketTakenFragment.EXTRA_SELECTED_FIELDERS);

        // The out batter is read from the engine now, before the ball is pushed.
        MatchPlayer outBatsman = activeBatterOut ? cricEngine.getFacingBatsman() : cricEngine.getNonFacingBatsman();
        recordBall(new CheckBoundaryDialog(this, this, runs, extraPoints, type, wicketType, outBatsman, fielders));
    }

    /**
     * The ball is recorded whether or not the pitch map and wagon wheel were entered.
     */
    private void handle3dInputResult(int resultCode, @Nullable Intent data) {
        CEBallEvent ball = pendingBall;
        // Cleared before pushing, so a second result for the same request finds nothing and cannot
        // push the ball twice.
        pendingBall = null;
        if (ball != null) {
            // On cancel the ball keeps no pitch map or wagon wheel but is still pushed below.
            if (resultCode == RESULT_OK && data != null) {
                ball.setPitchMap((PitchMap) data.getSerializableExtra(InputWorld3dActivity.EXTRA_PITCH_MAP));
                ball.setWagonWheel((WagonWheel) data.getSerializableExtra(InputWorld3dActivity.EXTRA_WAGON_WHEEL));
                // A change of hand is pushed as its own event before the ball, so it comes first
                // in the event list.
                updateBattingHand(data);
            }
            pushBall(ball);
        }
    }

    /**
     * The 3D screen lets the scorer switch the batter's hand; a change is kept for the player.
     */
    private void updateBattingHand(@NotNull Intent data) {
        MatchPlayer batter = cricEngine.getFacingBatsman();
        // Unsure players and players without a linked Player record are skipped, as is any result
        // without a hand extra.
        if (batter != null && !batter.isUnsure() && batter.getPlayer() != null
                && data.hasExtra(InputWorld3dActivity.EXTRA_BATTING_HAND)) {
            // The extra is an ordinal into Player.Hand.values(); hasExtra above ensures the 0
            // default is not used.
            Player.Hand hand = Player.Hand.values()[data.getIntExtra(InputWorld3dActivity.EXTRA_BATTING_HAND, 0)];
            // An update event is pushed only when the hand actually changed.
            if (hand != batter.getBattingHand()) {
                batter.setBattingHand(hand);
                cricEngine.pushEvent(new CEUpdatePlayerEvent(batter.getEngineId(), batter.getFullName(), hand));
            }
        }
    }

    private void handleEndMatchResult(@NotNull Intent data) {
        // Backing out of the end-match screen only redraws; the match stays open for scoring.
        if (data.getBooleanExtra(EndMatchActionActivity.RESULT_BACK_PRESSED, false)) {
            refreshDisplay();
        } else if (data.getBooleanExtra(EndMatchActionFragment.RESULT_DISCARD, false)) {
            // Discarding deletes the saved match and clears it from the engine before returning to
            // the list.
            DatabaseOrmManager.getInstance().getMatchDao().delete(match);
            cricEngine.clearCurrentMatch();
            openMatches(MatchesFragmentPagerAdapter.ACTIVE_TAB_POSITION);
        } else {
            RuntimeExceptionDao<MatchResult, Long> matchResultDao = DatabaseOrmManager.getInstance().getMatchResultDao();
            // Each team result is looked up by the id the screen returned; -1 is used when an id
            // is missing.
            match.setHomeTeamMatchResult(matchResultDao.queryForId(
                    data.getLongExtra(EndMatchActionFragment.RESULT_CRICHQ_MATCH_HOME_TEAM_RESULT_ID, -1)));
            match.setAwayTeamMatchResult(matchResultDao.queryForId(
                    data.getLongExtra(EndMatchActionFragment.RESULT_CRICHQ_MATCH_AWAY_TEAM_RESULT_ID, -1)));
            // The external result is set only when the screen sent one, so an earlier value is
            // otherwise left on the match.
            if (data.hasExtra(EndMatchActionFragment.RESULT_EXTERNAL_MATCH_RESULT_ID)) {
                match.setExternalMatchResult(matchResultDao.queryForId(
                        data.getLongExtra(EndMatchActionFragment.RESULT_EXTERNAL_MATCH_RESULT_ID, -1)));
            }
            // The finished status is saved before the upload, so the stored match is already
            // finished.
            match.setStatus(CEConstants.CE_MATCH_STATE_FINISHED);
            saveMatch();
            // The finished match is now sent even with live updates off.
            cricEngine.uploadMatchEvents();

            // Stored in a field because leaving may wait for the upload callback.
            openMatchReport = data.getBooleanExtra(EndMatchActionFragment.RESULT_MATCH_REPORT, false);
            // The upload runs asynchronously; uploadComplete then leaves the match once it reports
            // back.
            if (data.getBooleanExtra(EndMatchActionFragment.RESULT_UPLOAD_TO_PLAY_CRICKET, false)) {
                new PlayCricketUploadTask(this, this).execute();
            } else {
                // Without an upload, the match is left at once.
                leaveFinishedMatch();
            }
        }
    }

    private void leaveFinishedMatch() {
        // The matches list opens on the finished tab, and the report, when asked for, opens on top
        // of it.
        openMatches(MatchesFragmentPagerAdapter.FINISHED_TAB_POSITION);
        if (openMatchReport) {
            openMatchReport();
        }
    }

    @Override
    public void uploadComplete(Integer result, String error) {
        String message;
        // Every outcome shows a long toast; a failure adds the error text when there is one.
        if (result == PlayCricketUploadTask.STATE_SUCCESS) {
            message = getString(R.string.match_uploaded_play_cricket);
        } else if (result == PlayCricketUploadTask.STATE_NO_CREDENTIALS) {
            message = getString(R.string.message_ensure_play_cricket_credentials);
        } else {
            message = getString(R.string.match_failed_upload_play_cricket);
            if (error != null) {
                message += " " + error;
            }
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        // The match is left whatever the upload result, so a failed upload is not retried from
        // here.
        leaveFinishedMatch();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only the live-failed id is built here; any other id goes to the default handling.
        if (id == DIALOG_LIVE_FAILED) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.scoring_live_failed_title)
                    .setMessage(R.string.scoring_live_failed_message)
                    .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry only resets the failure count to zero; live is not stopped.
                            liveManager.setLiveFailureCount(0);
                        }
                    })
                    .setNegativeButton(R.string.scoring_live_turn_off, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Turning off stops this match's live manager and also saves the live
                            // setting as off.
                            liveManager.stop();
                            AppManager.getInstance().saveLiveStatus(false);
                        }
                    })
                    .create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_scoring, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The scorecard and the audit need an innings with balls.
        boolean inningsStarted = cricEngine.hasFirstInningsStarted();
        menu.findItem(R.id.menu_scoring_scorecard).setVisible(inningsStarted);
        menu.findItem(R.id.menu_scoring_audit).setVisible(inningsStarted);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_scoring_actions: {
                // The actions screen passes these extras on to the screens it opens.
                Intent intent = new Intent(this, ActionsActivity.class);
                intent.putExtra(EXTRA_MATCH_ID, match.getDbId());
                // The actions screen reports its choice back under REQUEST_ACTIONS and is handled
                // in handleActionsResult.
                startActivityForResult(intent, REQUEST_ACTIONS);
                handled = true;
                break;
            }
            case R.id.menu_scoring_scorecard: {
                // The match info screen reached from the scorecard reads the current match.
                AppManager.getInstance().setCurrentMatch(match);
                Intent intent = new Intent(this, ScorecardActivity.class);
                intent.putExtra(EXTRA_MATCH_ID, match.getDbId());
                // The scorecard, audit and settings screens return no result; changes made there
                // show on the next onResume refresh.
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.menu_scoring_audit:
                // The audit screen gets no extras.
                startActivity(new Intent(this, AuditActivity.class));
                handled = true;
                break;
            case R.id.menu_scoring_settings:
                // Settings are opened without a result code; onResume resumes live once this
                // screen is back.
                startActivity(new Intent(this, MatchSettingsActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
