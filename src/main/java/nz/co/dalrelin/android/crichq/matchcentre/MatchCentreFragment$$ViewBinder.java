/*
 * Binds the R.id.list view of a MatchCentreFragment into its pageRecyclerView field as a
 * PageRecyclerView. bind throws if the layout lacks that id. unbind clears the field so the
 * fragment stops holding the view.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class MatchCentreFragment$$ViewBinder<T extends MatchCentreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'pageRecyclerView'");
    target.pageRecyclerView = (PageRecyclerView) finder.castView(view, R.id.list, "field 'pageRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.pageRecyclerView = null;
  }
}
