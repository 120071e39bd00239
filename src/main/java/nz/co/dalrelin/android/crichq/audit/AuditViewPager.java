/*
 * A pager for the audit screen that can hand back the fragment for the page now shown.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The audit screen's pager; its adapter is always an AuditFragmentPagerAdapter.
 */
public class AuditViewPager extends ViewPager {

    public AuditViewPager(Context context) {
        super(context);
    }

    public AuditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuditFragment getCurrentFragment() {
        // An AuditFragmentPagerAdapter must be set first, since the cast fails on any other
        // adapter; the adapter is asked for the page at the current index.
        return ((AuditFragmentPagerAdapter) getAdapter()).getItem(getCurrentItem());
    }
}
