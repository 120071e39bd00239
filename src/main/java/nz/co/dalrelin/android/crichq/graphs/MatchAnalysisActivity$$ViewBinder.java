/*
 * Connects each of the fourteen TextView fields of MatchAnalysisActivity to the view with the
 * matching layout id, and clears them again. The fields come in home/away pairs: one title and six
 * statistic lines per team. bind looks up each view through the supplied Finder, which resolves
 * ids against the source object, and then casts the view to the field's type. When
 * ButterKnife.bind(this) is called from the activity, the source is the activity itself. unbind
 * nulls the same fields, so the target stops referring to the views.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * T is MatchAnalysisActivity or a subclass, and this class assigns its fields directly. Those
 * fields must therefore stay non-private in that package and keep the TextView type.
 */
public class MatchAnalysisActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.graphs.MatchAnalysisActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls looks up a view and then casts it. The quoted string only names the field
   * in the error raised when the id is absent from the content view or the view is not a TextView.
   * For that reason the activity's layout must already be set when this runs.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup, and only the cast result is kept on the target.
    view = finder.findRequiredView(source, R.id.textView_team1, "field 'homeTeamTitleTextView'");
    target.homeTeamTitleTextView = finder.castView(view, R.id.textView_team1, "field 'homeTeamTitleTextView'");
    view = finder.findRequiredView(source, R.id.textView_team2, "field 'awayTeamTitleTextView'");
    target.awayTeamTitleTextView = finder.castView(view, R.id.textView_team2, "field 'awayTeamTitleTextView'");
    view = finder.findRequiredView(source, R.id.tv_team1_dot_ball, "field 'homeTeamDotBallsFacedTextView'");
    target.homeTeamDotBallsFacedTextView = finder.castView(view, R.id.tv_team1_dot_ball, "field 'homeTeamDotBallsFacedTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_dot_ball, "field 'awayTeamDotBallsFacedTextView'");
    target.awayTeamDotBallsFacedTextView = finder.castView(view, R.id.tv_team2_dot_ball, "field 'awayTeamDotBallsFacedTextView'");
    view = finder.findRequiredView(source, R.id.tv_team1_maidens, "field 'homeTeamMaidensFacedTextView'");
    target.homeTeamMaidensFacedTextView = finder.castView(view, R.id.tv_team1_maidens, "field 'homeTeamMaidensFacedTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_maidens, "field 'awayTeamMaidensFacedTextView'");
    target.awayTeamMaidensFacedTextView = finder.castView(view, R.id.tv_team2_maidens, "field 'awayTeamMaidensFacedTextView'");
    // Wides and no-balls share one view per team, so a layout must offer a single id for both
    // counts.
    view = finder.findRequiredView(source, R.id.tv_team1_wides_no_ball, "field 'homeTeamWidesNoBallsFacedTextView'");
    target.homeTeamWidesNoBallsFacedTextView = finder.castView(view, R.id.tv_team1_wides_no_ball, "field 'homeTeamWidesNoBallsFacedTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_wides_no_ball, "field 'awayTeamWidesNoBallsFacedTextView'");
    target.awayTeamWidesNoBallsFacedTextView = finder.castView(view, R.id.tv_team2_wides_no_ball, "field 'awayTeamWidesNoBallsFacedTextView'");
    view = finder.findRequiredView(source, R.id.tv_team1_boundaries_runs, "field 'homeTeamRunsFromBoundariesTextView'");
    target.homeTeamRunsFromBoundariesTextView = finder.castView(view, R.id.tv_team1_boundaries_runs, "field 'homeTeamRunsFromBoundariesTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_boundaries_runs, "field 'awayTeamRunsFromBoundariesTextView'");
    target.awayTeamRunsFromBoundariesTextView = finder.castView(view, R.id.tv_team2_boundaries_runs, "field 'awayTeamRunsFromBoundariesTextView'");
    view = finder.findRequiredView(source, R.id.tv_team1_partnerships_runs, "field 'homeTeamTwoHighestPartnershipsTextView'");
    target.homeTeamTwoHighestPartnershipsTextView = finder.castView(view, R.id.tv_team1_partnerships_runs, "field 'homeTeamTwoHighestPartnershipsTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_partnerships_runs, "field 'awayTeamTwoHighestPartnershipsTextView'");
    target.awayTeamTwoHighestPartnershipsTextView = finder.castView(view, R.id.tv_team2_partnerships_runs, "field 'awayTeamTwoHighestPartnershipsTextView'");
    view = finder.findRequiredView(source, R.id.tv_team1_highest_scores, "field 'homeTeamTwoHighestScoresTextView'");
    target.homeTeamTwoHighestScoresTextView = finder.castView(view, R.id.tv_team1_highest_scores, "field 'homeTeamTwoHighestScoresTextView'");
    view = finder.findRequiredView(source, R.id.tv_team2_highest_scores, "field 'awayTeamTwoHighestScoresTextView'");
    target.awayTeamTwoHighestScoresTextView = finder.castView(view, R.id.tv_team2_highest_scores, "field 'awayTeamTwoHighestScoresTextView'");
  }

  /**
   * Nulls exactly the fields that bind assigned. Afterwards any setText on them throws
   * NullPointerException, while the views themselves are left as they were.
   */
  @Override public void unbind(T target) {
    target.homeTeamTitleTextView = null;
    target.awayTeamTitleTextView = null;
    target.homeTeamDotBallsFacedTextView = null;
    target.awayTeamDotBallsFacedTextView = null;
    target.homeTeamMaidensFacedTextView = null;
    target.awayTeamMaidensFacedTextView = null;
    target.homeTeamWidesNoBallsFacedTextView = null;
    target.awayTeamWidesNoBallsFacedTextView = null;
    target.homeTeamRunsFromBoundariesTextView = null;
    target.awayTeamRunsFromBoundariesTextView = null;
    target.homeTeamTwoHighestPartnershipsTextView = null;
    target.awayTeamTwoHighestPartnershipsTextView = null;
    target.homeTeamTwoHighestScoresTextView = null;
    target.awayTeamTwoHighestScoresTextView = null;
  }
}
