/*
 * Listens for connectivity broadcasts and, when one reports that a connection exists, tells
 * SyncableEntityManager that reachability changed so pending entities can sync. Losing
 * connectivity or any other action only logs.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;

public class ConnectivityReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, @NotNull Intent intent) {
        String action = intent.getAction();
        boolean connected = false;
        // Only the connectivity action is examined. Its missing no-connectivity extra defaults to
        // false, which counts as connected.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                connected = true;
            }
        }
        LogManager.d(this, "onReceive() called with action: " + action + " connected: " + connected);
        if (connected) {
            SyncableEntityManager.getInstance()
                    .reachabilityChanged();
        }
    }
}
