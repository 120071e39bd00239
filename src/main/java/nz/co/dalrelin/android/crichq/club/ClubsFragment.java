/*
 * An AdminFragment listing clubs. It adds a New item that opens the club editor in create mode and
 * makes Up finish the host activity. Entity taps open the club normally or, when the host was
 * started with the pick action, as a picker whose result returns to the host.
 */
package nz.co.dalrelin.android.crichq.club;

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
 * Admin list of clubs with a menu action to create a new one. Hosted by the admin tabs and, as a
 * picker, by ClubsActivity.
 */
public class ClubsFragment extends AdminFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never called, and the New item
        // is never shown.
        setHasOptionsMenu(true);
    }

    @Override
    @NotNull
    public Class<? extends SyncableEntity> getEntityClass() {
        // Clubs are "groups" on the server, so a refresh fetches the groups list.
        return Club.class;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        // Used as the fragment's title, the same string ClubsActivity sets.
        return R.string.tab_manage_clubs;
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
                // Up finishes whichever activity hosts the fragment and returns no result.
                getActivity().finish();
                handled = true;
                break;
            }
            case R.id.menu_new: {
                // The editor opens with no action, which creates a club. The new club shows up in
                // the list when this fragment resumes.
                startActivity(new Intent(getActivity(), ClubEditorActivity.class));
                handled = true;
                break;
            }
            default:
                // Other items go to AdminFragment.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * In pick mode the club opens as a picker, and the team it returns reaches the host activity.
     */
    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        if (isActionPick()) {
            // The picker's result comes back to the host activity's onActivityResult, which
            // forwards it.
            EntityClickHelper.clubPickClick(getActivity(), syncableEntity);
        } else {
            // Outside pick mode the club opens for viewing.
            EntityClickHelper.clubClick(getActivity(), syncableEntity);
        }
    }
}
