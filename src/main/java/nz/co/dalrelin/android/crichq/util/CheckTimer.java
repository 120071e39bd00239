/*
 * Tells whether a fixed span has passed since a start mark. The constructor stores the span and
 * takes the first mark, reset moves the mark to now, and timerFinished measures from the mark.
 */
package nz.co.dalrelin.android.crichq.util;

import android.os.SystemClock;

/**
 * Measures whether a set time has passed since the last reset, e.g. to tell a short tap (timer
 * not finished on touch up) from a long press.
 */
public class CheckTimer {

    private final long durationMillis;
    private long startMillis;

    /**
     * @param durationMillis the time, in milliseconds, after which the timer counts as finished
     */
    public CheckTimer(long durationMillis) {
        this.durationMillis = durationMillis;
        reset();
    }

    /**
     * Starts timing again from now.
     */
    public void reset() {
        startMillis = SystemClock.uptimeMillis();
    }

    /**
     * @return true once the duration has passed since the last reset (or since construction)
     */
    public boolean timerFinished() {
        // uptimeMillis leaves out deep sleep, so time asleep does not count toward the span. A
        // duration of 0 or less reads as finished at once.
        return SystemClock.uptimeMillis() - startMillis >= durationMillis;
    }
}
