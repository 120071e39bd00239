/*
 * Binds the fragment's pageRecyclerView field to the required view with ID R.id.list, casting it
 * to PageRecyclerView, and sets the field back to null on unbind so the view is no longer held.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class FeedFragment$$ViewBinder<T extends FeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'pageRecyclerView'");
    target.pageRecyclerView = finder.castView(view, R.id.list, "field 'pageRecyclerView'");
  }

  @Override 
  public void unbind(T target) {
    target.pageRecyclerView = null;
  }
}
