/*
 * Feeds a ListView a mixed list of rows: plain syncable entities, match types, match players and
 * text separators, each an AdapterItem whose getType value picks the row layout. getView inflates
 * a checkable entity row or a separator row on first use and keeps its view holder in the view
 * tag. onBindViewHolder then casts the item and holder for the type and hands them to a per-type
 * binder. Header clicks go to the entity or match player listener, while check box clicks toggle
 * the row's checked state in the ListView and then tell the optional CheckClickListener. Every
 * public method that changes the list calls notifyDataSetChanged.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.android.customchoicelist.CheckableLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.person.player.Player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyncableEntitySeparatorAdapter extends BaseAdapter {

    /**
     * These values double as ListView view-type indices, so each must lie between 0 and
     * TYPE_MAX_COUNT - 1, and a new type needs TYPE_MAX_COUNT raised.
     */
    public static final int TYPE_ENTITY = 0;
    public static final int TYPE_SEPARATOR = 1;
    public static final int TYPE_MATCH_TYPE = 2;
    public static final int TYPE_MATCH_PLAYER = 3;

    private static final int TYPE_MAX_COUNT = 4;

    /**
     * Backing list in display order; a position passed in by the ListView indexes it directly.
     */
    private final List<AdapterItem> items = new ArrayList<>();

    private final OnEntityClickListener entityClickListener;

    /**
     * Assigned only by the four-argument constructor; match player header clicks call it.
     */
    private OnMatchPlayerClickListener matchPlayerClickListener;

    /**
     * Optional; both check box handlers skip it when null.
     */
    private CheckClickListener checkClickListener;

    /**
     * Read for its choice mode at bind time and written when a check box toggles a row's checked
     * state.
     */
    private final ListView listView;

    @NotNull
    private final LayoutInflater layoutInflater;

    public SyncableEntitySeparatorAdapter(@NotNull Activity activity, ListView listView, OnEntityClickListener entityClickListener) {
        this.listView = listView;
        this.entityClickListener = entityClickListener;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SyncableEntitySeparatorAdapter(@NotNull Activity activity, ListView listView, OnEntityClickListener entityClickListener, OnMatchPlayerClickListener matchPlayerClickListener) {
        this(activity, listView, entityClickListener);
        this.matchPlayerClickListener = matchPlayerClickListener;
    }

    public void addEntityToEnd(SyncableEntity syncableEntity) {
        // Inserting at getCount() is the same as appending, since the count is the list size.
        items.add(getCount(), syncableEntity);
        notifyDataSetChanged();
    }

    public void addCollection(Collection<? extends AdapterItem> newSyncableEntities) {
        items.addAll(newSyncableEntities);
        notifyDataSetChanged();
    }

    public void setNewCollection(Collection<? extends AdapterItem> newSyncableEntities) {
        // clear itself does not notify; the single notification comes from addCollection.
        items.clear();
        addCollection(newSyncableEntities);
    }

    public void addItem(int pos, AdapterItem item) {
        // ArrayList.add throws IndexOutOfBoundsException unless pos is between 0 and the current
        // size.
        items.add(pos, item);
        notifyDataSetChanged();
    }

    public void addSeparator(String text) {
        items.add(new ListSeparator(text));
        notifyDataSetChanged();
    }

    public void addSeparator(int pos, String text) {
        items.add(pos, new ListSeparator(text));
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setCheckClickListener(CheckClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a different item after any insertion or
        // removal above it.
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because separator rows are disabled, which isEnabled reports per position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        final boolean result;
        AdapterItem item = getItem(position);
        // Separators are the only disabled rows, so the ListView does not treat them as clickable
        // or selectable.
        if (item.getType() == TYPE_SEPARATOR) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        // Inflate a new view and its holder for the item type, or reuse the recycled one
        final View outputView;
        final Object viewHolderObj;
        int type = getItemViewType(position);
        // The ListView hands back only a recycled view of the same view type, so its tag already
        // holds the holder class that type needs.
        if (convertView == null) {

            if (type == TYPE_ENTITY || type == TYPE_MATCH_TYPE || type == TYPE_MATCH_PLAYER) {
                outputView = layoutInflater.inflate(R.layout.list_item_checkable_entity, parent, false);
                viewHolderObj = new ViewHolder(outputView);
            } else if (type == TYPE_SEPARATOR) {
                outputView = layoutInflater.inflate(R.layout.layout_list_separator, parent, false);
                viewHolderObj = new SeparatorViewHolder(outputView);
            } else {
                // An item type outside the four constants fails here when its first row is
                // inflated.
                throw new UnsupportedOperationException("Unknown AdapterItem type");
            }
            // Keeping the holder in the tag lets reused rows skip the view lookups by id.
            outputView.setTag(viewHolderObj);
        } else {
            outputView = convertView;
            viewHolderObj = convertView.getTag();
        }

        onBindViewHolder(outputView, viewHolderObj, position, type);

        return outputView;
    }

    private void onBindViewHolder(View convertView, Object viewHolderObj, int position, int type) {
        AdapterItem item = getItem(position);
        switch (type) {
            case TYPE_ENTITY:
                // We expect AdapterItem to be a SyncableEntity
                ViewHolder viewHolder = (ViewHolder) viewHolderObj;
                SyncableEntity syncableEntity = (SyncableEntity) item;
                // The row layout's root must be a CheckableLinearLayout, whose checked state the
                // check box handler reads.
                CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout)convertView;
                onBindEntityViewHolder(checkableLinearLayout, viewHolder, syncableEntity, position);
                break;
            case TYPE_SEPARATOR:
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) viewHolderObj;
                ListSeparator separator = (ListSeparator) item;
                separatorViewHolder.separatorTextView.setText(separator.getText());
                break;
            case TYPE_MATCH_TYPE:
                // We expect AdapterItem to be a MatchType
                viewHolder = (ViewHolder) viewHolderObj;
                MatchType matchType = (MatchType) item;
                CheckableLinearLayout matchTypeCheckableLinearLayout = (CheckableLinearLayout)convertView;
                onBindMatchTypeViewHolder(matchTypeCheckableLinearLayout, viewHolder, matchType, position);
                break;
            case TYPE_MATCH_PLAYER:
                // We expect AdapterItem to be a MatchPlayer
                viewHolder = (ViewHolder) viewHolderObj;
                MatchPlayer matchPlayer = (MatchPlayer) item;
                CheckableLinearLayout matchPlayerCheckableLinearLayout = (CheckableLinearLayout)convertView;
                onBindMatchPlayerViewHolder(matchPlayerCheckableLinearLayout, viewHolder, matchPlayer, position);
                break;
        }
    }

    private void onBindEntityViewHolder(@NotNull final CheckableLinearLayout checkableLinearLayout, @NotNull ViewHolder viewHolder, @NotNull final SyncableEntity syncableEntity, final int position) {
        LinearLayout mainLayout;
        TextView textViewTitle;
        ImageView checkBoxImageView;

        mainLayout = viewHolder.getEntityHeaderLayout();
        textViewTitle = viewHolder.getTextViewTitle();
        checkBoxImageView = viewHolder.getCheckBoxImageView();

        final int placeholderResId;
        // Group-style entities get the group placeholder; all others get the player one.
        if (syncableEntity.useGroupPlaceholderImage()) {
            placeholderResId = R.drawable.default_group;
        } else {
            placeholderResId = R.drawable.default_player;
        }

        // Picasso shows the placeholder until the image arrives; the request is issued on every
        // bind because the ImageView may belong to a recycled row.
        Picasso.with(checkableLinearLayout.getContext())
                .load(syncableEntity.getImageUrl())
                .placeholder(placeholderResId)
                .into(viewHolder.getPhotoImageView());

        textViewTitle.setText(syncableEntity.getTitle());
        viewHolder.getTextViewSubtitle().setText(syncableEntity.getSubtitle());

        // Listeners are replaced on every bind, so a recycled row reports the item and position it
        // now shows rather than those from an earlier bind.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entityClickListener.onEntityClick(syncableEntity);
            }
        });

        // The check box is shown only when the ListView allows choices.
        checkBoxImageView.setVisibility(listView.getChoiceMode() == ListView.CHOICE_MODE_NONE ? View.GONE : View.VISIBLE);

        checkBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the row's current checked state; the ListView stores the new state for
                // this position before the listener is told, so the listener sees the updated
                // state.
                listView.setItemChecked(position, !checkableLinearLayout.isChecked());
                if (checkClickListener != null) {
                    checkClickListener.onCheckClick(position);
                }
            }
        });

        // The verified badge is set both ways, so a recycled row does not keep an earlier item's
        // state.
        viewHolder.getVerifiedImageView().setVisibility(syncableEntity.isVerified() ? View.VISIBLE : View.GONE);
    }

    private void onBindMatchTypeViewHolder(@NotNull CheckableLinearLayout matchTypeCheckableLinearLayout, @NotNull ViewHolder viewHolder, @NotNull MatchType matchType, int position) {
        // MatchType rows reuse the entity binding and then hide the photo; this needs no undo
        // because recycled views return only to rows of the same type, and every match type row
        // hides the photo.
        onBindEntityViewHolder(matchTypeCheckableLinearLayout, viewHolder, matchType, position);
        viewHolder.getPhotoImageView().setVisibility(View.GONE);
    }


    private void onBindMatchPlayerViewHolder(final CheckableLinearLayout matchPlayerCheckableLinearLayout, ViewHolder viewHolder, final MatchPlayer matchPlayer, final int position) {
        // Unlike the entity binding, this sets no subtitle or verified badge and takes the photo
        // from the attached player.
        LinearLayout mainLayout = viewHolder.getEntityHeaderLayout();
        TextView textViewTitle = viewHolder.getTextViewTitle();
        ImageView checkBoxImageView = viewHolder.getCheckBoxImageView();

        // Stays null when the match player has no player, and then only the placeholder is shown.
        String imageUrl = null;
        Player player = matchPlayer.getPlayer();
        if (player != null) {
            imageUrl = player.getImageUrl();
        }

        Picasso.with(matchPlayerCheckableLinearLayout.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_player)
                .into(viewHolder.getPhotoImageView());

        textViewTitle.setText(matchPlayer.getTitle());

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchPlayerClickListener.onMatchPlayerClick(matchPlayer);
            }
        });

        checkBoxImageView.setVisibility(listView.getChoiceMode() == ListView.CHOICE_MODE_NONE ? View.GONE : View.VISIBLE);
        // Example: in multiple-choice mode a match player with engine id 7 gets no check box,
        // while one with engine id 0 keeps it; single-choice mode shows the check box either way.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE && matchPlayer.getEngineId() > 0) {
            checkBoxImageView.setVisibility(View.GONE);
        }

        checkBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setItemChecked(position, !matchPlayerCheckableLinearLayout.isChecked());

                if (checkClickListener != null) {
                    checkClickListener.onCheckClick(position);
                }
            }
        });
    }

    /**
     * Text-only row; its type makes the adapter inflate the separator layout and report the row as
     * disabled.
     */
    public static class ListSeparator implements AdapterItem {

        private final String text;

        public ListSeparator(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int getType() {
            return TYPE_SEPARATOR;
        }
    }


    /**
     * getType must return one of the four TYPE_ constants; getView throws for any other value when
     * it inflates a row.
     */
    public interface AdapterItem {
        int getType();
    }


    /**
     * One holder per inflated entity-type row, kept in that row's tag; the constructor fills the
     * fields from the row's views by id.
     */
    public class ViewHolder {
        @Bind(R.id.imageView_photo)
        ImageView photoImageView;
        @Bind(R.id.textView_title)
        TextView textViewTitle;
        @Bind(R.id.textView_subtitle)
        TextView textViewSubtitle;
        @Bind(R.id.imageView_verified)
        ImageView verifiedImageView;
        @Bind(R.id.imageView_check_box)
        ImageView checkBoxImageView;
        @Bind(R.id.layout_entity_header)
        LinearLayout entityHeaderLayout;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public ImageView getPhotoImageView() {
            return photoImageView;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public TextView getTextViewSubtitle() {
            return textViewSubtitle;
        }

        public ImageView getCheckBoxImageView() {
            return checkBoxImageView;
        }

        public LinearLayout getEntityHeaderLayout() {
            return entityHeaderLayout;
        }

        public ImageView getVerifiedImageView() {
            return verifiedImageView;
        }
    }

    public class SeparatorViewHolder {
        @Bind(R.id.tv_separator)
        TextView separatorTextView;


        /**
         * Private, so only the enclosing adapter creates separator holders.
         */
        private SeparatorViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Called after a check box has toggled the row at this position.
     */
    public interface CheckClickListener {
        void onCheckClick(int position);
    }

    /**
     * Receives header clicks from entity and match type rows.
     */
    public interface OnEntityClickListener {
        void onEntityClick(SyncableEntity syncableEntity);
    }

    /**
     * Receives header clicks from match player rows.
     */
    public interface OnMatchPlayerClickListener {
        void onMatchPlayerClick(MatchPlayer matchPlayer);
    }

}
