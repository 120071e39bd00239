package nz.co.dalrelin.android.crichq.util.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CompatibilityHelper {

    /**
     * Compared case-sensitively with Build.MANUFACTURER.
     */
    private static final String NOKIA_MANUFACTURER = "Nokia";

    /**
     * Checks if the system has a shared library
     * @param ctx a valid context
     * @param libraryName name of a non-null library name.
     */
    public static boolean hasSystemSharedLibraryInstalled(@NotNull Context ctx, @NotNull final String libraryName) {
        boolean hasLibraryInstalled = false;
        // An empty name is treated as not installed.
        if (!TextUtils.isEmpty(libraryName)) {
            final PackageManager pm = ctx.getPackageManager();
            final String[] installedLibraries = pm.getSystemSharedLibraryNames();
            if (installedLibraries != null) {
                for (String installedLibrary : installedLibraries) {
                    if (libraryName.equals(installedLibrary)) {
                        hasLibraryInstalled = true;
                        break;
                    }
                }
            }
        }
        return hasLibraryInstalled;
    }

    /**
     * Checks if the device runs at least the given API version.
     * @see Build.VERSION_CODES
     * @return true if device has at least this version.
     */
    public static boolean checkApiVersion(int minRequiredApiVersion) {
        return android.os.Build.VERSION.SDK_INT >= minRequiredApiVersion;
    }

    /**
     * Checks if an intent is available
     * @return whether there are any found matching ResolveInfos
     */
    public static boolean isIntentAvailable(@NotNull Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Only activities that match the default category are counted.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * @return true if this device has a vibrator.
     */
    public static boolean hasVibrator(@NotNull Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Throws NullPointerException if the vibrator service is not available.
        return vibrator.hasVibrator();
    }

    /**
     * @return true if this device is made by Nokia
     */
    public static boolean isNokiaDevice() {
        return android.os.Build.MANUFACTURER.equals(NOKIA_MANUFACTURER);
    }
}
