/*
 * Connects MatchesActivity to its layout. bind finds the pager, tabs and toolbar by id as required
 * views and stores them in the activity's fields, and it hooks the floating button's click to
 * newMatchClick. unbind sets the three view fields back to null.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nz.co.dalrelin.android.crichq.R;

public class MatchesActivity$$ViewBinder<T extends MatchesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.<ViewPager>castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.<TabLayout>castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
    target.toolbar = finder.<Toolbar>castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
    // The button gets no field, only a click handler. DebouncingOnClickListener filters out repeat
    // taps that come in quick succession before calling newMatchClick.
    view = finder.findRequiredView(source, R.id.fab, "method 'newMatchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newMatchClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabLayout = null;
    target.toolbar = null;
  }
}
