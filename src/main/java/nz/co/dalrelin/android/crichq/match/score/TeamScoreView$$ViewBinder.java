/*
 * Connects a TeamScoreView's four annotated view fields to the views with matching resource ids in
 * the inflated layout, and detaches them again. bind looks up each view and casts it to its
 * field's type. unbind sets every field back to null.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ws.fileChooser.AutoResizeTextView;

import nz.co.dalrelin.android.crichq.R;

public class TeamScoreView$$ViewBinder<T extends nz.co.dalrelin.android.crichq.match.score.TeamScoreView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted field description goes into
    // the error message. A layout that lacks one of these four ids therefore fails while binding
    // rather than later.
    view = finder.findRequiredView(source, R.id.layout_root, "field 'rootLinearLayout'");
    target.rootLinearLayout = finder.castView(view, R.id.layout_root, "field 'rootLinearLayout'");
    view = finder.findRequiredView(source, R.id.tv_club, "field 'clubNameTextView'");
    target.clubNameTextView = finder.castView(view, R.id.tv_club, "field 'clubNameTextView'");
    view = finder.findRequiredView(source, R.id.tv_team, "field 'teamNameTextView'");
    target.teamNameTextView = finder.castView(view, R.id.tv_team, "field 'teamNameTextView'");
    view = finder.findRequiredView(source, R.id.tv_score, "field 'autoResizeTextView'");
    target.autoResizeTextView = finder.castView(view, R.id.tv_score, "field 'autoResizeTextView'");
  }

  /**
   * Clears exactly the four fields that bind set, so the target no longer holds the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.rootLinearLayout = null;
    target.clubNameTextView = null;
    target.teamNameTextView = null;
    target.autoResizeTextView = null;
  }
}
