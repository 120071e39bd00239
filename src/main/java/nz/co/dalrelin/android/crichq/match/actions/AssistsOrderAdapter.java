/*
 * Feeds a list view of wicket assist fielders. Each row shows the fielder's 1-based order, name
 * and a delete button. The adapter and its assistFielders field share one list, so replacing the
 * contents, deleting from a row and reading ids all act on the same data. Ids come from each
 * fielder's engine id.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;

import org.jetbrains.annotations.NotNull;

/*
This class provides the data source for the list of wicket assists
*/
public class AssistsOrderAdapter extends ArrayAdapter<CEWicketFielder>
{
    private static final int INVALID_ID = -1;

    /**
     * The same list instance handed to ArrayAdapter, which reads from it and removes from it
     * directly.
     */
    @NotNull private final List<CEWicketFielder> assistFielders;

    public AssistsOrderAdapter(@NotNull final Context context, final int textViewResourceId,
                               @NotNull final List<CEWicketFielder> setAssistFielders)
    {
        super(context, textViewResourceId, setAssistFielders);
        assistFielders = setAssistFielders;
    }

    /**
     * Out-of-range positions get -1 without calling getItem. An in-range position such as 0
     * returns that fielder's engine id.
     */
    @Override
    public long getItemId(final int position)
    {
        // Assist IDs are only valid when within the range
        return position >= 0 && position < assistFielders.size() ? getItem(position).getEngineId() : INVALID_ID;
    }

    /**
     * The list is cleared first, so passing the adapter's own backing list would leave it empty.
     * Otherwise the rows are replaced and redrawn.
     */
    public void updateWithAssists(final List<CEWicketFielder> setAssistFielders)
    {
        // Clear the list and add
        assistFielders.clear();
        assistFielders.addAll(setAssistFielders);
        notifyDataSetChanged();
    }

    /**
     * Stable ids let the list view match rows to fielders by engine id after deletions.
     */
    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final AssistsOrderHolder viewHolder;

        if (convertView == null)
        {
            // Inflate the view because it hasn't been created yet
            convertView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.list_item_assist_order, parent, false);
            viewHolder = new AssistsOrderHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            // Grab the instance from the tag
            viewHolder = (AssistsOrderHolder)convertView.getTag();
        }

        // Position 0 shows as "1.", so the number always reflects the current order rather than a
        // stored value.
        viewHolder.setAssistIndex((position + 1) + ".");

        final CEWicketFielder assistPlayer = getItem(position);
        viewHolder.setAssistName(assistPlayer.getFullName());

        // The listener is set again on every call, because a recycled row would otherwise delete
        // the item at its earlier position.
        viewHolder.getAssistDelete().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Remove the current item and notify
                remove(getItem(position));
                AssistsOrderAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    protected static class AssistsOrderHolder
    {
        @Bind(R.id.assist_index)      TextView assistIndex;
        @Bind(R.id.assist_name)       TextView assistName;
        @Bind(R.id.button_delete_assist) TextView assistDelete;

        private AssistsOrderHolder(@NotNull final View view)
        {
            ButterKnife.bind(this, view);
        }

        private TextView getAssistDelete()
        {
            return assistDelete;
        }

        private void setAssistIndex(final String assistIndex)
        {
            this.assistIndex.setText(assistIndex);
        }

        private void setAssistName(final String assistName)
        {
            this.assistName.setText(assistName);
        }
    }
}
