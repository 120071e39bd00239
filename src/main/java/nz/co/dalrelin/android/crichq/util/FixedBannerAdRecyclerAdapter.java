/*
 * Extends the list adapter so banner items live in the same list as the content. The constructor
 * and addAll call injectAds, which walks the new range and inserts BannerAd items. The view-type,
 * create and bind methods send banner positions to the banner code and all others to the
 * subclass's abstract methods. Positions a subclass receives therefore count the banners too.
 */
package nz.co.dalrelin.android.crichq.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.advertisement.DfpAdHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Puts a banner ad into the RecyclerView after every fixed number of items of one counted view
 * type. A banner goes just before the next counted item, so it closes a run of counted items
 * together with whatever follows each of them, and it never starts or ends the list.
 */
public abstract class FixedBannerAdRecyclerAdapter extends RecyclerViewListAdapter<RecyclerView.ViewHolder, FixedBannerAdRecyclerAdapter.RecyclableListItem> {

    /**
     * Every list item names its own view type, which getItemViewType returns unchanged.
     */
    public interface RecyclableListItem {
        int getType();
    }

    /**
     * The list item that stands for one banner; it takes exactly one position in the list.
     */
    private static class BannerAd implements RecyclableListItem {

        /**
         * Must not equal any type that subclasses use (0 to 4 today), or their rows would be
         * treated as banners.
         */
        private static final int VIEW_TYPE = -98;

        @Override
        public int getType() {
            return VIEW_TYPE;
        }
    }

    /**
     * Must be at least 1, because injectAds takes the count modulo this value. A value of 0 throws
     * ArithmeticException at the second counted item.
     */
    private final int itemsBetweenAds;

    @NotNull
    private final String adUnitId;

    private final int countedViewType;

    @NotNull
    private final WeakReference<FragmentActivity> activityWeakReference;

    /**
     * Banners are put into the initial items here, before a subclass constructor adds anything
     * of its own.
     *
     * @param items           the items; kept and changed in place, so banners are inserted into it
     * @param activity        the activity that shows the banners
     * @param itemsBetweenAds how many items of the counted view type come before each banner
     * @param adUnitId        the banner ad unit
     * @param countedViewType the view type whose items are counted
     */
    public FixedBannerAdRecyclerAdapter(
            @NotNull List<RecyclableListItem> items,
            @NotNull FragmentActivity activity,
            int itemsBetweenAds,
            @NotNull String adUnitId,
            int countedViewType
    ) {
        super(items);
        // A weak reference, so the adapter does not keep the activity from being collected.
        activityWeakReference = new WeakReference<>(activity);
        this.itemsBetweenAds = itemsBetweenAds;
        this.adUnitId = adUnitId;
        this.countedViewType = countedViewType;
        // Called last, after the three fields it reads are set; subclass constructors have not run
        // yet.
        injectAds(0);
    }

    /**
     * Appends the items, then puts banners into the newly added range. The count of counted items
     * carries on from the items already in the list.
     */
    @Override
    public void addAll(List<? extends RecyclableListItem> items) {
        // Taken before the append, so it is the first new position. For example, 5 items plus 4
        // more gives 5.
        int startingItemCount = getItemCount();
        super.addAll(items);
        injectAds(startingItemCount);
    }

    /**
     * With 3 items between ads and counted items C, the list C C C C x C C C C becomes
     * C C C banner C x C C banner C C.
     */
    private void injectAds(int startingPosition) {
        // Counts only items of the counted type before the start position. Banners have type -98,
        // so they never add to it.
        int countedItems = 0;
        for (int i = 0; i < startingPosition; i++) {
            if (getItem(i).getType() == countedViewType) {
                countedItems++;
            }
        }

        // getItemCount is read on every pass, because each banner makes the list one longer.
        for (int i = startingPosition; i < getItemCount(); i++) {
            if (getItem(i).getType() == countedViewType) {
                // countedItems > 0 keeps a banner off the top. With 3 between ads, counted items 1
                // to 3 pass; the fourth arrives with countedItems 3, a multiple of 3, so a banner
                // goes in front of it.
                if (countedItems > 0 && countedItems % itemsBetweenAds == 0) {
                    // insert notifies the RecyclerView of each banner on its own, after addAll has
                    // already notified the appended range.
                    insert(new BannerAd(), i);
                    // The counted item is now at i + 1; skip the banner.
                    i++;
                }
                // Counted after the check, so at each check the count is the number of counted
                // items before position i.
                countedItems++;
            }
        }
    }

    /**
     * Banner items get a holder of this class; all other view types are created by
     * {@link #onCreateCustomViewHolder(ViewGroup, int)}.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case BannerAd.VIEW_TYPE:
                // attachToRoot is false because RecyclerView adds the row itself, while parent
                // still supplies the layout parameters.
                View bannerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_fixed_banner_ad, parent, false);
                holder = new BannerAdViewHolder(bannerView);
                break;
            default:
                holder = onCreateCustomViewHolder(parent, viewType);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType);

    /**
     * Banner items load a banner; all other items are bound by
     * {@link #onBindCustomViewHolder(RecyclerView.ViewHolder, int)}.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case BannerAd.VIEW_TYPE:
                // The cast holds because every holder for this view type comes from the banner
                // branch of onCreateViewHolder.
                loadBannerAd((BannerAdViewHolder) holder);
                break;
            default:
                onBindCustomViewHolder(holder, position);
        }
    }

    protected abstract void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The view type comes from the item itself, so banners and content rows share one list.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * Each bind starts a fresh request. Only a weak reference to the activity is kept; if it has
     * been collected, the row stays empty.
     */
    private void loadBannerAd(@NotNull BannerAdViewHolder holder) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            FrameLayout adFrameLayout = holder.getAdFrameLayout();
            // A recycled row still holds the banner of its previous bind.
            adFrameLayout.removeAllViews();
            DfpAdHelper.addDfpView(activity, adFrameLayout, adUnitId);
        }
    }

    /**
     * The row's root is the FrameLayout frame_layout_adView that DfpAdHelper adds the banner to.
     */
    private static class BannerAdViewHolder extends RecyclerView.ViewHolder {

        @NotNull
        private final FrameLayout adFrameLayout;

        BannerAdViewHolder(@NotNull View itemView) {
            super(itemView);
            // The inflated layout's root must be a FrameLayout, or this cast throws
            // ClassCastException.
            adFrameLayout = (FrameLayout) itemView;
        }

        @NotNull
        FrameLayout getAdFrameLayout() {
            return adFrameLayout;
        }
    }
}
