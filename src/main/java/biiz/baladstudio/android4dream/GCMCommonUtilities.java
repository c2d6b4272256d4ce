/*
 * Holds GCM constants shared by the push service and helpers, plus a method that sends a text to
 * the UI as a broadcast.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.content.Intent;

/**
 * Shared GCM constants and helpers.
 */
public final class GCMCommonUtilities {
    // GCM sender id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "BIIZCHAT GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "biiz.baladstudio.android4dream.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for this action gets the text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
	static final String SERVER_URL = "http://chat.example/chatx/register.php";
}
