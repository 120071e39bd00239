/*
 * Binds the child views of a MatchScoreboard to its fields and releases them again, following
 * Butter Knife's generated binder pattern. bind finds each view by id in the source, casts it to
 * the field's type and assigns it, with the quoted field name used in the error Butter Knife
 * reports when a view is missing. unbind sets every bound field back to null, so the target must
 * not use those fields after unbinding.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

// Generated code from Butter Knife. Do not modify!
public class MatchScoreboard$$ViewBinder<T extends MatchScoreboard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.team_score_view_batting_first, "field 'battingFirstTeamScoreView'");
    target.battingFirstTeamScoreView = finder.castView(view, R.id.team_score_view_batting_first, "field 'battingFirstTeamScoreView'");
    view = finder.findRequiredView(source, R.id.team_score_view_bowling_first, "field 'bowlingFirstTeamScoreView'");
    target.bowlingFirstTeamScoreView = finder.castView(view, R.id.team_score_view_bowling_first, "field 'bowlingFirstTeamScoreView'");
    view = finder.findRequiredView(source, R.id.ticker_tape, "field 'tickerTapeView'");
    target.tickerTapeView = finder.castView(view, R.id.ticker_tape, "field 'tickerTapeView'");
    view = finder.findRequiredView(source, R.id.batting_view, "field 'battingView'");
    target.battingView = finder.castView(view, R.id.batting_view, "field 'battingView'");
    view = finder.findRequiredView(source, R.id.bowling_view, "field 'bowlingView'");
    target.bowlingView = finder.castView(view, R.id.bowling_view, "field 'bowlingView'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'statusTextView'");
    target.statusTextView = finder.castView(view, R.id.tv_status, "field 'statusTextView'");
  }

  /**
   * Clears all six references that bind set, so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.battingFirstTeamScoreView = null;
    target.bowlingFirstTeamScoreView = null;
    target.tickerTapeView = null;
    target.battingView = null;
    target.bowlingView = null;
    target.statusTextView = null;
  }
}
