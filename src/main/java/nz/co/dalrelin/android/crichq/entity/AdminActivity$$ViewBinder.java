/*
 * Looks up the pager, tab strip and toolbar views of an AdminActivity by resource ID, assigns them
 * to its fields, and clears those fields again on unbind.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class AdminActivity$$ViewBinder<T extends AdminActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this ID, and castView then casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
  }

  /**
   * Nulling the three fields drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabLayout = null;
    target.toolbar = null;
  }
}
