/*
 * Single no-argument callback, so callers must keep whatever they need to retry.
 */
package nz.co.dalrelin.android.crichq.networking;

/**
 * Callback run after the user has logged in again through the re-login dialog, so the caller can
 * repeat the operation that failed.
 */
public interface LoginListener {

    void onLogin();
}
