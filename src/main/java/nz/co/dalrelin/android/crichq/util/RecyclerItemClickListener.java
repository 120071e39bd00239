/*
 * Watches a RecyclerView's touch stream through onInterceptTouchEvent and feeds it to a
 * GestureDetector that answers true on a single tap. It then calls the listener with the row under
 * the touch.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position. It only watches
 * the touch events, so the rows still get them too.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;

    @NotNull
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only a single tap counts as a click; scrolls and flings are not reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report the lifting of a tap, which is the
                // event that triggers the listener.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull RecyclerView recyclerView, @NotNull MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuit order, the detector sees only events over a row, and only when
        // a listener is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row that is
            // being removed.
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        // Never intercepts, so scrolling and the rows' own touch handling go on as usual.
        return false;
    }

    /**
     * Left empty because onTouchEvent is only called after an intercept, and this class never
     * intercepts.
     */
    @Override
    public void onTouchEvent(@NotNull RecyclerView recyclerView, @NotNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
