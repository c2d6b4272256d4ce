/*
 * Hands GCM intents straight to GCMIntentService.onHandleIntent and checks the notification it
 * posts: which activity it opens, its text and the launcher badge. Incoming pushes carry a "price"
 * extra whose first ';'-separated field sets how it is handled: 0 opens friends, 1 a chat, and 2
 * lands in the group list. A later MainActivitySlide shows what was stored. The second test covers
 * registration, unregistration and the deleted-messages notice without a database.
 */
package biiz.baladstudio.android4dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The action GCM uses to deliver a message.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private GCMIntentService gcm;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void servers() {
        TestSupport.startServers();
        TestSupport.installLauncher();
        TestSupport.setDeviceId("356938035643809");
        // One service instance handles every push in a test, so state the service keeps carries
        // across pushes.
        gcm = Robolectric.buildIntentService(GCMIntentService.class).create().get();
    }

    /** What the push service delivers to the app's GCMIntentService. */
    private Notification push(Intent intent) {
        gcm.onHandleIntent(intent);
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first active notification is read.
        return nm.getActiveNotifications()[0].getNotification();
    }

    private static String opens(Notification n) {
        // The class that the notification's content intent would start.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushMessagesAreStoredAndShownInTheLists() {
        Intent receive = new Intent(RECEIVE);
        Notification n = push(receive.putExtra("price", "0;budi menerima undangan anda"));
        assertEquals(MainActivityFriend.class.getName(), opens(n));
        // The same intent is reused; putExtra replaces the previous "price".
        n = push(receive.putExtra("price", "1;Halo dari citra;250101103000;1003;citra"));
        assertEquals(MainActivitySlide.class.getName(), opens(n));
        assertEquals("Halo dari citra", n.extras.getCharSequence("android.text").toString());
        push(receive.putExtra("price", "2;Rapat jam 3;250101104500;group_9;Kantor;1002;budi"));
        // Three pushes were handled, and the badge counts each.
        assertEquals(3, TestSupport.lastBadge());

        MainActivitySlide slide = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
        ListView chats = slide.findViewById(R.id.listView_chat);
        ListView groups = slide.findViewById(R.id.listView_grup);
        assertEquals(View.VISIBLE, chats.getVisibility());
        assertEquals("citra", ((Map<?, ?>) chats.getAdapter().getItem(0)).get("Third"));
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals("Kantor", ((Map<?, ?>) groups.getAdapter().getItem(0)).get("Third"));
    }

    @Test
    public void unregisterAndDeletedMessagesRunWithoutThrow() throws Exception {
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        // The registration is stored under this static name.
        GCMMainActivity.name = "andi";
        gcm.onHandleIntent(new Intent(registration).putExtra("registration_id", "reg-andi"));
        assertEquals("reg-andi", standin.ChatServer.get().regId("andi"));
        gcm.onHandleIntent(new Intent(registration).putExtra("unregistered", "true"));
        assertNull(standin.ChatServer.get().regId("andi"));

        // a fresh process: no message arrived before the deleted-messages notice
        Field db = GCMIntentService.class.getDeclaredField("mDbHelper");
        db.setAccessible(true);
        // Setting the static helper to null makes the service start with no database helper, as in
        // a new process.
        db.set(null, null);
        Notification n = push(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals(GCMMainActivity.class.getName(), opens(n));
    }
}
