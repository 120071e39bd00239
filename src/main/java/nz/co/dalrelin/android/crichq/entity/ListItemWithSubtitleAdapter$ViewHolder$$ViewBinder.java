/*
 * Finds the title and subtitle text views by ID in a list row and assigns them to a ViewHolder,
 * failing with the quoted field description if the row lacks either one; unbind sets both fields
 * back to null.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class ListItemWithSubtitleAdapter$ViewHolder$$ViewBinder<T extends ListItemWithSubtitleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_title, "field 'textViewTitle'");
    target.textViewTitle = finder.castView(view, R.id.textView_title, "field 'textViewTitle'");
    view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'textViewSubtitle'");
    target.textViewSubtitle = finder.castView(view, R.id.textView_subtitle, "field 'textViewSubtitle'");
  }

  @Override public void unbind(T target) {
    target.textViewTitle = null;
    target.textViewSubtitle = null;
  }
}
