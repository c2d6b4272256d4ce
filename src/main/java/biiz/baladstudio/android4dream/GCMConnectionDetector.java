/*
 * Answers from ConnectivityManager whether a network is active and connected; a missing service
 * also counts as offline.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, before the app talks to its server.
 */
public class GCMConnectionDetector {
	private Context _context;

	public GCMConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// With no default network getActiveNetworkInfo is null; a network that is still
			// connecting also gives false, because isConnected is required.
			return info != null && info.isConnected();
		}
		return false;
	}
}
