/*
 * Binds the team-name EditText into TeamEditorActivity by resource ID and clears it on unbind. A
 * layout without editText_team_name fails during bind with an error naming the field.
 */
package nz.co.dalrelin.android.crichq.team;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class TeamEditorActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.team.TeamEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editText_team_name, "field 'teamNameView'");
    target.teamNameView = finder.castView(view, R.id.editText_team_name, "field 'teamNameView'");
  }

  @Override public void unbind(T target) {
    target.teamNameView = null;
  }
}
