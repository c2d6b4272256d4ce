/*
 * Keeps a single static wake lock that turns the screen on while a push message is handled and
 * keeps it on briefly after release.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen while a push message is handled: acquire() takes the one lock (dropping a
 * previous one), release() lets it go.
 */
public abstract class GCMWakeLocker {
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// An earlier lock is released first, so repeated acquire calls never hold more than one
		// lock.
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "android4dream:GCMWakeLocker");
		wakeLock.acquire();
	}

	/**
	 * Safe to call twice: after the first call wakeLock is null and the second does nothing.
	 */
	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
