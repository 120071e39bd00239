// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import android.util.Log;

public final class Logger {

    private static final String TAG = "jPCT-AE";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
