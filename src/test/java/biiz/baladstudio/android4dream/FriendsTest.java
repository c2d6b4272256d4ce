/*
 * Runs the friends flows under Robolectric with three users on the test servers, each signed in by
 * setting a device id and letting SplashScreen autologin. Helpers open MainActivityFriend, pick
 * one of the three add-contact choices, type into the search screens and wait for the reply dialog
 * to close before reading lists. Results are read as a user sees them: alert dialog titles and
 * messages, toasts, notifications and the names bound into list rows. A test may change the
 * default time zone, and it is restored after each test.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.start;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biiz.baladstudio.android4dream.notifreceivers.MyAlarmReceiver;
import biiz.baladstudio.android4dream.notifservices.MySimpleService;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends, adding a contact by username or phone, sending and answering invitations, with two users. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Device ids that sign in as andi, budi and citra through login.
     */
    private static final String ANDI = "356938035643809", BUDI = "860000000000002", CITRA = "860000000000003";
    /**
     * Served in place of a reply, to check that an answer that cannot be parsed counts as a
     * failure.
     */
    private static final String BROKEN = "<html>502 Bad Gateway</html>";

    @After
    public void settle() {
        TestSupport.settle();
        // null restores the JVM's default zone after inviteByUsernameAcceptAndChat changed it.
        TimeZone.setDefault(null);
    }

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    /**
     * The zone offset is chosen so the local hour is 15: for UTC hour 10, floorMod(15 - 10 + 12,
     * 24) - 12 = 5 gives UTC+5; for UTC hour 2, floorMod(25, 24) - 12 = -11 gives UTC-11 and 15:00
     * of the day before. Offsets stay within -12 to +11.
     */
    @Test
    public void inviteByUsernameAcceptAndChat() {
        // the phone's zone makes it 15:xx now, where a 12-hour clock writes 03
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(15 - OffsetDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12)));
        login(ANDI);
        choose(1);
        AddbyUsername add = next(AddbyUsername.class);
        // An empty username is refused locally with a toast.
        find(add, "");
        assertEquals("Username tidak boleh kosong !!", ShadowToast.getTextOfLatestToast());
        find(add, "zaki");
        // Each search outcome shows as an alert title; zaki is not found, and dewi is found but
        // not active.
        waitUntil("not found", () -> "Username tidak ditemukan".equals(title()));
        find(add, "dewi");
        waitUntil("not active", () -> "Username tujuan belum diaktifasi / tidak aktif".equals(title()));
        find(add, "budi");
        MainActivityFriend andi = invite("budi");
        assertEquals("[budi]", names(andi, R.id.send_friend));
        assertEquals(View.GONE, andi.findViewById(R.id.layout_not_found).getVisibility());

        login(BUDI);
        // Cleared so that the next started service is the one the alarm receiver starts.
        shadowOf(app()).clearStartedServices();
        new MyAlarmReceiver().onReceive(app(), new Intent().putExtra("receiver", new ResultReceiver(null)));
        // The intent service is run by hand with the intent the receiver started, as the alarm
        // would on a device.
        Robolectric.buildIntentService(MySimpleService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("NEW INVITATION", shadowOf(n).getContentTitle().toString());
        // Index 3 of the stored invitation is the inviter's name.
        assertEquals("andi", ((GlobalVariable) app()).getInvitation()[3]);
        MainActivityFriend budi = loaded(start(MainActivityFriend.class, new Intent(app(), MainActivityFriend.class)));
        assertEquals("[andi]", names(budi, R.id.incoming_friend));
        // An AdapterFriendList built on the same rows must bind the same names as AdapterFriend.
        assertEquals("[andi]", names(new AdapterFriendList(budi, ((AdapterFriend) adapter(budi, R.id.incoming_friend)).list)));
        Map<String, String> in = ((AdapterFriend) adapter(budi, R.id.incoming_friend)).list.get(0);
        // Characters 11 to 13 of the send time and 6 to 8 of the ref id are hours; compared as
        // two-digit strings, both must be 15 or later, so a 12-hour clock writing 03 fails, while
        // an hour that rolls to 16 during the test still passes.
        assertTrue(in.get("Seventh") + " " + in.get("Sixth"), in.get("Seventh").substring(11, 13).compareTo("15") >= 0
                && in.get("Sixth").substring(6, 8).compareTo("15") >= 0); // sent time and ref id
        row(budi, R.id.incoming_friend).performClick();
        ActivityGetInvitation get = next(ActivityGetInvitation.class);
        assertEquals("andi", ((TextView) get.findViewById(R.id.txt_note)).getText().toString());
        picture(get);
        get.findViewById(R.id.accept).performClick();
        budi = loaded(next(MainActivityFriend.class));
        assertEquals("[andi]", names(budi, R.id.listView_friend));
        // Once the only invitation is accepted, the incoming section hides.
        assertEquals(View.GONE, budi.findViewById(R.id.incoming_layout).getVisibility());
        row(budi, R.id.listView_friend).performClick();
        assertEquals("andi", ((TextView) next(ActivityChat.class).findViewById(R.id.txt_other)).getText().toString());

        // andi's screen shows the change only after a refresh, which moves budi from sent to
        // friends.
        andi.findViewById(R.id.refresh).performClick();
        loaded(andi);
        assertEquals("[budi]", names(andi, R.id.listView_friend));
        assertEquals(View.GONE, andi.findViewById(R.id.send_layout).getVisibility());
    }

    @Test
    public void qrScreenAndInviteByPhoneRejected() throws Exception {
        login(ANDI);
        choose(0);
        QrcodeActivity qr = next(QrcodeActivity.class);
        assertEquals("Scan QR Code", ((TextView) qr.findViewById(R.id.title)).getText().toString());
        assertEquals("Arahkan kamera ke QR code teman Anda", ((TextView) qr.findViewById(R.id.scan_barcode)).getText().toString());
        qr.findViewById(R.id.back).performClick();
        // Back only finishes the QR screen.
        assertTrue(qr.isFinishing());

        choose(2);
        AddbyPhoneNumber add = next(AddbyPhoneNumber.class);
        find(add, "");
        assertEquals("No handphone tidak boleh kosong !!", ShadowToast.getTextOfLatestToast());
        find(add, "0899");
        waitUntil("not found", () -> "Username tidak ditemukan".equals(title()));
        find(add, "081200000003");
        invite("citra");
        // A second search for citra still opens her invitation screen; inviting her again is
        // refused.
        find(add, "081200000003");
        ActivityInvitation again = next(ActivityInvitation.class);
        Thread.sleep(1000); // a new invitation, not a retry of the first (that one carries the same ref id within its second)
        again.findViewById(R.id.invite).performClick();
        waitUntil("already invited", () -> "User ini sudah ada di daftar kontak anda ..".equals(message()));
        // -1 is the positive button; it leads back to the friends screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        loaded(next(MainActivityFriend.class));

        login(CITRA);
        MainActivityFriend citra = loaded(start(MainActivityFriend.class, new Intent(app(), MainActivityFriend.class)));
        row(citra, R.id.incoming_friend).performClick();
        next(ActivityGetInvitation.class).findViewById(R.id.reject).performClick();
        citra = loaded(next(MainActivityFriend.class));
        // With her only invitation rejected, citra has no friends and no incoming rows, so the
        // empty layout shows.
        assertEquals(View.VISIBLE, citra.findViewById(R.id.layout_not_found).getVisibility());
        assertEquals(View.GONE, citra.findViewById(R.id.incoming_layout).getVisibility());
    }

    @Test
    public void brokenRepliesAreFailures() {
        login(ANDI);
        choose(1);
        AddbyUsername byName = next(AddbyUsername.class);
        // While page is set, the server answers with it, so the search reply cannot be parsed.
        standin.ChatServer.get().page = BROKEN;
        find(byName, "budi");
        waitUntil("search fails", () -> "Username tidak ditemukan".equals(title()));
        standin.ChatServer.get().page = null;
        choose(2);
        AddbyPhoneNumber byPhone = next(AddbyPhoneNumber.class);
        find(byPhone, "081200000002");
        ActivityInvitation inv = next(ActivityInvitation.class);
        picture(inv);
        standin.ChatServer.get().page = BROKEN;
        find(byPhone, "081200000003"); // after a search that found budi
        waitUntil("search fails", () -> "Username tidak ditemukan".equals(title()));
        // This invitation screen was opened before the server broke; its invite now fails with the
        // same message as a duplicate and starts no screen.
        inv.findViewById(R.id.invite).performClick();
        waitUntil("invitation fails", () -> "User ini sudah ada di daftar kontak anda ..".equals(message()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Autologin of the device's user, as SplashScreen does it on that phone. */
    private static void login(String device) {
        TestSupport.setDeviceId(device);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Waits for SplashScreen to start its next screen, which marks the autologin as done.
        waitUntil("autologin", () -> shadowOf(app()).getNextStartedActivity() != null);
    }

    /** Opens the friends screen (empty for andi) and picks an add-contact choice of its dialog. */
    private static void choose(int position) {
        MainActivityFriend f = loaded(start(MainActivityFriend.class, new Intent(app(), MainActivityFriend.class)));
        // The add-contact helper expects a user with no friends yet, as andi and budi are at the
        // start.
        assertEquals(View.VISIBLE, f.findViewById(R.id.layout_not_found).getVisibility());
        f.findViewById(R.id.add_contact).performClick();
        GridView choices = (GridView) f.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        assertEquals(3, choices.getAdapter().getCount());
        // Positions 0, 1 and 2 open the QR, username and phone screens.
        choices.performItemClick(null, position, position);
    }

    private static void find(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_username)).setText(text);
        a.findViewById(R.id.find).performClick();
    }

    /** On the invitation screen the search opened: shows the user, sends the invitation, back on friends. */
    private static MainActivityFriend invite(String name) {
        ActivityInvitation inv = next(ActivityInvitation.class);
        assertEquals(name, ((TextView) inv.findViewById(R.id.txt_note)).getText().toString());
        picture(inv);
        inv.findViewById(R.id.invite).performClick();
        return loaded(next(MainActivityFriend.class));
    }

    private static void picture(Activity a) {
        // The avatar counts as loaded once its drawable is a RoundImage.
        waitUntil("picture", () -> ((ImageView) a.findViewById(R.id.imgAvatar)).getDrawable() instanceof RoundImage);
    }

    private static <T extends Activity> T loaded(T a) {
        // The reply is treated as handled once the latest dialog is no longer showing.
        waitUntil("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static Adapter adapter(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter();
    }

    private static String names(Activity a, int list) {
        return names(adapter(a, list));
    }

    /** The names the rows show, as bound by the list's adapter. */
    private static String names(Adapter ad) {
        List<String> r = new ArrayList<>();
        // A missing adapter gives "[]" rather than failing.
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            r.add(((TextView) row(ad, i).findViewById(R.id.txt_name)).getText().toString());
        return r.toString();
    }

    private static View row(Activity a, int list) {
        return row(adapter(a, list), 0);
    }

    /** A row as the adapter binds it; AdapterFriend's once its round picture is in, as a user sees it before a tap. */
    private static View row(Adapter ad, int i) {
        // Other adapters bind their rows without waiting, so one fresh bind is enough.
        if (!(ad instanceof AdapterFriend)) return ad.getView(i, null, null);
        // a row bound while its picture is still downloading for another row gets no callback: bind again until it has it
        View[] v = new View[1];
        waitUntil("row picture", () -> ((ImageView) (v[0] = ad.getView(i, null, null)).findViewById(R.id.img_profile)).getDrawable() instanceof RoundImage);
        return v[0];
    }

    private static String title() {
        // String.valueOf turns a missing title into "null", so the waits keep polling instead of
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
