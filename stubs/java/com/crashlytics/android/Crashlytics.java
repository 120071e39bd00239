// Stand-in for Crashlytics and Fabric, which are not served: nothing is reported or sent.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            instance = this;
        }
    }

    /** The last Crashlytics made, or a new one. */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void log(String message) {
    }

    /**
     * Drops the throwable, where Crashlytics would send it as a non-fatal issue.
     */
    public static void logException(Throwable throwable) {
    }
}
