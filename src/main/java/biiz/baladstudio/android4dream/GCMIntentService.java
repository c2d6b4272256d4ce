/*
 * Receives push events from the GCM client library: registration and unregistration are logged,
 * broadcast to the UI through displayMessage and sent on to GCMServerUtilities, while incoming and
 * deleted-message events also raise a notification. generateNotification raises the launcher badge
 * count kept in CopyAdapter under "db_token", splits the payload on semicolons, and for chat types
 * 1 and 2 also writes a history row and a chat notice before choosing which activity the
 * notification opens. It relies on the static mDbHelper, so each caller builds that adapter first.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.GCMCommonUtilities.displayMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * Static because generateNotification is static; onMessage and onDeletedMessages set it before
	 * calling that method.
	 */
	private static CopyAdapter mDbHelper;
    public GCMIntentService() {
        // The base service registers under this sender id.
        super(GCMCommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        displayMessage(context, "Your device registred with GCM");
        Log.d("NAME", GCMMainActivity.name);
       // Sends the static name and email held by GCMMainActivity, so those must be set before
       // registration completes.
       GCMServerUtilities.register(context, GCMMainActivity.name, GCMMainActivity.email, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        displayMessage(context, getString(R.string.gcm_unregistered));
       		GCMServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The "price" extra carries the whole semicolon-separated payload that
        // generateNotification splits.
        String message = intent.getExtras().getString("price");

		// Must run before generateNotification, which reads mDbHelper.
		mDbHelper = new CopyAdapter(context);

        displayMessage(context, message);
        // notifies user
        generateNotification(context, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
        mDbHelper = new CopyAdapter(context);
        displayMessage(context, message);
        // notifies user; the notice has no type field, so the type is left empty
        generateNotification(context, ";" + message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        displayMessage(context, getString(R.string.gcm_recoverable_error,
                errorId));
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
		// The stored count is "default" until the first notification; for example a stored "4"
		// sets the badge to 5 and stores "5".
		String count = mDbHelper.getDataConfigure("db_token");
		if(count.matches("default")){
            ShortcutBadger.applyCount(context, 1);
			mDbHelper.setDataConfigure("1", "db_token");
		}else{
            ShortcutBadger.applyCount(context, Integer.parseInt(count)+1);
			mDbHelper.setDataConfigure(""+(Integer.parseInt(count)+1), "db_token");
		}
        // arg[0] is the type, arg[1] the text shown; the chat types also need the later fields up
        // to arg[4], or arg[6] for type 2.
        String[] arg = message.split(";");
		int icon = R.drawable.ic_launcher; 
		long when = System.currentTimeMillis(); 
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, arg[1], when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, GCMMainActivity.class);
		// Type 0 opens MainActivityFriend, types 1 and 2 open MainActivitySlide, and any other
		// type keeps GCMMainActivity.
		if(arg[0].matches("0")){
			notificationIntent = new Intent(context, MainActivityFriend.class);
		}else if(arg[0].matches("1")){
			notificationIntent = new Intent(context, MainActivitySlide.class);
			// Characters 6 to 9 of arg[2] become the time; for example "0000001430" gives "14:30",
			// so arg[2] needs at least 10 characters.
			char[] mesg = arg[2].toCharArray();
			String time = "" + mesg[6] + mesg[7] + ":" + mesg[8] + mesg[9];
			mDbHelper.setChatHistory(time,arg[3],arg[4],arg[1],"SELF","sending",arg[2]);
			mDbHelper.setChatNotif(arg[3]);
		}else if(arg[0].matches("2")){
			notificationIntent = new Intent(context, MainActivitySlide.class);
			char[] mesg = arg[2].toCharArray();
			String time = "" + mesg[6] + mesg[7] + ":" + mesg[8] + mesg[9];
			mDbHelper.setGroupHistory(time,arg[3],arg[4],arg[1],"SELF","sending",arg[2],arg[5],arg[6]);
			mDbHelper.setChatNotif(arg[3]);				
		}

		// Reuses an existing instance of the target activity at the top of the stack instead of
		// stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		PendingIntent intent = PendingIntent.getActivity(context, 0,
		notificationIntent, 0);
		notification.setLatestEventInfo(context, title, arg[1], intent);
		// Auto-cancel removes the notification once tapped; sound and vibration use the device
		// defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each new notification replace the one before.
		notificationManager.notify(0, notification);
    }

}
