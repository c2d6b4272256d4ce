/*
 * Drives the group feature end to end under Robolectric against the servers TestSupport starts.
 * Each test begins with andi linked to two friends and then works through the member picker, the
 * new-group form, the group chat and the details screen by clicking views and waiting for
 * background work. Server state is changed both through the app and directly with post(), which
 * sends form fields to the chat endpoint and parses the JSON reply. The logged-in user, chosen
 * members and open group live on the GlobalVariable application object, so login() and the gv
 * setters must run before an activity is started. failure(), afterUpload() and ticked() advance
 * the main looper so that timers and dialogs get to run.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.start;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biiz.baladstudio.android4dream.chat.ChatMessage;
import biiz.baladstudio.android4dream.chat.UserType;
import biiz.baladstudio.android4dream.notifservices.MySimpleService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Groups among three friends: pick members, create a group with a picture, group chat, group details. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Records are ';'-separated as gv.setUserChat takes them; the first field is the member id
     * that gv.getMemberGroup() and the server calls use, as in "1002|1003".
     */
    private static final String ANDI = "1001;andi;081200000001;250000", BUDI = "1002;budi;081200000002;100000",
            CITRA = "1003;citra;081200000003;50000";
    /**
     * The application object outlives each activity, so values set on gv here are what every
     * screen started later in the same test reads.
     */
    private final GlobalVariable gv = (GlobalVariable) app();

    /** andi invites budi and citra; on their devices they get the invitation, confirm it and accept. */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // The servers must be running before any post() below can reach them.
        TestSupport.startServers();
        for (String to : new String[] {"budi", "citra"}) {
            // The invitation id is a fixed prefix plus the receiver's name, so the accept call
            // below can name the same invitation without reading it back from a reply.
            post("sender", "1001;andi;01-01-2025 10:00;250101100000" + to, "receiver", to);
            // absen is asked as the receiver's device id; its reply's respon field is
            // ';'-separated and its first part is the notice that konfirm_absen then confirms.
            JSONObject note = post("absen", to.equals("budi") ? "860000000000002" : "860000000000003");
            post("konfirm_absen", note.getString("respon").split(";")[0]);
            // Accepting makes both receivers andi's friends, which is why the picker later expects
            // exactly two rows.
            post("invitation", "250101100000" + to + ";accept");
        }
        // Logging in comes last, so the app opens as andi once the friendships already exist on
        // the server.
        login(ANDI);
    }

    @Test
    public void pickMembersAmongFriends() {
        // The group tab's btn_new opens the picker; the fragment is found by type because the tab
        // order is not fixed by the test.
        MainActivitySlide tabs = start(MainActivitySlide.class, new Intent(app(), MainActivitySlide.class));
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof MainActivityGroup) f.getView().findViewById(R.id.btn_new).performClick();
        CreateNewGroupMembers pick = next(CreateNewGroupMembers.class);
        ListView list = pick.findViewById(R.id.listView);
        // Friends load asynchronously, so the rows are read only after both have arrived.
        waitUntil("the friends", () -> list.getAdapter().getCount() == 2);
        View budi = row(list, 0), citra = row(list, 1);
        assertEquals("budi", text(budi, R.id.txt_name));
        // Each click toggles one member in gv: picking both gives "1002|1003", unpicking budi
        // leaves "1003", and unpicking the last one gives "default" rather than an empty string.
        budi.performClick();
        citra.performClick();
        assertEquals("1002|1003", gv.getMemberGroup());
        budi.performClick();
        assertEquals("1003", gv.getMemberGroup());
        citra.performClick();
        assertEquals("default", gv.getMemberGroup());
        // One member is picked again before proses, since with none picked proses refuses, as
        // noMemberChosenIsRefused shows.
        budi.performClick();
        pick.findViewById(R.id.proses).performClick();
        next(CreateNewGroup.class);
    }

    @Test
    public void createGroupWithPictureInvitesMembers() throws Exception {
        // Members are set directly on gv, so the form starts as if the picker had just finished.
        gv.setMemberGroup("1002|1003");
        CreateNewGroup create = start(CreateNewGroup.class, new Intent(app(), CreateNewGroup.class));
        // img_choose starts a picker, which is answered below with a 120-pixel PNG file; the app
        // then starts a crop as its next activity.
        create.findViewById(R.id.img_choose).performClick();
        File src = png(new File(create.getFilesDir(), "pantai.png"), 120);
        shadowOf(create).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Intent crop = shadowOf(app()).getNextStartedActivity();
        // The crop result intent is empty, so the app has to take the cropped picture from this
        // 80-pixel file in its cache directory.
        png(new File(create.getCacheDir(), "cropped"), 80);
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // A shown width of 92 rather than 80 pins how the form scales the cropped picture.
        assertEquals(92, ((ImageView) create.findViewById(R.id.img_profile)).getDrawable().getIntrinsicWidth());
        ((EditText) create.findViewById(R.id.edit_groupname)).setText("Liburan");
        ((EditText) create.findViewById(R.id.edit_groupdesc)).setText("ke pantai");
        // Creating uploads the picture, creates the group and invites the members, and only then
        // opens ActivityGroup.
        create.findViewById(R.id.btn_create).performClick();
        ActivityGroup group = next(ActivityGroup.class);
        // groupInfo is "id;name" split on ';', so index 0 is the id used for the local chat table
        // and the uploaded picture's name.
        String gid = gv.getGroupInfo()[0];
        assertEquals("Liburan", text(group.getWindow().getDecorView(), R.id.txt_other));
        // The first local row of the new group is its creation notice, held in the "Fourth"
        // column.
        assertTrue(new CopyAdapter(app()).getChatGroup(gid).get(0).get("Fourth").startsWith("group created "));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(standin.ChatServer.get().upload(gid + ".jpg"))));
        ImageView picture = group.findViewById(R.id.img_other);
        // The header picture downloads in the background and appears as a RoundImage once it has
        // loaded.
        waitUntil("the group picture", () -> picture.getDrawable() instanceof RoundImage && picture.getDrawable().getIntrinsicWidth() > 0);
        // budi's device: the background poll brings the invitation into the group list
        TestSupport.setDeviceId("860000000000002");
        // With budi's device id set, one started command runs one background poll; the receiver
        // has no handler, so its callbacks are not tied to a looper.
        Robolectric.buildService(MySimpleService.class, new Intent().putExtra("receiver", new ResultReceiver(null)))
                .create().startCommand(0, 1);
        // The invitation lands in the same group table on this shared database, which then holds
        // two rows.
        waitUntil("budi's invitation", () -> new CopyAdapter(app()).getChatGroup(gid).size() == 2);
        assertEquals("andi menambahkan anda ke grup Liburan", new CopyAdapter(app()).getChatGroup(gid).get(1).get("Fourth"));
    }

    @Test
    public void failedUploadOrReplyIsNoGroup() {
        CreateNewGroup create = form("1002|1003");
        // Status 503 forces an error reply, so the first click fails before any group exists.
        standin.ChatServer.get().status = 503;
        create.findViewById(R.id.btn_create).performClick();
        failure("Gagal membuat grup, silahkan ulangi");
        // Clearing the status lets the server answer normally again, but with an HTML body, so the
        // second failure comes from a reply that is not JSON.
        standin.ChatServer.get().status = 0;
        standin.ChatServer.get().page = "<html>502 Bad Gateway</html>";
        create.findViewById(R.id.btn_create).performClick();
        failure("Gagal membuat grup, silahkan ulangi");
        // Neither failure may open the group screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void retryAfterFailedMemberSignsEveryMember() throws Exception {
        CreateNewGroup create = form("1002|1099"); // budi, and a member whose account is gone
        for (int attempt = 0; attempt < 2; attempt++) {
            Thread.sleep(1000); // each attempt is a new group, named by its second
            create.findViewById(R.id.btn_create).performClick();
            failure("Gagal menambahkan member, silahkan ulangi");
        }
        // Each attempt invited budi before failing on the missing member, so group_cek lists two
        // groups for 1002, one per attempt.
        assertEquals(2, post("group_cek", "1002").getJSONArray("respon").length());
    }

    @Test
    public void groupMessagesImagesAndVoiceNotesReachMembers() throws Exception {
        // group() seeds group_1 on the server directly and opens it as andi.
        ActivityGroup andi = group();
        ((EditText) andi.findViewById(R.id.edit_chatmsg)).setText("halo semua");
        andi.findViewById(R.id.btn_send).performClick();
        // The picker is answered with a 60-pixel PNG; accepting it in AttachImage uploads it and
        // later returns to the group.
        andi.findViewById(R.id.add_attach).performClick();
        File photo = png(new File(andi.getFilesDir(), "foto.png"), 60);
        shadowOf(andi).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        next(AttachImage.class).findViewById(R.id.accept).performClick();
        // The upload screen starts a new ActivityGroup, so the old reference is replaced.
        andi = afterUpload();
        ListView mine = andi.findViewById(R.id.list_chat);
        // The last row is the image just sent; tapping it starts the viewer.
        row(mine, mine.getAdapter().getCount() - 1).findViewById(R.id.message_image).performClick();
        assertNotNull(shadowOf(app()).getNextStartedActivity()); // the image viewer
        // At this point btn_send starts the recorder rather than sending text, as the next() call
        // shows.
        andi.findViewById(R.id.btn_send).performClick();
        AudioActivity rec = next(AudioActivity.class);
        rec.findViewById(R.id.record_button).performClick();
        // The recording path is a private field, so it is read by reflection to write the file's
        // bytes.
        Field recording = AudioActivity.class.getDeclaredField("mRecordingLocation");
        recording.setAccessible(true);
        Files.write(((File) recording.get(rec)).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}); // the microphone's part
        // The second tap stops recording, and accept then uploads the file.
        rec.findViewById(R.id.record_button).performClick();
        rec.findViewById(R.id.accept).performClick();
        ListView andiChat = afterUpload().findViewById(R.id.list_chat);
        // budi's reply goes straight to the server, so only andi's poll can bring it onto his
        // screen.
        post("chat_group", "01-01-2025 10:05;1002;budi;siap;group_1;250101100500");
        // ticked() always returns true; placed first, it moves the clock 500 ms on every check so
        // the poll keeps running while waiting.
        waitUntil("budi's reply on andi's screen", () -> ticked() && incoming(andiChat, "siap") != null);
        assertEquals("budi", text(incoming(andiChat, "siap"), R.id.message_from));
        // citra opens the same group because gv still holds group_1 from group().
        login(CITRA);
        ListView chat = start(ActivityGroup.class, new Intent(app(), ActivityGroup.class)).findViewById(R.id.list_chat);
        waitUntil("andi's messages", () -> ticked() && incoming(chat, ".jpg") != null && incoming(chat, ".mp4") != null);
        assertEquals("andi", text(incoming(chat, "halo semua"), R.id.message_from));
        View image = incoming(chat, ".jpg"), voice = incoming(chat, ".mp4");
        // Image and voice messages use their own bubbles, each with its own sender label id.
        assertEquals(View.VISIBLE, image.findViewById(R.id.bubble_image).getVisibility());
        assertEquals("andi", text(image, R.id.message_from2));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.bubble_audio).getVisibility());
        assertEquals("andi", text(voice, R.id.message_from3));
    }

    @Test
    public void groupChatStartsNoNewThreads() throws Exception {
        // The Volley thread count is taken before the screen opens, so any thread that sending
        // starts would change it.
        long before = TestSupport.volleyThreads();
        ActivityGroup andi = group();
        EditText input = andi.findViewById(R.id.edit_chatmsg);
        for (String text : new String[] {"satu", "dua"}) {
            input.setText(text);
            andi.findViewById(R.id.btn_send).performClick();
        }
        // Two sends leave the count unchanged, so both requests use threads that already exist.
        assertEquals(before, TestSupport.volleyThreads());
    }

    @Test
    public void rejectedImageReturnsToTheGroup() throws Exception {
        ActivityGroup andi = group();
        andi.findViewById(R.id.add_attach).performClick();
        File photo = png(new File(andi.getFilesDir(), "foto.png"), 60);
        shadowOf(andi).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Rejecting the picture opens the group screen again without uploading.
        next(AttachImage.class).findViewById(R.id.reject).performClick();
        next(ActivityGroup.class);
    }

    @Test
    public void detailsShowPictureMembersAndAdmin() throws Exception {
        ActivityGroup group = group();
        // The header picture must finish downloading before the details screen is opened from it.
        waitUntil("the group picture downloads", TestSupport::downloadsDone);
        group.findViewById(R.id.view_image).performClick();
        DetailGroupActivity detail = next(DetailGroupActivity.class);
        ListView members = detail.findViewById(R.id.listView);
        // The members adapter is set only after their request returns.
        waitUntil("the members", () -> members.getAdapter() != null);
        assertEquals("Liburan", text(detail.getWindow().getDecorView(), R.id.txt_group));
        // Three rows: the creator plus the two signed members, with the creator first and the only
        // one marked admin.
        assertEquals(3, members.getAdapter().getCount());
        assertEquals("andi", text(row(members, 0), R.id.txt_name));
        assertEquals(View.VISIBLE, row(members, 0).findViewById(R.id.txt_admin).getVisibility());
        assertEquals("citra", text(row(members, 2), R.id.txt_name));
        assertEquals(View.GONE, row(members, 2).findViewById(R.id.txt_admin).getVisibility());
        View recycled = members.getAdapter().getView(2, row(members, 0), members); // citra scrolled into andi's row
        // A row reused from the admin's row must hide the admin label again, so getView sets its
        // visibility on every call.
        assertEquals(View.GONE, recycled.findViewById(R.id.txt_admin).getVisibility());
        ImageView picture = detail.findViewById(R.id.imgAvatar);
        waitUntil("the group picture", () -> picture.getDrawable() instanceof RoundImage);
    }

    @Test
    public void noMemberChosenIsRefused() {
        // dewi received no invitation in setUp, so she has no friends.
        login("1004;dewi;081200000004;0");
        gv.setMemberGroup("default");
        CreateNewGroupMembers pick = start(CreateNewGroupMembers.class, new Intent(app(), CreateNewGroupMembers.class));
        // The loading dialog closes once the friend request has finished, and only then is the
        // empty state checked.
        waitUntil("the friends", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.layout_not_found).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.friendlist_layout).getVisibility());
        pick.findViewById(R.id.proses).performClick();
        assertEquals("member grup tidak ditemukan", message());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void emptyGroupNameIsRefused() {
        // A member is set, so the name is the only thing missing from the form.
        gv.setMemberGroup("1002");
        CreateNewGroup create = start(CreateNewGroup.class, new Intent(app(), CreateNewGroup.class));
        ((EditText) create.findViewById(R.id.edit_groupdesc)).setText("ke pantai");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("Nama grup tidak boleh kosong", message());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The new-group form for these members, filled in. */
    private CreateNewGroup form(String members) {
        gv.setMemberGroup(members);
        CreateNewGroup create = start(CreateNewGroup.class, new Intent(app(), CreateNewGroup.class));
        ((EditText) create.findViewById(R.id.edit_groupname)).setText("Liburan");
        ((EditText) create.findViewById(R.id.edit_groupdesc)).setText("ke pantai");
        return create;
    }

    /** Waits for a new failure message, then closes it. */
    private static void failure(String text) {
        // The previous alert was closed by its button, so a showing alert with this text is a new
        // one, even when its text repeats.
        waitUntil(text, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(message()));
        // Button -1 is DialogInterface.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
    }

    /** group_1 made by andi's device with budi and citra, opened on andi's screen. */
    private ActivityGroup group() throws Exception {
        // The group is created and each member signed on the server, so the app only reads it; no
        // picture is uploaded here.
        post("group", "group_1;Liburan;ke pantai;1002|1003;1001;andi");
        post("sign", "group_1;Liburan;1002;1001;andi");
        post("sign", "group_1;Liburan;1003;1001;andi");
        // The same "id;name" form that the app's create flow leaves on gv.
        gv.setGroupInfo("group_1;Liburan");
        return start(ActivityGroup.class, new Intent(app(), ActivityGroup.class));
    }

    /** What the splash leaves after autologin. */
    private void login(String userchat) {
        gv.setUserChat(userchat);
        // Both attach flags are cleared, so the group screen starts in its plain text state.
        gv.setAttachFile(false);
        gv.setAttachFileAudio(false);
        gv.setStartMessage(true);
    }

    /** An upload screen goes back to the group screen 1.5 s after the server answered. */
    private static ActivityGroup afterUpload() {
        // Each check idles 500 ms, so the 1.5 s delay passes after a few checks; peek leaves the
        // intent for next() to take.
        waitUntil("the upload", () -> ticked() && shadowOf(app()).peekNextStartedActivity() != null);
        return next(ActivityGroup.class);
    }

    /** Lets the app's timers (the 500 ms message poll) run. */
    private static boolean ticked() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return true;
    }

    /** The bubble of a message another member sent whose text contains part, or null. */
    private static View incoming(ListView l, String part) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            ChatMessage m = (ChatMessage) l.getAdapter().getItem(i);
            // Items are the adapter's ChatMessage objects; the first one of type SELF whose text
            // contains part wins, and its row is built fresh.
            if (m.getUserType() == UserType.SELF && m.getMessageText().contains(part)) return row(l, i);
        }
        return null;
    }

    private static File png(File f, int size) throws Exception {
        // A new TYPE_INT_RGB image is all black; only its size matters to the tests.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. Only values are URL-encoded.
     */
    private static JSONObject post(String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/chatx/index.php").openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token; a reply that is not JSON
            // throws JSONException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private static View row(ListView l, int position) {
        // Passing no view to reuse builds a new row each time, so clicks and reads act on a fresh
        // row.
        return l.getAdapter().getView(position, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String message() {
        // A dialog without a message gives the string "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
