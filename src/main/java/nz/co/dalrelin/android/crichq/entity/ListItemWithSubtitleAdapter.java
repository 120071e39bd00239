/*
 * Shows ListItemWithSubtitle objects as list rows with a title and a subtitle. getView inflates a
 * row only when no recycled view is offered, keeps a ViewHolder in the row's tag, and reuses that
 * holder later to set both texts.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts a item with subtitle for use in a list.
 */
public class ListItemWithSubtitleAdapter extends ArrayAdapter<ListItemWithSubtitle> {

    @NotNull
    private final LayoutInflater inflater;

    public ListItemWithSubtitleAdapter(@NotNull Context context, int listItemLayoutId) {
        // Starts with an empty ArrayList, which ArrayAdapter's add and remove methods can change.
        this(context, listItemLayoutId, new ArrayList<ListItemWithSubtitle>());
    }

    public ListItemWithSubtitleAdapter(@NotNull Context context, int listItemLayoutId,
                                       List<ListItemWithSubtitle> listItems) {
        super(context, listItemLayoutId, listItems);
        // The inflater is taken from the context's LAYOUT_INFLATER_SERVICE once and kept for every
        // row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // Reuse recycled views through a view holder
        ViewHolder holder;

        if (convertView == null) {
            // Rows are inflated from list_item_entity_no_image here; the layout ID passed to the
            // constructor goes only to ArrayAdapter.
            convertView = inflater.inflate(R.layout.list_item_entity_no_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds for rows made by this adapter, because each one got a ViewHolder as
            // its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem is called once for the title and once for the subtitle; the item must be
        // non-null.
        holder.textViewTitle.setText(getItem(position).getDisplayTitle());
        holder.textViewSubtitle.setText(getItem(position).getDisplaySubtitle());

        return convertView;
    }

    /**
     * Keeps the two text views so a recycled row does not have to look them up again.
     */
    static class ViewHolder {
        @Bind(R.id.textView_title)
        TextView textViewTitle;
        @Bind(R.id.textView_subtitle)
        TextView textViewSubtitle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
