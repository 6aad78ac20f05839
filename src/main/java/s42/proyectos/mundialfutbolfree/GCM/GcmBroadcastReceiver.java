/*
 * Forwards each received broadcast to GcmIntentService in this package, retargeting the same
 * intent so the service gets its action and extras unchanged.
 */
package s42.proyectos.mundialfutbolfree.GCM;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push intents (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent returns the same intent, now explicit.
        context.startService(intent.setComponent(comp));
    }
}
