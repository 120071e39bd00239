/*
 * Shows a 3D wagon wheel or pitch map, loads its graph data on a background thread, and routes
 * touches between overlay controls and the 3D scene. onCreate binds the single static WWPMData to
 * the newest activity, opens a loading dialog and highlights a nav button based on the display
 * view. onResume runs that WWPMData on a daemon thread whenever the engine's last event order has
 * changed. The paused and dataLoaded flags are shared across threads, and removeDialog closes the
 * dialog only once the 3D scene is ready and the data is loaded, unless the call forces it.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.concurrent.atomic.AtomicBoolean;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.SecondaryNav;
import nz.co.dalrelin.android.crichq.util.CheckTimer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OfflineViewWorld3dActivity extends OutputWorld3dActivity {
    public static final String EXTRA_USE_RESOURCE_2 = "EXTRA_USE_RESOURCE_2";

    /**
     * Static, so one data object outlives activity instances; onCreate rebinds it to the current
     * activity under dataLock.
     */
    @Nullable private static WWPMData graphData = null;
    private static final Object dataLock = new Object();
    /**
     * Static, so once any instance hides the start-up hint, later instances start with it already
     * gone.
     */
    private static boolean hasHiddenStartUpMessage = false;
    @Nullable private ImageButton btnLastButton = null;
    /** Atomic because it will be written to and read from multiple threads */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /** Marked volatile because it will be written to and read from multiple threads */
    private volatile boolean dataLoaded = false;
    /**
     * Holds the last engine event order that triggered a load. Starting at -1 means the first
     * resume with an engine present loads, unless the engine itself reports -1.
     */
    private int modLastID = -1;
    private final CheckTimer checkTimer = new CheckTimer(250L);
    /**
     * Reused for every hit test in dispatchTouchEvent, so no Rect is allocated per touch event.
     */
    private final Rect rect = new Rect();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        renderer.setFilter(World3dBase.Line3DFilter.createHideAllFilter());

        final Intent intent = getIntent();
        getAnalyticsHelper().setUseResourceId2(intent.getBooleanExtra(EXTRA_USE_RESOURCE_2, false));

        synchronized (dataLock) {
            // The first creation builds the data object for this activity; later creations point
            // the existing object at this activity through setDisplay.
            if (graphData == null) {
                graphData = new WWPMData(this);
            } else {
                graphData.setDisplay(this);
            }
        }

        // Stays up until removeDialog closes it, though the user may also cancel it.
        dialog = ProgressDialog.show(this, "", getString(R.string.message_loading));
        dialog.setCancelable(true);

        final String zoom = getMultiTouchString();
        final TextView tvStartupMessage = (TextView)findViewById(R.id.tvStartupMessage);
        if (hasHiddenStartUpMessage) {
            tvStartupMessage.setVisibility(View.GONE);
        } else {
            // The hint text is the drag-to-spin message, then the multi-touch zoom text, then the
            // tap-to-hide message.
            tvStartupMessage.setText(getString(R.string.message_drag_to_spin) + zoom + getString(R.string.message_tap_to_hide));
        }

        final View v = findViewById(R.id.filterControl);
        v.setVisibility(View.VISIBLE);

        final World3dBase.ViewIn3D displayView3D = getDisplayView();
        // Highlights the button for the view being shown: the wagon-wheel button, or the pitch-map
        // button for any other view. menuClick later replaces this choice.
        if (displayView3D == World3dBase.ViewIn3D.WAGON_WHEEL) {
            btnLastButton = (ImageButton)findViewById(R.id.nav_btn_wagon_wheel);
        }
        else {
            btnLastButton = (ImageButton)findViewById(R.id.nav_btn_pitch_match);
        }
        SecondaryNav.setNavButtonImages(btnLastButton, true);

        final ImageButton ibChangeView = (ImageButton)findViewById(R.id.ibChangeView);
        ibChangeView.setVisibility(View.GONE);

        final SecondaryNav extraNavControl = (SecondaryNav)findViewById(R.id.extraNavControl);
        extraNavControl.initAnimation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Cleared before super.onResume, so anything that reads paused during the resume already
        // sees the activity as running.
        paused.set(false);
        super.onResume();

        final CricEngine engine = CricEngine.getInstance();
        if (engine != null) {
            final int tempModId = engine.getLastEventOrder();
            // Loads only when the order has changed. For example, with modLastID 5, an engine
            // order of 5 skips the load, while an order of 6 starts a new thread and stores 6.
            // With no engine, nothing loads and modLastID keeps its value.
            if (tempModId != modLastID) {
                final Thread t = new Thread(graphData, OfflineViewWorld3dActivity.class.getName());
                // A daemon thread, so this loader never keeps the process alive on its own.
                t.setDaemon(true);
                t.start();
                modLastID = tempModId;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        paused.set(true);

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent motionEvent) {
        //Get the Coordinates of the finger action
        final int x = (int)motionEvent.getRawX();
        final int y = (int)motionEvent.getRawY();

        // Touches inside a visible nav bar, visible zoom controls or the filter control go
        // straight to the views and skip tap detection. Any other touch hides the start-up hint
        // and is timed. ACTION_DOWN resets the 250 ms timer. An ACTION_UP that comes before the
        // timer reports finished, while the nav is not animating, starts the nav animation and is
        // not passed to the views. The method returns false in every case.
        boolean allowButtonClicks = true;

        final SecondaryNav extraNavControl = (SecondaryNav)findViewById(R.id.extraNavControl);
        if (extraNavControl.getVisibility() == View.VISIBLE) {
            extraNavControl.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                super.dispatchTouchEvent(motionEvent);
                return false;
            }
        }

        final ZoomControls zoom = (ZoomControls)findViewById(R.id.zoomWW);
        if (zoom.getVisibility() == View.VISIBLE) {
            zoom.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                super.dispatchTouchEvent(motionEvent);
                return false;
            }
        }

        final View filterControl = findViewById(R.id.filterControl);
        filterControl.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            super.dispatchTouchEvent(motionEvent);
            return false;
        } else {
            if (!hasHiddenStartUpMessage) {
                hasHiddenStartUpMessage = true;
                hideStartUpMessage();
            }

            final int eventAction = motionEvent.getAction();

            //get masked (not specific to a pointer) action
            final int masked = eventAction & MotionEvent.ACTION_MASK;

            switch (masked) {
                case MotionEvent.ACTION_DOWN: {
                    checkTimer.reset();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A short tap toggles the navigation animation instead of clicking through
                    if (!extraNavControl.isAnimating()) {
                        if (!checkTimer.timerFinished()) {
                            allowButtonClicks = false;
                            extraNavControl.startAnimation();
                        } else {
                            // A release after the timer has finished clears any nav animation, and
                            // the event still reaches the views.
                            extraNavControl.clearAnimation();
                        }
                    }
                    break;
                }
            }

            if (allowButtonClicks) {
                super.dispatchTouchEvent(motionEvent);
            }
        }

        return false;
    }

    public void menuClick(View v) {
        btnLastButton = SecondaryNav.menuClick((ImageButton)v, btnLastButton, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeDialog(boolean forceRemove) {
        // Closing needs forceRemove, or both is3DReady and loaded data. Setting dialog to null
        // afterwards makes repeat calls do nothing.
        if ((forceRemove || (is3DReady && isDataLoaded())) && (dialog != null)) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * @return the paused
     */
    @NotNull
    public AtomicBoolean getPaused() {
        return paused;
    }

    /**
     * @return the dataLoaded
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * @param dataLoaded the dataLoaded to set
     */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tapWorld(float x, float y) {
        // Taps on the 3D scene also hide the start-up hint. This happens at most once per process,
        // because the flag is static.
        super.tapWorld(x, y);

        if (!hasHiddenStartUpMessage) {
            hasHiddenStartUpMessage = true;
            hideStartUpMessage();
        }
    }
}
