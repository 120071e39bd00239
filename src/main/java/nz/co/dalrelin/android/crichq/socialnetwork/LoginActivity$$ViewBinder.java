/*
 * Wires a LoginActivity's views for ButterKnife: bind finds six required views by id, casts each
 * into its matching field on the activity, and hooks the log-in button and forgot-password link to
 * loginClicked and resetPassword. unbind nulls those six fields once the views are no longer
 * needed.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is missing from the inflated
    // layout, and castView fails if the view has the wrong type, so the layout must hold every id
    // used here.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout'");
    target.loginLayout = finder.castView(view, R.id.login_layout, "field 'loginLayout'");
    view = finder.findRequiredView(source, R.id.email_layout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.email_layout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.email_login_field, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.email_login_field, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.password_layout, "field 'passwordLayout'");
    target.passwordLayout = finder.castView(view, R.id.password_layout, "field 'passwordLayout'");
    view = finder.findRequiredView(source, R.id.password_login_field, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.password_login_field, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.log_in_btn, "method 'loginClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginClicked();
      }
    });
    // The forgot-password link only gets a listener; no field keeps it, so unbind leaves it out.
    view = finder.findRequiredView(source, R.id.login_forgot_password, "method 'resetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resetPassword();
      }
    });
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.loginLayout = null;
    target.emailLayout = null;
    target.emailView = null;
    target.passwordLayout = null;
    target.passwordView = null;
  }
}
