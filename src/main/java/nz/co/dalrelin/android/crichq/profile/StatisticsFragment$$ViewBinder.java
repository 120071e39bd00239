/*
 * Fills StatisticsFragment's expandable list field from an inflated view, and clears that field
 * again on unbind.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class StatisticsFragment$$ViewBinder<T extends StatisticsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the layout lacks this id;
        // castView then checks the view's type.
        view = (View) finder.findRequiredView(source, R.id.player_profile_statistics, "field 'competitionMatchLevelListView'");
        target.competitionMatchLevelListView = (ExpandableListView) finder.castView(view, R.id.player_profile_statistics, "field 'competitionMatchLevelListView'");
    }

    @Override
    public void unbind(T target) {
        target.competitionMatchLevelListView = null;
    }
}
