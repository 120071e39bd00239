// Stand-in for Google Maps (Play services), which is not served: no map is drawn; the map keeps
// its markers and camera, and hands long-presses to the listener the code sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target and zoom level.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
