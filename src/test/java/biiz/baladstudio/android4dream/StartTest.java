/*
 * Launches SplashScreen under different server, network and device conditions and checks where it
 * leads: the main menu for the seeded device, the intro pager for an unknown or missing device id,
 * an update dialog when the server reports a newer version, and error dialogs when offline or when
 * the reply is bad or missing. The first test also runs GCM registration by hand and checks that a
 * second launch starts no new registration. launch() is also used by MainMenuTest to reach the
 * menu.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void servers() {
        TestSupport.startServers();
        TestSupport.setDeviceId("356938035643809");
    }

    static SplashScreen launch() {
        // setup() takes the splash through create, start and resume, so its startup checks begin
        // at once.
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private static AlertDialog dialog() {
        // The dialog appears only after the background check answers, so the test waits for it.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchReachesMainMenuWithSeededUser() {
        // The name is cleared, so the assertion below proves registration set it.
        GCMMainActivity.name = null;
        SplashScreen splash = launch();
        assertEquals("Biiz App v1", ((TextView) splash.findViewById(R.id.bottom_text)).getText().toString());
        MainActivitySetting menu = next(MainActivitySetting.class);
        assertEquals("andi", ((TextView) menu.findViewById(R.id.txtUsername)).getText().toString());
        // rc 2: the GCM stand-in hands a registration id to GCMIntentService, which registers it on register.php
        Intent reg = shadowOf(app()).getNextStartedService();
        // The service is built with the started intent and handles it directly, since nothing runs
        // it otherwise.
        Robolectric.buildIntentService(GCMIntentService.class, reg).create().get().onHandleIntent(reg);
        assertEquals("andi;250000", GCMMainActivity.name + ";" + GCMMainActivity.email);
        assertEquals(GCMRegistrar.getRegistrationId(app()), ChatServer.get().regId("andi"));
        // registered now: rc 0, the main menu again and no new registration
        launch();
        next(MainActivitySetting.class);
        // A second launch starts no service, so registration is not repeated.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void unknownDeviceOpensIntro() {
        // A device id the server does not know leads to the intro.
        TestSupport.setDeviceId("869999999999999");
        launch();
        MainActivity intro = next(MainActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping without animation; the third page's fragment view exists only once it is
        // created.
        pager.setCurrentItem(2, false);
        waitUntil("page 3", () -> intro.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentSlide3 && f.getView() != null));
        // a device without telephony has no id: it is unknown too
        TestSupport.setDeviceId(null);
        launch();
        next(MainActivity.class);
    }

    @Test
    public void newerVersionShowsUpdateAndLaterGoesOn() {
        // A server version above the app's v1 brings the update dialog.
        ChatServer.get().versi = 2;
        launch();
        AlertDialog d = dialog();
        assertEquals("Update BiizApp v2", shadowOf(d).getTitle().toString());
        // The negative button skips the update and goes on to the main menu.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(MainActivitySetting.class);
    }

    @Test
    public void offlineShowsOfflineDialog() {
        // No active network counts as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("You are in offline mode", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void badReplyShowsServerMessage() {
        // An HTML body instead of JSON shows the same message as an unreachable server.
        ChatServer.get().page = "<html>502 Bad Gateway</html>";
        launch();
        assertEquals("server cannot be reach at this moment", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void unreachableServerShowsServerMessage() {
        // With the servers stopped, the request itself fails.
        standin.Servers.stop();
        launch();
        assertEquals("server cannot be reach at this moment", shadowOf(dialog()).getMessage().toString());
    }
}
