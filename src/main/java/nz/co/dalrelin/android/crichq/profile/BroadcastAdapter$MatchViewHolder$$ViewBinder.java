/*
 * Binds the match row's container and its home and away club and team name labels after the common
 * row fields, and nulls them after the base unbind. Every lookup here is required, so each id must
 * exist in the match layout.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BroadcastAdapter$MatchViewHolder$$ViewBinder<T extends BroadcastAdapter.MatchViewHolder> extends BroadcastAdapter$BroadcastViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.broadcast_match, "field 'match'");
    // The match container is kept as an untyped View, so unlike the four labels it is never cast.
    target.match = view;
    view = finder.findRequiredView(source, R.id.home_team_club_name, "field 'homeClubName'");
    target.homeClubName = finder.castView(view, R.id.home_team_club_name, "field 'homeClubName'");
    view = finder.findRequiredView(source, R.id.home_team_name, "field 'homeTeamName'");
    target.homeTeamName = finder.castView(view, R.id.home_team_name, "field 'homeTeamName'");
    view = finder.findRequiredView(source, R.id.away_team_club_name, "field 'awayClubName'");
    target.awayClubName = finder.castView(view, R.id.away_team_club_name, "field 'awayClubName'");
    view = finder.findRequiredView(source, R.id.away_team_name, "field 'awayTeamName'");
    target.awayTeamName = finder.castView(view, R.id.away_team_name, "field 'awayTeamName'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.match = null;
    target.homeClubName = null;
    target.homeTeamName = null;
    target.awayClubName = null;
    target.awayTeamName = null;
  }
}
