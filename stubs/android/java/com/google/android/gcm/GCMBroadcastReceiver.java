// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM client library (no registry serves
// it): passes every GCM intent it receives on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMRegistrar.startIntentService(context, new Intent(intent));
    }
}
