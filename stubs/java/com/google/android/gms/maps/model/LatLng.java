// Stand-in for Google Maps (Play services), which is not served: no map is drawn; the map keeps
// its markers and camera, and hands long-presses to the listener the code sets.
package com.google.android.gms.maps.model;

/**
 * A coordinate in degrees; the latitude is held to -90..90 and the longitude wrapped to
 * -180..180.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        this.longitude = longitude >= -180d && longitude < 180d
                ? longitude : ((longitude + 180d) % 360d + 360d) % 360d - 180d;
    }
}
