// Stand-in for the Google Mobile Ads SDK (Play services), which is not served: no ad ever loads;
// a load ends in onAdFailedToLoad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad; none is ever made, since no ad loads.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
