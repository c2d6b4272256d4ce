/*
 * Robolectric tests of the chat tabs in MainActivitySlide against local chat servers. A message or
 * group is posted as another device would post it. Then alarmRunsService does the host's part: it
 * fires the scheduled alarm, runs the main looper so that MyAlarmReceiver starts MySimpleService,
 * runs that service by hand, and waits for RESULT_OK through the activity's receiver. shown() then
 * advances the main looper until the list appears with one row, and the row's views, the badge and
 * the notification are checked.
 */
package biiz.baladstudio.android4dream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biiz.baladstudio.android4dream.notifservices.MySimpleService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    private MainActivitySlide slide;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void openChatTabs() {
        TestSupport.startServers();
        TestSupport.installLauncher();
        TestSupport.setDeviceId("356938035643809");
        slide = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
    }

    /** What budi's device, or another's, posts to the chat backend. */
    private static JSONObject post(String key, String value) {
        // Sends one form field and returns the backend's JSON reply; the tests expect rc 0 for an
        // accepted post.
        return new JSONParser().makeHttpRequest("http://app.example/chatx/index.php", "POST",
                Arrays.<NameValuePair>asList(new BasicNameValuePair(key, value)));
    }

    /** The alarm fires (the host's part); the service it starts polls absen for andi and reports to the receiver. */
    private void alarmRunsService() {
        // A one-element array, so the lambda can record the result code.
        int[] result = {0};
        // Set before the alarm fires, so the service's result is not dropped.
        slide.receiverForSimple.setReceiver((code, data) -> result[0] = code);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) slide.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper lets MyAlarmReceiver run and start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        // Robolectric does not run a started service by itself, so the started intent, with its
        // receiver extra, is handed to a built IntentService.
        Robolectric.buildIntentService(MySimpleService.class, service).create().startCommand(0, 1);
        TestSupport.waitUntil("the service's result", () -> result[0] == Activity.RESULT_OK);
    }

    private static ListView shown(ListView list) {
        TestSupport.waitUntil("the list", () -> {
            // Each poll moves the main looper's clock on by a second, so delayed refreshes get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1;
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messageFromBudiShowsInChatListWithBadge() throws Exception {
        ViewPager pager = slide.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // On the second page the view2 marker shows and the second tab's text turns white; back on
        // the first page the marker hides.
        assertEquals(View.VISIBLE, slide.findViewById(R.id.view2).getVisibility());
        assertEquals(Color.WHITE, ((TextView) slide.findViewById(R.id.txt_tab2)).getCurrentTextColor());
        slide.findViewById(R.id.layout_tab1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, slide.findViewById(R.id.view2).getVisibility());
        assertEquals(Color.WHITE, ((TextView) slide.findViewById(R.id.txt_tab1)).getCurrentTextColor());
        slide.findViewById(R.id.contact).performClick();
        assertEquals(MainActivityFriend.class.getName(), shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
        ListView list = slide.findViewById(R.id.listView_chat);
        // An empty chat list stays hidden until it gets a row.
        assertEquals(View.GONE, list.getVisibility());

        // Example: if refid digits 6 to 9 are 0230, the row must show 02:30. hh gives the 12-hour
        // hour, and the test expects the shown time to come from refid, not from the posted time
        // field.
        String refid = new SimpleDateFormat("yyMMddhhmmss").format(new Date());
        assertEquals(0, post("chat", "01-01-2025 10:30;1002;budi;Halo andi;1001;" + refid).getInt("rc"));
        alarmRunsService();

        View row = shown(list).getAdapter().getView(0, null, list);
        assertEquals("budi", text(row, R.id.txt_name));
        assertEquals("Halo andi", text(row, R.id.txt_msg));
        assertEquals(refid.substring(6, 8) + ":" + refid.substring(8, 10), text(row, R.id.txt_time));
        // The row's counter and the launcher badge both count the one unread message.
        assertEquals("1", text(row, R.id.txt_notif));
        assertEquals(1, TestSupport.lastBadge());
        NotificationManager nm = (NotificationManager) slide.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("NEW MESSAGE", nm.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.title").toString());
        // Repeats the absen post for the device until it returns rc 1, waiting under the label
        // konfirm_absen.
        TestSupport.waitUntil("konfirm_absen", () -> post("absen", "356938035643809").optInt("rc") == 1);

        row.performClick();
        Intent chat = shadowOf(slide).getNextStartedActivity();
        // The chat intent is resolved through the package manager, so an intent started by action
        // must still land on ActivityChat.
        assertEquals(ActivityChat.class.getName(), TestSupport.app().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // The sender id of the tapped row becomes the current talk.
        assertEquals("1002", ((GlobalVariable) TestSupport.app()).getTalk()[0]);
    }

    @Test
    public void groupInvitationShowsInGroupListAndBadgeCountsOn() throws Exception {
        assertEquals(0, post("group", "group_1;Kopi;Ngopi pagi;1001;1002;budi").getInt("rc"));
        assertEquals(0, post("sign", "group_1;Kopi;1001;1002;budi").getInt("rc"));
        ListView list = slide.findViewById(R.id.listView_grup);
        assertEquals(View.GONE, list.getVisibility());
        // one notification came in since the tabs were opened
        new CopyAdapter(slide).setDataConfigure("1", "db_token");
        alarmRunsService();

        View row = shown(list).getAdapter().getView(0, null, list);
        assertEquals("Kopi", text(row, R.id.txt_name));
        assertEquals("1", text(row, R.id.txt_notif));
        // Example: db_token held 1 and the invitation adds one, so the badge reads 2 and db_token
        // is stored as 2.
        assertEquals(2, TestSupport.lastBadge());
        assertEquals("2", new CopyAdapter(slide).getDataConfigure("db_token"));
        row.performClick();
        Intent group = shadowOf(slide).getNextStartedActivity();
        assertEquals(ActivityGroup.class.getName(), TestSupport.app().getPackageManager().resolveActivity(group, 0).activityInfo.name);
        assertEquals("group_1", ((GlobalVariable) TestSupport.app()).getGroupInfo()[0]);
    }

    @Test
    public void newButtonsOpenFriendsAndMembersAndBackOpensMainMenu() {
        // Each tab has its own btn_new, so each one is found through its list's parent.
        View chatNew = ((View) slide.findViewById(R.id.listView_chat).getParent()).findViewById(R.id.btn_new);
        View groupNew = ((View) slide.findViewById(R.id.listView_grup).getParent()).findViewById(R.id.btn_new);
        chatNew.performClick();
        assertEquals(MainActivityFriend.class.getName(), shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
        groupNew.performClick();
        assertEquals(CreateNewGroupMembers.class.getName(), shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
        slide.onBackPressed();
        // Back from the tabs opens MainActivitySetting.
        assertEquals(MainActivitySetting.class.getName(), shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshKeepsTheScrolledChatListWhereItIs() {
        CopyAdapter db = new CopyAdapter(slide);
        // Sixty entries with ids 110 to 169, each to a different contact, which is enough to
        // scroll.
        for (int i = 10; i < 70; i++)
            db.setChatHistory("10:00", "1" + i, "teman " + i, "halo", "SELF", "sending", "2501011000" + i);
        ListView list = slide.findViewById(R.id.listView_chat);
        TestSupport.waitUntil("the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 60;
        });
        list.setSelection(20);
        // Three seconds of main-looper time let any periodic refresh run, and the first visible
        // row must still be 20 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20, list.getFirstVisiblePosition());
    }
}
