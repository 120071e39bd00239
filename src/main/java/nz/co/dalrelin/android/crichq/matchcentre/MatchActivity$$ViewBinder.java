/*
 * Connects MatchActivity's five view fields to views looked up by id in the bound source, and
 * sends clicks on the retry button to retryClick; unbind sets those fields back to null.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.match.score.MatchScoreboard;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class MatchActivity$$ViewBinder<T extends MatchActivity> implements ButterKnife.ViewBinder<T> {
  // Each findRequiredView fails with the quoted field or method description when its id is absent,
  // so the layout must contain all six ids.
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scoreboard_team, "field 'matchScoreboard'");
    target.matchScoreboard = finder.castView(view, R.id.scoreboard_team, "field 'matchScoreboard'");
    view = finder.findRequiredView(source, R.id.list, "field 'commentaryRecyclerView'");
    target.commentaryRecyclerView = finder.castView(view, R.id.list, "field 'commentaryRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.layout_error, "field 'errorLayout'");
    target.errorLayout = finder.castView(view, R.id.layout_error, "field 'errorLayout'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.tv_error, "field 'errorTextView'");
    view = finder.findRequiredView(source, R.id.btn_retry, "method 'retryClick'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid taps call
    // retryClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retryClick();
      }
    });
  }

  // Only the fields are cleared here; the retry click listener stays on the button.
  @Override public void unbind(T target) {
    target.matchScoreboard = null;
    target.commentaryRecyclerView = null;
    target.progressBar = null;
    target.errorLayout = null;
    target.errorTextView = null;
  }
}
