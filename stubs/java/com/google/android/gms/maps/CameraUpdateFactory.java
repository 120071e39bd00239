// Stand-in for Google Maps (Play services), which is not served: no map is drawn; the map keeps
// its markers and camera, and hands long-presses to the listener the code sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
