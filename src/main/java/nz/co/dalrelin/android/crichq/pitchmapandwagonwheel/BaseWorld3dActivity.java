/*
 * Hosts a GLSurfaceView that draws a 3D wagon wheel or pitch map through a World3dBase renderer,
 * and turns touch input into camera turns and zoom. onCreate registers the activity in a static
 * slot, reads intent extras to decide which view or views may be shown, then calls setup3DWorld,
 * which picks an OpenGL 2 anti-aliased config or falls back to OpenGL 1.1 before attaching the
 * renderer. One-finger drags add turn amounts to the renderer by screen quadrant, two-finger
 * pinches add to its scale percentage, and short taps go to the tapWorld hook. The text update
 * methods post their work to the UI thread, so they can be called from any thread. The static
 * setupWWColour maps a ball's outcome to a line colour.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.threed.jpct.Polyline;
import com.threed.jpct.util.AAConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.ViewIn3D;
import nz.co.dalrelin.android.crichq.util.CheckTimer;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.PhoneRank;
import nz.co.dalrelin.android.crichq.util.helpers.GraphicsHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType.CE_ACTION_BALL;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType.CE_ACTION_WICKET;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.BLACK_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.BLUE_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.GREY_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.LIGHT_BLUE_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.RED_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.WHITE_LINE;
import static nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase.YELLOW_LINE;

/**
 * Abstract base: subclasses get the GL setup, view switching and touch handling, and may override
 * the tapWorld and playerFilterClick hooks, which do nothing here.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseWorld3dActivity extends GoogleAnalyticsAppCompatActivity implements OnTouchListener {
    /**
     * Holds an ordinal of World3dBase.ViewsToShowIn3D, and onCreate indexes values() with it, so
     * an out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    public static final String EXTRA_VIEWS_TO_DISPLAY = "EXTRA_VIEWS_TO_DISPLAY";
    public static final String EXTRA_USE_CRICENGINE = "USE_CRICENGINE";
    /**
     * Holds an ordinal of ViewIn3D that defaults to PITCH_MAP. It is overridden when
     * EXTRA_VIEWS_TO_DISPLAY allows only one view.
     */
    public static final String EXTRA_DISPLAY_VIEW = "EXTRA_DISPLAY_VIEW";

    /**
     * getMultiTouchString appends this, with a leading space, only while multi-touch zoom is
     * supported.
     */
    public static final String ZOOM_TEXT = "Two finger pinch to zoom in or out.";

    /**
     * Static cache of the OpenGL 2 decision: null until the first setup3DWorld probe, and set to
     * false if GL2 setup fails, so later activities in the process skip the attempt.
     */
    @Nullable
    private static Boolean isOpenGl2 = null;

    public enum TouchMode {
        NONE, MOVE, ZOOM
    }

    /**
     * Guards every read and write of instance, because getInstance may be called off the UI
     * thread.
     */
    private static final Object instanceLock = new Object();
    /**
     * The most recently created activity. onDestroy clears it only if it still points at that
     * activity, so destroying an older activity never wipes a newer one.
     */
    @Nullable
    private static BaseWorld3dActivity instance = null;

    /**
     * This is the default view of the base 3D ViewsToShowIn3D to show.
     */
    protected World3dBase.ViewsToShowIn3D viewsToShow = World3dBase.ViewsToShowIn3D.WW_AND_PM;

    @Nullable
    private GLSurfaceView mGLView = null;

    @Nullable
    protected World3dBase renderer = null;
    /**
     * xPos and yPos hold the last touch position, or -1 when no gesture is active. Each move event
     * turns them into a delta and then replaces them.
     */
    private float xPos = -1;
    private float yPos = -1;
    /**
     * Finger spacing in pixels from the previous pinch event; the ratio to the new spacing drives
     * the zoom.
     */
    private float oldDist = 1f;
    @NotNull
    private TouchMode touchMode = TouchMode.NONE;

    @Nullable
    protected ProgressDialog dialog = null;
    private boolean firstLoad = true;
    /**
     * Volatile because setIs3DReady is public and may be called from another thread. removeDialog
     * reads it to decide whether an unforced dismissal is allowed.
     */
    protected volatile boolean is3DReady = false;

    /**
     * Screen centre coordinates, computed lazily on the first drag. A value of 0 means they are
     * not yet computed.
     */
    private float middleHeight = 0.0f;
    private float middleWidth = 0.0f;

    public enum InningsFilterState
    {
        INNINGS_ONE, INNINGS_TWO
    }
    public enum TeamFilterState
    {
        TEAM_ONE, TEAM_TWO
    }

    public enum BatBowlFilterState
    {
        BAT, BOWL
    }

    @Nullable
    public static BaseWorld3dActivity getInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    /**
     * Must run after setContentView, because it looks up the GLSurfaceView. The EGL config chooser
     * is set before setRenderer, as GLSurfaceView requires.
     */
    private void setup3DWorld() {
        mGLView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        GraphicsHelper.turnOnPreserveEGLContextOnPause(mGLView);

        PhoneRank.printPhoneStats(this);
        // The device is probed only once per process, and the result is reused afterwards.
        if (isOpenGl2 == null) {
            isOpenGl2 = PhoneRank.isSafeForOpenGL2WithAA(this);
        }

        // If opengl 2.0 is available use it.
        if (isOpenGl2) {
            try {
                if (GraphicsHelper.turnOnOpenGL2(mGLView)) {
                    // Turn on anti-aliasing to remove jagged edges.
                    AAConfigChooser aa;
                    // Only devices with a VERY_HIGH memory rank get the anti-aliasing config that
                    // includes transparency.
                    if (PhoneRank.getMaxAndFreeMemRank() == PhoneRank.MemRank.VERY_HIGH) {
                        aa = new AAConfigChooser(mGLView, true); // Includes transparency.
                        LogManager.d("WW", "Turning on AA with transparency.");
                    } else {
                        aa = new AAConfigChooser(mGLView);
                        LogManager.d("WW", "Turning on AA without transparency.");
                    }
                    mGLView.setEGLConfigChooser(aa);
                    LogManager.d("WW", "Using OpenGL 2.0");
                } else {
                    // If turnOnOpenGL2 reports failure, the code falls through to the 1.1 branch
                    // below and records the downgrade in the static flag.
                    isOpenGl2 = false;
                }
            } catch (Exception e) {
                // Any exception during GL2 setup is logged and treated as "no GL2", so the 1.1
                // chooser is installed instead.
                isOpenGl2 = false;
                LogManager.w(this, e);
            }
        }
        if (!isOpenGl2) { // If 2.0 isn't available use 1.1
            LogManager.d("WW", "Using OpenGL 1.1");
            mGLView.setEGLConfigChooser(new EGLOpenGL1Chooser());
        }
        // An existing renderer is reused. Otherwise a new one is built, flagged as input mode when
        // this activity is an InputWorld3dActivity.
        if (renderer == null) {
            boolean inputActivity = false;
            if (this instanceof InputWorld3dActivity) {
                inputActivity = true;
            }
            renderer = new World3dBase(isOpenGl2, inputActivity);
        }
        mGLView.setRenderer(renderer);
        mGLView.setOnTouchListener(this);
    }

    /**
     * Asks EGL for one config with at least a 16-bit depth buffer and returns the first slot,
     * which holds null if eglChooseConfig found no match.
     */
    private static class EGLOpenGL1Chooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(@NotNull EGL10 egl, EGLDisplay display) {
            // Request a config with a 16 bit depth buffer.
            int[] attributes = new int[]{EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] result = new int[1];
            egl.eglChooseConfig(display, attributes, configs, 1, result);
            return configs[0];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is registered before super.onCreate, so getInstance already returns this
        // activity while the layout and renderer are being set up.
        synchronized (instanceLock) {
            instance = this;
        }
        is3DReady = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wagon_wheel_layout);

        Intent i = getIntent();
        int tempView = i.getIntExtra(EXTRA_DISPLAY_VIEW, ViewIn3D.PITCH_MAP.ordinal());
        ViewIn3D displayView = ViewIn3D.values()[tempView];

        int tempViewsToShow = i.getIntExtra(EXTRA_VIEWS_TO_DISPLAY, World3dBase.ViewsToShowIn3D.WW_AND_PM.ordinal());
        viewsToShow = World3dBase.ViewsToShowIn3D.values()[tempViewsToShow];

        // When only one view is allowed, that view is forced regardless of EXTRA_DISPLAY_VIEW, and
        // the swap button is hidden. WW_AND_PM keeps the requested view and the button.
        boolean hideSwapButton = false;
        if (viewsToShow == World3dBase.ViewsToShowIn3D.PITCH_MAP) {
            displayView = ViewIn3D.PITCH_MAP;
            hideSwapButton = true;
        } else if (viewsToShow == World3dBase.ViewsToShowIn3D.WAGON_WHEEL) {
            displayView = ViewIn3D.WAGON_WHEEL;
            hideSwapButton = true;
        }

        setup3DWorld();

        showView(displayView);

        // Without multi-touch, the on-screen zoom buttons and a different startup message replace
        // pinch zoom. With multi-touch, the buttons are removed from the layout.
        boolean canMultiTouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        final ZoomControls zoom = (ZoomControls) findViewById(R.id.zoomWW);
        if (!canMultiTouch) {
            TextView tvStartupMessage = (TextView) findViewById(R.id.tvStartupMessage);
            tvStartupMessage.setText(getString(R.string.message_base_world_view_hide));
            zoom.setVisibility(View.VISIBLE);
            setMultiTouchZoomSupported(false);
            zoom.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (renderer != null) {
                        // Zoom in subtracts 100 and zoom out adds 100, the same sign convention
                        // the pinch code produces when the fingers spread or close.
                        renderer.addToScalePercentageWorld(-100f);
                    }
                }
            });
            zoom.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (renderer != null) {
                        renderer.addToScalePercentageWorld(100f);
                    }
                }
            });
        } else {
            zoom.setVisibility(View.GONE);
        }

        ImageButton ibChangeView = (ImageButton) findViewById(R.id.ibChangeView);
        ibChangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderer != null) {
                    // Toggles between the two views. Any view other than WAGON_WHEEL switches to
                    // the wagon wheel.
                    if (getDisplayView() == ViewIn3D.WAGON_WHEEL) {
                        showView(ViewIn3D.PITCH_MAP);
                    } else {
                        showView(ViewIn3D.WAGON_WHEEL);
                    }
                }
            }
        });

        if (hideSwapButton) {
            ibChangeView.setVisibility(View.GONE);
        }

        Button tbtnOther = (Button) findViewById(R.id.tbtnOther);
        // Sets the button background to full opacity (255).
        tbtnOther.getBackground().setAlpha(255);

    }

    /**
     * Does nothing while there is no renderer. The swap button shows the icon of the view it will
     * switch to, not the view being shown.
     */
    public void showView(ViewIn3D view3D) {
        if (renderer != null) {
            ImageButton ibChangeView = (ImageButton) findViewById(R.id.ibChangeView);
            if (view3D == ViewIn3D.WAGON_WHEEL) {
                Drawable image = ContextCompat.getDrawable(this, R.drawable.pitch_map);
                ibChangeView.setImageDrawable(image);
            } else {
                Drawable image = ContextCompat.getDrawable(this, R.drawable.wagon_wheel);
                ibChangeView.setImageDrawable(image);
            }
            renderer.setViewIn3D(view3D);
        }
    }

    /**
     * Wraps the update in runOnUiThread, because TextViews may only be changed on the UI thread. A
     * missing view is skipped silently.
     */
    public void updateScoreText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvScore = (TextView) findViewById(R.id.text1);
                if (tvScore != null) {
                    tvScore.setText(text);
                    tvScore.invalidate();
                }
            }
        });
    }

    /**
     * Dismisses the dialog only when forced or once the 3D scene is ready. Setting the field to
     * null makes repeated calls do nothing.
     */
    public void removeDialog(boolean forceRemove) {
        if ((forceRemove || is3DReady) && dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    public void hideStartUpMessage() {
        // Fades the startup message out over 800 ms. setFillAfter keeps it invisible once the
        // animation ends.
        AlphaAnimation hideTextAnim = new AlphaAnimation(1.0f, 0.0f);
        hideTextAnim.setDuration(800);
        hideTextAnim.setStartOffset(0);
        hideTextAnim.setFillAfter(true);
        TextView tvStartupMessage = (TextView) findViewById(R.id.tvStartupMessage);
        tvStartupMessage.startAnimation(hideTextAnim);
        hideTextAnim.start();
    }

    /**
     * This updates the commentary text in the 3D View.
     *
     * @param text the new text to display
     */
    public void updateCommentaryText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvCommentary = (TextView) findViewById(R.id.tvCommentary);
                if (tvCommentary != null) {
                    tvCommentary.setText(text);
                    tvCommentary.invalidate();
                }
            }
        });
    }

    /**
     * Can be overridden; sets the text of the extra text view.
     *
     * @param text the other text to display somewhere on the page
     */
    public void updateExtraText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvExtraText = (TextView) findViewById(R.id.tvExtraText);
                if (tvExtraText != null) {
                    tvExtraText.setText(text);
                    tvExtraText.invalidate();
                }
            }
        });
    }

    public void updateBatterText(@Nullable final String onStrikeBatterName, @Nullable final String otherBatter) {
        // Returns early when both names are null or empty. Otherwise the label starts with the
        // "batters" string, the on-strike part ends with two spaces, and the non-striker part
        // follows.
        if ((onStrikeBatterName == null || onStrikeBatterName.length() == 0) &&
                (otherBatter == null || otherBatter.length() == 0)) {
            return; // Nothing to show - nothing to do.
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvBatterNames = (TextView) findViewById(R.id.tvBatterNames);
                if (tvBatterNames != null) {
                    String battersNames = getString(R.string.batters);
                    if (onStrikeBatterName != null && onStrikeBatterName.length() != 0) {
                        battersNames += getString(R.string.on_strike) + onStrikeBatterName + "  ";
                    }
                    if (otherBatter != null && otherBatter.length() != 0) {
                        battersNames += getString(R.string.non_striker) + otherBatter;
                    }
                    tvBatterNames.setText(battersNames);
                    tvBatterNames.invalidate();
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        // Only logs phone stats; no memory is released here.
        PhoneRank.printPhoneStats(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView must be told about pause and resume to stop and restart its render thread;
        // setup3DWorld asked it to preserve the EGL context across the pause.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forces dismissal whether or not the scene is ready, so the dialog never outlives a
        // stopped activity.
        removeDialog(true);
    }

    @Override
    protected void onDestroy() {
        // The instance is cleared only if this activity is still the registered one.
        synchronized (instanceLock) {
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    // Called when a touch ends before the tap timer has finished.
    public void tapWorld(float x, float y) {
    }

    @Override
    public boolean onTouch(View v, @NotNull MotionEvent me) {
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            // Starts a possible drag or tap. The tap timer is reset only here, on the first finger
            // down.
            case MotionEvent.ACTION_DOWN:
                xPos = me.getX();
                yPos = me.getY();
                checkTimer.reset();
                touchMode = TouchMode.MOVE;
                break;
            // Lifting any finger ends the whole gesture: turn and scale deltas are zeroed and the
            // mode returns to NONE, so a remaining finger does nothing until a new down. If less
            // than 250 ms has passed since the first down, the lift counts as a tap at the last
            // recorded position.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (!checkTimer.timerFinished()) {
                    tapWorld(xPos, yPos);
                }
                xPos = -1;
                yPos = -1;
                renderer.setTouchTurn(0);
                renderer.setTouchTurnUp(0);
                renderer.setScalePercentageWorld(0);
                oldDist = 0;
                touchMode = TouchMode.NONE;
                break;
            // A second finger records pointer 0's position and the finger spacing. Zoom mode
            // starts only if the fingers are more than 10 px apart, otherwise the previous mode
            // stays.
            case MotionEvent.ACTION_POINTER_DOWN:
                xPos = me.getX();
                yPos = me.getY();
                oldDist = spacing(me);
                if (oldDist > 10f) {
                    touchMode = TouchMode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Zoom mode implies two pointers, because any pointer lift leaves it. Worked
                // example: oldDist 200 and newDist 250 give a scale of 0.8 and add -20, while 250
                // to 200 gives 1.25 and adds +25.
                if (touchMode == TouchMode.ZOOM) {
                    float newDist = spacing(me);
                    float scale = oldDist / newDist;
                    float addToScale = 100f * scale - 100f;
                    renderer.addToScalePercentageWorld(addToScale);
                    oldDist = newDist;
                } else if (touchMode == TouchMode.MOVE) {
                    // Reads the display size once, on the first drag, and halves it to find the
                    // centre.
                    if (middleHeight == 0.0f || middleWidth == 0.0f) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                        middleHeight = displaymetrics.heightPixels / 2.0f;
                        middleWidth = displaymetrics.widthPixels / 2.0f;
                    }

                    float tempX = me.getX();
                    float tempY = me.getY();
                    // Takes the delta from the previous event and then stores the current point,
                    // so each move adds only the new motion.
                    float xd = (tempX - xPos);
                    float yd = (tempY - yPos);

                    xPos = tempX;
                    yPos = tempY;

                    // The sign of each delta flips by quadrant, so a circular drag around the
                    // centre keeps turning one way. For example, a 50 px rightward drag adds 0.5
                    // to the turn in the top half and -0.5 in the bottom half. Points exactly on a
                    // midline fail the strict tests and fall to the top-right branch.
                    if (xPos < middleWidth && yPos < middleHeight) {
                        // top-left
                        renderer.addToTouchTurn(xd / 100f);
                        renderer.addToTouchTurnUp(yd / -100f);
                    } else if (xPos < middleWidth && yPos > middleHeight) {
                        // bottom-left
                        renderer.addToTouchTurn(xd / -100f);
                        renderer.addToTouchTurnUp(yd / -100f);
                    } else if (xPos > middleWidth && yPos > middleHeight) {
                        // bottom-right
                        renderer.addToTouchTurn(xd / -100f);
                        renderer.addToTouchTurnUp(yd / 100f);
                    } else {
                        // top-right
                        renderer.addToTouchTurn(xd / 100f);
                        renderer.addToTouchTurnUp(yd / 100f);
                    }
                }
                break;
        }
        try {
            Thread.sleep(15); // Small delay
        } catch (InterruptedException ignored) {
        }
        return true;
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, for example (0,0) and (30,40) give
     * 50. Callers must have at least two pointers down.
     */
    private static float spacing(@NotNull MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    protected boolean isFullscreenOpaque() {
        return true;
    }

    /**
     * Timer used to tell a short tap apart from a drag.
     */
    private final CheckTimer checkTimer = new CheckTimer(250L); // 1/4 of a second.

    public boolean is3DReady() {
        return is3DReady;
    }

    /**
     * Once this is set to true, removeDialog(false) is allowed to dismiss the loading dialog.
     */
    public void setIs3DReady(boolean is3dReady) {
        is3DReady = is3dReady;
    }

    @Nullable
    public ViewIn3D getDisplayView() {
        // Returns null when no renderer exists yet.
        return (renderer == null) ? null : renderer.getViewIn3D();
    }

    /**
     * Checks in priority order: a wicket is black even if a boundary is also set, then a six is
     * red and a four is blue. An ordinary ball is coloured by runs: 0 grey, 1 white, 2 or 3
     * yellow, and any other count light blue. Other action types are light blue, and a null line
     * is ignored.
     */
    public static void setupWWColour(@Nullable Polyline lineToColour,
                                     CEBallBoundaryType boundaryType,
                                     CEOverActionType type,
                                     int runs) {
        if (lineToColour != null) {
            if (type == CE_ACTION_WICKET) {
                lineToColour.setColor(BLACK_LINE);
            } else if (boundaryType == CE_BALL_BOUNDARY_SIX) {
                lineToColour.setColor(RED_LINE);
            } else if (boundaryType == CE_BALL_BOUNDARY_FOUR) {
                lineToColour.setColor(BLUE_LINE);
            } else if (type == CE_ACTION_BALL) {
                if (runs == 0) {
                    lineToColour.setColor(GREY_LINE);
                } else if (runs == 1) {
                    lineToColour.setColor(WHITE_LINE);
                } else if (runs == 3 || runs == 2) {
                    lineToColour.setColor(YELLOW_LINE);
                } else {
                    lineToColour.setColor(LIGHT_BLUE_LINE);
                }
            } else {
                lineToColour.setColor(LIGHT_BLUE_LINE);
            }
        }
    }

    public void playerFilterClick(View v) {

    }

    @Nullable
    public World3dBase getRenderer() {
        return renderer;
    }

    /**
     * Defaults to true, and onCreate sets it to false on devices without multi-touch.
     */
    private boolean multiTouchZoomSupported = true;

    public boolean isMultiTouchZoomSupported() {
        return multiTouchZoomSupported;
    }

    public void setMultiTouchZoomSupported(boolean multiTouchZoomSupported) {
        this.multiTouchZoomSupported = multiTouchZoomSupported;
    }

    @NotNull
    protected String getMultiTouchString() {
        return isMultiTouchZoomSupported() ? " " + ZOOM_TEXT : "";
    }
}
