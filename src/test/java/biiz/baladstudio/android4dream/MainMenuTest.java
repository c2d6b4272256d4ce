/*
 * Tests andi's main menu and the image viewer. Before each test the servers start, the device id
 * is set to the seeded one, a 64-pixel picture is stored as 1001.jpg, and the splash runs through
 * autologin to MainActivitySetting. The tests then check the header and the QR toggle, replace the
 * avatar through pick, crop and upload, follow the menu buttons to the screens they open, and open
 * the viewer, including closing it while its picture is still loading.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biiz.baladstudio.android4dream.payment.LandingActivity;
import biiz.baladstudio.android4dream.payment.SliderActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ChatServer;

/** The main menu of andi and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The main menu reached in setUp, shared by every test.
     */
    private MainActivitySetting m;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void menu() {
        TestSupport.startServers();
        TestSupport.setDeviceId("356938035643809");
        // 64 is the width the avatar and viewer assertions expect.
        TestSupport.uploadPicture("1001.jpg", 64);
        // Launching the splash on the seeded device leads to the main menu, which next() then
        // takes.
        StartTest.launch();
        m = next(MainActivitySetting.class);
    }

    /** The button acts after its 400 ms ripple; the started screen must resolve to c. */
    private void click(int id, Class<?> c) {
        m.findViewById(id).performClick();
        // The button's action runs only after a delayed post, so the looper is moved 400 ms on; c
        // null means the click opens no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        if (c != null)
            assertEquals(c.getName(), app().getPackageManager().resolveActivity(shadowOf(app()).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void showsUserRoundAvatarAndQrCode() {
        assertEquals("andi 250000", ((TextView) m.findViewById(R.id.txtUsername)).getText() + " "
                + ((TextView) m.findViewById(R.id.txtSaldo)).getText());
        ImageView avatar = (ImageView) m.findViewById(R.id.imgAvatar);
        // A width of 64 shows the downloaded picture, not a placeholder.
        waitUntil("the round avatar", () -> avatar.getDrawable() instanceof RoundImage && avatar.getDrawable().getIntrinsicWidth() == 64);
        m.findViewById(R.id.float_qrcode).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_barcode).getVisibility());
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) m.findViewById(R.id.imgBarcode)).getDrawable();
        assertEquals(Color.BLACK, qr.getBitmap().getPixel(20, 20));
        // The second tap toggles back to the menu layout.
        m.findViewById(R.id.float_qrcode).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_menu).getVisibility());
    }

    @Test
    public void pickedAndCroppedPictureIsUploaded() throws Exception {
        ShadowActivity s = shadowOf(m);
        ImageView avatar = (ImageView) m.findViewById(R.id.imgAvatar);
        // The first download must finish before the stored bytes are taken, so the comparison
        // below sees only the new upload.
        waitUntil("the stored avatar", () -> TestSupport.downloadsDone() && avatar.getDrawable() instanceof RoundImage);
        byte[] stored = ChatServer.get().upload("1001.jpg");
        m.findViewById(R.id.float_image).performClick();
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The crop intent names its output file in EXTRA_OUTPUT; an 80-pixel JPEG is written there
        // as the crop's result.
        Intent crop = s.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        waitUntil("the upload", () -> !Arrays.equals(stored, ChatServer.get().upload("1001.jpg")));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(ChatServer.get().upload("1001.jpg"))));
        // Same as on the group form, an 80-pixel crop is shown 92 wide.
        assertEquals(92, avatar.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void buttonsOpenChatCharityAndPayment() {
        click(R.id.btn_charity, null);
        assertEquals("Sedang maintenance sistem ..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(R.id.btn_chat, MainActivitySlide.class);
        click(R.id.btn_payment, SliderActivity.class);
        // With payment credentials stored under db_auth_pay, the payment button opens the landing
        // screen instead of the slider.
        new CopyAdapter(app()).setDataConfigure("andi;rahasia", "db_auth_pay");
        click(R.id.btn_payment, LandingActivity.class);
    }

    @Test
    public void avatarTapShowsPictureInViewer() {
        waitUntil("the avatar downloads", TestSupport::downloadsDone);
        m.findViewById(R.id.imgAvatar).performClick();
        ImageView img = (ImageView) next(ImageViewActivity.class).findViewById(R.id.imgAvatar);
        // The viewer shows a dialog while loading; it closing means the picture is set.
        waitUntil("the picture", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void viewerClosedWhileThePictureLoadsTakesItsDialogAlong() {
        // This executor drops every task, so the picture never loads and the wait dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the picture is still on its way
        m.findViewById(R.id.imgAvatar).performClick();
        // The viewer is built from the started intent so the test controls its lifecycle.
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        viewer.pause().stop().destroy();
        // Destroying the viewer has to dismiss its dialog along with it.
        assertFalse(wait.isShowing());
    }
}
