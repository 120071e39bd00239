/*
 * Redirects every broadcast it receives to GcmIntentService by setting an explicit component on
 * the received intent, then starts that service through WakefulBroadcastReceiver.
 */
package nz.co.dalrelin.android.crichq.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to GcmIntentService while holding a wake lock. The service
 * releases the lock with completeWakefulIntent once it has handled the message.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, extras included, is sent on to the service explicitly.
        ComponentName componentName = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent changes the received intent itself and returns it.
        startWakefulService(context, intent.setComponent(componentName));
        // Marks an ordered broadcast as handled with RESULT_OK.
        setResultCode(Activity.RESULT_OK);
    }
}
