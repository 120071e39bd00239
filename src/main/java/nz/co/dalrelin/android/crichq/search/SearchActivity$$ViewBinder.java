/*
 * Binds pageRecyclerView on SearchActivity or any subclass to the view with id list, throwing if
 * that view is missing, and clears the field on unbind.
 */
package nz.co.dalrelin.android.crichq.search;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'pageRecyclerView'");
    target.pageRecyclerView = finder.castView(view, R.id.list, "field 'pageRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.pageRecyclerView = null;
  }
}
