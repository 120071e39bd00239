/*
 * Wires the fourteen match-information TextViews of MatchInfoActivity to their layout ids and
 * releases them on unbind. For each field, bind looks up the view by id against the source the
 * Finder is given and casts it to TextView. unbind nulls the same fields in the same order.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * Writes MatchInfoActivity's fields directly, so those fields must remain non-private and typed as
 * TextView.
 */
public class MatchInfoActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.graphs.MatchInfoActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * A missing id or a wrong view type fails with an error naming the quoted field. The activity
   * therefore needs a content view containing all fourteen ids before binding, and after a
   * successful bind every one of these fields is non-null.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'dateTextView'");
    target.dateTextView = finder.castView(view, R.id.tv_date, "field 'dateTextView'");
    view = finder.findRequiredView(source, R.id.tv_toss, "field 'tossTextView'");
    target.tossTextView = finder.castView(view, R.id.tv_toss, "field 'tossTextView'");
    view = finder.findRequiredView(source, R.id.tv_ground, "field 'groundTextView'");
    target.groundTextView = finder.castView(view, R.id.tv_ground, "field 'groundTextView'");
    view = finder.findRequiredView(source, R.id.tv_created_via, "field 'createdViaTextView'");
    target.createdViaTextView = finder.castView(view, R.id.tv_created_via, "field 'createdViaTextView'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'locationTextView'");
    target.locationTextView = finder.castView(view, R.id.tv_location, "field 'locationTextView'");
    view = finder.findRequiredView(source, R.id.tv_match_officials, "field 'matchOfficialsTextView'");
    target.matchOfficialsTextView = finder.castView(view, R.id.tv_match_officials, "field 'matchOfficialsTextView'");
    view = finder.findRequiredView(source, R.id.tv_match_type, "field 'matchTypeTextView'");
    target.matchTypeTextView = finder.castView(view, R.id.tv_match_type, "field 'matchTypeTextView'");
    view = finder.findRequiredView(source, R.id.tv_match_id, "field 'matchIdTextView'");
    target.matchIdTextView = finder.castView(view, R.id.tv_match_id, "field 'matchIdTextView'");
    view = finder.findRequiredView(source, R.id.tv_scorer, "field 'scorerTextView'");
    target.scorerTextView = finder.castView(view, R.id.tv_scorer, "field 'scorerTextView'");
    view = finder.findRequiredView(source, R.id.tv_competition, "field 'competitionTextView'");
    target.competitionTextView = finder.castView(view, R.id.tv_competition, "field 'competitionTextView'");
    // The competition-related views are required here even though the activity fills them only
    // when fixture info exists. A layout without them still fails at bind time.
    view = finder.findRequiredView(source, R.id.tv_draw, "field 'drawTextView'");
    target.drawTextView = finder.castView(view, R.id.tv_draw, "field 'drawTextView'");
    view = finder.findRequiredView(source, R.id.tv_round, "field 'roundTextView'");
    target.roundTextView = finder.castView(view, R.id.tv_round, "field 'roundTextView'");
    view = finder.findRequiredView(source, R.id.tv_level, "field 'levelTextView'");
    target.levelTextView = finder.castView(view, R.id.tv_level, "field 'levelTextView'");
    view = finder.findRequiredView(source, R.id.tv_organisation, "field 'organisationTextView'");
    target.organisationTextView = finder.castView(view, R.id.tv_organisation, "field 'organisationTextView'");
  }

  /**
   * After this runs, any code in the activity that touches these fields would throw
   * NullPointerException.
   */
  @Override public void unbind(T target) {
    target.dateTextView = null;
    target.tossTextView = null;
    target.groundTextView = null;
    target.createdViaTextView = null;
    target.locationTextView = null;
    target.matchOfficialsTextView = null;
    target.matchTypeTextView = null;
    target.matchIdTextView = null;
    target.scorerTextView = null;
    target.competitionTextView = null;
    target.drawTextView = null;
    target.roundTextView = null;
    target.levelTextView = null;
    target.organisationTextView = null;
  }
}
