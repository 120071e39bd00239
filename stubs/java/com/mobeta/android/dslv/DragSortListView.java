// Stand-in for DragSortListView, which is not served: a ListView whose rows can be dragged to a
// new place; the drop is handed to the DropListener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * When the layout gives a drag_handle_id attribute, a drag starts when a row is touched on the
 * view with that id; otherwise it starts with a long press on a row. The dragged row is faded
 * until the finger is lifted, and then the listener gets the row's position and the position
 * of the row under the finger (the first or last row when above or below them), both counted
 * without header rows.
 */
public class DragSortListView extends ListView {

    private static final String ATTR_DRAG_HANDLE_ID = "drag_handle_id";
    private static final float DRAGGED_ALPHA = 0.5f;

    private int dragHandleId;
    private DropListener dropListener;
    private final GestureDetector longPressDetector;
    private int dragFrom = INVALID_POSITION;
    private View draggedView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (ATTR_DRAG_HANDLE_ID.equals(attrs.getAttributeName(i))) {
                dragHandleId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragHandleId == 0 && startDrag(e)) {
                    final MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    DragSortListView.super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragHandleId != 0
                    && isOnHandle(ev) && startDrag(ev)) {
                return true;
            }
            longPressDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }
        // Moves are ignored, so the list does not scroll near its edges while dragging, unlike
        // DragSortListView.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                drop(ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isOnHandle(MotionEvent ev) {
        final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return false;
        }
        final View row = getChildAt(position - getFirstVisiblePosition());
        final View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        final Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains((int) ev.getX(), (int) ev.getY());
    }

    private boolean startDrag(MotionEvent ev) {
        final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        final int from = position - getHeaderViewsCount();
        if (position == INVALID_POSITION || from < 0 || from >= itemCount()) {
            return false;
        }
        dragFrom = from;
        draggedView = getChildAt(position - getFirstVisiblePosition());
        // The row stays in place, faded; no copy follows the finger and other rows do not shift,
        // as they do in DragSortListView.
        draggedView.setAlpha(DRAGGED_ALPHA);
        return true;
    }

    private void drop(float y) {
        final int from = dragFrom;
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION) {
            position = y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        final int to = Math.max(0, Math.min(itemCount() - 1, position - getHeaderViewsCount()));
        endDrag();
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    private void endDrag() {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
            draggedView = null;
        }
        dragFrom = INVALID_POSITION;
    }

    private int itemCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /** Told where a dragged row was dropped. */
    public interface DropListener {

        void drop(int from, int to);
    }
}
