package nz.co.dalrelin.android.crichq.database;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;

public class DatabaseBackupHelper {

    public static final String BACK_UP_FOLDER = "/CricHQ_DBBackup/";


    /**
     * Backup the current CricHQ database to local storage
     *
     * @param context Calling context
     * @return File reference to the backed up database
     * @throws IOException if external storage is not writable
     */
    @NotNull
    public static File backupDB(@NotNull final Context context) throws IOException {
        return backupDB(context, "CricHQDB_6");
    }


    /**
     * Backup the database with the given name to local storage
     *
     * @param context Calling context
     * @param dbName The name of the database to search for and backup
     * @return File reference to the backed up database
     * @throws IOException if external storage is not writable
     */

    @NotNull
    public static File backupDB(@NotNull final Context context, String dbName) throws IOException {

        final File sd = Environment.getExternalStorageDirectory();
        // The folder constant already carries the slashes, so "CricHQDB_6" gives
        // "/CricHQ_DBBackup/CricHQDB_6.db" under external storage.
        final String backupDBPath = String.format(BACK_UP_FOLDER + "%s" + ".db", dbName);
        final File backupDB = new File(sd, backupDBPath);

        // An unwritable external storage throws a bare IOException with no message; nothing is
        // deleted or copied in that case.
        if (sd.canWrite()) {
            final File currentDB = context.getDatabasePath(dbName);

            // Any previous backup of the same name is removed first, but only when the live
            // database exists to take its place; otherwise the old backup is kept.
            if (currentDB.exists() && backupDB.exists()) {
                backupDB.delete();
            }

            if (currentDB.exists()) {
                // The backup folder must exist before the copy opens the output stream, or the
                // copy fails.
                makeLogsFolder();
                copy(currentDB, backupDB);
                Toast.makeText(context, dbName + ".db created in " + BACK_UP_FOLDER, Toast.LENGTH_LONG).show();
            }
        } else {
            throw new IOException();
        }

        // The same file reference is returned whether or not a copy was made, so callers should
        // check exists() themselves.
        return backupDB;
    }


    /**
     * Replace the existing/active CricHQ database with one found in local storage
     *
     * @param context Calling context
     * @throws IOException if copying the replacement database fails
     */
    public static void replaceDB(@NotNull final Context context) throws IOException {

        final File sd = Environment.getExternalStorageDirectory();
        final String replacementDBPath = String.format(BACK_UP_FOLDER + "%s" + ".db", "CricHQDB_6");

        // Only writability of external storage is checked, although this method only reads from
        // it; when it is not writable the call silently does nothing.
        if (sd.canWrite()) {
            final File currentDB = context.getDatabasePath("CricHQDB_6");
            final File replacementDB = new File(sd, replacementDBPath);

            // The live database is deleted only when a replacement exists, so a missing backup
            // leaves the current database in place.
            if (currentDB.exists() && replacementDB.exists()) {
                currentDB.delete();
            }

            if (replacementDB.exists()) {
                copy(replacementDB, currentDB);
                Toast.makeText(context, "Database replaced!", Toast.LENGTH_LONG).show();
            }
        }
    }


    private static void makeLogsFolder() {
        try {
            // BACK_UP_FOLDER starts with a slash, but File(parent, child) still resolves it
            // beneath the storage directory.
            File sdFolder = new File(Environment.getExternalStorageDirectory(), BACK_UP_FOLDER);
            sdFolder.mkdirs();
        } catch (Exception e) {
            // Failures are only logged; a missing folder then surfaces as an IOException from the
            // copy.
            LogManager.w(DatabaseBackupHelper.class, e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        FileChannel src = null;
        FileChannel dst = null;

        try {
            // Both channels are closed in finally even if transferFrom throws; a failure opening
            // dst still closes src.
            src = new FileInputStream(from).getChannel();
            dst = new FileOutputStream(to).getChannel();
            // transferFrom copies from position 0 for the source's full size, overwriting the
            // destination opened by FileOutputStream.
            dst.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }

            if (dst != null) {
                dst.close();
            }
        }
    }
}
