/*
 * Turns each alarm broadcast into a start of MySimpleService, copying the ResultReceiver extra
 * across so that the service's result reaches whoever set the alarm.
 */
package biiz.baladstudio.android4dream.notifreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import biiz.baladstudio.android4dream.notifservices.MySimpleService;

/**
 * Woken by the repeating alarm of MainActivitySlide; starts the notification poll, handing on the
 * "receiver" the service reports to.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the alarm intent carries no receiver, this is null and is passed on as null.
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		Intent service = new Intent(context, MySimpleService.class);
		service.putExtra("receiver", receiver);
		// onReceive runs on the main thread, so the work goes to the service instead of being done
		// here.
		context.startService(service);
	}
}
