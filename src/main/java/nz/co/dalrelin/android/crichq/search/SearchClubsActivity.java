/*
 * Searches clubs and hands a picked club back to the caller. Result taps go to
 * EntityClickHelper.clubPickClick, and the menu's new item opens ClubEditorActivity. When the
 * editor succeeds, the new club's key is passed to ClubActivity with ACTION_PICK under
 * PICK_CLUB_REQUEST. A successful pick is forwarded as this screen's result and the screen
 * finishes.
 */
package nz.co.dalrelin.android.crichq.search;

import android.content.Intent;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubActivity;
import nz.co.dalrelin.android.crichq.club.ClubEditorActivity;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;

import org.jetbrains.annotations.NotNull;

public class SearchClubsActivity extends SearchActivity {

    /**
     * Request codes told apart in onActivityResult: one for a club picked in ClubActivity, one for
     * a club created in the editor.
     */
    private static final int PICK_CLUB_REQUEST = 0;
    private static final int NEW_CLUB_REQUEST = 1;

    @Override
    protected Class<? extends SyncableEntity> getSyncableEntityClass() {
        return Club.class;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_new:
                startActivityForResult(new Intent(this, ClubEditorActivity.class), NEW_CLUB_REQUEST);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, are ignored, so the search screen stays
        // open.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_CLUB_REQUEST:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case NEW_CLUB_REQUEST:
                    // The key comes back under EXTRA_CLUB_KEY and is passed on under the same
                    // extra name.
                    SyncableEntityKey clubKey = data.getParcelableExtra("EXTRA_CLUB_KEY");
                    Intent clubPick = new Intent(this, ClubActivity.class);
                    clubPick.putExtra("EXTRA_CLUB_KEY", clubKey);
                    clubPick.setAction(Intent.ACTION_PICK);
                    startActivityForResult(clubPick, PICK_CLUB_REQUEST);
                    break;
            }
        }
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        EntityClickHelper.clubPickClick(this, syncableEntity);
    }

}
