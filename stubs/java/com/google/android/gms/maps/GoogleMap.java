// Stand-in for Google Maps (Play services), which is not served: no map is drawn; the map keeps
// its markers and camera, and hands long-presses to the listener the code sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: its markers, its camera (target and zoom, at first 0,0 and 2) and the
 * long-press listener. Screen points and coordinates are related by the Web Mercator projection
 * with 256 dp tiles.
 */
public final class GoogleMap {

    private static final float TILE_DP = 256f;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0d, 0d);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        mapView.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored; no location dot or button appears, unlike Google Maps, which shows them
        // when location is allowed.
        myLocationEnabled = enabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    List<Marker> markers() {
        return markers;
    }

    void longPressAt(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(fromScreen(x, y));
        }
    }

    private float worldSize() {
        return TILE_DP * mapView.getResources().getDisplayMetrics().density * (float) Math.pow(2d, zoom);
    }

    /** The screen point of a coordinate, as {x, y}. */
    float[] toScreen(LatLng latLng) {
        final float size = worldSize();
        return new float[] {
                (float) ((mercatorX(latLng) - mercatorX(target)) * size) + mapView.getWidth() / 2f,
                (float) ((mercatorY(latLng) - mercatorY(target)) * size) + mapView.getHeight() / 2f};
    }

    private LatLng fromScreen(float x, float y) {
        final float size = worldSize();
        final double mx = mercatorX(target) + (x - mapView.getWidth() / 2f) / size;
        final double my = mercatorY(target) + (y - mapView.getHeight() / 2f) / size;
        final double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * my))));
        return new LatLng(latitude, mx * 360d - 180d);
    }

    /** 0 at longitude -180, 1 at 180. */
    private static double mercatorX(LatLng latLng) {
        return (latLng.longitude + 180d) / 360d;
    }

    /** 0 at the top of the world map, 1 at the bottom. */
    private static double mercatorY(LatLng latLng) {
        final double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
    }

    public interface OnMapLongClickListener {

        void onMapLongClick(LatLng latLng);
    }
}
