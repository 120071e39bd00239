/*
 * Admin list tab for officials, built on AdminFragment with Official as its entity class. Item
 * taps go to the pick or detail flow depending on whether the list was opened for picking. A
 * menu_new item starts the editor.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.AdminFragment;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment to manage officials
 */
public class OfficialsFragment extends AdminFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that this fragment receives options-menu callbacks such as
        // `onOptionsItemSelected`.
        setHasOptionsMenu(true);
    }

    @Override @StringRes
    public int getTitleResId() {
        return R.string.tab_manage_officials;
    }

    @NotNull
    @Override
    public Class getEntityClass() {
        return Official.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_new:
                // Starts the editor without an action or key extra, so no existing official is
                // passed to it.
                Intent intent = new Intent(getActivity(), OfficialEditorActivity.class);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onEntityClick(SyncableEntity entity) {
        // In pick mode the tap is handed to the pick helper; otherwise it opens the normal
        // official view.
        if (isActionPick() ) {
            EntityClickHelper.officialPickClick(getActivity(), entity);
        } else {
            EntityClickHelper.officialClick(getActivity(), entity);
        }

    }


}
