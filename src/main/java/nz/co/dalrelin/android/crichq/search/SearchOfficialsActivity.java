/*
 * Restricts the shared search screen to officials and makes it a picker, with tapped officials
 * handled by EntityClickHelper.officialPickClick. The New item is dropped from the options menu.
 * The menu handler still maps that id to the official editor, launched with ACTION_PICK. A
 * successful editor result that carries data is relayed to the caller before this activity
 * finishes.
 */
package nz.co.dalrelin.android.crichq.search;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.official.OfficialEditorActivity;

import org.jetbrains.annotations.NotNull;

public class SearchOfficialsActivity extends SearchActivity {

    /**
     * Request code for the official editor; onActivityResult matches on it before relaying the
     * editor's result.
     */
    private static final int REQUEST_OFFICIAL = 0;

    @Override
    protected Class<? extends SyncableEntity> getSyncableEntityClass() {
        return Official.class;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item is removed only after the superclass has built the menu, since removeItem can
        // act only on items already there. Returning true keeps the rest of the menu shown.
        menu.removeItem(R.id.menu_new);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final @NotNull MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.menu_new:
                final Intent intent = new Intent(SearchOfficialsActivity.this, OfficialEditorActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, REQUEST_OFFICIAL);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored and the search stays open. Only a successful pick
        // with data is returned to the caller.
        if (requestCode == REQUEST_OFFICIAL && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onEntityClick(final SyncableEntity syncableEntity) {
        EntityClickHelper.officialPickClick(this, syncableEntity);
    }
}
