package nz.co.dalrelin.android.crichq.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;

/**
 *  Implements AdMob's Native Ad(s) in the RecyclerView
 */
public abstract class NativeAdRecyclerAdapter extends RecyclerViewListAdapter<RecyclerView.ViewHolder, NativeAdRecyclerAdapter.RecyclableListItem> {
    /**
     * Ten items apart, so ads land at positions 4, 14, 24 and so on. Those positions count earlier
     * ads too.
     */
    private static final int DEFAULT_NUM_OF_ITEMS_BETWEEN_ADS = 10;
    private static final int DEFAULT_FIRST_AD_POSITION = 4;


    public class ContentAd implements RecyclableListItem {

        /**
         * Must not equal any view type that subclasses return, or onCreateViewHolder and
         * onBindViewHolder would treat their rows as ads.
         */
        private static final int VIEW_TYPE = -99;

        public ContentAd() {
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }

    private int numOfItemsBetweenAds = DEFAULT_NUM_OF_ITEMS_BETWEEN_ADS;
    private int firstAdPosition = DEFAULT_FIRST_AD_POSITION;

    private String nativeAdUnitId;

    @NotNull
    protected final WeakReference<FragmentActivity> activityWeakReference;


    public interface RecyclableListItem {
        public int getViewType();
    }

    /**
     * This constructor sets no ad unit id and injects nothing, so addAll never adds ads either.
     */
    public NativeAdRecyclerAdapter(@NotNull List<RecyclableListItem> dataset, FragmentActivity activity) {
        super(dataset);
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * @param dataset arrayList of elements
     * @param activity
     * @param numOfItemsBetweenAds
     * @param firstAdPosition
     * @param nativeAdUnitId
     */
    public NativeAdRecyclerAdapter(
            @NotNull List<RecyclableListItem> dataset,
            @NotNull FragmentActivity activity,
            int numOfItemsBetweenAds,
            int firstAdPosition,
            @NotNull String nativeAdUnitId
    ) {
        // The ad spacing must be set before injectAdsInitial runs, because injection reads it.
        super(dataset);
        activityWeakReference = new WeakReference<>(activity);
        this.numOfItemsBetweenAds = numOfItemsBetweenAds;
        this.firstAdPosition = firstAdPosition;
        this.nativeAdUnitId = nativeAdUnitId;
        injectAdsInitial();
    }

    public NativeAdRecyclerAdapter(
            @NotNull List<RecyclableListItem> dataset,
            @NotNull FragmentActivity activity,
            @NotNull String nativeAdUnitId
    ) {
        super(dataset);
        activityWeakReference = new WeakReference<>(activity);
        this.nativeAdUnitId = nativeAdUnitId;
        injectAdsInitial();
    }

    /**
     * Adds all elements of the specified collection to the end of this list, then injects
     * ads into the newly added range.
     *
     * @param items elements to be inserted into this list.
     */
    @Override
    public void addAll(List<? extends RecyclableListItem> items) {
        // The count is taken before appending, so ads are injected only into the new range. The
        // absolute-position pattern carries on from where the old list ended.
        int startingItemCount = getItemCount();
        super.addAll(items);
        injectAds(startingItemCount);
    }

    private void injectAdsInitial() {
        injectAds(0);
    }

    /**
     * Does nothing when no ad unit id is set. A zero spacing throws ArithmeticException on the
     * modulo.
     */
    private void injectAds(int startingPosition) {
        if (nativeAdUnitId != null) {
            // getItemCount is read on every pass, so it includes ads already inserted. After an
            // insert at i, the displaced item moves to i + 1 and is tested next.
            for (int i = startingPosition; i < getItemCount(); i++) {
                int remainingNumOfItems = i - firstAdPosition; // minus the firstAdPosition so that the sequence picks up after

                // With firstAdPosition 4 and spacing 10, i = 14 gives 10 % 10 == 0, so an ad goes
                // in. Positions before firstAdPosition can also match when the spacing divides the
                // negative difference: with spacing 2, i = 2 gives -2 % 2 == 0. Position 0 only
                // gets an ad when firstAdPosition is 0.
                if ( (i == firstAdPosition) || (i != 0 && (remainingNumOfItems % numOfItemsBetweenAds) == 0) ) {
                    insert(new ContentAd(), i);
                }
            }
        }
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     * <p/>
     * Ad items get a {@link NativeContentAdViewHolder}; all other view types are created by
     * {@link #onCreateCustomViewHolder(ViewGroup, int)}.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Ad rows get this class's own holder; every other type goes to the subclass.
        switch (viewType) {
            case ContentAd.VIEW_TYPE:
                View contentAdView = layoutInflater.inflate(R.layout.ad_content_column, parent, false);
                holder = new NativeContentAdViewHolder(contentAdView);
                break;
            default:
                holder = onCreateCustomViewHolder(parent, viewType);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by RecyclerView to display the data at the specified position. Ad items load a
     * native ad; all other items are bound by {@link #onBindCustomViewHolder(RecyclerView.ViewHolder, int)}.
     *
     * @param holder      The ViewHolder to bind the data to
     * @param position    The current position in the dataset
     * @see #onCreateViewHolder(ViewGroup, int)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ContentAd.VIEW_TYPE:
                // The cast holds because onCreateViewHolder builds a NativeContentAdViewHolder for
                // this view type. Each bind starts a fresh ad request.
                loadNativeAd((NativeContentAdViewHolder) holder);
                break;
            default:
                onBindCustomViewHolder(holder, position);
        }
    }

    protected abstract void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not  be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so ads and content rows can share one list.
        RecyclableListItem currentItem = getItem(position);
        return currentItem.getViewType();
    }

    /**
     * Only a weak reference to the activity is kept. If the activity has already been collected,
     * no request is made and the holder stays as it was.
     */
    protected void loadNativeAd(@NotNull final NativeContentAdViewHolder holder) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            final AdLoader.Builder builder = new AdLoader.Builder(activity, nativeAdUnitId);

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(@NotNull NativeContentAd ad) {
                    holder.getNativeContentAdView().setVisibility(View.VISIBLE);
                    populateContentAdView(ad, holder);
                }
            });

            // On failure the whole ad row is hidden rather than left blank.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    holder.getNativeContentAdView().setVisibility(View.GONE);
                    LogManager.e(this, "Content Ad Failed to load: " + errorCode);
                }
            };
            builder.withAdListener(adListener);


            AdLoader adLoader = builder.build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param holder          the view to be populated
     */
    private void populateContentAdView(@NotNull NativeContentAd nativeContentAd, @NotNull NativeContentAdViewHolder holder) {
        // Each asset view must be registered with the NativeContentAdView before setNativeAd is
        // called.
        NativeContentAdView adView = holder.getNativeContentAdView();

        TextView headlineView = holder.getHeadlineView();
        ImageView imageView = holder.getImageView();
        TextView bodyView = holder.getBodyView();
        TextView callToActionView = holder.getCallToActionView();
        ImageView logoView = holder.getLogoView();
        TextView advertiserView = holder.getAdvertiserView();

        // Associate each view with an asset.
        // Clicks are handled automatically for all assets that have been
        // mapped, so there's no need to call setClickable() on any of the
        // views that have been mapped.
        // It's important that at least one asset is mapped. In this case,
        // it's the headline.
        adView.setHeadlineView(headlineView);
        adView.setImageView(imageView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setLogoView(logoView);
        adView.setAdvertiserView(advertiserView);

        // Some assets are guaranteed to be in every NativeContentAd.
        headlineView.setText(nativeContentAd.getHeadline());
        bodyView.setText(nativeContentAd.getBody());
        callToActionView.setText(
                nativeContentAd.getCallToAction());
        advertiserView.setText(nativeContentAd.getAdvertiser());

        // These assets aren't guaranteed to be in every NativeContentAd, so it's important to
        // check before trying to display them.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images != null && images.size() > 0) {
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage != null) {
            logoView.setImageDrawable(logoImage.getDrawable());
        } else {
            logoView.setVisibility(View.GONE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Custom layout wrapper to style advertisement
     */
    public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.contentad_headline)
        TextView headlineView;

        @Bind(R.id.contentad_image)
        ImageView imageView;

        @Bind(R.id.contentad_body)
        TextView bodyView;

        @Bind(R.id.contentad_call_to_action)
        TextView callToActionView;

        @Bind(R.id.contentad_logo)
        ImageView logoView;

        @Bind(R.id.contentad_advertiser)
        TextView advertiserView;

        /**
         * The layout's root must itself be a NativeContentAdView, or the cast in the constructor
         * throws.
         */
        private final NativeContentAdView nativeContentAdView;

        public NativeContentAdViewHolder(@NotNull View itemView) {
            super(itemView);

            // Fields are bound before the root cast, so a layout missing any bound id fails here.
            ButterKnife.bind(this, itemView);
            nativeContentAdView = (NativeContentAdView) itemView;
        }

        public TextView getHeadlineView() {
            return headlineView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getBodyView() {
            return bodyView;
        }

        public TextView getCallToActionView() {
            return callToActionView;
        }

        public ImageView getLogoView() {
            return logoView;
        }

        public TextView getAdvertiserView() {
            return advertiserView;
        }

        public NativeContentAdView getNativeContentAdView() {
            return nativeContentAdView;
        }
    }

}
