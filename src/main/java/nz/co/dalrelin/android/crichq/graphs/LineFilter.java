/*
 * A RelativeLayout with no behaviour of its own; its two constructors let it be inflated from XML,
 * with or without a default style.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

public class LineFilter extends RelativeLayout {
    public LineFilter(@NotNull final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineFilter(@NotNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
