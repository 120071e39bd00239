/*
 * Shows a mixed list of entities, match types, match players and text separators in a
 * RecyclerView. Each item's own type code, returned from getItemViewType, picks the layout in
 * onCreateViewHolder and then the bind routine in onBindViewHolder, so the code and the item's
 * class must agree for the casts there to hold. Entity, match type and match player rows share one
 * row layout and ViewHolder, while separators have their own. Row binding loads a photo through
 * Picasso, fills the texts and sends header clicks to the entity or match-player listener.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.util.RecyclerViewListAdapter;

import org.jetbrains.annotations.NotNull;

public class SyncableEntitySeparatorRecyclerAdapter
        extends RecyclerViewListAdapter<RecyclerView.ViewHolder, SyncableEntitySeparatorAdapter.AdapterItem> {

    /**
     * Receives clicks on entity and match type rows; both constructors set it.
     */
    private final SyncableEntitySeparatorAdapter.OnEntityClickListener entityClickListener;
    /**
     * Only the three-argument constructor sets this, and match player rows call it on click, so
     * lists holding match players need that constructor.
     */
    private SyncableEntitySeparatorAdapter.OnMatchPlayerClickListener matchPlayerClickListener;

    public SyncableEntitySeparatorRecyclerAdapter(List<SyncableEntitySeparatorAdapter.AdapterItem> items, SyncableEntitySeparatorAdapter.OnEntityClickListener entityClickListener) {
        super(items);
        this.entityClickListener = entityClickListener;
    }

    /**
     * Reuses the two-argument constructor for the items and entity listener, then adds the match
     * player listener.
     */
    public SyncableEntitySeparatorRecyclerAdapter(List<SyncableEntitySeparatorAdapter.AdapterItem> items,
                                                  final SyncableEntitySeparatorAdapter.OnEntityClickListener entityClickListener,
                                                  final SyncableEntitySeparatorAdapter.OnMatchPlayerClickListener matchPlayerClickListener) {
        this(items, entityClickListener);
        this.matchPlayerClickListener = matchPlayerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View entityView;
        switch (viewType) {
            // entity, match type and match player items share the entity layout
            case SyncableEntitySeparatorAdapter.TYPE_ENTITY:
            case SyncableEntitySeparatorAdapter.TYPE_MATCH_TYPE:
            case SyncableEntitySeparatorAdapter.TYPE_MATCH_PLAYER:
                entityView = layoutInflater
                        .inflate(R.layout.list_item_entity, parent, false);
                viewHolder = new ViewHolder(entityView);
                break;
            // separator
            case SyncableEntitySeparatorAdapter.TYPE_SEPARATOR:
                View separatorView = layoutInflater.inflate(R.layout.layout_list_separator, parent, false);
                viewHolder = new SeparatorViewHolder(separatorView);
                break;
            // A type code not listed fails here, so onBindViewHolder never receives a holder for
            // an unknown type.
            default:
                throw new IllegalArgumentException("View type not defined");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was made from this item's type, so each holder cast below matches; the item
        // casts need the class to fit the code, for example a MatchPlayer for TYPE_MATCH_PLAYER.
        SyncableEntitySeparatorAdapter.AdapterItem item = getItem(position);
        switch (item.getType()) {
            case SyncableEntitySeparatorAdapter.TYPE_ENTITY:
                onBindEntityViewHolder((ViewHolder) holder, (SyncableEntity) item);
                break;
            case SyncableEntitySeparatorAdapter.TYPE_SEPARATOR:
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
                SyncableEntitySeparatorAdapter.ListSeparator separator = (SyncableEntitySeparatorAdapter.ListSeparator) item;
                separatorViewHolder.getSeparatorTextView().setText(separator.getText());
                break;
            case SyncableEntitySeparatorAdapter.TYPE_MATCH_TYPE:
                onBindMatchTypeViewHolder((ViewHolder) holder, (MatchType) item);
                break;
            case SyncableEntitySeparatorAdapter.TYPE_MATCH_PLAYER:
                onBindMatchPlayerViewHolder((ViewHolder) holder, (MatchPlayer) item);
                break;
        }
    }

    private void onBindEntityViewHolder(@NotNull ViewHolder entityViewHolder, @NotNull final SyncableEntity entity) {
        LinearLayout mainLayout = entityViewHolder.getEntityHeaderLayout();
        TextView textViewTitle = entityViewHolder.getTextViewTitle();
        ImageView verifiedImageView = entityViewHolder.getVerifiedImageView();

        // Group-like entities get the group placeholder and all others the player placeholder,
        // shown while the photo loads.
        final int placeholderResId;
        if (entity.useGroupPlaceholderImage()) {
            placeholderResId = R.drawable.default_group;
        } else {
            placeholderResId = R.drawable.default_player;
        }
        Picasso.with(mainLayout.getContext())
                .load(entity.getImageUrl())
                .placeholder(placeholderResId)
                .into(entityViewHolder.getPhotoImageView());

        textViewTitle.setText(entity.getTitle());
        entityViewHolder.getTextViewSubtitle().setText(entity.getSubtitle());
        // A new listener is set on every bind so a recycled row reports the entity it now shows,
        // not an earlier one.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entityClickListener.onEntityClick(entity);
            }
        });

        // Visibility is set both ways because the holder may come from a row with a different
        // verified state.
        verifiedImageView.setVisibility(entity.isVerified() ? View.VISIBLE : View.GONE);
    }

    private void onBindMatchTypeViewHolder(@NotNull ViewHolder matchTypeViewHolder, @NotNull final MatchType matchType) {
        // bind the items shared by all common syncable entities
        onBindEntityViewHolder(matchTypeViewHolder, matchType);

        // match types are shown without a photo
        matchTypeViewHolder.getPhotoImageView()
                .setVisibility(View.GONE);
    }

    /**
     * Photo comes from the linked Player, if any, and clicks go to the match player listener
     * rather than the entity listener.
     */
    private void onBindMatchPlayerViewHolder(ViewHolder matchPlayerViewHolder, final MatchPlayer matchPlayer) {
        LinearLayout mainLayout = matchPlayerViewHolder.getEntityHeaderLayout();
        TextView textViewTitle = matchPlayerViewHolder.getTextViewTitle();

        // With no linked player the URL is null; Picasso then makes no request and shows the
        // player placeholder.
        final String imageUrl;
        Player player = matchPlayer.getPlayer();
        if (player != null) {
            imageUrl = player.getImageUrl();
        } else {
            imageUrl = null;
        }
        Picasso.with(mainLayout.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_player)
                .into(matchPlayerViewHolder.getPhotoImageView());

        textViewTitle.setText(matchPlayer.getTitle());
        // Replaced on each bind, as for entity rows, so the click carries the match player now in
        // this row.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchPlayerClickListener.onMatchPlayerClick(matchPlayer);
            }
        });
    }

    /**
     * The returned code feeds onCreateViewHolder's switch, so every item's type must be one of the
     * four codes listed there.
     */
    @Override
    public int getItemViewType(int position) {
        SyncableEntitySeparatorAdapter.AdapterItem item = getItem(position);
        return item.getType();
    }

    /**
     * Wraps the text in a ListSeparator item and appends it through the base class add.
     */
    public void addSeparator(String text) {
        SyncableEntitySeparatorAdapter.ListSeparator listSeparator = new SyncableEntitySeparatorAdapter.ListSeparator(text);
        add(listSeparator);
    }

    /**
     * Like the one-argument form, but inserts the separator at the given list position.
     */
    public void addSeparator(String text, int position) {
        SyncableEntitySeparatorAdapter.ListSeparator listSeparator = new SyncableEntitySeparatorAdapter.ListSeparator(text);
        insert(listSeparator, position);
    }


    /**
     * Holder for the shared row layout; ButterKnife.bind in the constructor fills its
     * package-private fields, so the getters are usable once construction ends.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.imageView_photo)
        ImageView photoImageView;
        @Bind(R.id.textView_title)
        TextView textViewTitle;
        @Bind(R.id.textView_subtitle)
        TextView textViewSubtitle;
        @Bind(R.id.imageView_verified)
        ImageView verifiedImageView;
        @Bind(R.id.layout_entity_header)
        LinearLayout entityHeaderLayout;


        public ViewHolder(View view) {
            super(view);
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

        public LinearLayout getEntityHeaderLayout() {
            return entityHeaderLayout;
        }

        public ImageView getVerifiedImageView() {
            return verifiedImageView;
        }
    }

    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_separator)
        TextView separatorTextView;

        /**
         * Private, yet onCreateViewHolder can still call it because the enclosing class reaches
         * its inner class's private members.
         */
        private SeparatorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public TextView getSeparatorTextView() {
            return separatorTextView;
        }
    }

}
