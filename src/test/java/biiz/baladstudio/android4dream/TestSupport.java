/*
 * Helpers shared by the Robolectric job tests: they reset the servers and the image library's
 * static state, fake the phone's device id, drive the main looper, and resolve and launch the
 * activities the app starts. Tests call startServers before each test and settle after it. In
 * between, waitUntil is how a test sees replies from background threads and Volley, because those
 * arrive as posts on the paused main looper. next and start both check that an intent resolves to
 * the expected class through the package manager before they build that activity.
 */
package biiz.baladstudio.android4dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the job tests: the stand-in servers, the device id, waiting on the main looper, following started activities. */
public final class TestSupport {
    /**
     * lastBadge matches this action, and the launcher's receiver filter in installLauncher uses it
     * too, so the two always agree.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private TestSupport() {
    }

    /** Starts the stand-in servers (once per JVM) and puts their state back to the seed. */
    public static void startServers() {
        // Servers are started before they are reset, because reset works on servers that are
        // already running.
        standin.Servers.start();
        standin.Servers.reset();
        freshImageLibrary();
    }

    /**
     * Each test is a new process, but the sandbox keeps the image library's statics: its caches and the downloads
     * an earlier test left pending (a new request for the same URL would wait on those forever) start empty.
     */
    private static void freshImageLibrary() {
        try {
            // These fields hold different collection types, so each one is cleared as a Map or as
            // a Collection. A renamed field fails in getDeclaredField, and the catch below turns
            // that into an AssertionError.
            for (String name : new String[] { "mPendingViews", "mPendingDownloads", "mAllCache", "mLiveCache" }) {
                Object v = field(UrlImageViewHelper.class, name).get(null);
                // The live cache is neither a Map nor a Collection, so the table declared on its
                // superclass, which holds the entries, is the thing cleared.
                if (name.equals("mLiveCache")) v = field(v.getClass().getSuperclass(), "mTable").get(v);
                if (v instanceof Map) ((Map<?, ?>) v).clear();
                else ((Collection<?>) v).clear();
            }
            // The dead cache may be null, and evictAll is called by reflection because its type is
            // not referenced here.
            Object dead = field(UrlImageViewHelper.class, "mDeadCache").get(null);
            if (dead != null) dead.getClass().getMethod("evictAll").invoke(dead);
            // These two are nulled rather than cleared, and the target is null because the fields
            // are static.
            for (String name : new String[] { "mMetrics", "mResources" })
                field(UrlImageViewHelper.class, name).set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field or method fails the test rather than letting it run with another
            // test's state.
            throw new AssertionError(e);
        }
    }

    /** True once the image library downloads nothing: a view bound to a URL still downloading for another view gets no callback. */
    public static boolean downloadsDone() {
        try {
            // A single download still pending for any URL keeps this false.
            return ((Map<?, ?>) field(UrlImageViewHelper.class, "mPendingDownloads").get(null)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Live dispatcher threads of Volley request queues (each queue starts five and keeps them until stopped). */
    public static long volleyThreads() {
        // Threads are matched by the package of their class name, so only Volley's own thread
        // classes are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField only sees fields declared on c itself, which is why the live cache's
        // table is looked up on its superclass explicitly.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A size x size picture that a user or group uploaded earlier, as the main menu uploads one (encoded_string). */
    public static void uploadPicture(String name, int size) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // The image is a size by size JPEG with every pixel zero. Only its size and name
            // matter to the tests.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The JPEG bytes go as Base64 text in the encoded_string form field, with the name in
        // image_name.
        new JSONParser().makeHttpRequest("http://app.example/chatx/index.php", "POST", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("encoded_string", Base64.getEncoder().encodeToString(jpeg.toByteArray())),
                new BasicNameValuePair("image_name", name)));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setDeviceId(String id) {
        // Robolectric's shadow returns this id to the app's later getDeviceId calls, and the app
        // identifies the phone by it.
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(id);
    }

    /**
     * Ends a test with nothing of the app in flight: open chats stop polling at their next tick, and the replies already
     * asked for arrive within this test, not on the next test's main looper.
     */
    public static void settle() {
        ((GlobalVariable) app()).setStartMessage(true);
        // The loop runs for 300 ms of real time. With a 20 ms sleep per round that is about 15
        // rounds, each advancing the looper clock by 1 s, so roughly 15 s of delayed posts, such
        // as chat polls, come due.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the simulated clock so delayed tasks fire, and the real sleep gives
            // background threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until cond holds (background threads and Volley deliver through it). */
    public static void waitUntil(String what, BooleanSupplier cond) {
        // The deadline is in real time, 20 s from now. fail throws, which is the only way the loop
        // ends without cond holding.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idle only runs tasks due now and does not move the clock. A caller that needs
            // delayed posts must advance the clock inside cond, as PaymentTest does with idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            // cond is checked after idle, so anything posted before this round counts.
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, checks which class it resolves to, and starts it. */
    public static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // array. Asking a second time would give the start after it, or null.
        final Intent[] started = new Intent[1];
        waitUntil("an activity start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(expected, started[0]);
    }

    public static <T extends Activity> T start(Class<T> expected, Intent intent) {
        // The intent is resolved through the package manager, so an implicit action string that
        // maps to another class fails here rather than silently starting the expected class.
        ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, ri);
        assertEquals(expected.getName(), ri.activityInfo.name);
        // setup takes the activity through its creation and resume steps, and the idle after it
        // runs work posted meanwhile, before the caller touches views.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The host's home launcher, which takes the badge broadcasts the app sends through ShortcutBadger. */
    public static void installLauncher() {
        // A home activity and a badge receiver are registered in another package. The IfNotPresent
        // calls keep repeated installs from adding a second component.
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        ComponentName badge = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, main);
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(badge);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(badge, new IntentFilter(BADGE));
    }

    /** The count of the last badge broadcast the launcher got, or -1. */
    public static int lastBadge() {
        // Every broadcast of this test is scanned in order, so the last badge broadcast wins. It
        // stays -1 when there is none, or when that broadcast has no badge_count extra.
        int count = -1;
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            if (BADGE.equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        return count;
    }
}
