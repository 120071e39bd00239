/*
 * Supplies one CommentaryFragment page per innings played so far, titled with a commentary label
 * and the innings number. Every fragment is created in the constructor with its innings index
 * stored in its arguments. getItem and getCount only read that list, and getPageTitle builds the
 * label from a string resource.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;

public class CommentaryFragmentPagerAdapter extends FragmentPagerAdapter {
    @NotNull
    private final List<CommentaryFragment> fragments = new ArrayList<>();

    public CommentaryFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        final CricEngine cricEngine = CricEngine.getInstance();

        // Runs from innings 0 up to and including the last active index, but not at all until the
        // first innings has started. For example, a last active index of 1 gives two fragments,
        // for indexes 0 and 1.
        for (int innings = 0; innings <= cricEngine.getLastActiveInningsIndex() && cricEngine.hasFirstInningsStarted(); innings++) {
            final Bundle bundle = new Bundle();
            bundle.putInt(CommentaryFragment.EXTRA_INNINGS_INDEX, innings);

            final CommentaryFragment commentaryFragment = new CommentaryFragment();
            commentaryFragment.setArguments(bundle);
            fragments.add(commentaryFragment);
        }
    }

    @Override
    public CommentaryFragment getItem(int position) {
        // The list is only filled in the constructor, so the page count stays fixed for the life
        // of this adapter.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Context applicationContext = AppManager.getInstance().getApplicationContext();
        // Positions count from zero and titles from one, so position 0 shows the commentary label
        // followed by 1.
        return applicationContext.getString(R.string.title_commentary_fragment) + (position + 1);
    }
}
