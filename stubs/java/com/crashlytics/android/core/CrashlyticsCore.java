// Stand-in for Crashlytics and Fabric, which are not served: nothing is reported or sent.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public CrashlyticsCore() {
    }

    /**
     * Keeps no key, unlike Crashlytics, which adds it to crash reports.
     */
    public void setString(String key, String value) {
    }
}
