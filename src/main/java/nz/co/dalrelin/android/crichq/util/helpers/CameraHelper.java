package nz.co.dalrelin.android.crichq.util.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CameraHelper {
    /**
     * Target crop size in pixels. The output is 100x100.
     */
    public static final int OUTPUT_X = 100;
    public static final int OUTPUT_Y = 100;

    /**
     * Check if this device has a camera
     */
    public static boolean checkCameraHardware(@NotNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Checks if this photo is larger than the cropped output.
     */
    public static boolean shouldCropImportedImage(@Nullable Uri fileUri, @NotNull Context context) {
        boolean shouldCrop = false;
        if (fileUri != null) {
            try {
                // The stream is not closed here. If decoding fails, bitmap is null and the image
                // is not cropped.
                final InputStream is = context.getContentResolver().openInputStream(fileUri);
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                final int width = bitmap != null ? bitmap.getWidth() : 0;
                final int height = bitmap != null ? bitmap.getHeight() : 0;

                // Both sides must exceed the output size. For example, 150x80 is not cropped.
                if (width > OUTPUT_X && height > OUTPUT_Y) {
                    shouldCrop = true;
                }
            } catch (FileNotFoundException e) {
                LogManager.w(CameraHelper.class, e);
            }
        }
        return shouldCrop;
    }

    /**
     * Checks if the photo at this URI can be opened.
     */
    public static boolean checkPhotoExists(@Nullable Uri fileUri, @NotNull Context context) {
        boolean exists = false;
        if (fileUri != null) {
            try {
                // Only tests whether the stream can be opened. The stream is not read or closed.
                context.getContentResolver().openInputStream(fileUri);
                exists = true;
            } catch (FileNotFoundException e) {
                LogManager.w(CameraHelper.class, e);
            }
        }
        return exists;
    }

    @Nullable
    public static File getOutputMediaFile() {
        File mediaFile = null;

        // Only create a file when external storage is mounted.
        final String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // Files go under Pictures/CricHQ on external storage. If that directory cannot be
            // created, null is returned.
            final File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/CricHQ");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                LogManager.d(CameraHelper.class, "failed to create directory");
            } else {
                // Create a media file name
                final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
            }
        }

        return mediaFile;
    }
}
