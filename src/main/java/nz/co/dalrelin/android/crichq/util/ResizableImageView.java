/*
 * Overrides only measurement. With a sized drawable it takes the width from the spec and derives
 * the height from the drawable's ratio.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

/**
 * An image view that takes the full width it is given and a height that keeps the drawable's
 * aspect ratio, e.g. the fallback image shown in place of an ad that failed to load.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(@NotNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A drawable without an intrinsic size (for example a colour) is measured as a plain image
     * view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // A 300x100 drawable in a 900 px wide view is measured 900x300.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Multiplied before dividing, because integer division first would lose the ratio. For
            // example, width 899 with a 300x100 drawable gives 89900 / 300 = 299.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
