// Stand-in for Crashlytics and Fabric, which are not served: nothing is reported or sent.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {

    public CrashlyticsNdk() {
    }
}
