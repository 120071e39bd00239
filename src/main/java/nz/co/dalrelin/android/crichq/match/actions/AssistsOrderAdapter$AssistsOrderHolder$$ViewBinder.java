/*
 * Binds the three views of an assist list row to an AssistsOrderHolder. bind looks each view up by
 * id in the source as a required view, casts it and stores it in the matching field. unbind sets
 * those fields back to null.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class AssistsOrderAdapter$AssistsOrderHolder$$ViewBinder<T extends AssistsOrderAdapter.AssistsOrderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description string is used in the error text if the view is absent.
    view = finder.findRequiredView(source, R.id.assist_index, "field 'assistIndex'");
    target.assistIndex = finder.castView(view, R.id.assist_index, "field 'assistIndex'");
    view = finder.findRequiredView(source, R.id.assist_name, "field 'assistName'");
    target.assistName = finder.castView(view, R.id.assist_name, "field 'assistName'");
    view = finder.findRequiredView(source, R.id.button_delete_assist, "field 'assistDelete'");
    target.assistDelete = finder.castView(view, R.id.button_delete_assist, "field 'assistDelete'");
  }

  @Override public void unbind(final T target) {
    target.assistIndex = null;
    target.assistName = null;
    target.assistDelete = null;
  }
}
