/*
 * Admin screen for match types. It gives AdminFragment MatchType as the entity class and the
 * manage-match-types tab title. It adds a new-item menu that opens MatchTypeEditorActivity to
 * create a match type, and it hands clicks on listed entities to EntityClickHelper.matchTypeClick.
 */
package nz.co.dalrelin.android.crichq.matchtype;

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

public class MatchTypesFragment extends AdminFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the new-item action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    @NotNull
    public Class getEntityClass() {
        return MatchType.class;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.tab_manage_match_types;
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
                // Up navigation closes the whole hosting activity rather than popping back.
                getActivity().finish();
                handled = true;
                break;
            }
            case R.id.menu_new: {
                Intent editorIntent = new Intent(getActivity(), MatchTypeEditorActivity.class);
                // ACTION_INSERT tells the editor to create a new match type instead of opening an
                // existing one.
                editorIntent.setAction(Intent.ACTION_INSERT);
                startActivity(editorIntent);
                handled = true;
                break;
            }
            default:
                // Any other item falls through to the base class, which reports whether it handled
                // it.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        //noinspection unchecked
        EntityClickHelper.matchTypeClick(getActivity(),  syncableEntity);
    }

}
