// Stand-in for Google Play services (common), which is not served: the services always count as
// available.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
