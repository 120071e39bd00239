/*
 * Checks which thread is running by comparing the calling thread's Looper with the main Looper.
 * The crash methods log the IllegalThreadStateException before throwing it.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.os.Looper;

import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;

/**
 * Used to check which thread we are currently in
 * 
 */
public class ThreadHelper {

	public static void crashIfNotMainThread() {
		if (!isOnMainThread()) {
			String msg = "Not running in main thread.";
			IllegalThreadStateException illegalStateException = new IllegalThreadStateException(msg);
			LogManager.v(ThreadHelper.class, illegalStateException);
			throw illegalStateException;
		}
	}

	public static void crashIfMainThread() {
		if (isOnMainThread()) {
			String msg = "Running in main thread.";
			IllegalThreadStateException illegalStateException = new IllegalThreadStateException(msg);
			LogManager.v(ThreadHelper.class, illegalStateException);
			throw illegalStateException;
		}
	}

	public static void crashInDebugIfNotMainThread() {
		// The check runs only when the build is not a production release.
		if (!Constants.IS_PRODUCTION_RELEASE) {
			crashIfNotMainThread();
		}
	}

	public static boolean isOnMainThread() {
		final Looper mainLooper = Looper.getMainLooper();
		// A thread without a Looper gets null here, which equals never matches, so that thread
		// counts as off the main thread.
		final Looper mylooper = Looper.myLooper();
		return mainLooper.equals(mylooper);
	}

}
