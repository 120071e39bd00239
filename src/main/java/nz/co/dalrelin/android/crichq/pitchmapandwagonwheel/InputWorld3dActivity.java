/*
 * Collects the pitch map and wagon wheel entry for one ball in a 3D view, reading that ball from
 * the static ball field, which must be set before the activity starts. Each tap goes through
 * tapWorld to either the wagon wheel or the pitch map handler. The handler turns the touch into
 * state fields: the angle, ellipse proportion and slider values, or the pitch and back square
 * numbers. The handler then builds or updates a white in-progress polyline, guarded by lockObject.
 * When both views are in use, done and onBackPressed step from the pitch map to the wagon wheel.
 * returnSave packs the state into the result intent. A static inputInstance, guarded by
 * masterLock, keeps one live input screen and hands its state to a newer one.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.threed.jpct.Object3D;
import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.Player.Hand;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel.WagonWheelType;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.ViewIn3D;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.ViewsToShowIn3D;
import nz.co.dalrelin.android.crichq.util.helpers.ReflectionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Activity to input data on screen
 *
 */
public class InputWorld3dActivity extends BaseWorld3dActivity {
    /**
     * The ball being entered, shared statically with the caller; onCreate and most handlers
     * dereference it, so a null here throws.
     */
    public static CEBallEvent ball;

    /**
     * Value is {@code "EXTRA_BATTING_HAND"} */
    public static final String EXTRA_BATTING_HAND = "EXTRA_BATTING_HAND";
    /** Result key of the entered pitch map */
    public static final String EXTRA_PITCH_MAP = "PITCH_MAP";
    /**
     * Result key of the entered wagon wheel; returnSave adds it only when a wagon wheel line was
     * drawn.
     */
    public static final String EXTRA_WAGON_WHEEL = "WAGON_WHEEL";

    /** Value is {@code "EXTRA_BALLS"} */
    public static final String EXTRA_BALL = "EXTRA_BALLS";

    /**
     * Object names on the pitch map are matched by substring: names containing PITCH are pitch
     * squares and names containing only BACK are back squares, with a numeric suffix after the
     * word.
     */
    public static final String PITCH = "pitch";
    public static final String BACK = "back";
    /**
     * String concatenation gives the back square name with suffix 7, the default back square used
     * when a pitch square is tapped first.
     */
    public static final String BACK_7 = BACK + 7;

    /** Y value of the wagon wheel line points */
    private final static float wwLowestY = -0.1f;
    
    /**
     * Guards inputInstance so two activities created at once cannot both take over.
     */
    private static final Object masterLock = new Object();

    /**
     * The most recently created input activity; a new one copies state from it and finishes it.
     */
    @Nullable private static BaseWorld3dActivity inputInstance = null;

    /**
     * Static, so a hint hidden by a tap stays hidden across instances until
     * showHelpMessageOnFirstLoad resets both flags while firstLoad is true.
     */
    private static boolean hasHiddenStartUpPMMessage = false;
    private static boolean hasHiddenStartUpWWMessage = false;

    /**
     * Lines currently being entered; null means nothing has been drawn yet in that view.
     */
    @Nullable private LineInfo newWWLine = null;
    @Nullable private LineInfo newPMLine = null;

    /** Showing on Wagon Wheel */
    private float ellipseProportion = 0;
    /**
     * Angle between vectorToCompare and the tapped point projected onto the ellipse, as returned
     * by CartesianGeometry.
     */
    private float hitRads = 0;
    /**
     * Slider values kept as proportions; the listeners map progress 0..99 to 0.01..1.00.
     */
    private float cutSliderProportion = 0.5f;
    private float heightSliderProportion = 0.01f;

    /**
     * Square numbers are one more than the name suffix, with 0 meaning none chosen; -1 is only the
     * initial value, and resetPM replaces it with 0.
     */
    private int pitchSquare = -1;
    private int backSquare = -1;

    /** The square on the Pitch Map currently being highlighted */
    @Nullable private Object3D highlightedBackSquare = null;
    /**
     * Tracked separately from the back square so each can be unhighlighted with its own pitch/back
     * flag.
     */
    @Nullable private Object3D highlightedPitchSquare = null;
    
    /** Key line used to determine angle */
    private final SimpleVector vectorToCompare = SimpleVector.create(-18f, -0.1f, 0);

    /**
     * Cleared by the first showHelpMessageOnFirstLoad call, which then resets the static hint
     * flags.
     */
    private boolean firstLoad = true;
    /**
     * Set only by the keeper button, making returnSave record a KEEPER wagon wheel.
     */
    private boolean toKeeper = false;

    /** Object to lock newWWLine and newPMLine so they aren't removed while in use */
    private final Object lockObject = new Object();

    private Player.Hand batterHand = Hand.RIGHT;
    /**
     * Enabled only when the facing batsman's hand is known; it decides whether the switch hand
     * menu is inflated.
     */
    private boolean showSwitchBattingHand = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Check if another instance already open
        synchronized (masterLock) {
            // A previous instance exists: its fields are copied here before it is finished, so an
            // entry in progress carries over.
            if (inputInstance != null) {
                ReflectionHelper.copy(inputInstance, this, 1); // Copy state from the previous instance
                if (this != inputInstance) {
                    inputInstance.finish();
                }
            }

            inputInstance = this;
        }

        // Read before super.onCreate so the hand and the menu flag are ready when the base class
        // builds the screen.
        MatchPlayer batter = CricEngine.getInstance().getFacingBatsman();
        if (!batter.isUnsure()) {
            showSwitchBattingHand = true;
            batterHand = batter.getBattingHand();
        }

        super.onCreate(savedInstanceState);

        showHelpMessageOnFirstLoad();
        dialog = ProgressDialog.show(this, "", getString(R.string.message_loading));
        dialog.setCancelable(true);

        // Starts from an empty renderer and default input, so no lines or highlights from earlier
        // remain.
        renderer.clearAllLines();

        resetWW();
        resetPM();

        // For a six, cut is fixed at its maximum and height is lifted: the default 0.01 becomes
        // (0.01 + 0.1) / 1.1 = 0.1.
        if (ball.getBoundary() == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
            cutSliderProportion = 1;
            heightSliderProportion = (heightSliderProportion + 0.1f) / 1.1f;
        }

        final SeekBar sbWWCutPoint = (SeekBar) findViewById(R.id.sbWWCutPoint);
        final SeekBar sbWWHeight = (SeekBar) findViewById(R.id.sbWWHeight);
        sbWWCutPoint.setVisibility(View.GONE);
        sbWWHeight.setVisibility(View.GONE);
        // Progress is set before the listeners are attached, so this initial setup does not
        // trigger updateWWLineData and draw a line.
        sbWWCutPoint.setMax(99);
        sbWWHeight.setMax(99);
        sbWWHeight.setProgress((int) (heightSliderProportion * 100));
        sbWWCutPoint.setProgress((int) (cutSliderProportion * 100));

        sbWWHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {
                // Worked example: progress 49 gives 0.5; for a six this becomes (0.5 + 0.1) / 1.1
                // ≈ 0.545. The clamp keeps the value within 0..1.
                heightSliderProportion = (progress + 1) * 0.01f;
                if (ball.getBoundary() == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
                    heightSliderProportion = (heightSliderProportion + 0.1f) / 1.1f;
                }
                if (heightSliderProportion < 0) {
                    heightSliderProportion = 0;
                } else if (heightSliderProportion > 1) {
                    heightSliderProportion = 1;
                }
                updateWWLineData();
            }
        });

        sbWWCutPoint.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {
                // Like height, this maps progress 0..99 to 0.01..1.00 and redraws the wagon wheel
                // line at once.
                cutSliderProportion = (progress + 1) * 0.01f;
                updateWWLineData();
            }
        });

        final Button btnKeeper = (Button) findViewById(R.id.btnKeeper);
        // The keeper shortcut is wired only when the ball allows a keeper catch;
        // showKeeperIfAllowed then decides whether it is visible.
        if (ball.canKeeperCatchBall()) {
            btnKeeper.setOnClickListener(new OnClickListener() {
                // Ball went to the keeper: save and close
                @Override
                public void onClick(final View view) {
                    toKeeper = true;
                    returnSave();
                    finish();
                }
            });
            showKeeperIfAllowed();
        }

        final ImageButton ibChangeView = (ImageButton) findViewById(R.id.ibChangeView);
        ibChangeView.setVisibility(View.GONE);
    }

    /**
     * Shows the tap hint for the current view unless that view's hint was already dismissed by a
     * tap, appending the multi-touch zoom text and the tap-to-hide text.
     */
    private void showHelpMessageOnFirstLoad() {
        final TextView tvStartupMessage = (TextView) findViewById(R.id.tvStartupMessage);
        if (firstLoad) {
            hasHiddenStartUpPMMessage = hasHiddenStartUpWWMessage = false;
            firstLoad = false;
        }

        final String zoom = getMultiTouchString();
        final boolean showPMMessage
                                = !hasHiddenStartUpPMMessage && getDisplayView()
                                            == ViewIn3D.PITCH_MAP;
        final boolean showWWMessage
                                = !hasHiddenStartUpWWMessage && getDisplayView()
                                    == ViewIn3D.WAGON_WHEEL;

        if (!showPMMessage && !showWWMessage) {
            tvStartupMessage.setVisibility(View.GONE);
        } else {
            tvStartupMessage.setVisibility(View.VISIBLE);
            tvStartupMessage.clearAnimation();

            final String tapToHide = getString(R.string.message_tap_to_hide);
            if (getDisplayView() == ViewIn3D.PITCH_MAP) {
                tvStartupMessage.setText(getString(R.string.message_click_squares) + zoom+tapToHide);
            } else {
                tvStartupMessage.setText(getString(R.string.message_click_ground) + zoom+tapToHide);
            }
        }
    }

    /**
     * The keeper button shows only on the wagon wheel before any line is drawn, and the view is
     * locked while it shows; otherwise it is hidden and the view is unlocked.
     */
    private void showKeeperIfAllowed() {
        if (ball.canKeeperCatchBall()) {
            final Button btnKeeper = (Button) findViewById(R.id.btnKeeper);
            if (getDisplayView() == ViewIn3D.WAGON_WHEEL && newWWLine == null) {
                btnKeeper.setVisibility(View.VISIBLE);
                renderer.setLockView(true);
            } else {
                btnKeeper.setVisibility(View.GONE);
                renderer.setLockView(false);
            }
        }
    }

    /**
     * Does nothing unless the ball allows a keeper catch, matching the only case where the button
     * was wired.
     */
    private void hideKeeperButton() {
        if (ball.canKeeperCatchBall()) {
            final Button btnKeeper = (Button) findViewById(R.id.btnKeeper);
            btnKeeper.setVisibility(View.GONE);
            renderer.setLockView(false);
        }
    }

    /**
     * Restores the wagon wheel defaults, including the six adjustment, and hides the sliders and
     * keeper button.
     */
    public void resetWW() {
        ellipseProportion = 0;
        hitRads = 0;
        cutSliderProportion = 0.5f;
        heightSliderProportion = 0.01f;
        toKeeper = false;
        if (ball.getBoundary() == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
            heightSliderProportion = (heightSliderProportion + 0.1f) / 1.1f;
        }

        final SeekBar sbWWCutPoint = (SeekBar) findViewById(R.id.sbWWCutPoint);
        final SeekBar sbWWHeight = (SeekBar) findViewById(R.id.sbWWHeight);
        // With listeners attached, setProgress can fire onProgressChanged and create a line
        // through updateWWLineData; removing newWWLine after this step clears any such line.
        sbWWHeight.setProgress((int) (heightSliderProportion * 100));
        sbWWCutPoint.setProgress((int) (cutSliderProportion * 100));
        sbWWCutPoint.setVisibility(View.GONE);
        sbWWHeight.setVisibility(View.GONE);
        hideKeeperButton();

        synchronized (lockObject) {
            if (newWWLine != null) {
                renderer.removeWWLine(newWWLine);
                newWWLine = null;
            }
        }
    }

    /**
     * Clears both square choices to 0, removes their highlights, and drops the pitch map line.
     */
    public void resetPM() {
        pitchSquare = 0;
        backSquare = 0;
        if (highlightedBackSquare != null) {
            PitchMaps.removeHighlightsOnPMSquare(highlightedBackSquare, false);
            highlightedBackSquare = null;
        }
        if (highlightedPitchSquare != null) {
            PitchMaps.removeHighlightsOnPMSquare(highlightedPitchSquare, true);
            highlightedPitchSquare = null;
        }

        synchronized (lockObject) {
            if (newPMLine != null) {
                renderer.removeWWLine(newPMLine); // Can use WW line
                newPMLine = null;
            }
        }
    }

    /**
     * Builds the wagon wheel line points from the angle, ellipse proportion and both slider
     * values. The first call creates the line with a width of 3; it also shows the sliders, with
     * cut hidden for a six, and hides the keeper button. Later calls only move the existing
     * points. The colour is reapplied from the ball each time.
     */
    public void updateWWLineData() {
        synchronized (lockObject) {
            final SimpleVector[] dataPoints = WagonWheels.createWWLinePoints(ellipseProportion, hitRads,
                    cutSliderProportion, heightSliderProportion, false, false);

            if (newWWLine == null) {
                final SeekBar sbWWCutPoint = (SeekBar) findViewById(R.id.sbWWCutPoint);
                final SeekBar sbWWHeight = (SeekBar) findViewById(R.id.sbWWHeight);
                if (ball.getBoundary() == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
                    sbWWCutPoint.setVisibility(View.GONE);
                } else {
                    sbWWCutPoint.setVisibility(View.VISIBLE);
                }
                sbWWHeight.setVisibility(View.VISIBLE);
                hideKeeperButton();
                newWWLine = new LineInfo(new Polyline(dataPoints, RGBColor.WHITE), ball.getRuns(),
                        ball.getBallEventType());
                newWWLine.getPolyline().setWidth(3.0f);
                renderer.addWWLine(newWWLine);
            } else {
                renderer.updateLine(newWWLine.getPolyline(), dataPoints);
            }

            BaseWorld3dActivity.setupWWColour(newWWLine.getPolyline(), ball.getBoundary(),
                    ball.getBallEventType(), ball.getRuns());
        }
    }

    /**
     * Draws the path from the back square to the pitch square. No line is made until a back square
     * is chosen or while drawBallBack returns null. If the back square later drops to 0, the
     * existing line is removed.
     */
    public void updatePMLineData() {
        synchronized (lockObject) {
            final CEOverActionType type = ball.getBallEventType();
            if (newPMLine == null) {
                if (backSquare <= 0) {
                    return;
                }
                final SimpleVector[] dataPoints = PitchMaps.drawBallBack(backSquare, pitchSquare, false,
                        false);
                if (dataPoints == null) {
                    return;
                }
                newPMLine = new LineInfo(new Polyline(dataPoints, RGBColor.WHITE), ball.getRuns(), type);
                newPMLine.getPolyline().setWidth(4.0f);
                renderer.addPMLine(newPMLine);
            } else {
                if (backSquare <= 0) {
                    renderer.removePMLine(newPMLine);
                    newPMLine = null;
                    return;
                }
                final SimpleVector[] dataPoints = PitchMaps.drawBallBack(backSquare, pitchSquare, false,
                        false);
                renderer.updateLine(newPMLine.getPolyline(), dataPoints);
            }

            BaseWorld3dActivity.setupWWColour(newPMLine.getPolyline(), ball.getBoundary(), type,
                    ball.getRuns());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-adds any in-progress lines to the renderer on resume, so an entry survives the
        // activity being paused.
        if (newWWLine != null) {
            renderer.addWWLine(newWWLine);
        }
        if (newPMLine != null) {
            renderer.addPMLine(newPMLine);
        }
    }

    @Override
    public void tapWorld(final float x, final float y) {
        super.tapWorld(x, y);

        // The routing follows the renderer's current view, while hint dismissal below follows
        // getDisplayView.
        if (renderer.getViewIn3D() == ViewIn3D.WAGON_WHEEL) {
            updateWWInputLine((int) x, (int) y, ball.getBoundary());
            updateWWLineData();
        } else {
            updatePMInputLine((int) x, (int) y);
            updatePMLineData();
        }

        if (getDisplayView() == ViewIn3D.PITCH_MAP) {
            if (!hasHiddenStartUpPMMessage) {
                hasHiddenStartUpPMMessage = true;
                hideStartUpMessage();
            }
        } else if (getDisplayView() == ViewIn3D.WAGON_WHEEL) {
            if (!hasHiddenStartUpWWMessage) {
                hasHiddenStartUpWWMessage = true;
                hideStartUpMessage();
            }
        }
    }

    /**
     * Updates the Pitch Map locations for the point touched
     */
    public void updatePMInputLine(final int xPos, final int yPos) {
        // Hit-tests the touch against the scene objects. Tapping nothing clears both squares and
        // their highlights and shows the outside-pitch text.
        final Object3D squareSelected = renderer.selectAnyObjectAt(xPos, yPos);
        
        if (squareSelected == null) {
            if (highlightedBackSquare != null) {
                PitchMaps.removeHighlightsOnPMSquare(highlightedBackSquare, false);
                highlightedBackSquare = null;
            }
            if (highlightedPitchSquare != null) {
                PitchMaps.removeHighlightsOnPMSquare(highlightedPitchSquare, true);
                highlightedPitchSquare = null;
            }
            backSquare = 0;
            pitchSquare = 0;
            
            super.updateCommentaryText(getString(R.string.outside_pitch));
        } else {
            super.updateCommentaryText("");
            final String squareId = squareSelected.getName().trim().toLowerCase(Locale.getDefault());
            final boolean selectedPitch = squareId.contains(PITCH);
            final boolean selectedBack = squareId.contains(BACK);
            
            // A name containing only the back word is a back square. Example: "back3" gives the
            // suffix "3", so backSquare is 4. A suffix that does not parse means 0.
            if (!selectedPitch && selectedBack) {
                if (highlightedBackSquare != squareSelected) {
                    if (highlightedBackSquare != null) {
                        PitchMaps.removeHighlightsOnPMSquare(highlightedBackSquare, false);
                    }
                    // Highlight the new square
                    highlightedBackSquare = squareSelected;
                    PitchMaps.highlightPMSquare(highlightedBackSquare, false);
                }
                final String s = squareId.substring(4, squareId.length()); // 4 is the length of word, back.
                try {
                    backSquare = Integer.parseInt(s, 10) + 1;
                } catch (final NumberFormatException e) { // Outside
                    backSquare = 0;
                }
            } else if (selectedPitch) {
                if (highlightedPitchSquare != squareSelected) {
                    if (highlightedPitchSquare != null) {
                        PitchMaps.removeHighlightsOnPMSquare(highlightedPitchSquare, true);
                    }
                    // Highlight the new square
                    highlightedPitchSquare = squareSelected;
                    PitchMaps.highlightPMSquare(highlightedPitchSquare, true);
                }
				
				// With no back square chosen yet, it defaults to 8 and the back square named with
				// suffix 7 is highlighted, so a pitch square alone still yields a drawable line.
				if (backSquare == 0) {
                    backSquare = 8;
                    if (highlightedBackSquare != squareSelected) {
                        if (highlightedBackSquare != null) {
                            PitchMaps.removeHighlightsOnPMSquare(highlightedBackSquare, false);
                        }
                        // Highlight the default back square
                        highlightedBackSquare = renderer.getPMSquare(BACK_7);
                        PitchMaps.highlightPMSquare(highlightedBackSquare, false);
                    }
				}

                final String s = squareId.substring(5, squareId.length()); // 5 is the length of word, pitch.
                try {
                    pitchSquare = Integer.parseInt(s, 10) + 1;
                } catch (final NumberFormatException e) { // Outside
                    pitchSquare = 0;
                }
            }
        }
    }

    /** Updates the wagon wheel lines for the point touched */
    private void updateWWInputLine(final int xPos, final int yPos,
            final CEBallBoundaryType boundaryType) {
        // Converts the touch to a ground point, flips z, and projects it onto the ellipse to get
        // the angle. If the touch misses the ground, the previous values are kept unchanged.
        final SimpleVector intersectionPoint = renderer.getTouchVector(xPos, yPos);

        if (intersectionPoint != null) {
            final SimpleVector derivedEndPosition = SimpleVector.create(intersectionPoint.x, wwLowestY,
                        -intersectionPoint.z);
            final SimpleVector ellipsePoint = CartesianGeometry.pointOnEllipse(derivedEndPosition);

            hitRads = CartesianGeometry.getAngleBetweenPoint1(vectorToCompare, ellipsePoint);

            // No boundary: the proportion is tap distance over ellipse-point distance from the
            // origin. For example, 9 / 18 gives 0.5. It is capped at 0.99 so the line stays inside
            // the ellipse.
            if (boundaryType == CEBallBoundaryType.CE_BALL_BOUNDARY_NONE) {
                // Inside ellipse
                final SimpleVector startPoint = SimpleVector.create(0.0f, wwLowestY, 0.0f);
                // Distance from the start point to ellipsePoint
                final float originToEndDistance = ellipsePoint.distance(startPoint);
                // Distance from the start point to derivedEndPosition
                final float pointToEndDistance = derivedEndPosition.distance(startPoint);
                
                ellipseProportion = pointToEndDistance / originToEndDistance;
                if (ellipseProportion > 1) {
                    ellipseProportion = 0.99f;
                }
            } else if (boundaryType == CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR) {
                // A four is always drawn just beyond the ellipse, at a fixed 1.01, whatever the
                // tap distance.
                ellipseProportion = 1.01f;
            } else if (boundaryType == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
                final SimpleVector startPoint = SimpleVector.create(0.0f, wwLowestY, 0.0f);
                // Distance from the start point to ellipsePoint
                final float originToEndDistance = ellipsePoint.distance(startPoint);
                // Distance from the start point to derivedEndPosition
                final float pointToEndDistance = derivedEndPosition.distance(startPoint);
                
                // A six uses the tap distance ratio but at least 1.01, so it always clears the
                // ellipse; the shared cap below limits it to 2.
                ellipseProportion = pointToEndDistance / originToEndDistance;
                if (ellipseProportion < 1.01f) {
                    ellipseProportion = 1.01f;
                }
            }

            if (ellipseProportion > 2) {
                ellipseProportion = 2;
            }
        }
    }

    /**
     * Sliders appear only on the wagon wheel once a line exists, with the cut slider hidden for a
     * six. The subtitle, title and keeper button are refreshed for the new view.
     */
    @Override
    public void showView(final ViewIn3D view3d) {
        super.showView(view3d);
        final SeekBar sbWWCutPoint = (SeekBar) findViewById(R.id.sbWWCutPoint);
        final SeekBar sbWWHeight = (SeekBar) findViewById(R.id.sbWWHeight);
        getSupportActionBar().setSubtitle(getCurrentPlayerText());
        if (view3d == ViewIn3D.PITCH_MAP || newWWLine == null) {
            sbWWCutPoint.setVisibility(View.GONE);
            sbWWHeight.setVisibility(View.GONE);
        } else {
            if (ball.getBoundary() == CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
                sbWWCutPoint.setVisibility(View.GONE);
            } else {
                sbWWCutPoint.setVisibility(View.VISIBLE);
            }
            sbWWHeight.setVisibility(View.VISIBLE);
        }

        setTitle(view3d == ViewIn3D.PITCH_MAP ? R.string.activity_label_pitch_map
                : R.string.activity_label_wagon_wheel);
        showKeeperIfAllowed();
    }

    @NotNull
    private String getCurrentPlayerText() {
        // Formats with a fixed US locale, filling the batter's short name and the current hand's
        // label into the wagon wheel batter string.
        final String batterName = CricEngine.getInstance().getFacingBatsman().getShortName();
        return String.format(Locale.US, getString(R.string.wagon_wheel_batter), batterName,
                getString(batterHand.getNameResId()));
    }

    /**
     * Puts the entered pitch map, wagon wheel and batting hand into the result.
     */
    private void returnSave() {
        // Only sets the result; callers finish the activity themselves. The pitch map is flagged
        // when pitchSquare is 0, and the wagon wheel is added only if a line exists.
        hideKeeperButton();
        final Intent intent = new Intent();

        if (pitchSquare != -1) {
            final PitchMap pitchMap = new PitchMap(pitchSquare, backSquare, pitchSquare == 0);
            intent.putExtra(EXTRA_PITCH_MAP, pitchMap);
        }

        if (newWWLine != null) {
            final WagonWheelType type = toKeeper ? WagonWheelType.KEEPER : WagonWheelType.NORMAL;
            final WagonWheel wagonWheel
                    = new WagonWheel(hitRads, heightSliderProportion,
                                cutSliderProportion, ellipseProportion, type);
            intent.putExtra(EXTRA_WAGON_WHEEL, wagonWheel);
        }

        // The hand is sent as its enum ordinal, so the receiver must decode it with the same Hand
        // order.
        intent.putExtra(EXTRA_BATTING_HAND, batterHand.ordinal());

        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // In combined mode, back from the wagon wheel returns to the pitch map and discards the
        // wagon wheel input. Otherwise back still saves the current entry as the result before
        // closing.
        if (getDisplayView() == ViewIn3D.WAGON_WHEEL
                && viewsToShow == ViewsToShowIn3D.WW_AND_PM
                && AppManager.getInstance().isPitchMapOn()) {
            showView(ViewIn3D.PITCH_MAP);
            resetWW();
        } else {
            returnSave();
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The switch hand item is added only when the batter's hand was known at creation.
        if (showSwitchBattingHand) {
            getMenuInflater().inflate(R.menu.switch_batting_hand, menu);
        }
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        switch(item.getItemId()) {
        case R.id.done:
            done();
            result = true;
            break;
        case R.id.switch_batting_hand:
            switchBattingHand();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void switchBattingHand() {
        // Flips the hand used in the subtitle and the result; the lines already drawn are not
        // redrawn.
        batterHand = batterHand == Hand.RIGHT ? Hand.LEFT : Hand.RIGHT;
        getSupportActionBar().setSubtitle(getCurrentPlayerText());
        Toast.makeText(this, batterHand.getNameResId(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A single view saves and closes. In combined mode, the pitch map advances to the wagon wheel
     * with its hint, and the wagon wheel saves and closes.
     */
    public void done() {
        if (viewsToShow != ViewsToShowIn3D.WW_AND_PM) {
            returnSave();
            finish();
        } else if (getDisplayView() == ViewIn3D.WAGON_WHEEL) {
            returnSave();
            finish();
        } else {
            showView(ViewIn3D.WAGON_WHEEL);
            showHelpMessageOnFirstLoad();
            updateCommentaryText("");
        }
    }
}
