/*
 * A prepaid purchase screen. On creation it fetches the product list in the background and shows
 * it in a picker. Choosing a product starts a second fetch for that product's denominations, and
 * choosing a denomination reveals the number and token fields and the submit button. Submit checks
 * the inputs and the stored balance, then posts the purchase in the background and shows a success
 * or error dialog. The tasks and pickers share state through fields: GetProduk and GetNominal both
 * write id, name and rc, which their onPostExecute split into parallel arrays, and the pickers
 * store the chosen indices that later steps read.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.dd.CircularProgressButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class PrabayarActivity extends Activity {

	private EditText edit_produk, edit_nominal, edit_nopel, edit_token;
	private RelativeLayout nominal_layout, nopel_layout, token_layout,
			produk_layout;
	private TextView hint_produk, hint_nominal, hint_nopel, hint_token;
	private View line_produk, line_nominal, line_nopel, line_token;
	private int mTheme;
	private RippleView btn_submit;
	// Shared status for all three tasks. GetProduk and GetNominal treat 0 as a loaded list, while
	// SendRequest overwrites it with the reply's "code", where 1 means the purchase was accepted.
	private int rc = 0;
	// True while the matching field is empty, so the hint fade-in runs once per empty-to-filled
	// change.
	private Boolean nopelHintHidden = true;
	private Boolean tokenHintHidden = true;
	// Set in GetNominal.onPreExecute from the chosen product, and read by SendRequest to decide
	// whether nopel is sent as hp or as rekening.
	private Boolean isPulsa = true;
	// ProdukId/ProdukName and DenomId/DenomName are parallel pairs: the same index gives the same
	// server entry. Element 0 of userdata is sent as the username.
	private String[] ProdukId, ProdukName, DenomId, DenomName, userdata;
	private JSONParser classJsonParser = new JSONParser();
	// Scratch buffers reused by both fetch tasks: each doInBackground leaves semicolon-joined text
	// here, and its onPostExecute splits it.
	private String id = null, name = null;
	private int produkIndex;
	private int denomIndex;
	private AlertDialog dialogProgress;
	// Copied on the UI thread at submit time so SendRequest's background thread reads fixed
	// values, not live widgets.
	private String error_msg, produk_code, nominal, nopel, token;
	private CircularProgressButton circularButton;

	// Drives the floating hint and underline colour of the number field.
	private final TextWatcher watcher1 = new TextWatcher() {
		public void afterTextChanged(final Editable s) {
			if (s.length() == 0) {
				nopelHintHidden = true;
				// On clearing, the hint fades out over 100 ms, becomes invisible and the underline
				// turns grey.
				Animation out = new AlphaAnimation(1.0f, 0.0f);
				out.setDuration(100);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(out);
				hint_nopel.startAnimation(as);
				hint_nopel.setVisibility(View.INVISIBLE);
				line_nopel.setBackgroundColor(Color.parseColor("#d6d5d4"));
			} else {
				// nopelHintHidden makes the fade-in run only on the change from empty to non-empty, not on
				// every keystroke. Clearing the field re-arms it.
				if (nopelHintHidden) {
					Animation in = new AlphaAnimation(0.0f, 1.0f);
					in.setDuration(500);
					AnimationSet as = new AnimationSet(true);
					as.addAnimation(in);
					hint_nopel.startAnimation(as);
					hint_nopel.setVisibility(View.VISIBLE);
					line_nopel.setBackgroundColor(Color.parseColor("#663c62"));
					nopelHintHidden = false;
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence arg0, final int arg1,
				final int arg2, final int arg3) {
		}

		@Override
		public void onTextChanged(final CharSequence arg0, final int arg1,
				final int arg2, final int arg3) {
		}
	};
	// Token-field counterpart of watcher1, with the same timings and colours.
	private final TextWatcher watcher2 = new TextWatcher() {
		public void afterTextChanged(final Editable s) {
			if (s.length() == 0) {
				tokenHintHidden = true;
				Animation out = new AlphaAnimation(1.0f, 0.0f);
				out.setDuration(100);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(out);
				hint_token.startAnimation(as);
				hint_token.setVisibility(View.INVISIBLE);
				line_token.setBackgroundColor(Color.parseColor("#d6d5d4"));
			} else {
				// Same rule as watcher1, applied to the token field through tokenHintHidden.
				if (tokenHintHidden) {
					Animation in = new AlphaAnimation(0.0f, 1.0f);
					in.setDuration(500);
					AnimationSet as = new AnimationSet(true);
					as.addAnimation(in);
					hint_token.startAnimation(as);
					hint_token.setVisibility(View.VISIBLE);
					line_token.setBackgroundColor(Color.parseColor("#663c62"));
					tokenHintHidden = false;
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence arg0, final int arg1,
				final int arg2, final int arg3) {
		}

		@Override
		public void onTextChanged(final CharSequence arg0, final int arg1,
				final int arg2, final int arg3) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_prabayar);

		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#663c62"));
		}
		Typeface faceContent = Typeface.createFromAsset(getAssets(),
				"fonts/Montserrat-Light_0.otf");
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		// Used as a loading spinner that the fetch tasks show and hide.
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton);
		// With indeterminate mode on, any progress strictly between 0 and 100 puts the button in
		// its spinning state. INDETERMINATE_STATE_PROGRESS (50) is a value in that range.
		circularButton.setIndeterminateProgressMode(true);
		circularButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);

		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		userdata = gv.getUserPayment();

		TextView title = (TextView) findViewById(R.id.title);
		TextView submit_txt = (TextView) findViewById(R.id.submit_txt);
		line_produk = findViewById(R.id.line_produk);
		line_nominal = findViewById(R.id.line_nominal);
		line_nopel = findViewById(R.id.line_nopel);
		line_token = findViewById(R.id.line_token);
		hint_produk = (TextView) findViewById(R.id.hint_produk);
		hint_nominal = (TextView) findViewById(R.id.hint_nominal);
		hint_nopel = (TextView) findViewById(R.id.hint_nopel);
		hint_token = (TextView) findViewById(R.id.hint_token);
		edit_produk = (EditText) findViewById(R.id.edit_produk);
		edit_nominal = (EditText) findViewById(R.id.edit_nominal);
		edit_nopel = (EditText) findViewById(R.id.edit_nopel);
		edit_token = (EditText) findViewById(R.id.edit_token);
		produk_layout = (RelativeLayout) findViewById(R.id.produk_layout);
		nominal_layout = (RelativeLayout) findViewById(R.id.nominal_layout);
		nopel_layout = (RelativeLayout) findViewById(R.id.nopel_layout);
		token_layout = (RelativeLayout) findViewById(R.id.token_layout);

		// Not focusable but clickable, so a tap opens the picker instead of the keyboard and the
		// text is only ever set by the dialog.
		edit_produk.setFocusable(false);
		edit_produk.setClickable(true);
		edit_produk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showProduk();
			}
		});

		edit_nominal.setFocusable(false);
		edit_nominal.setClickable(true);
		edit_nominal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showNominal();
			}
		});

		btn_submit = (RippleView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches("") is true only for an empty string, so whitespace counts as filled.
				// Checks run in field order and only the first empty field is reported.
				if (edit_produk.getText().toString().matches("")) {
					showMessage("Produk tidak boleh kosong");
				} else if (edit_nominal.getText().toString().matches("")) {
					showMessage("Nominal tidak boleh kosong");
				} else if (edit_nopel.getText().toString().matches("")) {
					showMessage("No handphone tidak boleh kosong");
				} else if (edit_token.getText().toString().matches("")) {
					showMessage("Token tidak boleh kosong");
				} else {
					GlobalVariable gv = (GlobalVariable) getApplicationContext();
					int balance = Integer.parseInt(gv.getBalance());
					// denomination is given in thousands; an extra 1000 must remain
					int mustpay = Integer.parseInt(DenomId[denomIndex]) * 1000;
					// Example: denomination "10" gives mustpay 10000; a balance of 10500 is
					// refused because 11000 > 10500, while 11000 passes.
					if (mustpay + 1000 > balance) {
						showMessage("Saldo anda tidak cukup, silahkan isi saldo");
					} else {
						// produkIndex and denomIndex are the indices last chosen in the two pickers. They index the
						// arrays filled by GetProduk and GetNominal.
						produk_code = ProdukId[produkIndex];
						nominal = DenomId[denomIndex];
						nopel = edit_nopel.getText().toString();
						token = edit_token.getText().toString();

						// The outcome dialog is chosen in SendRequest.onPostExecute.
						new SendRequest().execute();
					}
				}
			}
		});

		// Returns to LandingActivity and finishes this screen with a slide from the left.
		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Intent menuIntent = new Intent(PrabayarActivity.this,
						LandingActivity.class);
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

		title.setTypeface(faceContent);
		submit_txt.setTypeface(faceContent);
		hint_produk.setTypeface(faceContent);
		hint_nominal.setTypeface(faceContent);
		hint_nopel.setTypeface(faceContent);
		hint_token.setTypeface(faceContent);
		edit_produk.setTypeface(faceContent);
		edit_nominal.setTypeface(faceContent);
		edit_nopel.setTypeface(faceContent);
		edit_token.setTypeface(faceContent);

		// Each field hides the soft keyboard when it loses focus.
		edit_produk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		edit_nominal
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							hideKeyboard(v);
						}
					}
				});
		edit_nopel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		edit_token.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		edit_nopel.addTextChangedListener(watcher1);
		edit_token.addTextChangedListener(watcher2);

		// On success, GetProduk.onPostExecute makes the product row visible and fills ProdukName
		// for showProduk.
		new GetProduk().execute();
	}

	public void hideKeyboard(View view) {
		// Uses the given view's window token, so any view attached to this window works.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private AlertDialog.Builder createAlertDialogBuilder() {
		// Both dialog factories use mTheme, set in onCreate before either is called.
		return new AlertDialogPro.Builder(this, mTheme);
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	// encodes a value for use as a URL query parameter
	private static String urlEncode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// Non-cancelable dialog with the text as its title. OK only closes it, and the user stays on
	// the form.
	private void showMessage(String string) {
		createAlertDialogBuilder()
				.setTitle(string)
				.setCancelable(false)
				.setPositiveButton("OK", new ButtonMessage("Dismiss")).show();
	}

	// Its OK button leaves this screen through ButtonMessage2.
	private void showSukses() {
		createAlertDialogBuilder()
				.setTitle(
						"Transaksi sedang diproses, silahkan cek history transaksi")
				.setCancelable(false)
				.setPositiveButton("OK", new ButtonMessage2("Dismiss")).show();
	}

	// Opens the landing screen through an action string rather than a class, then finishes this
	// activity. The constructor argument is ignored.
	public class ButtonMessage2 implements DialogInterface.OnClickListener {

		public ButtonMessage2(CharSequence showWhenClicked) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent menuIntent = new Intent(
					"biiz.baladstudio.android4dream.payment.LANDINGACTIVITY");
			startActivity(menuIntent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	// A no-op listener; the dialog closes itself when its button is pressed.
	public class ButtonMessage implements DialogInterface.OnClickListener {

		public ButtonMessage(CharSequence showWhenClicked) {
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			return;
		}
	}

	// Loads the product list. The UI-thread steps run before and after the network call in
	// doInBackground.
	class GetProduk extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			circularButton.setVisibility(View.VISIBLE);
			// Grows the spinner horizontally from zero to full width about its right edge and
			// vertical centre over 500 ms.
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 1f, 1f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					.5f);
			anim.setDuration(500);
			anim.setRepeatCount(0);
			circularButton.startAnimation(anim);
			circularButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = classJsonParser.makeHttpRequest(
					"https://api.prepaid-provider.example/getdata/pulsaproduk?format=json",
					"POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// "data" is an object whose values are the product entries. The keys are
				// discarded, and the order follows keys().
				JSONObject cx = json.getJSONObject("data");
				@SuppressWarnings("unchecked")
				Iterator<String> keys = cx.keys();
				JSONArray jsonArray = new JSONArray();
				while (keys.hasNext()) {
					String key = keys.next();
					jsonArray.put(cx.get(key));
				}
				// Builds semicolon-joined lists so that after the split, ProdukId[i] and
				// ProdukName[i] come from the same entry. For example, entries {id "1", name "A"}
				// and {id "13", name "B"} give "1;13" and "A;B". The dialog's index produkIndex relies on
				// this pairing.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					if (i == 0) {
						id = c.getString("id");
						name = c.getString("name");
					} else {
						id = id + ";" + c.getString("id");
						name = name + ";" + c.getString("name");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Leaves rc at 1 so onPostExecute reports the error instead of splitting the
				// buffers.
				rc = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			circularButton.setVisibility(View.GONE);
			if (rc == 0) {
				produk_layout.setVisibility(View.VISIBLE);
				// Splitting on ';' gives one element per entry in the order the entries were
				// appended.
				ProdukId = id.split(";");
				ProdukName = name.split(";");
			} else {
				showMessage("Error Get Produk");
			}
		}
	}

	// Loads denominations for ProdukId[produkIndex], so showProduk must set produkIndex before
	// starting it.
	class GetNominal extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			circularButton.setVisibility(View.VISIBLE);
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 1f, 1f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					.5f);
			anim.setDuration(500);
			anim.setRepeatCount(0);
			circularButton.startAnimation(anim);
			circularButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
			// product "13" takes an account number instead of a phone number
			if (ProdukId[produkIndex].matches("13")) {
				isPulsa = false;
				edit_nopel.setHint("No Rekening");
				hint_nopel.setText("No Rekening");
			} else {
				isPulsa = true;
				edit_nopel.setHint("No Handphone");
				hint_nopel.setText("No Handphone");
			}
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = classJsonParser.makeHttpRequest(
					"https://api.prepaid-provider.example/getdata/pulsaprodukkode?id=" + ProdukId[produkIndex] + "&format=json",
					"POST", params);
			Log.d("Inbox JSON: ", json.toString());
			// 1 until a non-empty list is read, so a broken or empty reply, or the code of an
			// earlier purchase, does not pass for this product's denominations
			rc = 1;
			try {
				// Unlike the product reply, "data" here is an array of objects, each with "code"
				// and "nominal".
				JSONArray cx = json.getJSONArray("data");
				for (int i = 0; i < cx.length(); i++) {
					JSONObject c = cx.getJSONObject(i);
					if (i == 0) {
						id = c.getString("code");
						name = c.getString("nominal");
					} else {
						id = id + ";" + c.getString("code");
						name = name + ";" + c.getString("nominal");
					}
				}
				if (cx.length() > 0) {
					rc = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			circularButton.setVisibility(View.GONE);
			if (rc == 0) {
				nominal_layout.setVisibility(View.VISIBLE);
				// DenomId holds the codes, which submit treats as the amount in thousands and
				// sends as denom. DenomName holds the labels shown in the picker.
				DenomId = id.split(";");
				DenomName = name.split(";");
			} else {
				showMessage("Error Get Nominal");
			}
		}
	}

	private void showProduk() {
		// Single-choice list with item 0 preselected. The callback runs when the user confirms.
		new MaterialDialog.Builder(PrabayarActivity.this)
				.title("Pilih Produk")
				.items(ProdukName)
				.itemsCallbackSingleChoice(0,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {
								// Records the index before fetching denominations, because
								// GetNominal reads ProdukId[produkIndex].
								produkIndex = which;
								edit_produk.setText(text);
								line_produk.setBackgroundColor(Color
										.parseColor("#663c62"));
								hint_produk.setVisibility(View.VISIBLE);

								// Hides the denomination row until the new product's list has
								// arrived. GetNominal's onPostExecute shows it again. The
								// denomination chosen for the previous product is dropped.
								nominal_layout.setVisibility(View.GONE);
								edit_nominal.setText("");
								new GetNominal().execute();
								// Returning true accepts the selection.
								return true;
							}
						}).positiveText("OK").show();
	}

	private void showNominal() {
		// DenomName is filled only after GetNominal succeeds, which is also when the denomination
		// row becomes visible.
		new MaterialDialog.Builder(PrabayarActivity.this)
				.title("Pilih Nominal")
				.items(DenomName)
				.itemsCallbackSingleChoice(0,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {
								// Records the index used at submit time to look up DenomId[denomIndex] for
								// both the price check and the denom parameter.
								denomIndex = which;
								edit_nominal.setText(text);
								line_nominal.setBackgroundColor(Color
										.parseColor("#663c62"));
								hint_nominal.setVisibility(View.VISIBLE);

								// The number and token fields and the submit button appear only
								// after a denomination is chosen.
								nopel_layout.setVisibility(View.VISIBLE);
								token_layout.setVisibility(View.VISIBLE);
								btn_submit.setVisibility(View.VISIBLE);

								// One animation instance is started on all three views, so they
								// grow in together.
								ScaleAnimation anim = new ScaleAnimation(0f,
										1f, 1f, 1f,
										Animation.RELATIVE_TO_SELF, 1f,
										Animation.RELATIVE_TO_SELF, .5f);
								anim.setDuration(500);
								anim.setRepeatCount(0);
								nopel_layout.startAnimation(anim);
								token_layout.startAnimation(anim);
								btn_submit.startAnimation(anim);
								return true;
							}
						}).positiveText("OK").show();
	}

	// Posts the purchase built from the values copied at submit time.
	class SendRequest extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			// The dialog can be dismissed by touch, but the request keeps running and
			// onPostExecute still dismisses it.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String rekening = "";
			String hp = "";
			// Exactly one of hp and rekening carries the number; the other is sent empty.
			if (isPulsa) {
				hp = nopel;
			} else {
				rekening = nopel;
			}
			// token, username, rekening and hp go through urlEncode. prov and denom are inserted
			// as they came from the server lists.
			JSONObject json = classJsonParser.makeHttpRequest(
					"https://mobile-payments.example/mobile/pratransaction?prov=" + produk_code + "&denom="
							+ nominal + "&token=" + urlEncode(token) + "&username="
							+ urlEncode(userdata[0]) + "&rekening=" + urlEncode(rekening) + "&hp="
							+ urlEncode(hp), "POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// Any JSON error leaves rc unchanged and replaces the message with a generic
				// failure text.
				rc = json.getInt("code");
				error_msg = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				error_msg = "Transaksi gagal, silahkan cek history transaksi";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialogProgress.dismiss();
			// Only code 1 counts as success; any other code shows the server's message.
			if (rc == 1) {
				showSukses();
			} else {
				showMessage(error_msg);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, then the landing screen is started explicitly with the
		// slide transition.
		super.onBackPressed();
		Intent menuIntent = new Intent(PrabayarActivity.this,
				LandingActivity.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

}
