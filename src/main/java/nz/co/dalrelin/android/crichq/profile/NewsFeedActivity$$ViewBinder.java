/*
 * Connects NewsFeedActivity's annotated fields to the views of its inflated layout using
 * ButterKnife. bind looks up each required view by id, casts it into the target's field, and gives
 * the floating action button a debounced click listener that calls sendBroadcast. unbind clears
 * the three fields again.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class NewsFeedActivity$$ViewBinder<T extends NewsFeedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing from the layout, findRequiredView fails and uses the description
    // string, so the error names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fab, "field 'broadcastButton' and method 'sendBroadcast'");
    target.broadcastButton = finder.castView(view, R.id.fab, "field 'broadcastButton'");
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a burst of
    // taps reaches sendBroadcast once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.sendBroadcast();
      }
    });
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
  }

  /**
   * Nulls the fields so the activity no longer holds the views after unbinding. The click listener
   * stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.broadcastButton = null;
    target.recyclerView = null;
  }
}
