/*
 * Throws an IllegalStateException subtype when a checked condition is false, and logs the message
 * through LogManager while the exception is built.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import nz.co.dalrelin.android.crichq.util.LogManager;

public final class Assert {

    private static class AssertException extends IllegalStateException {
        private static final long serialVersionUID = -838650568579572912L;

        private AssertException(String message) {
            // super() sets no message, so the text shows only in the log and getMessage() returns
            // null.
            super();
            LogManager.e(AssertException.class, message, this);
        }
    }

    private Assert() {
    }

    public static void isTrue(boolean checkTrue) {
        isTrue(checkTrue, "");
    }

    public static void isTrue(boolean checkTrue, String message) {
        if (!checkTrue) {
            throw new AssertException("Statement not true. " + message);
        }
    }

}
