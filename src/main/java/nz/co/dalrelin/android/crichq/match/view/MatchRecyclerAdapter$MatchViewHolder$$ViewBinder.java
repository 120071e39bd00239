/*
 * Puts a MatchViewHolder's card and its two team containers in place from a row view: bind looks
 * up each view by id as a required view and casts it to the field's type, and unbind nulls the
 * same three fields. MatchViewHolder's constructor reads team1Layout and team2Layout right after
 * ButterKnife.bind, so those two fields must be set here first.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class MatchRecyclerAdapter$MatchViewHolder$$ViewBinder<T extends MatchRecyclerAdapter.MatchViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_match, "field 'cardView'");
    target.cardView = finder.<CardView>castView(view, R.id.card_match, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.team1, "field 'team1Layout'");
    target.team1Layout = finder.<RelativeLayout>castView(view, R.id.team1, "field 'team1Layout'");
    view = finder.findRequiredView(source, R.id.team2, "field 'team2Layout'");
    target.team2Layout = finder.<RelativeLayout>castView(view, R.id.team2, "field 'team2Layout'");
  }

  @Override public void unbind(T target) {
    target.cardView = null;
    target.team1Layout = null;
    target.team2Layout = null;
  }
}
