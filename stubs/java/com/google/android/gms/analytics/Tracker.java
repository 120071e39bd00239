// Stand-in for Google Analytics (Play services), which is not served: hits are built and dropped,
// nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; Google Analytics sends it.
     */
    public void send(Map<String, String> params) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
