/*
 * Fills the three view fields of the per-ball commentary holder from the row given as source: the
 * action image button, the over-and-balls label and the commentary text. unbind clears all three
 * fields.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.match.score.ActionImageButton;

public class CommentaryAdapter$OverActionViewHolder$$ViewBinder<T extends CommentaryAdapter.OverActionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up and then cast to the field's declared type, here ActionImageButton,
    // so a different widget under this id fails during binding.
    view = finder.findRequiredView(source, R.id.ball_image_btn, "field 'actionImageButton'");
    target.actionImageButton = finder.castView(view, R.id.ball_image_btn, "field 'actionImageButton'");
    view = finder.findRequiredView(source, R.id.tv_overs_balls, "field 'overBallsTextView'");
    target.overBallsTextView = finder.castView(view, R.id.tv_overs_balls, "field 'overBallsTextView'");
    view = finder.findRequiredView(source, R.id.tv_commentary, "field 'commentaryTextView'");
    target.commentaryTextView = finder.castView(view, R.id.tv_commentary, "field 'commentaryTextView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the holder's references to the row's views once it is unbound.
    target.actionImageButton = null;
    target.overBallsTextView = null;
    target.commentaryTextView = null;
  }
}
