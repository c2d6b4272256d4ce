/*
 * Drives the keypad of the validation screen ClassValidasi, which the launch reaches with dewi's
 * device id. A right code opens the main menu with dewi's name. A short code draws a toast, and a
 * wrong code or an unreadable reply draws the "kode tidak valid" dialog. Resend passes the code to
 * the SMS gateway. Before each test the servers are reset and the expected code is read from the
 * chat server rather than hard-coded.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ChatServer;

/** Phone validation of dewi (autologin rc 1) on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    /**
     * The index is the digit, so KEYS[c - '0'] maps a character to its key. A character that is
     * not a digit falls out of range.
     */
    private static final int[] KEYS = { R.id.layout_0, R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4,
            R.id.layout_5, R.id.layout_6, R.id.layout_7, R.id.layout_8, R.id.layout_9 };
    private ClassValidasi v;
    private String code;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void validation() {
        TestSupport.startServers();
        // next fails unless the launch with this device id ends on ClassValidasi.
        TestSupport.setDeviceId("860000000000004");
        StartTest.launch();
        v = next(ClassValidasi.class);
        code = ChatServer.get().code("dewi");
    }

    private void type(String digits) {
        // Each character is one click on its key, as a user would press it.
        for (char c : digits.toCharArray()) v.findViewById(KEYS[c - '0']).performClick();
    }

    /** The latest dialog once it is not the progress dialog of a request still running. */
    private static AlertDialog dialog() {
        // A ProgressDialogPro is the latest dialog while a request runs, so waiting past it
        // reaches the dialog that carries the reply.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialogPro));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rightCodeOpensMainMenu() {
        // Typing three digits, then a 9, then deleting tests that delete removes only the last
        // digit. With code 4821, the keys typed are 4, 8, 2, 9, then delete, then 1.
        type(code.substring(0, 3) + "9");
        v.findViewById(R.id.layout_del).performClick();
        type(code.substring(3));
        // The fourth box shows the last digit typed.
        assertEquals(code.substring(3), ((TextView) v.findViewById(R.id.txt_under4)).getText().toString());
        v.findViewById(R.id.layout_enter).performClick();
        assertEquals("dewi", ((TextView) next(MainActivitySetting.class).findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void shortThenWrongCodeIsRefused() {
        // Two digits are refused on the screen with a toast.
        type("12");
        v.findViewById(R.id.layout_enter).performClick();
        assertEquals("Silahkan isi kode validasi", ShadowToast.getTextOfLatestToast());
        // This completes a four-digit code that is always wrong: 99 when the right code is 1234
        // (so 1299 is typed), and 34 otherwise (so 1234 is typed).
        type(code.equals("1234") ? "99" : "34");
        v.findViewById(R.id.layout_enter).performClick();
        assertEquals("kode tidak valid", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void brokenReplyRefusesCode() {
        // An HTML body cannot be read as the expected reply, and the app must treat it as an
        // invalid code.
        ChatServer.get().page = "<html>502 Bad Gateway</html>";
        type(code);
        v.findViewById(R.id.layout_enter).performClick();
        assertEquals("kode tidak valid", shadowOf(dialog()).getTitle().toString());
        // No activity start was queued, so nothing was opened.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void brokenReplyToResendSendsNoSms() {
        ChatServer.get().page = "<html>502 Bad Gateway</html>";
        // The barcode image asks for a resend, and the positive button of its dialog confirms it.
        v.findViewById(R.id.img_barcode).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("kode tidak valid", shadowOf(dialog()).getTitle().toString());
        // A reply the app cannot read must not lead to an SMS.
        assertTrue(ChatServer.get().smsSent().isEmpty());
    }

    @Test
    public void resendSendsCodeThroughSmsGateway() {
        v.findViewById(R.id.img_barcode).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The SMS request is asynchronous, so the test waits for the gateway to record it. Its
        // fields are joined with a bar: the phone number, then the message with the code.
        waitUntil("the SMS", () -> !ChatServer.get().smsSent().isEmpty());
        assertEquals("081200000004|Kode validasi BiizApp anda " + code, String.join("|", ChatServer.get().smsSent().get(0)));
    }
}
