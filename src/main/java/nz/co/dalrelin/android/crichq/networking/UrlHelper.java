/*
 * Builds absolute request URLs for the app's API, feed, match and statistics endpoints. Each
 * builder joins a server base read from NetworkManager at call time with fixed path segments, a
 * ".json" suffix and optional page or search query strings. Most builders format through
 * URL_BUILDER_JSON, then append PAGE_STRING, or QUERY_STRING followed by COMBINATION_PAGE_STRING.
 * The nested enum maps each syncable entity class to its cloud and API path segments, which the
 * cloud search builder uses. Because the base is read on every call, a change of current server
 * affects the next URL built.
 */
package nz.co.dalrelin.android.crichq.networking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UrlHelper {

    public static final String SERVER_HOST_VIDEOS = "https://s3.amazonaws.com/crichq-production-images/videos/";
    private static final String URL_API_PATH = "api";
    public static final String URL_API_V2 = "v2";
    private static final String URL_CLOUD_PATH = "cloud";
    public static final String URL_API_V2_STAT = URL_API_PATH + "/" + URL_API_V2 + "/public/statistics";
    /**
     * Both follow templates take a numeric entity id and then an entity type string; the unfollow
     * template reuses argument 1 for both the path id and the entity_id query value.
     */
    public static final String FOLLOW_URL = "/api/v2/private/follow.json?entity_id=%d&entity_type=%s";
    public static final String UNFOLLOW_URL = "/api/v2/private/follow/%1$d?entity_id=%1$d&entity_type=%2$s";

    /**
     * PAGE_STRING and QUERY_STRING open the query with "/?", so they must come directly after the
     * ".json" part; COMBINATION_PAGE_STRING starts with "&" and only fits after a query that has
     * already begun.
     */
    private static final String PAGE_STRING = "/?page=%d";
    private static final String COMBINATION_PAGE_STRING = "&page=%d";
    private static final String QUERY_STRING = "/?search[q]=%s";

    /**
     * Pattern base/segment/path.json: with base B, segment "api" and path "teams" it yields
     * "B/api/teams.json".
     */
    public static final String URL_BUILDER_JSON = "%s/%s/%s.json";
    public static final String URL_BUILDER_JSON_SHORT = "%s/%s.json";

    public static final String OP_APP_CONFIGS = "app_configs";
    public static final String OP_GET_LOCATIONS = "metadata/locations";
    public static final String OP_LIVE_MATCHES = "live_match";

    private UrlHelper() {
    }

    /**
     * These three builders concatenate with no separator, so callers in this code pass paths that
     * already start with "/".
     */
    public static String createUrl(String path) {
        return NetworkManager.getCurrentServerApiUrl() + path;
    }

    public static String createFeedUrl(String path) {
        return NetworkManager.getCurrentServerFeedUrl() + path;
    }

    public static String createMatchServiceUrl(String path) {
        return NetworkManager.getCurrentServerMatchUrl() + path;
    }

    public static String createApiUrl(String path) {
        return String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerApiUrl(), URL_API_PATH, path);
    }

    /**
     * Appends the id as one more path segment: ("matches", 42) gives "B/api/matches/42.json".
     */
    public static String createApiIdUrl(String path, long id) {
        path = path + "/" + id;
        return String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerApiUrl(), URL_API_PATH, path);
    }

    /**
     * ("teams", 2) gives "B/api/teams.json/?page=2".
     */
    public static String createApiPageUrl(String path, int page) {
        String url = String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerApiUrl(), URL_API_PATH, path);
        return url + String.format(Locale.US, PAGE_STRING, page);
    }

    /**
     * URL-encodes the search term as UTF-8 before inserting it, so "a b" becomes
     * "/?search[q]=a+b"; an encoding exception is rethrown unchecked.
     */
    private static String createQueryString(String query) {
        try {
            return String.format(Locale.US, QUERY_STRING, URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    /**
     * Uses the "cloud" segment and the entity's cloud path, then the search query and "&page":
     * (Team.class, "a b", 3) gives "B/cloud/teams.json/?search[q]=a+b&page=3". A class with no
     * enum entry throws IllegalArgumentException from the lookup.
     */
    @Nullable
    public static String createCloudQueryPageUrl(Class<? extends SyncableEntity> clazz, @NotNull String query, int page) {
        String path = SyncableEntityUrl.getCloudUrl(clazz);
        String url = String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerApiUrl(), URL_CLOUD_PATH, path);
        url += createQueryString(query);
        return url + String.format(Locale.US, COMBINATION_PAGE_STRING, page);
    }

    /**
     * Same as createApiPageUrl but under "api/v2": ("teams", 1) gives
     * "B/api/v2/teams.json/?page=1".
     */
    public static String createV2ApiPageUrl(String path, int page) {
        String url = String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerApiUrl(), addV2ToPath(), path);
        return url + String.format(Locale.US, PAGE_STRING, page);
    }

    @NotNull
    public static String addV2ToPath() {
        return URL_API_PATH + "/" + URL_API_V2;
    }

    public static String encodeUrl(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    /**
     * The query is appended after "?" exactly as given, so any values in it must already be
     * encoded, for example with encodeUrl.
     */
    public static String createV2Url(String path, String query) {
        return String.format(Locale.US, "%s/%s/%s.json%s", NetworkManager.getCurrentServerApiUrl(), UrlHelper.addV2ToPath(), path,
                "?" + query);
    }

    @NotNull
    public static String createStatApiUrl(String query) {
        // Yields "B/api/v2/public/statistics.json" followed directly by query, so query has to
        // carry its own "?" or "&".
        return String.format(Locale.US, URL_BUILDER_JSON_SHORT, NetworkManager.getCurrentServerApiUrl(), URL_API_V2_STAT) + query;
    }

    public static String createActivityFeedApiPageUrl(String id, int page) {
        String url = String.format(Locale.US, URL_BUILDER_JSON, NetworkManager.getCurrentServerFeedUrl(), "feeds", id);
        return url + String.format(Locale.US, PAGE_STRING, page);
    }

    @SuppressWarnings("SameParameterValue")
    public static String createNewsFeedApiPageUrl(long userId, int page) {
        // With userId 7 and page 1 the result is "F/users/7/news.json/?page=1", where F is the
        // current feed base.
        String url = String.format(Locale.US, "users/%d/news", userId);
        String pageString = String.format(Locale.US, PAGE_STRING, page);
        return String.format(Locale.US, URL_BUILDER_JSON_SHORT, NetworkManager.getCurrentServerFeedUrl(), url) + pageString;
    }

    /**
     * Relative paths get the web-view base prepended; any value starting with "http", which
     * includes "https", is returned unchanged.
     */
    @NotNull
    public static String getImageUrl(@NotNull String imageUrl) {
        if (!imageUrl.startsWith("http")) {
            return NetworkManager.getCurrentServerWebViewUrl() + imageUrl;
        } else {
            return imageUrl;
        }
    }

    @SuppressWarnings("unused")
    public enum SyncableEntityUrl {
        CLUB(Club.class, "clubs"),
        TEAM(Team.class, "teams"),
        PLAYER(Player.class, "players"),
        GROUND(Ground.class, "grounds"),
        OFFICIAL(Official.class, "officials"),
        MATCH_TYPE(MatchType.class, "predefined_match_rules"),
        MATCH(Match.class, "matches");

        private final Class<? extends SyncableEntity> entityClass;
        private final String cloudUrl;

        SyncableEntityUrl(Class<? extends SyncableEntity> setEntityClass, String setUrl) {
            entityClass = setEntityClass;
            cloudUrl = setUrl;
        }

        public String getCloudUrl() {
            return cloudUrl;
        }

        private static final String CLUB_API_URL = "groups";

        public static String getCloudUrl(Class<? extends SyncableEntity> entityClass) {
            return getSyncableEntityUrl(entityClass).cloudUrl;
        }

        /**
         * Only CLUB has a different API segment: "groups" for the API, while its cloud segment is
         * "clubs".
         */
        public String getApiUrl() {
            //noinspection ConstantConditions
            return this == CLUB ? CLUB_API_URL : cloudUrl;
        }

        public static String getApiUrl(Class<? extends SyncableEntity> entityClass) {
            return getSyncableEntityUrl(entityClass).getApiUrl();
        }

        @NotNull
        public static SyncableEntityUrl getSyncableEntityUrl(Class<? extends SyncableEntity> entityClass) {
            for (SyncableEntityUrl syncableEntityUrl : values()) {
                if (syncableEntityUrl.entityClass.equals(entityClass)) {
                    return syncableEntityUrl;
                }
            }

            throw new IllegalArgumentException("SyncableEntityUrl not found");
        }

    }

}
