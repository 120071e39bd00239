/*
 * Binds the list and toolbar views found in the source to the two view fields of a
 * DiscoverPlayersActivity, failing through the finder when either required id is absent, and nulls
 * both fields on unbind.
 */
package nz.co.dalrelin.android.crichq.discover;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class DiscoverPlayersActivity$$ViewBinder<T extends DiscoverPlayersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'pageRecyclerView'");
    target.pageRecyclerView = finder.castView(view, R.id.list, "field 'pageRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
  }

  /**
   * Drops both view references so the activity no longer holds onto its old views after unbinding.
   */
  @Override public void unbind(T target) {
    target.pageRecyclerView = null;
    target.toolbar = null;
  }
}
