/*
 * Gson model of a ground's name and coordinates, with setters for filling it by hand. It builds
 * two URIs from the coordinates for opening a map or starting navigation.
 */
package nz.co.dalrelin.android.crichq.match.info;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import java.util.Locale;

/**
 * The ground of a match: its name and position.
 */
public class GroundInfo {
    /**
     * %f prints six decimal places, and Locale.US makes the decimal separator a dot. Example:
     * -36.5, 174.75 and "Park" give geo:0,0?q=-36.500000,174.750000(Park).
     */
    private static final String MAP_URI_FORMAT = "geo:0,0?q=%f,%f(%s)";
    private static final String NAVIGATION_URI_FORMAT = "google.navigation:///?q=%f,%f&mode=d";

    @Expose
    private String name;
    /**
     * Zero means no position; it is also the value when the JSON has none.
     */
    @Expose
    private Double latitude = 0.0;
    @Expose
    private Double longitude = 0.0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * A map URI with a pin on the ground, labelled with its name.
     */
    public Uri getMapUri() {
        // The name goes into the URI as it is, inside the parentheses after the coordinates.
        return Uri.parse(String.format(Locale.US, MAP_URI_FORMAT, latitude, longitude, name));
    }

    /**
     * A URI for driving directions to the ground.
     */
    public Uri getNavigationUri() {
        // Takes the same coordinates without the name; a ground with no position gives
        // 0.000000,0.000000.
        return Uri.parse(String.format(Locale.US, NAVIGATION_URI_FORMAT, latitude, longitude));
    }
}
