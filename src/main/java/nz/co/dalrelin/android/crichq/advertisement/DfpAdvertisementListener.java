/*
 * Reacts to publisher ad view lifecycle callbacks. Most events are only logged at debug level,
 * while a load failure logs a warning, reveals the optional fallback image and collapses the ad
 * view. The listener keeps references to both views for that failure path.
 */
package nz.co.dalrelin.android.crichq.advertisement;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.ResizableImageView;

import org.jetbrains.annotations.Nullable;

public class DfpAdvertisementListener extends AdListener {

    private final PublisherAdView dfpAdView;

    @Nullable
    private final ResizableImageView fallbackImageView;

    // NOTE: If not using a fallback view (such as a ResizableImageView), you can still pass it as actual null
    public DfpAdvertisementListener(PublisherAdView dfpAdView, @Nullable ResizableImageView fallbackImageView) {
        this.dfpAdView = dfpAdView;
        this.fallbackImageView = fallbackImageView;
    }

    @Override
    public void onAdLoaded() {
        LogManager.d(this, "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // %s on an int prints the plain number, so error code 3 gives "onAdFailedToLoad (3)".
        String message = String.format("onAdFailedToLoad (%s)", errorCode);
        LogManager.w(this, message);

        // Null means no fallback was supplied, and then only the ad view is hidden.
        if (null != fallbackImageView) {
            fallbackImageView.setVisibility(View.VISIBLE);
        }

        // GONE rather than INVISIBLE, so the failed banner takes no space in its layout.
        dfpAdView.setVisibility(View.GONE);
    }

    @Override
    public void onAdOpened() {
        LogManager.d(this, "onAdOpened");
    }

    @Override
    public void onAdClosed() {
        LogManager.d(this, "onAdClosed");
    }

    @Override
    public void onAdLeftApplication() {
        LogManager.d(this, "onAdLeftApplication");
    }
}
