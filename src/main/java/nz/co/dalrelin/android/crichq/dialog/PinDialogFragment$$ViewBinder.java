/*
 * Wires PinDialogFragment's pinView and messageView to the views with ids text_pin and text_msg
 * inside the given source, and clears both fields on unbind.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class PinDialogFragment$$ViewBinder<T extends PinDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.text_pin, "field 'pinView'");
    target.pinView = finder.castView(view, R.id.text_pin, "field 'pinView'");
    view = finder.findRequiredView(source, R.id.text_msg, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.text_msg, "field 'messageView'");
  }

  @Override public void unbind(T target) {
    target.pinView = null;
    target.messageView = null;
  }
}
