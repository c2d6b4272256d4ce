/*
 * Runs the payment screens end to end against the payment server. It covers the login and register
 * pages of SliderActivity's pager, LandingActivity with its balance, a prepaid purchase, a
 * postpaid inquiry and payment, and the membership and history tabs. It then covers each refusal
 * the screens check: empty fields, a wrong password, a low balance, broken replies, and leaving
 * before a reply. The screens read the chat user, the payment user and the balance from the
 * GlobalVariable application, so the tests write those there before starting a screen. Helpers
 * fill EditTexts directly, pick rows from MaterialDialog lists and wait on dialog titles, because
 * every reply arrives through the main looper.
 */
package biiz.baladstudio.android4dream.payment;

import static biiz.baladstudio.android4dream.TestSupport.app;
import static biiz.baladstudio.android4dream.TestSupport.next;
import static biiz.baladstudio.android4dream.TestSupport.start;
import static biiz.baladstudio.android4dream.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biiz.baladstudio.android4dream.CopyAdapter;
import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.R;
import biiz.baladstudio.android4dream.TestSupport;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentServer;

/** Payment jobs through the app's screens and the payment stand-in (seed: stubs/server/payment-seed.txt). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * These are stored login records with fields separated by semicolons: username first, then the
	 * full name shown on txt_user. After login the whole record is compared with what was stored.
	 */
	private static final String ANDI = "andi;Andi Pratama;andi@mail.example;081200000001;1990-04-12;Jl. Merdeka 1, Bandung;2016-01-10";
	private static final String BUDI = "budi;Budi Santoso;budi@mail.example;081200000002;1988-09-30;Jl. Sudirman 5, Jakarta;2016-03-22";
	/**
	 * These are implicit actions, which start resolves through the manifest to the expected class.
	 */
	private static final String LANDING = "biiz.baladstudio.android4dream.payment.LANDINGACTIVITY";
	private static final String SLIDER = "biiz.baladstudio.android4dream.payment.SLIDERACTIVITY";
	/**
	 * The payment server serves this body in place of a normal reply, so the app's parsing fails.
	 */
	private static final String BROKEN = "<html>502 Bad Gateway</html>";
	private GlobalVariable gv;

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Before
	public void setUp() {
		TestSupport.startServers();
		gv = (GlobalVariable) app();
		// Every test starts with andi as the chat user, and some tests replace it.
		gv.setUserChat("1001;andi;081200000001;250000");
	}

	@Test
	public void sliderFlipsLoginAndRegisterPages() {
		SliderActivity a = slider();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TextView label = (TextView) a.findViewById(R.id.action_txt);
		assertTrue(page(a, 0) instanceof LoginActivity);
		// The action button flips the pager, and its label then names the other page.
		a.findViewById(R.id.btn_action).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("LOGIN", label.getText().toString());
		assertTrue(page(a, 1) instanceof RegisterActivity);
		a.findViewById(R.id.btn_action).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("REGISTER", label.getText().toString());
		// Back from the slider leads to MainActivitySetting.
		a.onBackPressed();
		assertEquals("biiz.baladstudio.android4dream.MainActivitySetting", nextName());
	}

	@Test
	public void loginStoresTheLoginAndOpensLanding() {
		View login = page(slider(), 0).getView();
		type(login, R.id.username_form, "andi");
		type(login, R.id.pass_form, "andi123");
		login.findViewById(R.id.btn_login).performClick();
		LandingActivity landing = next(LandingActivity.class);
		// Login saves the user's record under db_auth_pay, which is the record LandingActivity
		// restores later.
		assertEquals(ANDI, new CopyAdapter(app()).getDataConfigure("db_auth_pay"));
		assertEquals("Andi Pratama", text(landing, R.id.txt_user));
		// The balance comes later from the server and is shown as "Rp " plus the plain number,
		// with no grouping.
		waitUntil("balance", () -> "Rp 150000".equals(text(landing, R.id.txt_balance)));
	}

	@Test
	public void registerChecksBalanceThenAsksToLogIn() {
		gv.setUserChat("1003;citra;081200000003;50000");
		SliderActivity a = slider();
		a.findViewById(R.id.btn_action).performClick();
		View form = page(a, 1).getView();
		type(form, R.id.username_form, "citra");
		type(form, R.id.pass_form, "rahasia");
		type(form, R.id.pass_form2, "rahasia");
		form.findViewById(R.id.bank_form).performClick();
		// Row 1 of the bank list is BANK BCA.
		choose(1);
		assertEquals("BANK BCA", ((EditText) form.findViewById(R.id.bank_form)).getText().toString());
		type(form, R.id.name_form, "Citra Lestari");
		type(form, R.id.rekening_form, "1234567890");
		form.findViewById(R.id.btn_login).performClick();
		waitUntil("balance", () -> {
			// Each round advances the clock by 0.5 s, so delayed posts run. The idle inside
			// waitUntil alone would never move the clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return gv.getBalance() != null;
		});
		// A newly registered member's balance is "0".
		assertEquals("0", gv.getBalance());
		// The landing screen opened after registering finishes at once, asks the user to log in,
		// and leads back to the slider.
		LandingActivity landing = next(LandingActivity.class);
		assertTrue(landing.isFinishing());
		assertEquals("Silahkan login", ShadowToast.getTextOfLatestToast());
		assertEquals(SliderActivity.class.getName(), nextName());
	}

	@Test
	public void landingRestoresStoredLoginAndOpensItsMenus() {
		// With a record already stored, the landing screen restores the login without the login
		// form.
		new CopyAdapter(app()).setDataConfigure(ANDI, "db_auth_pay");
		LandingActivity landing = start(LandingActivity.class, new Intent(LANDING));
		assertEquals("Andi Pratama", text(landing, R.id.txt_user));
		waitUntil("balance", () -> "Rp 150000".equals(text(landing, R.id.txt_balance)));
		assertEquals("andi", gv.getUserPayment()[0]);
		int[] menus = { R.id.layout_prabayar, R.id.layout_pascabayar, R.id.layout_membership };
		Class<?>[] screens = { PrabayarActivity.class, PascabayarActivity.class, MembershipActivity.class };
		// Each menu click starts its own screen. nextName consumes that start, so the next round
		// sees the next one.
		for (int i = 0; i < menus.length; i++) {
			landing.findViewById(menus[i]).performClick();
			assertEquals(screens[i].getName(), nextName());
		}
		landing.onBackPressed();
		assertEquals("biiz.baladstudio.android4dream.MainActivitySetting", nextName());
	}

	@Test
	public void prepaidPurchaseIsDeductedFromTheBalance() {
		// The balance is 150000 here, and the landing screen later shows 125000, so the nominal
		// chosen in row 1 costs 25000.
		PrabayarActivity a = prabayar(ANDI, "150000");
		a.findViewById(R.id.edit_produk).performClick();
		choose(0);
		waitUntil("nominals", () -> a.findViewById(R.id.nominal_layout).getVisibility() == View.VISIBLE);
		// Product row 0 asks for a phone number.
		assertEquals("No Handphone", text(a, R.id.hint_nopel));
		a.findViewById(R.id.edit_nominal).performClick();
		choose(1);
		type(a.getWindow().getDecorView(), R.id.edit_nopel, "081299990000");
		type(a.getWindow().getDecorView(), R.id.edit_token, "1234");
		a.findViewById(R.id.btn_submit).performClick();
		AlertDialog done = awaitTitle("Transaksi sedang diproses, silahkan cek history transaksi");
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK on the done dialog returns to the landing screen. A fresh landing screen is then
		// started to read the new balance from the server.
		assertEquals(LandingActivity.class.getName(), nextName());
		LandingActivity landing = start(LandingActivity.class, new Intent(LANDING));
		waitUntil("balance", () -> "Rp 125000".equals(text(landing, R.id.txt_balance)));
	}

	@Test
	public void postpaidInquiryShowsTheBillAndPaysIt() {
		InqueryActivity inquiry = inquire(ANDI, "530000000001");
		assertEquals("Nama : SITI AMINAH", text(inquiry, R.id.txt_nama));
		assertEquals("PLN PASCABAYAR", text(inquiry, R.id.txt_title));
		// The bill total is shown as a plain number.
		assertEquals("127500", text(inquiry, R.id.txt_total_value));
		inquiry.findViewById(R.id.btn_submit).performClick();
		awaitTitle("transaksi sedang diproses, silahkan cek history transaksi");
	}

	@Test
	public void membershipShowsBalanceAndHistoryTabs() {
		gv.setUserPayment(ANDI);
		gv.setBalance("150000");
		MembershipActivity m = start(MembershipActivity.class, new Intent(app(), MembershipActivity.class));
		assertEquals("Andi Pratama", text(m, R.id.txt_user));
		// Unlike the landing screen, membership groups thousands: 150000 shows as "Rp 150,000".
		assertEquals("Rp 150,000", text(m, R.id.txt_balance));
		m.findViewById(R.id.layout_menu2).performClick();
		// This advances the clock so work delayed after the tab click runs before next waits for
		// the history screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		HistoryActivity h = next(HistoryActivity.class);
		ListView list = (ListView) h.findViewById(R.id.listView);
		waitUntil("prepaid rows", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.txt_msg).startsWith("Pembelian TELKOMSEL"));
		// Prepaid rows hide their date, and postpaid rows show it (see the second tab below).
		assertEquals(View.GONE, row.findViewById(R.id.txt_tgl).getVisibility());
		h.findViewById(R.id.layout_tab2).performClick();
		waitUntil("postpaid rows", () -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.txt_msg).startsWith("Pembayaran TELKOM PSTN"));
		assertEquals("05-01-2017 09:30", text(row, R.id.txt_tgl));
	}

	// ---- fault cases the code checks ----

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		View login = page(slider(), 0).getView();
		// Each click stops at the first empty field, so fields are filled one at a time and the
		// expected message moves on.
		login.findViewById(R.id.btn_login).performClick();
		awaitTitle("Username tidak boleh kosong");
		type(login, R.id.username_form, "andi");
		login.findViewById(R.id.btn_login).performClick();
		awaitTitle("Password tidak boleh kosong");
		type(login, R.id.pass_form, "salah");
		login.findViewById(R.id.btn_login).performClick();
		awaitTitle("Login ditolak");
		// A refused login leaves no payment user set.
		assertNull(gv.getUserPayment());
	}

	@Test
	public void registerRefusesEachEmptyFieldMismatchAndTakenUsername() {
		SliderActivity a = slider();
		a.findViewById(R.id.btn_action).performClick();
		View form = page(a, 1).getView();
		int[] fields = { R.id.username_form, R.id.pass_form, R.id.pass_form2, R.id.bank_form, R.id.name_form, R.id.rekening_form };
		String[] values = { "andi", "satu", "dua", "BANK BNI", "Andi", "123" };
		String[] messages = { "Username tidak boleh kosong", "Password tidak boleh kosong", "Konfirmasi password tidak boleh kosong",
				"Bank tidak boleh kosong", "Nama pemilik tidak boleh kosong", "Nomor rekening tidak boleh kosong" };
		// Each round clicks, expects the message for the first field still empty, and then fills
		// that field. After six rounds everything is filled, but "satu" and "dua" do not match.
		// The bank is typed rather than picked from its list.
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.btn_login).performClick();
			awaitTitle(messages[i]);
			type(form, fields[i], values[i]);
		}
		form.findViewById(R.id.btn_login).performClick();
		awaitTitle("Password tidak sesuai");
		type(form, R.id.pass_form2, "satu");
		form.findViewById(R.id.btn_login).performClick();
		// Once the passwords match, the last refusal is that andi is already registered.
		awaitTitle("Username sudah terdaftar");
	}

	@Test
	public void prepaidRefusesEmptyFieldsAndTooLowBalance() {
		// budi with a balance of 5000 gets past every field check and then fails on the balance.
		PrabayarActivity a = prabayar(BUDI, "5000");
		String[] messages = { "Produk tidak boleh kosong", "Nominal tidak boleh kosong", "No handphone tidak boleh kosong",
				"Token tidak boleh kosong", "Saldo anda tidak cukup, silahkan isi saldo" };
		for (int i = 0; i < messages.length; i++) {
			a.findViewById(R.id.btn_submit).performClick();
			awaitTitle(messages[i]);
			// Round 0 picks product row 2, whose hint is No Rekening. Round 1 picks nominal row 0.
			// Round 2 fills edit_nopel and round 3 fills edit_token. Round 4 only checks the
			// balance message.
			if (i == 0) {
				a.findViewById(R.id.edit_produk).performClick();
				choose(2);
				waitUntil("nominals", () -> a.findViewById(R.id.nominal_layout).getVisibility() == View.VISIBLE);
				assertEquals("No Rekening", text(a, R.id.hint_nopel));
			} else if (i == 1) {
				a.findViewById(R.id.edit_nominal).performClick();
				choose(0);
			} else if (i < 4) {
				type(a.getWindow().getDecorView(), i == 2 ? R.id.edit_nopel : R.id.edit_token, "5300001");
			}
		}
	}

	@Test
	public void postpaidRefusesUnknownCustomerAndPaymentBeyondBalance() {
		PascabayarActivity a = start(PascabayarActivity.class, withUser(BUDI, "5000", PascabayarActivity.class));
		waitUntil("products", () -> a.findViewById(R.id.produk_layout).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_submit).performClick();
		awaitTitle("Produk tidak boleh kosong");
		a.findViewById(R.id.edit_produk).performClick();
		choose(0);
		a.findViewById(R.id.btn_submit).performClick();
		awaitTitle("No rekening tidak boleh kosong");
		// The server does not know customer 999, so it is refused only after every field check
		// passes.
		type(a.getWindow().getDecorView(), R.id.edit_nopel, "999");
		a.findViewById(R.id.btn_submit).performClick();
		awaitTitle("Token tidak boleh kosong");
		type(a.getWindow().getDecorView(), R.id.edit_token, "1234");
		a.findViewById(R.id.btn_submit).performClick();
		awaitTitle("Nomor pelanggan tidak ditemukan");
		InqueryActivity inquiry = inquire(BUDI, "530000000001");
		inquiry.findViewById(R.id.btn_submit).performClick();
		awaitTitle("Saldo anda tidak cukup, silahkan isi saldo");
	}

	@Test
	public void landingWithoutBalanceOpensNothing() {
		// dewi's balance cannot be read, so the landing screen says so on start, and again when a
		// menu is clicked.
		gv.setUserChat("1004;dewi;081200000004;0");
		gv.setUserPayment(BUDI);
		LandingActivity landing = start(LandingActivity.class, new Intent(LANDING));
		// The first dialog is dismissed so that the wait below can only match a dialog the click
		// shows anew.
		awaitTitle("Saldo tidak dapat diambil, silahkan coba lagi").dismiss();
		landing.findViewById(R.id.layout_prabayar).performClick();
		awaitTitle("Saldo tidak dapat diambil, silahkan coba lagi");
		assertNull(gv.getBalance());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void loginRefusesABrokenReply() {
		View login = page(slider(), 0).getView();
		type(login, R.id.username_form, "andi");
		type(login, R.id.pass_form, "andi123");
		// The broken reply is set just before the click, so only the login request gets it.
		PaymentServer.page = BROKEN;
		login.findViewById(R.id.btn_login).performClick();
		awaitTitle("Login ditolak");
		assertNull(gv.getUserPayment());
	}

	@Test
	public void registerTellsWhenTheBalanceCannotBeRead() {
		gv.setUserChat("1004;dewi;081200000004;0");
		register(slider(), "citra");
		// The progress dialog is captured right after sending, and the test waits until the reply
		// closes it.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil("balance reply", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return !progress.isShowing();
		});
		awaitTitle("Saldo tidak dapat diambil, silahkan coba lagi");
		assertNull(gv.getBalance());
	}

	@Test
	public void leavingRegisterBeforeItsReplyOpensNothing() {
		gv.setUserChat("1003;citra;081200000003;50000");
		// Tasks are paused before the activity is built, so its background work queues up and does
		// not run at once.
		PausedExecutorService tasks = pausedTasks();
		ActivityController<SliderActivity> c = Robolectric.buildActivity(SliderActivity.class, new Intent(SLIDER)).setup();
		register(c.get(), "citra");
		// The progress dialog is cancelled and the activity is left and destroyed. Only then do
		// the queued tasks run and the looper get 3 s, so the balance reply arrives after the
		// screen is gone and must set nothing.
		ShadowDialog.getLatestDialog().cancel();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(gv.getBalance());
	}

	@Test
	public void prepaidShowsErrorsForBrokenProductAndNominalReplies() {
		PaymentServer.page = BROKEN;
		PrabayarActivity broken = start(PrabayarActivity.class, withUser(ANDI, "150000", PrabayarActivity.class));
		awaitTitle("Error Get Produk");
		assertEquals(View.GONE, broken.findViewById(R.id.produk_layout).getVisibility());
		// Null restores normal replies, so the second screen loads its products before the nominal
		// request is broken.
		PaymentServer.page = null;
		PrabayarActivity a = prabayar(ANDI, "150000");
		PaymentServer.page = BROKEN;
		a.findViewById(R.id.edit_produk).performClick();
		choose(0);
		awaitTitle("Error Get Nominal");
		assertEquals(View.GONE, a.findViewById(R.id.nominal_layout).getVisibility());
	}

	@Test
	public void prepaidAsksForTheNominalAgainAfterAnotherProduct() {
		PrabayarActivity a = prabayar(ANDI, "150000");
		a.findViewById(R.id.edit_produk).performClick();
		choose(0);
		waitUntil("nominals", () -> a.findViewById(R.id.nominal_layout).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.edit_nominal).performClick();
		// Choosing another product clears the nominal already chosen, so submit asks for it again
		// even though the number and token are filled.
		choose(2);
		a.findViewById(R.id.edit_produk).performClick();
		choose(1);
		waitUntil("nominals", () -> a.findViewById(R.id.nominal_layout).getVisibility() == View.VISIBLE);
		type(a.getWindow().getDecorView(), R.id.edit_nopel, "081299990000");
		type(a.getWindow().getDecorView(), R.id.edit_token, "1234");
		a.findViewById(R.id.btn_submit).performClick();
		awaitTitle("Nominal tidak boleh kosong");
	}

	@Test
	public void historyRowsChangeOnTheMainThreadOnly() {
		gv.setUserPayment(ANDI);
		// With tasks paused, the test decides when background results are produced. runAll
		// produces them, and they only reach the list when the looper runs.
		PausedExecutorService tasks = pausedTasks();
		HistoryActivity h = start(HistoryActivity.class, new Intent("biiz.baladstudio.android4dream.payment.HISTORYACTIVITY"));
		ListView list = (ListView) h.findViewById(R.id.listView);
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		h.findViewById(R.id.layout_tab2).performClick();
		tasks.runAll();
		// the list knows each row its adapter holds (on layout, a ListView throws when they differ)
		assertEquals(list.getCount(), list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.txt_msg).startsWith("Pembayaran TELKOM PSTN"));
	}

	// ---- helpers ----

	private SliderActivity slider() {
		// The slider is started through its implicit action, as the app starts it.
		return start(SliderActivity.class, new Intent(SLIDER));
	}

	/** Flips a to its register page and sends the form of a new member. */
	private static void register(SliderActivity a, String username) {
		a.findViewById(R.id.btn_action).performClick();
		View form = page(a, 1).getView();
		type(form, R.id.username_form, username);
		type(form, R.id.pass_form, "rahasia");
		type(form, R.id.pass_form2, "rahasia");
		// Bank row 1 is BANK BCA.
		form.findViewById(R.id.bank_form).performClick();
		choose(1);
		type(form, R.id.name_form, "Citra Lestari");
		type(form, R.id.rekening_form, "1234567890");
		form.findViewById(R.id.btn_login).performClick();
	}

	/** Background tasks wait until the test runs them, so the test can act while a reply is on its way. */
	private static PausedExecutorService pausedTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	private Intent withUser(String user, String balance, Class<?> screen) {
		// The user and balance are written into the application before the start, because the
		// screen reads them from there.
		gv.setUserPayment(user);
		gv.setBalance(balance);
		return new Intent(app(), screen);
	}

	private PrabayarActivity prabayar(String user, String balance) {
		PrabayarActivity a = start(PrabayarActivity.class, withUser(user, balance, PrabayarActivity.class));
		// A visible product list means the product reply has arrived.
		waitUntil("products", () -> a.findViewById(R.id.produk_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	private InqueryActivity inquire(String user, String customer) {
		PascabayarActivity a = start(PascabayarActivity.class, withUser(user, "150000", PascabayarActivity.class));
		waitUntil("products", () -> a.findViewById(R.id.produk_layout).getVisibility() == View.VISIBLE);
		// Product row 0 is the postpaid product the inquiry tests use.
		a.findViewById(R.id.edit_produk).performClick();
		choose(0);
		type(a.getWindow().getDecorView(), R.id.edit_nopel, customer);
		type(a.getWindow().getDecorView(), R.id.edit_token, "1234");
		a.findViewById(R.id.btn_submit).performClick();
		// The inquiry screen is started only once the server knows the customer.
		return next(InqueryActivity.class);
	}

	private static Fragment page(SliderActivity a, int position) {
		// This tag format gives the pager's page fragments, with the pager id and position. It is
		// null for a page not created yet.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Picks a row of the MaterialDialog list as rendered, then OK. */
	private static void choose(int index) {
		// The looper is idled first so the list rows are laid out. Otherwise
		// findViewHolderForAdapterPosition returns null and the click throws.
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		d.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
		d.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog awaitTitle(String title) {
		// Only a dialog still showing counts, so an earlier dialog with the same title does not
		// end the wait. String.valueOf turns a missing title into "null" rather than throwing.
		waitUntil("dialog " + title, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String nextName() {
		// Unlike next, this only consumes the start and resolves its class name without starting
		// the activity. An intent that resolves to nothing throws here.
		Intent[] started = new Intent[1];
		waitUntil("an activity start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return app().getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
	}
}
