/*
 * Builds a smart-banner publisher ad view for the given ad unit, places it inside the layout's ad
 * frame and starts loading it, with a listener that hides the view if the load fails. The class
 * holds no state and cannot be instantiated.
 */
package nz.co.dalrelin.android.crichq.advertisement;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import nz.co.dalrelin.android.crichq.R;

public final class DfpAdHelper {

    private DfpAdHelper() {
        // Hide the default constructor
    }

    public static void addDfpView(Activity activity, ViewGroup layout, String adUnitId) {
        // The layout must contain this frame, because findViewById returns null when it is absent
        // and the addView call below would then throw.
        FrameLayout frameLayoutAdView = (FrameLayout) layout.findViewById(R.id.frame_layout_adView);

        PublisherAdView adView = new PublisherAdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(AdSize.SMART_BANNER);

        frameLayoutAdView.addView(adView);
        DfpAdHelper.loadAd(adView);
    }

    private static void loadAd(PublisherAdView adView) {
        // No fallback image is passed, so a failed load only hides the ad view.
        adView.setAdListener(new DfpAdvertisementListener(adView, null));
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }
}
