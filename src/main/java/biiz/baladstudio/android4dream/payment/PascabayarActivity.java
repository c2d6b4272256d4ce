/*
 * Lets a user pick a product from a list fetched over HTTP, enter an account number and a token,
 * and send an inquiry whose reply is passed on to InqueryActivity. onCreate wires the views and
 * starts GetProduk, which joins product codes and names into ';'-separated strings that its
 * onPostExecute splits into ProdukId and ProdukName. showProduk records produkIndex and reveals
 * the other fields, and the submit handler copies the index and both texts into fields that
 * SendRequest reads on its background thread. SendRequest sets rc and error_msg there, and its
 * onPostExecute reads them on the UI thread to either open the next screen or show the message.
 * The product request must finish before a product can be picked.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks for newer API levels are silenced here; the Lollipop-only window calls in onCreate
 * are still guarded by an SDK check at run time.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class PascabayarActivity extends Activity {
	// Dialog theme shared by createAlertDialogBuilder and createProgressDialog; it is set in
	// onCreate, so no dialog may be built before then.
	private int mTheme;
	private RippleView btn_submit;
	private RelativeLayout produk_layout;
	private EditText edit_produk;
	// Parallel arrays split from kode and name in GetProduk.onPostExecute; both were built in the
	// same loop, so index i of one matches index i of the other. They stay null until the product
	// list loads.
	private String[] ProdukId, ProdukName;
	// Defaults to 0 and is only changed by the selection callback in showProduk.
	private int produkIndex;
	private String error_msg;
	private RelativeLayout nopel_layout;
	private RelativeLayout token_layout;
	private CircularProgressButton circularButton;
	private AlertDialog dialogProgress;
	// Reply code of the last inquiry, with 1 meaning success and 0 failure. It starts at 0 and
	// only SendRequest assigns it, so GetProduk's rc == 0 check passes on a fresh screen.
	private int rc = 0;
	private View line_produk, line_nopel, line_token;
	private TextView hint_produk, hint_nopel, hint_token;
	// True while the matching hint is hidden; the text watchers use them to run the fade-in once
	// per empty-to-filled change.
	private Boolean nopelHintHidden = true, tokenHintHidden = true;
	private JSONParser classJsonParser = new JSONParser();
	private EditText edit_nopel, edit_token;
	// Accumulated ';'-joined product fields; they stay null if the reply holds no product or
	// parsing fails at the first one, which onPostExecute treats as an error.
	private String id = null;
	private String name = null;
	private String kode = null;
	// Snapshots taken by the submit handler on the UI thread so SendRequest's background work
	// reads fixed values instead of the live views.
	private String produk_code;
	private String nopel;
	private String token;
	// Filled from GlobalVariable; only index 0 is used, as the username in the inquiry.
	private String[] userdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_pascabayar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#cb444a"));
		}
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light_0.otf");
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton);
		circularButton.setIndeterminateProgressMode(true);
		circularButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);// 0 = normal, 50 = indeterminate, 100
											// = completed
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		userdata = gv.getUserPayment();
		TextView title = (TextView) findViewById(R.id.title);
		TextView submit_txt = (TextView) findViewById(R.id.submit_txt);
		line_produk = findViewById(R.id.line_produk);
		line_nopel = findViewById(R.id.line_nopel);
		line_token = findViewById(R.id.line_token);
		hint_produk = (TextView) findViewById(R.id.hint_produk);
		hint_nopel = (TextView) findViewById(R.id.hint_nopel);
		hint_token = (TextView) findViewById(R.id.hint_token);
		edit_produk = (EditText) findViewById(R.id.edit_produk);
		edit_nopel = (EditText) findViewById(R.id.edit_nopel);
		edit_token = (EditText) findViewById(R.id.edit_token);
		produk_layout = (RelativeLayout) findViewById(R.id.produk_layout);
		nopel_layout = (RelativeLayout) findViewById(R.id.nopel_layout);
		token_layout = (RelativeLayout) findViewById(R.id.token_layout);
		// Not focusable, so tapping never opens the keyboard; the click instead opens the product
		// picker.
		edit_produk.setFocusable(false);
		edit_produk.setClickable(true);
		edit_produk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProduk();
			}
		});
		btn_submit = (RippleView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in field order and stop at the first empty one, so only one message
				// shows per tap; matches("") is true only for an empty string, so whitespace
				// passes.
				if (edit_produk.getText().toString().matches("")) {
					showMessage("Produk tidak boleh kosong");
				} else if (edit_nopel.getText().toString().matches("")) {
					showMessage("No rekening tidak boleh kosong");
				} else if (edit_token.getText().toString().matches("")) {
					showMessage("Token tidak boleh kosong");
				} else {
					// produkIndex is the index picked in showProduk, and ProdukId and ProdukName come from
					// splitting kode and name in the same product order, so the same index gives
					// the code of the name shown in the field.
					produk_code = ProdukId[produkIndex];
					nopel = edit_nopel.getText().toString();
					token = edit_token.getText().toString();
					// A new task is created on every tap because an AsyncTask instance can be
					// executed only once.
					new SendRequest().execute();
				}
			}
		});
		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Back in the header returns to LandingActivity and finishes this screen so it is
				// not left on the stack.
				Intent menuIntent = new Intent(PascabayarActivity.this, LandingActivity.class);
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		title.setTypeface(face);
		submit_txt.setTypeface(face);
		hint_produk.setTypeface(face);
		hint_nopel.setTypeface(face);
		hint_token.setTypeface(face);
		edit_produk.setTypeface(face);
		edit_nopel.setTypeface(face);
		edit_token.setTypeface(face);
		edit_produk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		// Each watcher drives the hint and underline of its own field.
		edit_nopel.addTextChangedListener(watcher1);
		edit_token.addTextChangedListener(watcher2);
		// Started last, after every view is looked up, because its callbacks touch circularButton
		// and produk_layout.
		new GetProduk().execute();
	}

	// Uses the window token of the view that lost focus to close the soft keyboard.
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// Fetches the product list in the background while the circular progress button is shown, then
	// exposes the product field when the list parsed.
	class GetProduk extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			circularButton.setVisibility(View.VISIBLE);
			// Scales width from 0 to 1 with the pivot at the right edge and vertical centre, so
			// over 500 ms the button grows leftward while its height stays the same.
			ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(500);
			anim.setRepeatCount(0);
			circularButton.startAnimation(anim);
			circularButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = classJsonParser.makeHttpRequest("https://api.ppob-gateway.example/getdata/produkprabyr?format=json", "POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// The products are the values of the data.GtwPpobProduk object; they are copied
				// into an array so the loop below can index them.
				JSONObject produkObject = json.getJSONObject("data").getJSONObject("GtwPpobProduk");
				Iterator<?> keys = produkObject.keys();
				JSONArray jsonArray = new JSONArray();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					jsonArray.put(produkObject.get(key));
				}
				// Join the fields of all products into ';'-separated strings
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					// The first product starts each string and later ones are appended after ';',
					// e.g. codes A1 and B2 give kode "A1;B2".
					if (i == 0) {
						id = c.getString("id");
						kode = c.getString("kode");
						name = c.getString("name");
					} else {
						id = id + ";" + c.getString("id");
						kode = kode + ";" + c.getString("kode");
						name = name + ";" + c.getString("name");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String urlFileNya) {
			circularButton.setVisibility(View.GONE);
			// The product field appears only when both joined strings exist; otherwise the user
			// sees an error and the form stays hidden.
			if (rc == 0 && kode != null && name != null) {
				produk_layout.setVisibility(View.VISIBLE);
				ProdukId = kode.split(";");
				ProdukName = name.split(";");
			} else {
				showMessage("Error Get Produk");
			}
		}
	}

	// Sends the inquiry for the chosen product, account number and token under a progress dialog,
	// then either continues to InqueryActivity or shows an error.
	class SendRequest extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			// Cancelling only closes the dialog; the task keeps running and onPostExecute still
			// dismisses it and acts on the result.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same four values go both in the POST body and, URL-encoded, in the query string.
			params.add(new BasicNameValuePair("produk", produk_code));
			params.add(new BasicNameValuePair("rekening", nopel));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("username", userdata[0]));
			JSONObject json = classJsonParser.makeHttpRequest("https://shop-backend.example/mobile/inquery?produk=" + encodeQueryValue(produk_code)
					+ "&rekening=" + encodeQueryValue(nopel) + "&token=" + encodeQueryValue(token) + "&username="
					+ encodeQueryValue(userdata[0]), "POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// Code 1 stores the inquiry and moves on. Code 0 carries the error text. Any other
				// code leaves error_msg as it was before; a reply that cannot be read is a failure.
				rc = json.getInt("code");
				if (rc == 1) {
					JSONObject messageObject = json.getJSONObject("message");
					String id = messageObject.getString("inquery_id");
					String nama = messageObject.getString("nama");
					String bln = messageObject.getString("bln");
					String jml = messageObject.getString("jml");
					String adm = messageObject.getString("adm");
					String byr = messageObject.getString("byr");
					String tagihan = messageObject.getString("tagihan");
					String meter = messageObject.getString("meter");
					String tag = messageObject.getString("tag");
					String stand = messageObject.getString("stand");
					// Twelve fields in fixed order: inquery_id, nopel, nama, bln, jml, adm, byr,
					// tagihan, produk_code, meter, tag, stand; whoever reads the inquiry data must
					// split by this position.
					String param = id + ";" + nopel + ";" + nama + ";" + bln + ";" + jml + ";" + adm + ";" + byr + ";" + tagihan + ";" + produk_code
							+ ";" + meter + ";" + tag + ";" + stand;
					GlobalVariable gv = (GlobalVariable) getApplicationContext();
					gv.setInqueryData(param);
				} else if (rc == 0) {
					error_msg = json.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 0;
				error_msg = "Gagal mengambil tagihan, silahkan ulangi";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String urlFileNya) {
			// Runs on the UI thread after doInBackground, so rc and error_msg set there are
			// visible here.
			dialogProgress.dismiss();
			if (rc == 1) {
				Intent menuIntent = new Intent(PascabayarActivity.this, InqueryActivity.class);
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			} else {
				showMessage(error_msg);
			}
		}
	}

	// URL-encodes one query value as UTF-8, e.g. "a b&c" becomes "a+b%26c"; String.valueOf turns
	// null into the text "null". UTF-8 is always supported, so the exception is not expected.
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Both dialog factories use mTheme so every dialog on this screen shares one look.
	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(this, mTheme);
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	// The text is used as the title, and the dialog cannot be cancelled, so the user must press
	// OK.
	private void showMessage(String text) {
		createAlertDialogBuilder().setTitle(text).setCancelable(false).setPositiveButton("OK", new ButtonMessage("Dismiss")).show();
	}

	// Ignores its constructor argument and does nothing on click; closing the dialog comes from
	// the dialog's own button handling.
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	// Shows ProdukName as a single-choice list; picking an item fills the product field and
	// reveals the account, token and submit views.
	private void showProduk() {
		// Index 0 is preselected, but produkIndex and the field change only once the callback fires.
		new MaterialDialog.Builder(this).title("Pilih Produk").items(ProdukName)
				.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// produkIndex is kept so the submit handler can look up the matching code in
						// ProdukId.
						produkIndex = which;
						edit_produk.setText(text);
						line_produk.setBackgroundColor(Color.parseColor("#cb444a"));
						hint_produk.setVisibility(View.VISIBLE);
						nopel_layout.setVisibility(View.VISIBLE);
						token_layout.setVisibility(View.VISIBLE);
						btn_submit.setVisibility(View.VISIBLE);
						// The same grow-from-the-right animation as GetProduk, with one instance
						// shared by the three views so they animate together.
						ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setRepeatCount(0);
						nopel_layout.startAnimation(anim);
						token_layout.startAnimation(anim);
						btn_submit.startAnimation(anim);
						// Returning true accepts the selection.
						return true;
					}
				}).positiveText("OK").show();
	}

	// Only afterTextChanged does work; the other two callbacks are required by the interface.
	private final TextWatcher watcher1 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Emptying the field fades the hint out over 100 ms, hides it and returns the
			// underline to grey, and re-arms the fade-in.
			if (editable.length() == 0) {
				nopelHintHidden = true;
				Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(100);
				AnimationSet animation = new AnimationSet(true);
				animation.addAnimation(fadeOut);
				hint_nopel.startAnimation(animation);
				hint_nopel.setVisibility(View.INVISIBLE);
				line_nopel.setBackgroundColor(Color.parseColor("#d6d5d4"));
			} else {
				// nopelHintHidden is true while the hint is hidden. It makes the fade-in run once when the
				// field goes from empty to non-empty, not on every keystroke.
				if (nopelHintHidden) {
					Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setDuration(500);
					AnimationSet animation = new AnimationSet(true);
					animation.addAnimation(fadeIn);
					hint_nopel.startAnimation(animation);
					hint_nopel.setVisibility(View.VISIBLE);
					line_nopel.setBackgroundColor(Color.parseColor("#cb444a"));
					nopelHintHidden = false;
				}
			}
		}
	};
	// Mirrors watcher1 for the token field, using hint_token, line_token and tokenHintHidden.
	private final TextWatcher watcher2 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.length() == 0) {
				tokenHintHidden = true;
				Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(100);
				AnimationSet animation = new AnimationSet(true);
				animation.addAnimation(fadeOut);
				hint_token.startAnimation(animation);
				hint_token.setVisibility(View.INVISIBLE);
				line_token.setBackgroundColor(Color.parseColor("#d6d5d4"));
			} else {
				// The same rule as watcher1, applied to the token field through tokenHintHidden.
				if (tokenHintHidden) {
					Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setDuration(500);
					AnimationSet animation = new AnimationSet(true);
					animation.addAnimation(fadeIn);
					hint_token.startAnimation(animation);
					hint_token.setVisibility(View.VISIBLE);
					line_token.setBackgroundColor(Color.parseColor("#cb444a"));
					tokenHintHidden = false;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity; LandingActivity is then started with
		// the same slide transition as the header back button.
		super.onBackPressed();
		Intent menuIntent = new Intent(PascabayarActivity.this, LandingActivity.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
