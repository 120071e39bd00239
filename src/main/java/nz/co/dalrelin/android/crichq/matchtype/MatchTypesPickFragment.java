/*
 * Offers match types to pick from. It merges the predefined types with the stored ones, optionally
 * narrows them with a MatchTypePredicate passed in the intent, and shows them through a
 * SyncableEntitySeparatorAdapter. A click on an entry goes to
 * EntityClickHelper.matchTypePickClick. The list is rebuilt on every onStart, so a match type
 * created through the new-item menu shows up once the user returns from the editor.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

public class MatchTypesPickFragment extends ListFragment implements SyncableEntitySeparatorAdapter.OnEntityClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding here rather than in onCreate picks up entities added or changed while another
        // activity was on top.
        populateList();
    }

    private void populateList() {

        // When the extra is absent this is null, and every match type is listed unfiltered.
        MatchTypePredicate matchTypePredicate = getActivity().getIntent().getParcelableExtra("EXTRA_MATCH_TYPE_PREDICATE");

        SyncableEntityManager syncableEntityManager = SyncableEntityManager.getInstance();
        List<MatchType> matchTypes = new ArrayList<MatchType>();
        List<MatchType> predefinedMatchTypes = syncableEntityManager.getPredefinedMatchTypes();
        // Predefined types go in first, followed by the stored types in the order
        // getAllForManageSortedList returns them.
        matchTypes.addAll(predefinedMatchTypes);
        matchTypes.addAll(syncableEntityManager.getAllForManageSortedList(MatchType.class));
        if (matchTypePredicate != null) {
            // Collections2.filter returns a live filtered view, so it is copied into a new
            // ArrayList to get a fixed list for the adapter.
            Collection<MatchType> filteredMatchTypes = Collections2.filter(matchTypes, matchTypePredicate);
            matchTypes = new ArrayList<MatchType>(filteredMatchTypes);
        }

        // A new adapter is created and set on every rebuild, replacing the previous one instead of
        // appending to it.
        SyncableEntitySeparatorAdapter matchTypeAdapter = new SyncableEntitySeparatorAdapter(getActivity(), getListView(), this);
        setListAdapter(matchTypeAdapter);
        //noinspection unchecked
        matchTypeAdapter.addCollection(matchTypes);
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
                // Up navigation finishes the picker activity.
                getActivity().finish();
                handled = true;
                break;
            }
            case R.id.menu_new: {
                // Opens the editor in insert mode; the new type appears when onStart repopulates
                // the list.
                Intent editorIntent = new Intent(getActivity(), MatchTypeEditorActivity.class);
                editorIntent.setAction(Intent.ACTION_INSERT);
                startActivity(editorIntent);
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        //noinspection unchecked
        EntityClickHelper.matchTypePickClick(getActivity(),  syncableEntity);
    }

}
