/*
 * Maps a path to a MIME type through Android's MimeTypeMap, using the text after the last dot of
 * the last path segment.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper methods for files.
 */
public final class FileHelper {

    private FileHelper() {

    }

    /**
     * Guesses the MIME type from the file name's extension, e.g. "video/mp4" for "/sdcard/a.MP4".
     *
     * @return the MIME type, or null when the extension is missing or unknown
     */
    @Nullable
    public static String getMimeFromPath(@NotNull String path) {
        String mime = null;
        int dotIndex = path.lastIndexOf('.');
        // A dot inside a folder name is not an extension.
        if (dotIndex > path.lastIndexOf('/')) {
            // Locale.US lowercases the same way on every device.
            String extension = path.substring(dotIndex + 1).toLowerCase(Locale.US);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }
}
