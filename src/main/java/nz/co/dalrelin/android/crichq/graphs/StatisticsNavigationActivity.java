/*
 * Serves as the base activity for the statistics screens. It times each touch so that a quick tap
 * shows the secondary navigation bar again, and it routes nav button clicks to
 * SecondaryNav.menuClick while remembering the last button.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.util.CheckTimer;

import org.jetbrains.annotations.NotNull;

public abstract class StatisticsNavigationActivity extends GoogleAnalyticsAppCompatActivity {
    protected static final long TIMER_DURATION = 250;
    /**
     * Created in onCreate and reset on every ACTION_DOWN.
     */
    protected CheckTimer checkTimer;
    /**
     * Subclasses must assign this before any touch ends, because ACTION_UP reads it.
     */
    protected SecondaryNav extraNavControl;
    protected ImageButton btnLastButton;
    protected Rect rect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkTimer = new CheckTimer(TIMER_DURATION);
        rect = new Rect();
    }

    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent m) {
        int action = m.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                checkTimer.reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A short tap shows the navigation again, a long press clears its animation.
                if (!extraNavControl.isAnimating()) {
                    if (!checkTimer.timerFinished()) {
                        extraNavControl.startAnimation();
                    } else {
                        extraNavControl.clearAnimation();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // The event is always passed on, so the navigation handling never consumes touches.
        return super.dispatchTouchEvent(m);
    }

    public void menuClick(View v) {
        // Storing the returned button lets the next click un-highlight it and read its tag for the
        // slide direction.
        btnLastButton = SecondaryNav.menuClick((ImageButton) v, btnLastButton, this);
    }

}
