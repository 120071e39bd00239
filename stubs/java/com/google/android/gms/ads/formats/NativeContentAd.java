// Stand-in for the Google Mobile Ads SDK (Play services), which is not served: no ad ever loads;
// a load ends in onAdFailedToLoad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A native content ad; none is ever made, since no ad loads.
 */
public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd ad);
    }
}
