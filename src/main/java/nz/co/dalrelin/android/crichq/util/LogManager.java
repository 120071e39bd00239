package nz.co.dalrelin.android.crichq.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static logger that writes to logcat, sends to Crashlytics, and keeps a bounded in-memory copy
 * that can be read back or saved to a file.
 */
public class LogManager {
    /**
     * Upper limit, in characters, of the in-memory log; the oldest text is dropped past this.
     */
    private static final int MAX_LOG_SIZE = 20000;

    /**
     * StringBuffer is synchronized, so appends from several threads do not corrupt it; it starts
     * at 1000 characters (20000 / 20) and grows as needed.
     */
    private static final StringBuffer logs = new StringBuffer(MAX_LOG_SIZE / 20);
    /**
     * Volatile so a change from one thread is seen by loggers on other threads.
     */
    private static volatile boolean printToConsole = true;

    private enum LogType {
        ERROR,
        INFO,
        DEBUG,
        WARNING,
        VERBOSE
    }

    static {
        // Runs when the class loads, after the fields above are set, so the buffer already exists.
        v(LogManager.class, "Starting up android log manager");
    }

    /**
     * Method to see if logs will print to console
     */
    public static boolean getPrintToConsole() {
        return printToConsole;
    }

    /**
     * Method to set if logs will print to console
     */
    public static void setPrintToConsole(boolean shouldPrint) {
        printToConsole = shouldPrint;
    }

    /**
     * Method to print a long log message in chunks of 1000 characters.
     * @param object the object to use as the tag.
     * @param message the logged message.
     */
    public static void printLongLog(Object object, @NotNull String message) {
        // Logs at verbose level in 1000-character chunks. A 2500-character message gives i = 0..2:
        // [0,1000), [1000,2000), [2000,2500). When the length is an exact multiple, for example
        // 2000, the last pass logs an empty substring.
        for (int i = 0; i <= message.length() / 1000; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            end = end > message.length() ? message.length() : end;

            v(object, message.substring(start, end));
        }
    }

    @NotNull
    public static String getLog() {
        // A snapshot of the buffer; it holds at most the last MAX_LOG_SIZE characters.
        return logs.toString();
    }

    /**
     * Method to Log a verbose statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     */
    public static void v(Object object, String message) {
        appendLog(LogType.VERBOSE, object, message, null);
    }

    /**
     * Method to Log a verbose statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     */
    public static void v(String tag, String message) {
        appendLog(LogType.VERBOSE, tag, message, null);
    }

    /**
     * Method to Log a verbose statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     * @param tr throwable to log
     */
    public static void v(String tag, String message, Throwable tr) {
        appendLog(LogType.VERBOSE, tag, message, tr);
    }

    /**
     * Method to Log a verbose statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     * @param tr throwable to log
     */
    public static void v(Object object, String message, Throwable tr) {
        appendLog(LogType.VERBOSE, object, message, tr);
    }

    /**
     * Method to Log a verbose statement
     *
     * @param tag string object to log, is used to name the calling class
     */
    public static void v(String tag, Throwable throwable) {
        appendLog(LogType.VERBOSE, tag, "", throwable);
    }

    /**
     * Logs a throwable at verbose level with an empty message; the tag comes from the object or
     * class.
     */
    public static void v(Object object,
                         Throwable throwable) {
        appendLog(LogType.VERBOSE, object, "", throwable);
    }

    /**
     * Method to Log a info statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     */
    public static void i(Object object, String message) {
        appendLog(LogType.INFO, object, message, null);
    }

    /**
     * Method to Log a info statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     */
    public static void i(String tag, String message) {
        appendLog(LogType.INFO, tag, message, null);
    }

    /**
     * Method to Log a info statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     * @param tr throwable to log
     */
    public static void i(String tag, String message, Throwable tr) {
        appendLog(LogType.INFO, tag, message, tr);
    }

    /**
     * Method to Log a info statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     * @param tr throwable to log
     */
    public static void i(Object object, String message, Throwable tr) {
        appendLog(LogType.INFO, object, message, tr);
    }

    /**
     * Method to Log a info statement
     *
     * @param tag string object to log, is used to name the calling class
     */
    public static void i(String tag, Throwable throwable) {
        appendLog(LogType.INFO, tag, "", throwable);
    }

    /**
     * Logs a throwable at info level with an empty message; the tag comes from the object or
     * class.
     */
    public static void i(Object object,
                         Throwable throwable) {
        appendLog(LogType.INFO, object, "", throwable);
    }

    /**
     * Method to Log a debug statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     */
    public static void d(Object object, String message) {
        appendLog(LogType.DEBUG, object, message, null);
    }

    /**
     * Method to Log a debug statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     */
    public static void d(String tag, String message) {
        appendLog(LogType.DEBUG, tag, message, null);
    }

    /**
     * Method to Log a debug statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     */
    public static void d(Object object, String message, Throwable throwable) {
        appendLog(LogType.DEBUG, object, message, throwable);
    }

    /**
     * Method to Log a debug statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     * @param throwable throwable to log
     */
    public static void d(String tag, String message, Throwable throwable) {
        appendLog(LogType.DEBUG, tag, message, throwable);
    }

    /**
     * Method to Log a debug statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     */
    public static void d(Object object, Throwable throwable) {
        appendLog(LogType.DEBUG, object, "", throwable);
    }

    /**
     * Method to Log a debug statement
     *
     * @param tag object to log, is used to name the calling class
     */
    public static void d(String tag, Throwable throwable) {
        appendLog(LogType.DEBUG, tag, "", throwable);
    }

    /**
     * Method to Log a warning statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     */
    public static void w(Object object, String message) {
        appendLog(LogType.WARNING, object, message, null);
    }

    /**
     * Method to Log a warning statement
     *
     * @param tag object to log, is used to name the calling class
     * @param message string message to log
     */
    public static void w(String tag, String message) {
        appendLog(LogType.WARNING, tag, message, null);
    }

    /**
     * Method to Log a warning statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     * @param throwable throwable to log
     */
    public static void w(Object object, String message, Throwable throwable) {
        appendLog(LogType.WARNING, object, message, throwable);
    }


    /**
     * Method to Log a warning statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     * @param throwable throwable to log
     */
    public static void w(String tag, String message, Throwable throwable) {
        appendLog(LogType.WARNING, tag, message, throwable);
    }

    /**
     * Method to Log a warning statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     */
    public static void w(Object object, Throwable throwable) {
        appendLog(LogType.WARNING, object, "", throwable);
    }

    /**
     * Method to Log a warning statement
     *
     * @param tag object to log, is used to name the calling class
     */
    public static void w(String tag, Throwable throwable) {
        appendLog(LogType.WARNING, tag, "", throwable);
    }

    /**
     * Method to Log an error statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     */
    public static void e(Object object, String message) {
        appendLog(LogType.ERROR, object, message, null);
    }

    /**
     * Method to Log an error statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     */
    public static void e(String tag, String message) {
        appendLog(LogType.ERROR, tag, message, null);
    }

    /**
     * Method to Log an error statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     * @param message string message to log
     * @param throwable throwable to log
     */
    public static void e(Object object, String message, Throwable throwable) {
        appendLog(LogType.ERROR, object, message, throwable);
    }

    /**
     * Method to Log an error statement
     *
     * @param tag string object to log, is used to name the calling class
     * @param message string message to log
     * @param throwable throwable to log
     */
    public static void e(String tag, String message, Throwable throwable) {
        appendLog(LogType.ERROR, tag, message, throwable);
    }

    /**
     * Method to Log an error statement
     *
     * @param object object to log, is used to extract the Name of the calling class
     */
    public static void e(Object object, Throwable throwable) {
        appendLog(LogType.ERROR, object, "", throwable);
    }

    /**
     * Method to Log an error statement
     *
     * @param tag object to log, is used to name the calling class
     */
    public static void e(String tag, Throwable throwable) {
        appendLog(LogType.ERROR, tag, "", throwable);
    }

    /**
     * Takes the tag from the class's simple name. A Class argument is used as it is, so static
     * callers can pass Foo.class. Anonymous classes have an empty simple name and fall back to the
     * full name. A null object throws a NullPointerException.
     */
    private static void appendLog(@NotNull LogType logType,
                                  Object object,
                                  String message,
                                  Throwable throwable) {
        Class classOfObject;
        if (object instanceof Class) {
            classOfObject = (Class) object;
        } else {
            classOfObject = object.getClass();
        }

        String tag = classOfObject.getSimpleName();
        if (tag == null || tag.length() == 0) {
            tag = classOfObject.getName();
        }

        appendLog(logType, tag, message, throwable);
    }

    private static void appendLog(@NotNull LogType logType,
                                  String tag,
                                  String message,
                                  @Nullable Throwable throwable) {

        // Each entry is "TYPE tag : message". Only the throwable's message is added to the buffer,
        // not its stack trace.
        logs.append(logType.name()).append(' ').append(tag).append(" : ").append(message).append('\n');
        if (throwable != null) {
            logs.append(throwable.getMessage()).append('\n');
        }

        // growth + remove
        int currentLen = logs.length();
        // Trims from the front so the buffer keeps the newest MAX_LOG_SIZE characters. For
        // example, at 20150 characters the first 150 are removed. The cut can fall in the middle
        // of a line.
        if (currentLen > MAX_LOG_SIZE) {
            int numToRemove = currentLen - MAX_LOG_SIZE;
            logs.delete(0, numToRemove);
        }

        // Every message goes to Crashlytics whatever its level and whether or not console printing
        // is on.
        Crashlytics.log(message);

        // Verbose throwables are left out of Crashlytics exception reports; all other levels send
        // them.
        if (throwable != null && logType != LogType.VERBOSE) {
            Crashlytics.logException(throwable);
        }

        // Turning off console output only affects logcat; the buffer and Crashlytics still receive
        // everything.
        if (printToConsole) {
            switch (logType) {
                case DEBUG:
                    Log.d(tag, message, throwable);
                    break;
                case WARNING:
                    Log.w(tag, message, throwable);
                    break;
                case INFO:
                    Log.i(tag, message, throwable);
                    break;
                case ERROR:
                    Log.e(tag, message, throwable);
                    break;
                case VERBOSE:
                    Log.v(tag, message, throwable);
                    break;
            }
        }
    }

    /**
     * Method to save current logs to file
     *
     * @param filePath the path of the file
     * @return returns File object of path of the logs saved or null otherwise
     */
    @Nullable
    public static File saveToLogToFile(@Nullable String filePath) {
        // Returns the file on success, or null when the path is null or empty, or when writing or
        // closing failed.
        File logFile = null;
        if (filePath != null && !filePath.isEmpty()) {
            d(LogManager.class, "Writing android log to file.");

            BufferedWriter writer = null;
            IOException writeException = null;
            try {
                // FileWriter truncates any existing file at this path.
                writer = new BufferedWriter(new FileWriter(filePath));
                writer.write(getLog());
                writer.flush();

            } catch (IOException e) {
                writeException = e;
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    // a failure on close takes the place of any earlier failure
                    e(LogManager.class, "Failed to write android log to file.", e);
                    return logFile;
                }
            }

            if (writeException != null) {
                e(LogManager.class, "Failed to write android log to file.", writeException);
                return logFile;
            }

            // if there was no exception
            logFile = new File(filePath);
        } else {
            w(LogManager.class, "Path empty, unable to write android log to file.");
        }
        return logFile;
    }
}
