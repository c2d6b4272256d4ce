/*
 * Builds the payment home in onCreate. It restores the payment login from stored config when the
 * app object lacks one, and sends a member with no login to the login/register pager. Otherwise it
 * shows the user and any known balance and starts a balance fetch. The three menu rows all go
 * through open(), which waits until a balance is known. The fetch writes its result both into
 * GlobalVariable and onto the screen.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import biiz.baladstudio.android4dream.CopyAdapter;
import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.R;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment home: the payment user and balance, and the way to prepaid, postpaid and membership.
 * It is reached after login (user set, no balance), after registering (balance set, no user), from
 * the main menu with a stored login (neither) and back from its children (both). The children read
 * getUserPayment() and getBalance(), so both are set before any of them opens. Each time it opens
 * it asks for the balance, showing the one it knows while it waits, so a purchase shows here.
 */
@SuppressLint("NewApi")
public class LandingActivity extends Activity {

	private GlobalVariable gv;
	private TextView txt_balance;
	private AlertDialog dialogProgress;
	/**
	 * The same dialog theme is used for the progress dialog and for showMessage.
	 */
	private int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_landing);

		// Status bar colouring exists only from Lollipop on, so older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#663c62"));
		}

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light_0.otf");
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		// The application object is the shared GlobalVariable, which holds the payment user and
		// balance across activities.
		gv = (GlobalVariable) getApplicationContext();
		// A new process has only the login that LoginActivity stored.
		if (gv.getUserPayment() == null) {
			String auth = new CopyAdapter(this).getDataConfigure("db_auth_pay");
			// matches takes a regex, which here works the same as equals. The config returns
			// "default" when nothing has been stored.
			if (!auth.matches("default")) {
				gv.setUserPayment(auth);
			}
		}
		// Registering stores no login, so the new member logs in first.
		if (gv.getUserPayment() == null) {
			Toast.makeText(this, "Silahkan login", Toast.LENGTH_LONG).show();
			startActivity(new Intent("biiz.baladstudio.android4dream.payment.SLIDERACTIVITY"));
			// finish plus return means none of the views below are wired and no balance request is
			// sent.
			finish();
			return;
		}

		TextView title = (TextView) findViewById(R.id.title);
		TextView txt_user = (TextView) findViewById(R.id.txt_user);
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		TextView txt_prabayar = (TextView) findViewById(R.id.txt_prabayar);
		TextView txt_pascabayar = (TextView) findViewById(R.id.txt_pascabayar);
		TextView txt_membership = (TextView) findViewById(R.id.txt_membership);

		// Index 1 of the payment user array is the value shown as the user.
		txt_user.setText(gv.getUserPayment()[1]);
		if (gv.getBalance() != null) {
			txt_balance.setText("Rp " + gv.getBalance());
		}
		// Runs on every open, so the server's figure replaces the shown balance once the server
		// answers.
		cekSaldo();

		RippleView layout_prabayar = (RippleView) findViewById(R.id.layout_prabayar);
		layout_prabayar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open(PrabayarActivity.class);
			}
		});

		RippleView layout_pascabayar = (RippleView) findViewById(R.id.layout_pascabayar);
		layout_pascabayar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open(PascabayarActivity.class);
			}
		});

		RippleView layout_membership = (RippleView) findViewById(R.id.layout_membership);
		layout_membership.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open(MembershipActivity.class);
			}
		});

		title.setTypeface(face);
		txt_user.setTypeface(face);
		txt_balance.setTypeface(face);
		txt_prabayar.setTypeface(face);
		txt_pascabayar.setTypeface(face);
		txt_membership.setTypeface(face);
	}

	// Each child comes back here by a new LandingActivity, so this one finishes.
	private void open(Class<? extends Activity> child) {
		// With no balance yet, a tap starts another fetch instead of opening the child; the user
		// must tap again once the balance arrives.
		if (gv.getBalance() == null) {
			cekSaldo();
			return;
		}
		startActivity(new Intent(this, child));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// Fetches the balance as RegisterActivity.cekSaldo does: the first quoted value of the reply.
	private void cekSaldo() {
		// The query uses fields 1 and 2 of the chat login, not of the payment user.
		String[] userchat = gv.getUserChat();
		// Each call creates a new dialog; the field points at the latest one, which both callbacks
		// dismiss.
		dialogProgress = new ProgressDialogPro(this, mTheme);
		dialogProgress.setMessage("Please wait ..");
		dialogProgress.setCancelable(false);
		dialogProgress.show();

		// Each fetch gets a fresh Volley queue. Volley calls back on the main thread, so the
		// callbacks can touch views.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest sr = new StringRequest(Method.POST, "https://paygate.example/mobile/saldo?user="+userchat[1]+"&hp="+userchat[2],
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialogProgress.dismiss();
						// Example: a reply of "150000" with its quotes splits into ["", "150000"],
						// so saldo[1] is 150000. A reply with no quote leaves one element, and
						// saldo[1] throws.
						String[] saldo = response.split("\"");
						gv.setBalance(saldo[1]);
						txt_balance.setText("Rp " + gv.getBalance());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialogProgress.dismiss();
						// On failure the balance stays as it was, so open() still waits if no
						// balance was known.
						showMessage("Saldo tidak dapat diambil, silahkan coba lagi");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The body has no fields; both values travel in the query string.
				return new HashMap<String, String>();
			}
		};
		requestQueue.add(sr);
	}

	private void showMessage(String text) {
		new AlertDialogPro.Builder(this, mTheme).setTitle(text).setCancelable(false).setPositiveButton("OK", null).show();
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; the setting menu is then started by its action string.
		super.onBackPressed();
		Intent menuIntent = new Intent("biiz.baladstudio.android4dream.MAINACTIVITYSETTING");
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
