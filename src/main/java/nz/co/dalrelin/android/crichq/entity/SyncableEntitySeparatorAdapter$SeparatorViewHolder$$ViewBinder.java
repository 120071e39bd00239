/*
 * Looks up the separator row's text view by id in the given source, stores it in the holder's
 * separatorTextView field, and clears that field again on unbind.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class SyncableEntitySeparatorAdapter$SeparatorViewHolder$$ViewBinder<T extends SyncableEntitySeparatorAdapter.SeparatorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_separator, "field 'separatorTextView'");
    target.separatorTextView = finder.castView(view, R.id.tv_separator, "field 'separatorTextView'");
  }

  @Override public void unbind(T target) {
    target.separatorTextView = null;
  }
}
