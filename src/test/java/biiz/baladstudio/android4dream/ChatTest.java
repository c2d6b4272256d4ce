/*
 * Drives the chat screen end to end under Robolectric against the test servers, with two users
 * whose sessions are set through the shared GlobalVariable before each ActivityChat starts. Tests
 * go through the real views (send button, emoji grid, attach picker, recorder). They check the
 * results in adapter-bound rows, in the local history read by CopyAdapter and in the bytes held by
 * ChatServer. Servers start before each test and TestSupport.settle runs after it. Waiting helpers
 * use tick, which advances the main looper so polling timers and delayed activity starts fire
 * while the condition is re-checked.
 */
package biiz.baladstudio.android4dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import biiz.baladstudio.android4dream.chat.ChatMessage;
import biiz.baladstudio.android4dream.chat.UserType;

import in.uncod.android.media.widget.AudioPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.ChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.DeviceRecorder.class)
public class ChatTest {
    /**
     * Semicolon-separated sign-in records; their first two fields match the partner strings that
     * open() passes, such as "1002;budi".
     */
    private static final String ANDI = "1001;andi;081200000001;250000", BUDI = "1002;budi;081200000002;100000";

    /** The recorder as a device has it: start needs a prepared recorder, stop a take that holds data. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /** Another app holds the microphone: prepare fails. */
        static boolean busy;

        /**
         * With busy set, the failure happens before the shadow prepares, so the recorder stays
         * unprepared and a following start would also throw.
         */
        @Implementation
        @Override
        protected void prepare() {
            if (busy) throw new IllegalStateException("microphone busy");
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            // Start without a prepared recorder throws, so an app that skips prepare, or goes on
            // after a failed prepare, cannot record.
            if (getState() != STATE_PREPARED) throw new IllegalStateException("start in state " + getState());
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // Only the file length matters: a stop right after start, before take writes bytes,
            // throws here, which is the short-take case recorderRecordsAfterAPauseAndATooShortTake
            // exercises.
            if (new File(getOutputPath()).length() == 0) throw new RuntimeException("stop failed: no data");
            super.stop();
        }
    }

    @After
    public void settle() {
        // busy is static and shared by all tests of the class, so it is cleared here or one test's
        // busy microphone would break the next.
        DeviceRecorder.busy = false;
        TestSupport.settle();
    }

    @Before
    public void servers() {
        TestSupport.startServers();
    }

    private static GlobalVariable gv() {
        return (GlobalVariable) TestSupport.app();
    }

    /** Signed in as SplashScreen leaves it, the chat opened as a chat list row opens it. */
    private static ActivityChat open(String me, String partner) {
        // All globals are set before the activity starts; the attach flags are cleared so an image
        // or audio left from another test is not treated as pending.
        gv().setUserChat(me);
        gv().setAttachFile(false);
        gv().setAttachFileAudio(false);
        gv().setTalk(partner);
        gv().setStartMessage(true);
        return TestSupport.start(ActivityChat.class, new Intent("biiz.baladstudio.android4dream.ACTIVITYCHAT"));
    }

    /** TestSupport.waitUntil that also lets the app's timers run (polling, delayed returns). */
    private static void tick(String what, BooleanSupplier cond) {
        TestSupport.waitUntil(what, () -> {
            // 100 ms of virtual time per poll: a handler post delayed by 3000 ms fires after about
            // 30 polls, with no real sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    private static ListAdapter list(Activity chat) {
        return ((ListView) chat.findViewById(R.id.list_chat)).getAdapter();
    }

    private static View bubble(Activity chat, int i) {
        // A null convertView makes the adapter inflate and bind a fresh row on each call, so tests
        // see the current item state rather than a recycled view.
        return list(chat).getView(i, null, (ListView) chat.findViewById(R.id.list_chat));
    }

    private static ChatMessage last(Activity chat) {
        return (ChatMessage) list(chat).getItem(list(chat).getCount() - 1);
    }

    private static <T extends Activity> T nextAfterDelay(Class<T> expected) {
        // peek leaves the started intent in place for TestSupport.next; it only tells when the
        // delayed start has happened.
        tick("the next screen", () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        return TestSupport.next(expected);
    }

    /** One take: the host's microphone puts the recorded bytes in the recorder's file between the two taps. */
    private static void take(AudioActivity rec, String voice) throws Exception {
        rec.findViewById(R.id.record_button).performClick();
        // Written between the two taps so the stop tap finds a non-empty file; without it
        // DeviceRecorder.stop throws.
        Files.write(rec.mRecordingLocation.toPath(), voice.getBytes());
        rec.findViewById(R.id.record_button).performClick();
    }

    /** The gallery answers the chat's picker with a picture file. */
    private static void pickPicture(ActivityChat chat) throws Exception {
        chat.findViewById(R.id.add_attach).performClick();
        Intent pick = shadowOf(TestSupport.app()).getNextStartedActivity();
        // The picker must be a chooser; the result is then delivered back to the chat against that
        // same intent.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File f = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 PNG gives the attach flow a real image to decode rather than an empty file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void andiAndBudiChatWithEmoticonsTypingPollingAndHistory() {
        // Puts a picture for user 1002 on the server, so andi's chat can later show budi's round
        // avatar.
        TestSupport.uploadPicture("1002.jpg", 48);
        ActivityChat andi = open(ANDI, "1002;budi");
        ActivityChat budi = open(BUDI, "1001;andi");
        EditText box = andi.findViewById(R.id.edit_chatmsg);
        box.setText("halo budi");
        andi.findViewById(R.id.btn_smile).performClick();
        GridView emoji = andi.findViewById(R.id.Emoji_GridView);
        // The grid holds 136 emoji; the first inserts its code "#1f60a" as text with an ImageSpan
        // over it, so the field shows a picture but holds the code.
        assertEquals(136, emoji.getAdapter().getCount());
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        assertEquals("halo budi #1f60a", box.getText().toString());
        assertEquals(1, box.getText().getSpans(0, box.length(), ImageSpan.class).length);
        TextView typing = budi.findViewById(R.id.txt_typing);
        // budi's screen learns that andi is typing only through its own polling, so this needs
        // tick rather than a single check.
        tick("budi sees andi typing", () -> typing.getVisibility() == View.VISIBLE);

        andi.findViewById(R.id.btn_send).performClick();
        assertEquals("", box.getText().toString());
        // The sender's local history stores the row under the partner id with Fifth "OTHER", while
        // the receiver's list shows the same message as SELF; both labels are asserted as the code
        // sets them.
        HashMap<String, String> sent = new CopyAdapter(andi).getChatPerson("1002").get(0);
        assertEquals("halo budi #1f60a", sent.get("Fourth"));
        assertEquals("OTHER", sent.get("Fifth"));
        tick("budi's poll brings the message", () -> list(budi).getCount() == 1);
        assertEquals(UserType.SELF, last(budi).getUserType());
        TextView text = bubble(budi, 0).findViewById(R.id.message_text);
        assertEquals("halo budi #1f60a", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        String refid = sent.get("Seventh");
        // The ref id carries hour and minute at characters 6 to 10; for a ref id such as
        // "250101090000" the bubble shows "09:00".
        assertEquals(refid.substring(6, 8) + ":" + refid.substring(8, 10),
                ((TextView) bubble(budi, 0).findViewById(R.id.time_text)).getText().toString());
        NotificationManager nm = (NotificationManager) budi.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("andi", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // The indicator hides again once andi has sent, which budi also sees only through polling.
        tick("budi's typing indicator goes", () -> typing.getVisibility() == View.INVISIBLE);
        ImageView avatar = andi.findViewById(R.id.img_other);
        tick("budi's avatar", () -> avatar.getDrawable() instanceof RoundImage && avatar.getDrawable().getIntrinsicWidth() > 0);

        andi.findViewById(R.id.back).performClick();
        // Back sets the start-message flag so reopening the chat reloads history, then lands on
        // MainActivitySlide.
        assertTrue(gv().getStartMessage());
        TestSupport.next(MainActivitySlide.class);
        ActivityChat again = open(ANDI, "1002;budi");
        // The reopened chat gets its single row from local history, labelled OTHER on the sender's
        // side.
        assertEquals(1, list(again).getCount());
        assertEquals(UserType.OTHER, last(again).getUserType());
        assertEquals("halo budi #1f60a", last(again).getMessageText());
    }

    @Test
    public void imageIsUploadedShownAndOpensInTheViewer() throws Exception {
        pickPicture(open(ANDI, "1002;budi"));
        TestSupport.next(AttachImage.class).findViewById(R.id.accept).performClick();
        ActivityChat chat = nextAfterDelay(ActivityChat.class);
        // Index 3 of the attach data holds the uploaded file name, and index 0 the send time as
        // dd-MM-yyyy HH:mm.
        String name = gv().getDataAttach()[3];
        assertTrue(ChatServer.get().upload(name).length > 0);
        assertTrue(gv().getDataAttach()[0].matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertEquals(name, last(chat).getMessageText());
        View row = bubble(chat, list(chat).getCount() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bubble_image).getVisibility());

        // The bubble's image must finish downloading before a tap on it opens the viewer.
        tick("the image downloads", TestSupport::downloadsDone);
        row.findViewById(R.id.message_image).performClick();
        ImageViewActivity viewer = TestSupport.next(ImageViewActivity.class);
        // The viewer gets the full image URL through the talk global, under images/ on the global
        // URL.
        assertEquals(gv().getGlobalURL() + "images/" + name, gv().getTalk()[1]);
        tick("the viewer loads the image", () -> !ShadowDialog.getLatestDialog().isShowing());

        Thread.sleep(1000); // an image's name is the second it is sent in
        pickPicture(chat);
        TestSupport.next(AttachImage.class).findViewById(R.id.accept).performClick();
        ActivityChat again = nextAfterDelay(ActivityChat.class);
        // After the second image the chat comes back to budi, not to another partner.
        assertEquals("budi", ((TextView) again.findViewById(R.id.txt_other)).getText().toString());
        ActivityChat budi = open(BUDI, "1001;andi");
        tick("budi gets both images", () -> list(budi).getCount() == 2);
    }

    @Test
    public void voiceNoteIsRecordedSentAndPlayedFromTheServer() throws Exception {
        // With an empty box the send button opens the voice recorder instead of sending text.
        open(ANDI, "1002;budi").findViewById(R.id.btn_send).performClick();
        AudioActivity rec = TestSupport.next(AudioActivity.class);
        rec.findViewById(R.id.record_button).performClick();
        // The shadow recorder writes nothing: the host's microphone puts the recorded bytes in its file.
        byte[] voice = "suara andi".getBytes();
        Files.write(rec.mRecordingLocation.toPath(), voice);
        rec.findViewById(R.id.record_button).performClick();
        // Child 1 of the flipper is the state after a successful stop, from which accept sends the
        // take.
        assertEquals(1, ((ViewFlipper) rec.findViewById(R.id.state_viewswitcher)).getDisplayedChild());
        rec.findViewById(R.id.accept).performClick();

        ActivityChat chat = nextAfterDelay(ActivityChat.class);
        String name = last(chat).getMessageText();
        // The server's stored upload and the file served under audio/ must both equal the recorded
        // bytes.
        assertArrayEquals(voice, ChatServer.get().upload(name));
        String url = gv().getGlobalURL() + "audio/" + name;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
        // A 1000 ms clip with no preparation delay lets the player prepare and start on the next
        // looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayerView player = bubble(chat, list(chat).getCount() - 1).findViewById(R.id.audio_player);
        Button play = (Button) player.getChildAt(0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The play button's label turns to "Pause" once the player is playing.
        assertEquals("Pause", play.getText().toString());

        ActivityChat budi = open(BUDI, "1001;andi");
        ((EditText) budi.findViewById(R.id.edit_chatmsg)).setText("terdengar");
        budi.findViewById(R.id.btn_send).performClick();
        // andi's chat must keep polling after coming back from the recorder, or budi's reply never
        // appears.
        tick("andi's chat polls again after the voice note", () -> last(chat).getMessageText().equals("terdengar"));
    }

    @Test
    public void blankMessageIsNeitherShownNorSent() {
        ActivityChat andi = open(ANDI, "1002;budi");
        ((EditText) andi.findViewById(R.id.edit_chatmsg)).setText("   ");
        andi.findViewById(R.id.btn_send).performClick();
        // Whitespace counts as blank: no row and no history, and, unlike an empty box, no recorder
        // starts.
        assertEquals(0, list(andi).getCount());
        assertTrue(new CopyAdapter(andi).getChatPerson("1002").isEmpty());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void rejectedImageReturnsWithoutSending() throws Exception {
        pickPicture(open(ANDI, "1002;budi"));
        TestSupport.next(AttachImage.class).findViewById(R.id.reject).performClick();
        // Reject returns at once, so next is used instead of nextAfterDelay.
        ActivityChat chat = TestSupport.next(ActivityChat.class);
        assertEquals(0, list(chat).getCount());
        assertFalse(gv().getAttachFile());
    }

    @Test
    public void sentRowsKeepTheirTicksAndSendingStartsNoThreads() {
        // Two seeded history rows, a text and an image named foto.jpg, both pending, become rows 0
        // and 1, ahead of the two messages sent below.
        new CopyAdapter(TestSupport.app()).setChatHistory("09:00", "1002", "budi", "pagi", "OTHER", "pending", "250101090000");
        new CopyAdapter(TestSupport.app()).setChatHistory("09:01", "1002", "budi", "foto.jpg", "OTHER", "pending", "250101090100");
        ActivityChat andi = open(ANDI, "1002;budi");
        long threads = TestSupport.volleyThreads();
        EditText box = andi.findViewById(R.id.edit_chatmsg);
        for (String text : new String[] { "halo", "apa kabar" }) {
            box.setText(text);
            andi.findViewById(R.id.btn_send).performClick();
        }
        // Sending both messages must not raise the count of Volley threads.
        assertEquals(threads, TestSupport.volleyThreads());

        ListView lv = andi.findViewById(R.id.list_chat);
        View text = list(andi).getView(0, null, lv);
        // Row 2 is bound in between, as a scrolling list would, before the text row's view is
        // handed back for row 1.
        list(andi).getView(2, null, lv);
        // the list hands the first text row back for the image row
        ImageView tick = list(andi).getView(1, text, lv).findViewById(R.id.user_reply_status2);
        // The image row bound into a text row's view must show the double tick resource, not
        // whatever the text row left there.
        assertEquals(R.drawable.ic_double_tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recorderRecordsAfterAPauseAndATooShortTake() throws Exception {
        open(ANDI, "1002;budi").findViewById(R.id.btn_send).performClick();
        // Built by hand from the started intent so the controller can drive pause and resume.
        ActivityController<AudioActivity> c = Robolectric.buildActivity(AudioActivity.class, shadowOf(TestSupport.app()).getNextStartedActivity()).setup();
        c.pause().resume(); // another app's dialog covered the recorder for a moment
        AudioActivity rec = c.get();
        ViewFlipper state = rec.findViewById(R.id.state_viewswitcher);
        rec.findViewById(R.id.record_button).performClick();
        rec.findViewById(R.id.record_button).performClick(); // at once: nothing recorded yet
        // The first pair of taps stopped with an empty file, so DeviceRecorder.stop threw and the
        // flipper stays on child 0.
        assertEquals(0, state.getDisplayedChild());
        take(rec, "suara andi");
        // The recorder must recover from both the failed stop and the pause to record a full take.
        assertEquals(1, state.getDisplayedChild());
    }

    @Test
    public void busyMicrophoneIsToldAndNothingRecords() {
        DeviceRecorder.busy = true;
        open(ANDI, "1002;budi").findViewById(R.id.btn_send).performClick();
        AudioActivity rec = TestSupport.next(AudioActivity.class);
        rec.findViewById(R.id.record_button).performClick();
        // Prepare throws while busy; the recorder shows unable_to_record and leaves mRecording
        // false.
        assertEquals(rec.getString(R.string.unable_to_record), ShadowToast.getTextOfLatestToast());
        assertFalse(rec.mRecording);
    }

    @Test
    public void failedVoiceNoteUploadIsToldAndNotShownAsSent() throws Exception {
        open(ANDI, "1002;budi").findViewById(R.id.btn_send).performClick();
        AudioActivity rec = TestSupport.next(AudioActivity.class);
        take(rec, "suara andi");
        standin.Servers.stop(); // the network is gone; the next test starts the servers again
        rec.findViewById(R.id.accept).performClick();
        tick("the failure", () -> ShadowToast.getLatestToast() != null);
        assertEquals(rec.getString(R.string.unable_to_send_audio), ShadowToast.getTextOfLatestToast());
        // On a failed upload the progress dialog is dismissed and the audio attach flag is
        // cleared, so the note is not shown as sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gv().getAttachFileAudio());
    }
}
