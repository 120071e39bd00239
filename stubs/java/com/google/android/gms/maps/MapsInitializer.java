// Stand-in for Google Maps (Play services), which is not served: no map is drawn; the map keeps
// its markers and camera, and hands long-presses to the listener the code sets.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** There is nothing to set up; always succeeds. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
