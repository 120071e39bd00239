/*
 * Attaches six view fields of a BaseGraphActivity to views looked up by id in the given source,
 * and releases them again. bind does a lookup and then a cast for each field, and unbind sets
 * every one of those fields back to null.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BaseGraphActivity$$ViewBinder<T extends BaseGraphActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    // The plot and tooltip lookups are optional, so these fields stay null when the layout lacks
    // those ids. The other four lookups are required and fail, naming the field, when the view is
    // absent.
    view = finder.findOptionalView(source, R.id.multitouchPlot, null);
    target.multiTouchPlot = finder.castView(view, R.id.multitouchPlot, "field 'multiTouchPlot'");
    view = finder.findRequiredView(source, R.id.btn_swap_mvp, "field 'swapButton'");
    target.swapButton = finder.castView(view, R.id.btn_swap_mvp, "field 'swapButton'");
    view = finder.findOptionalView(source, R.id.wicketToolTip, null);
    target.tooltip = finder.castView(view, R.id.wicketToolTip, "field 'tooltip'");
    view = finder.findRequiredView(source, R.id.extraNavControl, "field 'extraNavControl'");
    target.extraNavControl = finder.castView(view, R.id.extraNavControl, "field 'extraNavControl'");
    view = finder.findRequiredView(source, R.id.no_innings_display_text, "field 'noInningsText'");
    target.noInningsText = finder.castView(view, R.id.no_innings_display_text, "field 'noInningsText'");
    view = finder.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.rootLayout, "field 'rootLayout'");
  }

  /**
   * Nulls every field that bind set, so the target keeps no references to its views; it is the
   * matching counterpart to bind.
   */
  @Override public void unbind(final T target) {
    target.multiTouchPlot = null;
    target.swapButton = null;
    target.tooltip = null;
    target.extraNavControl = null;
    target.noInningsText = null;
    target.rootLayout = null;
  }
}
