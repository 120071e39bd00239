/*
 * Fills a separator holder's text field from the tv_separator view found in the source, failing if
 * that view is missing, and sets the field back to null on unbind.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class SyncableEntitySeparatorRecyclerAdapter$SeparatorViewHolder$$ViewBinder<T extends SyncableEntitySeparatorRecyclerAdapter.SeparatorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_separator, "field 'separatorTextView'");
    target.separatorTextView = finder.castView(view, R.id.tv_separator, "field 'separatorTextView'");
  }

  @Override public void unbind(T target) {
    target.separatorTextView = null;
  }
}
