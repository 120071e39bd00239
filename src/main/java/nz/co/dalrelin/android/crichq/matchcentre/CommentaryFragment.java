/*
 * Builds a fragment whose whole view is a vertically scrolling RecyclerView of one innings'
 * commentary with dividers. The innings index is read from the fragment arguments and the items
 * are fetched from the CricEngine singleton. A CommentaryAdapter over those items is then attached
 * to the list.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.DividerItemDecoration;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;

import org.jetbrains.annotations.Nullable;

public class CommentaryFragment extends Fragment {
    public static final String EXTRA_INNINGS_INDEX = "EXTRA_INNINGS_INDEX";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment_commentary layout's root must itself be a RecyclerView, because it is cast
        // and returned as the fragment's view.
        final RecyclerView commentaryRecyclerView   = (RecyclerView)inflater.inflate(R.layout.fragment_commentary, container, false);

        // Arguments must be set before the view is created, as CommentaryFragmentPagerAdapter
        // does. Without them getArguments returns null and this line throws.
        final int inningsIndex = getArguments().getInt(EXTRA_INNINGS_INDEX);

        commentaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 1 is the vertical orientation constant, matching the default direction of the
        // LinearLayoutManager set above.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        commentaryRecyclerView.addItemDecoration(itemDecoration);

        final List<FixedBannerAdRecyclerAdapter.RecyclableListItem> commentaryItems = CricEngine.getInstance().getAllCommentaryItems(inningsIndex);

        // getActivity supplies both the adapter's inflation context and the activity its
        // full-commentary button starts from.
        final CommentaryAdapter commentaryAdapter = new CommentaryAdapter(getActivity(), commentaryItems);
        commentaryRecyclerView.setAdapter(commentaryAdapter);

        return commentaryRecyclerView;
    }
}
