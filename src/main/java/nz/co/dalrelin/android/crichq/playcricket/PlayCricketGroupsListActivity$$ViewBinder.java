/*
 * Looks up the three required views of the group search screen by resource id and stores them in
 * the activity's fields. ButterKnife's findRequiredView reports the quoted field name if a view is
 * missing.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class PlayCricketGroupsListActivity$$ViewBinder<T extends PlayCricketGroupsListActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_search, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.edit_search, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.list_search, "field 'searchList'");
    target.searchList = finder.castView(view, R.id.list_search, "field 'searchList'");
    view = finder.findRequiredView(source, R.id.tv_no_results, "field 'noResults'");
    target.noResults = finder.castView(view, R.id.tv_no_results, "field 'noResults'");
  }

  /**
   * Clears each field that bind set, so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target.searchText = null;
    target.searchList = null;
    target.noResults = null;
  }
}
