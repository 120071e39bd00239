/*
 * Gives AdminFragment the Ground entity class and the title, and adds a "new" menu item. Taps are
 * routed by isActionPick(). In pick mode, a tapped ground goes through
 * EntityClickHelper.groundPickClick, and a new one comes from the map editor, started from the
 * host activity for request code 1. Otherwise both paths just open the next screen. The host's
 * onActivityResult turns either pick into its own result.
 */
package nz.co.dalrelin.android.crichq.ground;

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
 * Admin list of grounds with a menu action to create a new one. Hosted by the admin tabs and, as a
 * picker, by GroundsActivity.
 */
public class GroundsFragment extends AdminFragment {

    /**
     * The same request code as EntityClickHelper.groundPickClick, so the host forwards a picked
     * and a newly created ground alike.
     */
    private static final int PICK_GROUND_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called, so
        // neither the "new" item nor Up would work.
        setHasOptionsMenu(true);
    }

    @Override
    @NotNull
    public Class<? extends SyncableEntity> getEntityClass() {
        return Ground.class;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.tab_manage_grounds;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Finishing without setResult means a picking caller receives RESULT_CANCELED.
                getActivity().finish();
                handled = true;
                break;
            }
            case R.id.menu_new: {
                Intent editorIntent = new Intent(getActivity(), GroundEditorMapActivity.class);
                if (isActionPick()) {
                    // As a picker the editor shows Done and returns the new ground, which the host
                    // activity passes on to its caller.
                    editorIntent.setAction(Intent.ACTION_PICK);
                    // Started from the activity rather than the fragment, so
                    // GroundsActivity.onActivityResult sees request code 1 unchanged. A fragment's
                    // own startActivityForResult would alter the code the activity receives.
                    getActivity().startActivityForResult(editorIntent, PICK_GROUND_REQUEST);
                } else {
                    startActivity(editorIntent);
                }
                handled = true;
                break;
            }
            default:
                // Items not handled here fall through to AdminFragment.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        // The same check as the "new" item, so a tapped ground and a created one return the same
        // way.
        if (isActionPick()) {
            EntityClickHelper.groundPickClick(getActivity(), syncableEntity);
        } else {
            EntityClickHelper.groundClick(getActivity(), syncableEntity);
        }
    }
}
