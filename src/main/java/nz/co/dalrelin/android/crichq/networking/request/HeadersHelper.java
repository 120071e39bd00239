package nz.co.dalrelin.android.crichq.networking.request;

import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;

/**
 * <p>
 *     This class provides methods for retrieving all the header values
 *     that are required for HTTP requests to the server.
 * </p>
 * <p>
 *     The headers are split into several implementations,
 *     depending on their compatibility with the current session or the remote server.
 * </p>
 * <p>
 *     Header names are declared in the class, following the custom X naming convention.
 * </p>
 */
public class HeadersHelper {

    /* Header names, following the X naming convention */
    public static final String APP_NAME_HEADER = "X-App-Name";
    public static final String APP_SPONSOR_HEADER = "X-App-Sponsor";
    public static final String APP_VERSION_HEADER = "X-App-Version";
    public static final String APP_BUILD_HEADER = "X-App-Build";
    public static final String DEVICE_PLATFORM_HEADER = "X-Device-Platform";
    public static final String DEVICE_MANUFACTURER_HEADER = "X-Device-Manufacturer";
    public static final String DEVICE_MODEL_HEADER = "X-Device-Model";
    public static final String DEVICE_OS_HEADER = "X-Device-Os";
    public static final String USER_EMAIL_HEADER = "X-User-Email";
    public static final String USER_TOKEN_HEADER = "X-User-Token";


    public static final String CRICHQ_AUTH_HEADER = "CricHQ-Auth";
    private static final String CLIENT_NAME_HEADER = "X-Client-Name";
    private static final String CLIENT_KEY_HEADER = "X-Client-Key";

    /* Header constant values used in multiple requests */
    public static final String APP_NAME = "CricHQ";
    public static final String PRO_APP_NAME = "CricHQ Pro";
    public static final String STANDARD_APP_NAME = "CricHQ";
    public static final String CURRENT_SPONSOR = "1";
    public static final String DEVICE_PLATFORM_VALUE = "android";

    private static final String APP_VERSION = "6.5.2";
    private static final String CLIENT_NAME = "CricHQ_Android";
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

    /* Private maps for pre-caching common headers, shared among all requests */
    private static final Map<String, String> CACHED_BASE_HEADERS = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                // The map is filled once, at class load, so AppManager must already be usable the
                // first time any HeadersHelper member is touched.
                final AppManager appManager = AppManager.getInstance();

                put(APP_NAME_HEADER, APP_NAME);
                put(APP_SPONSOR_HEADER, CURRENT_SPONSOR);
                put(APP_VERSION_HEADER, APP_VERSION);
                put(APP_BUILD_HEADER, String.valueOf(appManager.getBuildVersion()));
                put(DEVICE_PLATFORM_HEADER, DEVICE_PLATFORM_VALUE);
                // Build values are fixed for the life of the process, which is why they can be
                // cached here.
                put(DEVICE_MANUFACTURER_HEADER, Build.MANUFACTURER);
                put(DEVICE_MODEL_HEADER , Build.MODEL);
                put(DEVICE_OS_HEADER, Build.VERSION.RELEASE);
            }}
    );

    /**
     * Private map storing the client name/key headers required for the match service.
     */

    private static final Map<String, String> CACHED_MATCH_SERVICE_HEADERS = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                put(CLIENT_NAME_HEADER, CLIENT_NAME);
                put(CLIENT_KEY_HEADER, CLIENT_KEY);
            }}
    );

    /**
     * <p>
     *     Method to retrieve headers used in any HTTP request.
     *     This method must always be used by the remaining methods in this class to retrieve the initial header set.
     * </p>
     * @return Map<String, String> map of common headers to the API.
     */
    public static Map<String, String> getBaseHeaders() {
        // Returns a fresh mutable copy on every call, so callers can add headers without touching
        // the shared unmodifiable cache.
        return new HashMap<String, String>(CACHED_BASE_HEADERS);
    }

    /**
     * <p>
     *     Headers tied to the user session.
     * </p>
     * @return Map<String,String> map of headers tied to current session.
     */
    public static Map<String, String> getSessionHeaders() {
        final User user = User.getCurrentUser();

        Map<String, String> headers = getBaseHeaders();
        // With no current user the email and token headers are still sent, with empty values,
        // rather than left out.
        headers.put(USER_EMAIL_HEADER, user == null ? "" : user.getEmail());
        headers.put(USER_TOKEN_HEADER, user == null ? "" : user.getToken());

        return headers;
    }

    /**
     * <p>
     *     Headers required for accessing the feed service.
     * </p>
     * @return Map<String,String> headers for the feed service.
     */
    public static Map<String, String> getFeedHeaders() {
        final User user = User.getCurrentUser();
        // Unlike getSessionHeaders, this has no null check: calling it with no current user throws
        // a NullPointerException.
        final String xAuth = user.getClaimToken();

        Map<String, String> headers = getBaseHeaders();
        headers.put(CRICHQ_AUTH_HEADER, xAuth);

        return headers;
    }

    /**
     * <p>
     *     Headers required for accessing the match service API.
     * </p>
     * <p>
     *     Unlike the other two, this method does NOT require any session information,
     *     so it can be safely interchanged with <code>getBaseHeaders()</code> if no client name/key is required.
     * </p>
     * @return Map<String,String> headers for accessing the match service API.
     */
    public static Map<String, String> getMatchServiceHeaders() {
        // Needs no user session, only the base headers plus the fixed client name and key.
        Map<String, String> headers = getBaseHeaders();

        // putAll runs after the base headers are copied, so the client name and key are added to
        // them; their names do not clash with any base header.
        headers.putAll(CACHED_MATCH_SERVICE_HEADERS);

        return headers;
    }
}
