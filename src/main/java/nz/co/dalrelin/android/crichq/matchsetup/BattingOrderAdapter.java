/*
 * Builds the list rows for a team's batting order from the list of match players it is given. It
 * keeps that list, not a copy. getView reuses rows through a BattingOrderHolder kept in each row's
 * tag, numbers rows from 1 and adds captain and keeper markers to names. While an innings is in
 * progress, it asks the shared CricEngine to style each row: the two batsmen at the crease are
 * bold, and only players yet to bat show a drag handle. The add methods skip players already
 * present.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.NotNull;

public class BattingOrderAdapter extends BaseAdapter {

    /**
     * The order of this list is the batting order shown. Because the list is shared, adding or
     * removing here changes the caller's list too.
     */
    private final List<MatchPlayer> matchPlayers;
    private final Context context;

    public BattingOrderAdapter(@NotNull Context context, @NotNull List<MatchPlayer> matchPlayers) {
        this.matchPlayers = matchPlayers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return matchPlayers.size();
    }

    @Override
    public MatchPlayer getItem(int position) {
        return matchPlayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a player's id changes whenever rows are inserted or moved.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BattingOrderHolder viewHolder;
        View tempView = view;
        MatchPlayer matchPlayer = getItem(position);
        String name = matchPlayer.getFullName();
        MatchPlayer captain = matchPlayer.getMatchTeam().getCaptain();
        MatchPlayer keeper = matchPlayer.getMatchTeam().getKeeper();
        long matchPlayerDbId = matchPlayer.getDbId();

        if (tempView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            tempView = inflater.inflate(R.layout.list_item_batsman_order, parent, false);
            viewHolder = new BattingOrderHolder(tempView);
            tempView.setTag(viewHolder);
        } else {
            viewHolder = (BattingOrderHolder)tempView.getTag();
        }

        // Rows are numbered from 1: position 0 shows "1.".
        viewHolder.setBatsmanIndex((position + 1) + ".");
        // Captain and keeper are matched by database id, not by object, and both markers can be
        // added. A captain who also keeps gets the captain text followed by the keeper text.
        if (captain != null && matchPlayerDbId == captain.getDbId()) {
            name += context.getResources().getString(R.string.text_player_captain);
        }
        if (keeper != null && matchPlayerDbId == keeper.getDbId()) {
            name += context.getResources().getString(R.string.text_player_keeper);
        }
        viewHolder.setBatsmanName(name);

        CricEngine engine = CricEngine.getInstance();
        int inningsIndex = engine.getLastActiveInningsIndex();

        // Check if game has started and the innings has not finished.
        if (engine.hasFirstInningsStarted() && !engine.isInningsFinished(inningsIndex)) {
            ArrayList<Long> inningsBurntPlayersDbId = engine.getBurntBatters(inningsIndex);

            // Check if player is the facing or non-facing batsman.
            if (engine.isPlayerFacingBatsman(matchPlayer) || engine.isPlayerNonFacingBatsman(matchPlayer)) {
                // Passing the current typeface with BOLD keeps the font family and only adds the
                // bold style.
                viewHolder.batsmanName.setTypeface(viewHolder.batsmanName.getTypeface(), Typeface.BOLD);
                viewHolder.dragHandle.setVisibility(View.INVISIBLE);
            } else {
                // Check if the player has his innings over (been given out).
                if (inningsBurntPlayersDbId.contains(matchPlayerDbId)) {
                    // Typeface.create with NORMAL strips any bold carried over from a reused row
                    // that last showed a batsman at the crease.
                    viewHolder.batsmanName.setTypeface(Typeface.create(viewHolder.batsmanName.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    viewHolder.dragHandle.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.batsmanName.setTypeface(Typeface.create(viewHolder.batsmanName.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    // Only players who have not yet batted and are not at the crease show the drag
                    // handle.
                    viewHolder.dragHandle.setVisibility(View.VISIBLE);
                }
            }
        }

        return tempView;
    }

    @NotNull
    public List<MatchPlayer> getMatchPlayerArrayList() {
        return matchPlayers;
    }

    public void addMatchPlayer(MatchPlayer matchPlayer) {
        // Duplicates are found with contains, that is by equals. The list is only refreshed when a
        // player was actually added.
        if (!matchPlayers.contains(matchPlayer)) {
            matchPlayers.add(matchPlayer);

            notifyDataSetChanged();
        }
    }

    public void addMatchPlayer(int location, MatchPlayer matchPlayer) {
        if (!matchPlayers.contains(matchPlayer)) {
            // location must be from 0 to size, or List.add throws IndexOutOfBoundsException.
            matchPlayers.add(location, matchPlayer);

            notifyDataSetChanged();
        }
    }

    public void remove(MatchPlayer matchPlayer) {
        // Unlike the add methods, this does not call notifyDataSetChanged, so the caller must
        // refresh the list itself.
        matchPlayers.remove(matchPlayer);
    }

    static class BattingOrderHolder {
        @Bind(R.id.batsman_index)
        TextView batsmanIndex;
        @Bind(R.id.batsman_name)
        TextView batsmanName;
        @Bind(R.id.iv_drag_handle)
        ImageView dragHandle;

        public BattingOrderHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setBatsmanIndex(String batsmanIndex) {
            this.batsmanIndex.setText(batsmanIndex);
        }

        public void setBatsmanName(String batsmanName) {
            this.batsmanName.setText(batsmanName);
        }
    }
}
