package nz.co.dalrelin.android.crichq.util.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AndroidHelper {

    private AndroidHelper() {

    }

    /**
     * Tries to determine the screen orientation. This is no the same as orientation hardware sensors.
     * @see Configuration#ORIENTATION_LANDSCAPE
     * @see Configuration#ORIENTATION_PORTRAIT
     */
    public static int getScreenOrientation(@Nullable Activity act) {
        // Holds a Configuration.ORIENTATION_* value, not a rotation in degrees.
        int orientation;
        if (act == null) {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            final Display display = act.getWindowManager().getDefaultDisplay();
            // Orientation is taken from the display's width and height. For example, a 720x1280
            // display gives portrait and a 1280x720 display gives landscape. A null activity gives
            // ORIENTATION_UNDEFINED.
            if (display.getWidth() == display.getHeight()) {
                orientation = Configuration.ORIENTATION_SQUARE;
            } else {
                orientation = display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Tries to determine the height of the status bar
     * @return height in pixels.
     */
    public static int getStatusBarHeight(@NotNull Activity act) {
        // Stays 0 when the activity has no window.
        int result = 0;
        Rect rectangle= new Rect();
        Window window = act.getWindow();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            final View view = window.findViewById(Window.ID_ANDROID_CONTENT);
            final WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Screen height minus the content bottom, offset by the top of the visible frame.
            result = display.getHeight() - view.getBottom() + rectangle.top;
        }
        return result;
    }
}
