/*
 * Binds the three views of a batting-order row to a holder's fields, and clears them again. bind
 * finds each view by id in the source and casts it into the matching field, and unbind sets those
 * fields back to null.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BattingOrderAdapter$BattingOrderHolder$$ViewBinder<T extends BattingOrderAdapter.BattingOrderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id is looked up as required, so the layout passed as source must contain all three
    // ids. The quoted text names the field in any error message.
    view = finder.findRequiredView(source, R.id.batsman_index, "field 'batsmanIndex'");
    target.batsmanIndex = finder.castView(view, R.id.batsman_index, "field 'batsmanIndex'");
    view = finder.findRequiredView(source, R.id.batsman_name, "field 'batsmanName'");
    target.batsmanName = finder.castView(view, R.id.batsman_name, "field 'batsmanName'");
    view = finder.findRequiredView(source, R.id.iv_drag_handle, "field 'dragHandle'");
    target.dragHandle = finder.castView(view, R.id.iv_drag_handle, "field 'dragHandle'");
  }

  @Override public void unbind(T target) {
    target.batsmanIndex = null;
    target.batsmanName = null;
    target.dragHandle = null;
  }
}
