// Stand-in for the Google Mobile Ads SDK (Play services), which is not served: no ad ever loads;
// a load ends in onAdFailedToLoad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain frame that holds a native ad's views; it shows what its layout holds.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps no ad; the Mobile Ads view registers it for clicks.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
