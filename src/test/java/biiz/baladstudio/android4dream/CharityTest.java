/*
 * Robolectric tests that drive the charity screens by real clicks against local servers, which
 * TestSupport starts before each test. Each test builds or restores a session, clicks through the
 * login, dashboard, confirmation and ticket screens, and picks up the next started activity with
 * next(). Asynchronous replies are awaited with waitUntil. A refusal is checked by the title of
 * the latest alert dialog, by the screen still running, and by no activity having been started.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.start;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charity: login, dashboard, PD confirmation, GD approval/rejection, ticket order, against the charity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CharityTest {
    /** What FragmentLogin stores in db_auth for andi (member|potensi|reward). */
    private static final String SESSION = "101;andi;Andi Wijaya;-;andi@mail.example;081200000101;Aktif;0;-;BCA;"
            + "1234500101;250000;3;Jakarta|2;4;1;7|1500000;500000;250000;750000";

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Set up before any activity is built; loginWithoutServerOpensNothing stops the servers
        // again inside the test.
        TestSupport.startServers();
        TestSupport.setDeviceId("356938035643809");
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8962100000000101");
    }

    @Test
    public void loginStoresSessionAndOpensDashboard() {
        FragmentLogin login = login("andi", "rahasia");
        // loaded waits for the dashboard's reply before any of its views are read.
        CharityDashboard d = loaded(next(CharityDashboard.class));
        GlobalVariable gv = (GlobalVariable) app();
        assertEquals("andi", gv.getUserData()[1]);
        // Index 0 of the potential array is "2", the first field after the first '|' of the stored
        // session.
        assertEquals("2", gv.getUserPotention()[0]);
        assertTrue(new CopyAdapter(app()).getDataConfigure("db_auth").startsWith("101;andi;Andi Wijaya;"));
        // The login screen finishes once the dashboard opens.
        assertTrue(login.isFinishing());
        assertTrue(text(d, R.id.txt_member).startsWith("Andi Wijaya (andi)"));
    }

    @Test
    public void dashboardRestoresSessionAndListsEntries() {
        new CopyAdapter(app()).setDataConfigure(SESSION, "db_auth");
        // Opened by a different action than the one dashboard() uses, so restoring the session
        // must not depend on which intent started the screen.
        CharityDashboard d = loaded(start(CharityDashboard.class, new Intent("com.berlindo.android4dream.MAINMENU")));
        assertEquals("Andi Wijaya", ((GlobalVariable) app()).getUserData()[2]);
        // row builds the adapter's view for a position directly, so no layout pass is needed.
        View pd = row(d, R.id.list_pd, 0);
        assertEquals("Menunggu Transfer", text(pd, R.id.txt4));
        assertEquals("PD-1001/11", text(pd, R.id.txt_2));
        assertEquals("PD-1001/12", text(pd, R.id.txt_8));
        // A PD row hides txt2, while the second GD row below shows txt2 as its action.
        assertEquals(View.GONE, pd.findViewById(R.id.txt2).getVisibility());
        View gd = row(d, R.id.list_gd, 1);
        assertEquals("Nilai: Rp. 500.000 (GD ke-2)", text(gd, R.id.txt7));
        assertEquals(View.VISIBLE, gd.findViewById(R.id.txt2).getVisibility());
        assertEquals("Order ORD-501: 2 tiket, Rp. 100.000 - Menunggu Pembayaran", text(d, R.id.txt_order));
    }

    @Test
    public void confirmPdShowsNewStateOnDashboard() {
        // content2 is the tap target of a PD row and opens ClassConfirm for that entry.
        row(dashboard(), R.id.list_pd, 0).findViewById(R.id.content2).performClick();
        ClassConfirm c = next(ClassConfirm.class);
        assertEquals("Budi Santoso", text(c, R.id.textline4));
        c.findViewById(R.id.btn_confirm).performClick();
        // Confirming opens a fresh dashboard. Its first PD row must show the new status, and the
        // confirm screen must be finishing.
        View pd = row(loaded(next(CharityDashboard.class)), R.id.list_pd, 0);
        assertEquals("Menunggu Konfirmasi", text(pd, R.id.txt_6));
        assertTrue(c.isFinishing());
    }

    @Test
    public void approveAndRejectGdShowNewStateOnDashboard() {
        // txt2 is the tap target of a GD row.
        row(dashboard(), R.id.list_gd, 0).findViewById(R.id.txt2).performClick();
        ClassConfirm2 c = next(ClassConfirm2.class);
        assertEquals("Dewi Anggraini", text(c, R.id.textline4));
        c.findViewById(R.id.btn_confirm).performClick();
        CharityDashboard d = loaded(next(CharityDashboard.class));
        assertEquals("Selesai", text(row(d, R.id.list_gd, 0), R.id.txt4));
        // The dashboard d from the approval step is reused here to open the second GD row and
        // reject it.
        row(d, R.id.list_gd, 1).findViewById(R.id.txt2).performClick();
        c = next(ClassConfirm2.class);
        assertEquals("Rp. 1.000.000", text(c, R.id.textline12));
        // The GD ordinal line is two text views joined with a space.
        assertEquals("GD ke- 2", text(c, R.id.textline13) + " " + text(c, R.id.textline14));
        c.findViewById(R.id.btn_reject).performClick();
        View gd = row(loaded(next(CharityDashboard.class)), R.id.list_gd, 1);
        assertEquals("Ditolak", text(gd, R.id.txt4));
        // A rejected GD row loses its action.
        assertEquals(View.GONE, gd.findViewById(R.id.txt2).getVisibility());
    }

    @Test
    public void ticketOrderIsConfirmedWithChosenBank() {
        CharityDreamTiket t = ticket();
        assertEquals("ORD-501", text(t, R.id.textline2));
        // bank_forms opens a MaterialDialog list of banks. Choosing index 1 and pressing OK writes
        // that bank's name into the field.
        t.findViewById(R.id.bank_forms).performClick();
        MaterialDialog banks = (MaterialDialog) ShadowDialog.getLatestDialog();
        banks.setSelectedIndex(1);
        banks.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("MANDIRI", text(t, R.id.bank_forms));
        t.findViewById(R.id.btn_confirm).performClick();
        CharityDashboard d = loaded(next(CharityDashboard.class));
        // The dashboard's order line now carries the confirmation and the chosen bank.
        assertEquals("Order ORD-501: 2 tiket, Rp. 100.000 - Dikonfirmasi (MANDIRI)", text(d, R.id.txt_order));
    }

    @Test
    public void refusedOrBrokenConfirmationsAreShownAndStay() {
        CharityDashboard d = dashboard();
        // Two confirm screens are opened for the same entry before either acts. The first
        // succeeds, so the request from the second is refused with the server's current status.
        row(d, R.id.list_pd, 0).findViewById(R.id.content2).performClick();
        ClassConfirm pd = next(ClassConfirm.class);
        row(d, R.id.list_pd, 0).findViewById(R.id.content2).performClick();
        ClassConfirm stalePd = next(ClassConfirm.class);
        pd.findViewById(R.id.btn_confirm).performClick();
        loaded(next(CharityDashboard.class));
        stalePd.findViewById(R.id.btn_confirm).performClick();
        refused(stalePd, "Status sudah Menunggu Konfirmasi");
        // The same race for a GD entry: a rejection through one screen makes the approval from the
        // other screen be refused.
        row(d, R.id.list_gd, 0).findViewById(R.id.txt2).performClick();
        ClassConfirm2 gd = next(ClassConfirm2.class);
        row(d, R.id.list_gd, 0).findViewById(R.id.txt2).performClick();
        ClassConfirm2 staleGd = next(ClassConfirm2.class);
        gd.findViewById(R.id.btn_reject).performClick();
        loaded(next(CharityDashboard.class));
        staleGd.findViewById(R.id.btn_confirm).performClick();
        refused(staleGd, "Status sudah Ditolak");
        // From here the charity server answers with this page, and the screen must show its
        // unreachable-server note.
        standin.Servers.CHARITY.page = "<html>502 Bad Gateway</html>";
        row(d, R.id.list_gd, 1).findViewById(R.id.txt2).performClick();
        ClassConfirm2 broken = next(ClassConfirm2.class);
        broken.findViewById(R.id.btn_reject).performClick();
        refused(broken, "server cannot be reach at this moment");
    }

    @Test
    public void brokenOrderReplyIsShownAndStays() {
        CharityDreamTiket t = ticket();
        t.findViewById(R.id.bank_forms).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        standin.Servers.CHARITY.page = "<html>502 Bad Gateway</html>";
        t.findViewById(R.id.btn_confirm).performClick();
        refused(t, "server cannot be reach at this moment");
    }

    @Test
    public void emptyUsernameOrPasswordIsRefused() {
        // An empty username is refused on the screen, before any request is sent.
        FragmentLogin login = login("", "rahasia");
        assertEquals("Username tidak boleh kosong", title());
        ((EditText) login.findViewById(R.id.username_form)).setText("andi");
        ((EditText) login.findViewById(R.id.pass_form)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Password tidak boleh kosong", title());
        // Neither refusal starts an activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsServerNote() {
        FragmentLogin login = login("andi", "salah");
        // The server's refusal arrives asynchronously, so the title is polled.
        waitUntil("the server's note", () -> "Username atau password salah".equals(title()));
        assertFalse(login.isFinishing());
        // "default" is what the config returns when nothing is stored, so no session was written.
        assertEquals("default", new CopyAdapter(app()).getDataConfigure("db_auth"));
    }

    @Test
    public void loginWithoutServerOpensNothing() {
        // With the servers stopped, the login request fails outright.
        standin.Servers.stop();
        FragmentLogin login = login("andi", "rahasia");
        refused(login, "server cannot be reach at this moment");
        assertEquals("default", new CopyAdapter(app()).getDataConfigure("db_auth"));
    }

    @Test
    public void orderWithoutBankIsRefused() {
        CharityDreamTiket t = ticket();
        t.findViewById(R.id.btn_confirm).performClick();
        // A missing bank is reported by a toast, not a dialog, and nothing is sent.
        assertEquals("Nama Bank tidak boleh kosong !!", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
    }

    /** The screen shows why its request failed, stays, and opens nothing. */
    private static void refused(Activity a, String note) {
        // Waits first, because the reply and its dialog arrive after the click has returned.
        waitUntil(note, () -> note.equals(title()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static FragmentLogin login(String username, String password) {
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        FragmentLogin login = Robolectric.buildActivity(FragmentLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.username_form)).setText(username);
        ((EditText) login.findViewById(R.id.pass_form)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The dashboard in a new process, from the stored session. */
    private static CharityDashboard dashboard() {
        // Writing db_auth before the start makes the dashboard read its session from storage.
        new CopyAdapter(app()).setDataConfigure(SESSION, "db_auth");
        return loaded(start(CharityDashboard.class, new Intent("biiz.baladstudio.android4dream.CHARITYDASHBOARD")));
    }

    private static CharityDreamTiket ticket() {
        CharityDashboard d = dashboard();
        d.findViewById(R.id.btn_tiket).performClick();
        // The dashboard finishes when it opens the ticket screen.
        assertTrue(d.isFinishing());
        return next(CharityDreamTiket.class);
    }

    private static CharityDashboard loaded(CharityDashboard d) {
        ListView gd = d.findViewById(R.id.list_gd);
        // An adapter on list_gd is the sign that the dashboard's data has been shown.
        waitUntil("the dashboard lists", () -> gd.getAdapter() != null);
        return d;
    }

    private static View row(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        return l.getAdapter().getView(position, null, l);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String title() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet; a null title becomes the text "null".
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }
}
