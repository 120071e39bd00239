package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import nz.co.dalrelin.android.crichq.util.helpers.ImageHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the drawable's aspect ratio while fitting it inside the min and max sizes, whenever
 * neither dimension is EXACTLY.
 */
public class ResizingSmartImageView extends ImageView {
    /**
     * These copies exist because ImageView's max fields aren't readable. They stay 0 until set,
     * which would collapse an unbounded measure to 0.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    
    public ResizingSmartImageView(Context context) {
		super(context);
	}

    public ResizingSmartImageView(@NotNull Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public ResizingSmartImageView(@NotNull Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		mMaxWidth = maxWidth;
	}
	
    @Override
    public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		mMaxHeight = maxHeight;
	}
    
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		Drawable d = getDrawable();
		
		if (d != null) {
			int w = View.MeasureSpec.getMode(widthMeasureSpec);
			int h = View.MeasureSpec.getMode(heightMeasureSpec);
			if (w != View.MeasureSpec.EXACTLY && h != View.MeasureSpec.EXACTLY) {
				
				int maxWidth;
                if (w == View.MeasureSpec.AT_MOST) maxWidth = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), mMaxWidth);
				else maxWidth = mMaxWidth;
				
                int maxHeight;
                if (h == View.MeasureSpec.AT_MOST) {
					maxHeight = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), mMaxHeight);
				} else {
					maxHeight = mMaxHeight;
				}
				
				// Get drawable width/height and convert to pixels.
				float dWidth = ImageHelper.dipToPixels(getContext(), d.getIntrinsicWidth());
				float dHeight = ImageHelper.dipToPixels(getContext(), d.getIntrinsicHeight());
				// Get aspect ratio so we can re-calculate new w/h dimensions.
				// Adjust if drawable width/height is below view minimum.  Also adjust for min height.  Then adjust for max width/height.
				// Calculate new width.
				// First is amt of width this is responsible for.  If this is below minimum, default to its minimum.
				// Make sure we obey max width also.
				// Calculate new height.
				// First is amt of height this is responsible for.  If this is below minimum, default to its minimum.
				// Make sure we obey max height also.
				float aspect = dWidth / dHeight;
					    
				float width = Math.max(dWidth, getSuggestedMinimumWidth());
					    
				width = Math.min(width, maxWidth);
				float height = width / aspect;
				
				height = Math.max(height, getSuggestedMinimumHeight());
				height = Math.min(height, maxHeight);
				// Width is recomputed from the clamped height to keep the ratio. The final check
				// catches a width that would then overflow. For example, a 200x100 drawable with a
				// max of 150x60 gives height 60 and width 120.
				width = height * aspect;
				
                if (width > maxWidth) {
					width = maxWidth;
					height = width / aspect;
				}
				
				setMeasuredDimension((int) width, (int) height);
			}			
		}		
	}
	
}
