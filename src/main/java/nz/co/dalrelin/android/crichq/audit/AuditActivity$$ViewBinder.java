/*
 * Fills AuditActivity's viewPager, tabLayout and toolbar fields from the views with ids pager,
 * tabs and toolbar_actionbar, and clears them again on unbind.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class AuditActivity$$ViewBinder<T extends AuditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent and names the quoted field in its message;
        // castView then casts the view to the field's type.
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the references to the views once the target is unbound.
        target.viewPager = null;
        target.tabLayout = null;
        target.toolbar = null;
    }
}
