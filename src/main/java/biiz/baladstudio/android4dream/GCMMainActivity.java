/*
 * Forwards straight to SplashScreen and finishes, so it never shows a screen of its own. Its
 * static name and email are process-wide values shared with GCMIntentService.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Holds the name and email that GCMIntentService registers with the server (set by SplashScreen
 * before GCM registration), and opens the app when a push notification of another type is tapped:
 * through SplashScreen, which logs in and goes on to the main menu.
 */
public class GCMMainActivity extends Activity {
	/**
	 * Static fields are null until set and are lost when the process ends.
	 */
	public static String name;
	public static String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent menuIntent = new Intent(this, SplashScreen.class);
		startActivity(menuIntent);
		finish();
	}
}
