// Stand-in for the Google Mobile Ads SDK (Play services), which is not served: no ad ever loads;
// a load ends in onAdFailedToLoad.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
