/*
 * Converts dp sizes to pixels using the display's density.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.content.Context;
import android.util.TypedValue;

import org.jetbrains.annotations.NotNull;

/**
 * Helper methods for images and their sizes.
 */
public final class ImageHelper {

    private ImageHelper() {

    }

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static float dipToPixels(@NotNull Context context, int dip) {
        // Uses the context's current display metrics. For example, at density 2.0, 16 dp gives
        // 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
