/*
 * Binds the list view found in the source to the pageRecyclerView field of a
 * DiscoverSearchPlayersActivity, failing through the finder when the list id is missing, and
 * clears that field again on unbind.
 */
package nz.co.dalrelin.android.crichq.discover;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class DiscoverSearchPlayersActivity$$ViewBinder<T extends DiscoverSearchPlayersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'pageRecyclerView'");
    target.pageRecyclerView = finder.castView(view, R.id.list, "field 'pageRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.pageRecyclerView = null;
  }
}
