/*
 * Admin list of Team entities whose click handling depends on whether the screen was opened to
 * pick a team or to manage one.
 */
package nz.co.dalrelin.android.crichq.team;

import android.support.annotation.StringRes;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.AdminFragment;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Admin list of teams. It has no "new" action: a team is created inside its club, from the club
 * screen.
 */
public class TeamsFragment extends AdminFragment {

    @Override
    @NotNull
    public Class<? extends SyncableEntity> getEntityClass() {
        return Team.class;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.tab_manage_teams;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        // In pick mode a tap selects the team through teamPickClick; otherwise teamClick handles
        // it.
        if (isActionPick()) {
            EntityClickHelper.teamPickClick(getActivity(), syncableEntity);
        } else {
            EntityClickHelper.teamClick(getActivity(), syncableEntity);
        }
    }
}
