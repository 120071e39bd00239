/*
 * Holds compile-time switches for the whole app. RELEASE picks the build kind,
 * IS_PRODUCTION_RELEASE and the debug flags are derived from it, and setDevFlag lets other code
 * gate its own switches the same way.
 */
package nz.co.dalrelin.android.crichq.util;

import nz.co.dalrelin.android.crichq.networking.NetworkManager;

import org.jetbrains.annotations.NotNull;

/**
 * Build flags and keys. This is a local development build: it talks to the stand-in server on
 * this machine (see {@link NetworkManager.Server#LOCAL}) and is not a production release.
 */
public final class Constants {

    /**
     * The kind of build, and the servers it talks to.
     */
    public enum Release {
        /**
         * Each build kind carries the NetworkManager server entry it connects to, read back
         * through getServer.
         */
        PRODUCTION(NetworkManager.Server.PRODUCTION),
        DEVELOPMENT(NetworkManager.Server.LOCAL);

        @NotNull
        private final NetworkManager.Server server;

        Release(@NotNull final NetworkManager.Server server) {
            this.server = server;
        }

        @NotNull
        public NetworkManager.Server getServer() {
            return server;
        }
    }

    /**
     * Set to DEVELOPMENT here, so getServer gives NetworkManager.Server.LOCAL and every flag
     * derived below takes its non-production value.
     */
    public static final Release RELEASE = Release.DEVELOPMENT;

    /**
     * Declared after RELEASE, which it is computed from.
     */
    public static final boolean IS_PRODUCTION_RELEASE = RELEASE == Release.PRODUCTION;

    /**
     * Logs every open and release of the shared database helper.
     */
    public static final boolean DEBUG_SHOW_DBHELPER_STATUS = false;

    /**
     * Adds the "Backup database" and "Replace database" entries to the settings.
     */
    public static final boolean DEBUG_BACKUP_DATABASE = !IS_PRODUCTION_RELEASE;

    /**
     * Off: Apache HTTP requests check server certificates as usual.
     */
    public static final boolean IGNORE_CERTIFICATE = false;

    /**
     * When set, push notifications play the bundled sound (res/raw) instead of the system default.
     */
    public static final boolean USE_CUSTOM_NOTIFICATION_SOUND = true;

    /**
     * Offers "Transfer scoring" in the match actions.
     */
    public static final boolean USE_MATCH_TRANSFER = true;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms; the L suffix makes the arithmetic long.
     */
    public static final long HOUR_MILLIS_DELAY = 60 * 60 * 1000L;

    /*
     * The real keys are not part of the code; a local build uses placeholders.
     */
    public static final String MIXPANEL_TOKEN = "local-development";
    public static final String APPSEE_API_KEY = "local-development";
    public static final String ANALYTICS_APP_KEY = "UA-00000000-0";

    /**
     * Every wicket type code, in the order of the wicket names: index i holds the code of
     * CEWicketType value i + 1.
     */
    public static final String[] ALL_WICKET_TYPES = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    /**
     * Private, so this class of static members is never instantiated.
     */
    private Constants() {
    }

    /**
     * Development switches can only be on outside a production release.
     *
     * @return the flag, or false in a production release
     */
    public static boolean setDevFlag(boolean flag) {
        // In this DEVELOPMENT build setDevFlag(true) is true. Were RELEASE PRODUCTION it would be
        // false, and setDevFlag(false) is false either way.
        return flag && !IS_PRODUCTION_RELEASE;
    }
}
