/*
 * Binds PlayerFilterActivity's clubFilterSwitch to the view with id cbox_club_filter, throwing if
 * that view is absent, and sets the field back to null on unbind.
 */
package nz.co.dalrelin.android.crichq.search;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class PlayerFilterActivity$$ViewBinder<T extends PlayerFilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cbox_club_filter, "field 'clubFilterSwitch'");
    target.clubFilterSwitch = finder.castView(view, R.id.cbox_club_filter, "field 'clubFilterSwitch'");
  }

  @Override public void unbind(T target) {
    target.clubFilterSwitch = null;
  }
}
