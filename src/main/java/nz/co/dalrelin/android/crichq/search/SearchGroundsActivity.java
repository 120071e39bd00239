/*
 * Restricts the shared search screen to grounds and turns it into a picker. A tapped ground is
 * handled by EntityClickHelper.groundPickClick. The New menu item opens the ground editor map with
 * ACTION_PICK, and a successful result from that editor is passed on as this activity's own
 * result.
 */
package nz.co.dalrelin.android.crichq.search;

import android.content.Intent;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.ground.GroundEditorMapActivity;

import org.jetbrains.annotations.NotNull;

public class SearchGroundsActivity extends SearchActivity {

    /**
     * Request code for the ground editor launch; onActivityResult checks it before passing the
     * editor's result on.
     */
    public static final int PICK_GROUND_REQUEST = 1;

    @Override
    protected Class<? extends SyncableEntity> getSyncableEntityClass() {
        return Ground.class;
    }

    @Override
    public boolean onOptionsItemSelected(final @NotNull MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.menu_new:
                // ACTION_PICK asks the editor for a ground to be returned, not just edited, so its
                // result can be relayed to whoever started this search.
                final Intent intent = new Intent(SearchGroundsActivity.this, GroundEditorMapActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, PICK_GROUND_REQUEST);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one that returns no data, leaves the search open. Only a
        // successful pick that carries data is handed to the caller, and then this screen closes.
        if (requestCode == PICK_GROUND_REQUEST && data != null && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onEntityClick(final SyncableEntity syncableEntity) {
        EntityClickHelper.groundPickClick(this, syncableEntity);
    }
}
