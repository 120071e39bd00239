/*
 * Looks up the required tv_label view in the source that ButterKnife passes in, casts it and
 * stores it in the end-of-over holder's labelTextView. unbind clears that reference again.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class CommentaryAdapter$EndOfOverViewHolder$$ViewBinder<T extends CommentaryAdapter.EndOfOverViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout has no tv_label, findRequiredView throws an error that names the quoted field,
    // so a missing id shows up at bind time instead of as a later null.
    view = finder.findRequiredView(source, R.id.tv_label, "field 'labelTextView'");
    target.labelTextView = finder.castView(view, R.id.tv_label, "field 'labelTextView'");
  }

  @Override
  public void unbind(T target) {
    target.labelTextView = null;
  }
}
