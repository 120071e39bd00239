/*
 * Wires a LandingActivity's views for ButterKnife: bind looks up the join button and welcome text
 * by id, stores them in the activity's fields, and routes clicks on the join and login buttons to
 * joinClicked and loginClicked; unbind clears both fields.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class LandingActivity$$ViewBinder<T extends LandingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.join_btn, "field 'joinButton' and method 'joinClicked'");
    target.joinButton = finder.castView(view, R.id.join_btn, "field 'joinButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.joinClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.welcome_text, "field 'welcomeText'");
    target.welcomeText = finder.castView(view, R.id.welcome_text, "field 'welcomeText'");
    // The login button only gets a click listener and no field keeps it, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.login_btn, "method 'loginClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.joinButton = null;
    target.welcomeText = null;
  }
}
