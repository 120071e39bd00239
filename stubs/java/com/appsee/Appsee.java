// Stand-in for Appsee, which is not served: no session is recorded, so its listeners are never
// called.
package com.appsee;

import java.util.UUID;

public final class Appsee {

    private static final String THIRD_PARTY_ID = UUID.randomUUID().toString();

    private Appsee() {
    }

    /**
     * Records nothing, unlike Appsee, which starts recording here.
     */
    public static void start(String apiKey) {
    }

    public static void addAppseeListener(AppseeListener listener) {
    }

    public static void setUserId(String userId) {
    }

    /** One local id for this process, whatever the system asked for. */
    public static String generate3rdPartyId(String systemName, boolean isPersistent) {
        return THIRD_PARTY_ID;
    }
}
