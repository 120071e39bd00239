/*
 * Works out the user's country and carrier details from device sources. findAddress tries the SIM
 * country, then the network country, then the default locale. Each step yields an Address with at
 * least a country name, or null, and the next step runs only on null. Country codes become display
 * names by scanning the installed locales. The instance methods read operator codes and names from
 * TelephonyManager and reverse-geocode the network provider's last known position. The telephony
 * and location services are fetched through AppManager.getInstance().
 */
package nz.co.dalrelin.android.crichq.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.Nullable;

public class LocationHelper {

    private final Context context;

    private static final String SRI_LANKA_COUNTRY_CODE = "LK";
    private static final String INDIA_COUNTRY_CODE = "IN";

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Does a linear scan and returns the display name of the first locale whose country matches,
     * ignoring case, so the lowercase ISO codes from TelephonyManager still match. Returns null
     * when no locale matches. An empty code would match a language-only locale, which is why the
     * callers reject empty codes first.
     */
    @Nullable
    public static String findCountryNameFromCode(final String countryCode) {
        String result = null;
        final Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            if (locale.getCountry().equalsIgnoreCase(countryCode)) {
                result = locale.getDisplayCountry();
                break;
            }
        }
        return result;
    }

    @Nullable
    public static Address getAddressFromLocale() {
        Address result = null;
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale != null) {
            String localeDispCountry = defaultLocale.getDisplayCountry();
            LogManager.i(LocationHelper.class, "LOCALE COUNTRY NAME: " + localeDispCountry);
            if (localeDispCountry != null && localeDispCountry.length() != 0) {
                result = new Address(defaultLocale);
                result.setCountryName(localeDispCountry);
            }
        }
        return result;
    }

    /**
     * Multiplies by one million and truncates toward zero. For example, -36.8485 becomes
     * -36848500. Any latitude or longitude fits in an int.
     */
    public static int degreesToMicroDegrees(final double degrees) {
        return (int) (degrees * 1E6);
    }

    /**
     * Inverse of the above. For example, 174763300 becomes 174.7633, with no precision beyond what
     * truncation kept.
     */
    public static double microDegreesToDegrees(final int microDegrees) {
        return (double) microDegrees / 1E6;
    }

    /**
     * This is an exact, case-sensitive match against the default locale's uppercase country code.
     */
    public static boolean isLocaleSriLanka() {
        return Locale.getDefault().getCountry().equals(SRI_LANKA_COUNTRY_CODE);
    }

    public static boolean isLocaleIndia() {
        return Locale.getDefault().getCountry().equals(INDIA_COUNTRY_CODE);
    }

    @Nullable
    public static Address findAddress() {
        // The order sets the priority: SIM first, then network, then locale. The result is null
        // only if all three give nothing.
        Address address = getAddressFromSim();
        if (address == null) {
            address = getAddressFromNetwork();
            if (address == null) {
                address = getAddressFromLocale();
            }
        }
        return address;
    }

    @Nullable
    public static Address getAddressFromNetwork() {
        Address result = null;
        TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryCode = tm.getNetworkCountryIso();
        LogManager.i(LocationHelper.class, "NETWORK COUNTRY CODE: " + networkCountryCode);
        // A missing or empty code skips the name lookup and leaves the result null.
        if (networkCountryCode != null && networkCountryCode.length() != 0) {
            String networkCountryName = findCountryNameFromCode(networkCountryCode);
            LogManager.i(LocationHelper.class, "NETWORK COUNTRY NAME: " + networkCountryName);
            if (networkCountryName != null && !networkCountryName.isEmpty()) {
                // The code is stored exactly as TelephonyManager returned it, next to the resolved
                // name.
                result = new Address(Locale.getDefault());
                result.setCountryCode(networkCountryCode);
                result.setCountryName(networkCountryName);
            }
        }
        return result;
    }

    @Nullable
    public static Address getAddressFromSim() {
        Address result = null;
        TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryCode = tm.getSimCountryIso();
        LogManager.i(LocationHelper.class, "SIM COUNTRY CODE: " + simCountryCode);
        // Same path as the network lookup, but based on the SIM's country.
        if (simCountryCode != null && !simCountryCode.isEmpty()) {
            String simCountryName = findCountryNameFromCode(simCountryCode);
            LogManager.i(LocationHelper.class, "SIM COUNTRY NAME: " + simCountryName);
            if (simCountryName != null && !simCountryName.isEmpty()) {
                result = new Address(Locale.getDefault());
                result.setCountryCode(simCountryCode);
                result.setCountryName(simCountryName);
            }
        }
        return result;
    }

    @Nullable
    public String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getNetworkOperator();
        LogManager.i(this, "NETWORK OP CODE: " + result);
        // The operator code is empty when the device is not registered on a network, and that case
        // is mapped to null.
        return result.length() == 0 ? null : result;
    }

    @Nullable
    public String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getNetworkOperatorName();
        LogManager.i(this, "NETWORK OP NAME: " + result);
        // An empty name is mapped to null, the same way as for the operator code.
        return result.length() == 0 ? null : result;
    }

    @Nullable
    public String getSimOperator() {
        String result = null;
        final TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM values are read only when the SIM is ready. In every other state the method returns
        // null without querying them.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result = tm.getSimOperator();
            if (result.length() == 0) {
                result = null;
            }
        }
        return result;
    }

    @Nullable
    public String getSimOperatorName() {
        String result = null;
        final TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result = tm.getSimOperatorName();
            if (result.length() == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * The lint permission check is suppressed, so callers must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public Address getLastKnownFineAddressFromNetwork() {
        Address result = null;
        final AppManager appManager = AppManager.getInstance();
        LocationManager locationManager = (LocationManager) appManager.getSystemService(Context.LOCATION_SERVICE);
        // Uses only the cached fix from the network provider and requests no new one. With no
        // cached fix, the method returns null.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Geocoder geocoder = new Geocoder(appManager);
            // Starts as an empty list, so an IOException from the geocoder falls through to the
            // isEmpty check and the method returns null.
            List<Address> addresses = new ArrayList<>();
            try {
                // Asks for at most one address for the coordinates.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException ex) {
                LogManager.e(this, ex.getMessage(), ex.getCause());
            }
            if (!addresses.isEmpty()) {
                // The first geocoder result is the return value. Everything after this line only
                // logs its fields.
                result = addresses.get(0);
                LogManager.i(this, "ADDRESS COUNTRY: " + result.getCountryName());
                LogManager.i(this, "ADDRESS LOCALITY: " + result.getLocality());
                LogManager.i(this, "ADDRESS SUB LOCALITY: " + result.getSubLocality());
                LogManager.i(this, "ADDRESS THOROUGHFARE: " + result.getThoroughfare());
                LogManager.i(this, "ADDRESS SUB THOROUGHFARE: " + result.getSubThoroughfare());
                LogManager.i(this, "ADDRESS ADMIN AREA: " + result.getAdminArea());
                LogManager.i(this, "ADDRESS SUB ADMIN AREA: " + result.getSubAdminArea());
                LogManager.i(this, "ADDRESS FEATURE NAME: " + result.getFeatureName());
                // A value of -1 means the address has no lines, and line logging is skipped.
                int maxLines = result.getMaxAddressLineIndex();
                if (maxLines != -1) {
                    for (int i = 0; i < maxLines; i++) {
                        String addressLine = result.getAddressLine(i);
                        LogManager.i(this, "ADDRESS LINE " + i + " : " + addressLine);
                    }
                }
            }
        }
        return result;
    }
}
