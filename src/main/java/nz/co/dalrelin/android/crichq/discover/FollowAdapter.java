/*
 * Binds a list of Profile objects to list_item_entity rows in a RecyclerView. The list is handed
 * to RecyclerViewListAdapter, which supplies getItem by position. Each bind loads the avatar
 * through Picasso, sets the title and subtitle, switches the subtitle and verified badge on or
 * off, and attaches a click listener. That listener reports the bound profile to the
 * FollowRowClick callback given at construction.
 */
package nz.co.dalrelin.android.crichq.discover;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.profile.Profile;
import nz.co.dalrelin.android.crichq.util.RecyclerViewListAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Rows of profiles (players and fans) with avatar, title, subtitle and verified badge; a tap on a
 * row goes to the FollowRowClick listener.
 */
public class FollowAdapter extends RecyclerViewListAdapter<FollowAdapter.ViewHolder, Profile> {

    /**
     * Called once per tap, with the profile that was bound to the row when it was last bound.
     */
    public interface FollowRowClick {
        void onRowClick(Profile profile);
    }

    /**
     * Used only by Picasso; rows are inflated with the parent's context.
     */
    @NotNull
    private final Context context;

    @NotNull
    private final FollowRowClick rowClickListener;

    public FollowAdapter(@NotNull Context context, @NotNull FollowRowClick rowClickListener, @NotNull List<Profile> profiles) {
        super(profiles);
        this.context = context;
        this.rowClickListener = rowClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView adds the row to the parent itself, so it must not be attached here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every view is set on each bind, so a recycled row keeps nothing from its earlier profile.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the click listener below keeps this exact profile.
        final Profile profile = getItem(position);

        // Picasso drops an earlier request aimed at the same ImageView, so a slow avatar from the
        // row's old profile does not land on the new one. The placeholder shows until the image
        // arrives.
        Picasso.with(context)
                .load(profile.getAvatarImageUrl())
                .placeholder(R.drawable.default_player)
                .into(holder.getPhotoImageView());

        holder.getTitleTextView().setText(profile.getTitle());
        holder.getSubtitleTextView().setText(profile.getSubtitle());
        // GONE rather than INVISIBLE, so the row closes the gap when there is no subtitle.
        holder.getSubtitleTextView().setVisibility(profile.isSubtitleEmpty() ? View.GONE : View.VISIBLE);
        holder.getVerifiedImageView().setVisibility(profile.isVerified() ? View.VISIBLE : View.GONE);

        // A fresh listener on every bind replaces the old one, so a recycled row reports its
        // current profile.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowClickListener.onRowClick(profile);
            }
        });
    }

    /**
     * Looks up the four child views once per inflated row, so binds do not call findViewById
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoImageView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final ImageView verifiedImageView;

        public ViewHolder(@NotNull View view) {
            super(view);
            // These ids must exist in list_item_entity, or the getters return null.
            photoImageView = (ImageView) view.findViewById(R.id.imageView_photo);
            titleTextView = (TextView) view.findViewById(R.id.textView_title);
            subtitleTextView = (TextView) view.findViewById(R.id.textView_subtitle);
            verifiedImageView = (ImageView) view.findViewById(R.id.imageView_verified);
        }

        public ImageView getPhotoImageView() {
            return photoImageView;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public TextView getSubtitleTextView() {
            return subtitleTextView;
        }

        public ImageView getVerifiedImageView() {
            return verifiedImageView;
        }
    }
}
