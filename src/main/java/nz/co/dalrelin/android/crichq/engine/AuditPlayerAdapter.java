/*
 * Backs an ExpandableListView in which group i is player i and its single child is the same
 * PlayerStats object. makeAuditView draws the group header, and makeBallView draws the child with
 * this adapter's innings index. The adapter keeps a reference to the list view it serves, so
 * onGroupExpanded can collapse every other group and keep at most one player open.
 */
package nz.co.dalrelin.android.crichq.engine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

import nz.co.dalrelin.android.crichq.engine.stats.playerstats.PlayerStats;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the batsmen or bowlers of an innings on the audit screen. Each player is a group with one
 * child, the player's balls; one player is open at a time.
 */
public class AuditPlayerAdapter extends BaseExpandableListAdapter {

    @NotNull
    private final Activity activity;
    @NotNull
    private final List<? extends PlayerStats> playerStatsList;
    /**
     * Used only for makeBallView, to say which innings the balls belong to.
     */
    private final int inningsIndex;
    /**
     * Must be the same view this adapter is set on, or the collapsing acts on another list.
     */
    @NotNull
    private final ExpandableListView listView;
    @NotNull
    private final LayoutInflater inflater;

    public AuditPlayerAdapter(@NotNull Activity activity,
                              @NotNull List<? extends PlayerStats> playerStatsList,
                              int inningsIndex,
                              @NotNull ExpandableListView listView) {
        this.activity = activity;
        this.playerStatsList = playerStatsList;
        this.inningsIndex = inningsIndex;
        this.listView = listView;
        // Created once and shared by every group and child view.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getGroupCount() {
        return playerStatsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each player has exactly one child, its ball view.
        return 1;
    }

    @Override
    public PlayerStats getGroup(int groupPosition) {
        return playerStatsList.get(groupPosition);
    }

    @Override
    public PlayerStats getChild(int groupPosition, int childPosition) {
        // The child is the group's own PlayerStats; childPosition can only be 0.
        return playerStatsList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. Since hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, because each group has one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, @Nullable View convertView, ViewGroup parent) {
        // The player decides the layout and may reuse convertView.
        View view = getGroup(groupPosition).makeAuditView(convertView, inflater, activity, parent);
        // A player without a row still needs a view here.
        if (view == null) {
            // The list cannot be given null for a row, so an empty plain View stands in.
            view = new View(activity);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, @Nullable View convertView,
                             ViewGroup parent) {
        return getChild(groupPosition, childPosition).makeBallView(convertView, inflater, inningsIndex, activity,
                parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children have to be selectable for the list to deliver child clicks.
        return true;
    }

    /**
     * Closes the other players when one is opened.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // With 4 players and group 1 open, expanding group 3 collapses group 1, so 3 is the only
        // open group.
        for (int i = 0; i < getGroupCount(); i++) {
            if (i != groupPosition && listView.isGroupExpanded(i)) {
                // collapseGroup does not call onGroupExpanded, so this loop does not start itself
                // again.
                listView.collapseGroup(i);
            }
        }
    }
}
