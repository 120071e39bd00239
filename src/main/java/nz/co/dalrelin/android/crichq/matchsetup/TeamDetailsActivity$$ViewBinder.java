/*
 * Fills the two @Bind fields of TeamDetailsActivity from a source view, casting each required view
 * to the field's type, and clears both fields again on unbind.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class TeamDetailsActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.matchsetup.TeamDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used in the error ButterKnife raises when the id is not found.
    view = finder.findRequiredView(source, R.id.textView_wicket_keeper_header, "field 'wicketKeeperHeader'");
    target.wicketKeeperHeader = finder.castView(view, R.id.textView_wicket_keeper_header, "field 'wicketKeeperHeader'");
    view = finder.findRequiredView(source, R.id.textView_user_info, "field 'userInfoTextView'");
    target.userInfoTextView = finder.castView(view, R.id.textView_user_info, "field 'userInfoTextView'");
  }

  @Override public void unbind(T target) {
    target.wicketKeeperHeader = null;
    target.userInfoTextView = null;
  }
}
