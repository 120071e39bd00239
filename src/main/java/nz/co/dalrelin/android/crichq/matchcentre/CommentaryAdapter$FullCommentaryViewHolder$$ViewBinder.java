/*
 * Binds the full-commentary holder's fullCommentaryButton to the required button_full_commentary
 * view, cast to Button. unbind nulls the field so the holder no longer points at the view.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class CommentaryAdapter$FullCommentaryViewHolder$$ViewBinder<T extends CommentaryAdapter.FullCommentaryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only names the field in the error raised when this id is absent from
    // the inflated row layout.
    view = finder.findRequiredView(source, R.id.button_full_commentary, "field 'fullCommentaryButton'");
    target.fullCommentaryButton = finder.castView(view, R.id.button_full_commentary, "field 'fullCommentaryButton'");
  }

  @Override
  public void unbind(T target) {
    target.fullCommentaryButton = null;
  }
}
