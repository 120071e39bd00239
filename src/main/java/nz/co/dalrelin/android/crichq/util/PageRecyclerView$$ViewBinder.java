/*
 * Connects a paged list widget to its layout. bind finds seven required views by id under the
 * source, casts them and assigns them to the target's fields. It also attaches a click listener to
 * the retry button that calls the target's retryClicked. unbind clears the seven fields but leaves
 * the retry listener on the button.
 */
package nz.co.dalrelin.android.crichq.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class PageRecyclerView$$ViewBinder<T extends PageRecyclerView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails instead of yielding null when its id is missing, so every one of these
        // views must exist in the inflated layout. The string names the field in that failure.
        view = finder.findRequiredView(source, R.id.header, "field 'headerViewStub'");
        target.headerViewStub = finder.castView(view, R.id.header, "field 'headerViewStub'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        // The progress bar's id comes from the platform's android.R ids, not the app's own.
        view = finder.findRequiredView(source, android.R.id.progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, android.R.id.progress, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.page_progress, "field 'pageProgressBar'");
        target.pageProgressBar = finder.castView(view, R.id.page_progress, "field 'pageProgressBar'");
        view = finder.findRequiredView(source, R.id.empty, "field 'emptyViewStub'");
        target.emptyViewStub = finder.castView(view, R.id.empty, "field 'emptyViewStub'");
        view = finder.findRequiredView(source, R.id.layout_error, "field 'errorLayout'");
        target.errorLayout = finder.castView(view, R.id.layout_error, "field 'errorLayout'");
        view = finder.findRequiredView(source, R.id.tv_error, "field 'errorTextView'");
        target.errorTextView = finder.castView(view, R.id.tv_error, "field 'errorTextView'");
        // The retry button is only looked up to receive the listener and is not stored in a field.
        // The debouncing listener ignores rapid repeat clicks.
        view = finder.findRequiredView(source, R.id.btn_retry, "method 'retryClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retryClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.headerViewStub = null;
        target.swipeRefreshLayout = null;
        target.progressBar = null;
        target.pageProgressBar = null;
        target.emptyViewStub = null;
        target.errorLayout = null;
        target.errorTextView = null;
    }
}
