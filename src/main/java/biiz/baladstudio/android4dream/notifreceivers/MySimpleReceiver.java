/*
 * Bridges a ResultReceiver to a plain callback. The sender calls send(), ResultReceiver delivers
 * onReceiveResult on the thread of the handler given here, and this class passes the result to
 * whichever Receiver was set last.
 */
package biiz.baladstudio.android4dream.notifreceivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the results of MySimpleService back to the activity that set the alarm.
 */
public class MySimpleReceiver extends ResultReceiver {
	private Receiver receiver;

	public MySimpleReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Results that arrive before setReceiver, or after it was given null, are dropped.
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
