// Stand-in for AutoResizeTextView, which is not served: a TextView that shrinks its text, a pixel
// at a time, until it fits its bounds.
package com.ws.fileChooser;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The size from the layout, or the last setTextSize, is the largest the text is drawn at; after
 * each layout and text change the text is drawn at the largest size, down to 1 px, at which it
 * fits the width, the height and the maximum number of lines.
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width > 0 && height > 0 && maxTextSize > 0f) {
            final float size = fittingTextSize(width, height);
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    private float fittingTextSize(int width, int height) {
        final CharSequence text = getText();
        final TextPaint paint = new TextPaint(getPaint());
        final int maxLines = getMaxLines();
        float size = maxTextSize;
        while (size > 1f) {
            paint.setTextSize(size);
            final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines)) {
                break;
            }
            size = Math.max(1f, size - 1f);
        }
        return size;
    }
}
