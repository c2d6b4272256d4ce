/*
 * Shows the login screen, checks that both fields are filled, and sends the username, password and
 * two phone identifiers to a login service in a background task. On success the member, potensi
 * and reward parts of the JSON reply are flattened into semicolon-joined strings, handed to the
 * application object and saved through CopyAdapter before the dashboard opens; on failure a dialog
 * shows the server's note or a fixed text. The click handler fills the fields GetLogin reads, and
 * GetLogin's background step writes rc, error_msg and the data strings that its onPostExecute then
 * reads, so these fields carry the whole exchange.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class FragmentLogin extends Activity {
	// Read from TelephonyManager on each valid login click, just before the task starts, and sent
	// as the imei and imsi parameters.
	private String pImei;
	private String pImsi;
	private EditText pass_form;
	private EditText username_form;
	// 0 means the password is masked and 1 means it is shown; only the eye icon's handler flips
	// it.
	private int passVisible=0;
	private String username;
	private String password1;
	// 0 for success and 1 for failure; it is written in doInBackground and read in onPostExecute,
	// which runs after it.
	private int rc;
	private String error_msg;
	// Semicolon-joined parts of a successful reply, built in doInBackground and joined with "|" in
	// onPostExecute.
	private String data_member,data_potensi,data_reward;
	JSONParser classJsonParser = new JSONParser();
	private CopyAdapter mDbHelper;
	private int mTheme;
	// A new dialog is made in each onPreExecute and dismissed in the matching onPostExecute.
	private AlertDialog dialogProgress;
	@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.layout_login);
	mDbHelper = new CopyAdapter(this);
	// Runs on every creation of this screen, before any login can store its result through
	// mDbHelper.
	mDbHelper.createDatabase();
	// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
	// bar.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        Window window = getWindow();         
        window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
	}
	Typeface faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
	final Typeface faceContent = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
    // Must be set before any dialog is built, since both dialog factories below pass it as the
    // theme.
    mTheme = R.style.Theme_AlertDialogPro_Material_Light;
	final TextView login_txt = (TextView) findViewById(R.id.login_txt);
	pass_form = (EditText) findViewById(R.id.pass_form);
	username_form = (EditText) findViewById(R.id.username_form);
	RippleView btn_kirim = (RippleView) findViewById(R.id.btn_login);
	btn_kirim.setOnClickListener(new View.OnClickListener() {
		@Override
	    public void onClick(View v) {
			// matches("") is true only for empty text, so a blank field stops here before any
			// device lookup or request.
			if (username_form.getText().toString().matches("")) {
				showMessage("Username tidak boleh kosong");
			}else if (pass_form.getText().toString().matches("")) {
				showMessage("Password tidak boleh kosong");
			}else{
				TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				pImei = mngr.getDeviceId();
				pImsi = mngr.getSimSerialNumber();
				username = username_form.getText().toString();
				password1 = pass_form.getText().toString();
				// An AsyncTask runs only once, so each click makes a new instance.
				new GetLogin().execute();
			}
	    }
	});
	login_txt.setTypeface(faceHeader);
	pass_form.setTypeface(faceContent);
	username_form.setTypeface(faceContent);
	// Hiding the keyboard whenever a field loses focus keeps it from lingering over the layout.
	username_form.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        if(!hasFocus){
	            hideKeyboard(v);
	        }
	    } 
	});
	
	pass_form.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        if(!hasFocus){
	            hideKeyboard(v);
	        }
	    } 
	});
	
	RelativeLayout eyes1 = (RelativeLayout)findViewById(R.id.ic_eyes);
	eyes1.setOnClickListener(
		new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles between plain text and masked password input.
			if(passVisible==0){
				passVisible = 1;
				// setInputType can reset the font, so the custom typeface is applied again after
				// each switch.
				pass_form.setInputType(InputType.TYPE_CLASS_TEXT);
				pass_form.setTypeface(faceContent);
			}
			else if(passVisible==1){
				passVisible = 0;
				pass_form.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				pass_form.setTypeface(faceContent);
			}	
		}
	});
}

// Uses the given view's window token; the flag 0 hides the keyboard whatever way it was opened.
public void hideKeyboard(View view) {
	InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
}

private AlertDialog.Builder createAlertDialogBuilder() {
    return new AlertDialogPro.Builder(FragmentLogin.this, mTheme);
}

private AlertDialog createProgressDialog() {
    return new ProgressDialogPro(FragmentLogin.this, mTheme);
}

// The dialog cannot be cancelled by back or outside touch, so only the OK button closes it.
private void showMessage(String text) {
	createAlertDialogBuilder()
	.setTitle(text)
	.setCancelable(false)
	.setPositiveButton("OK", new ButtonMessage("Dismiss"))
	.show();
}

// Ignores both its argument and the click; a dialog button closes its dialog on its own, so OK
// still dismisses.
public class ButtonMessage implements DialogInterface.OnClickListener
{

	public ButtonMessage(final CharSequence showWhenClicked) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	}
}

@Override
public void onBackPressed() {
	// super finishes this screen; the settings screen is then opened and the slide animation
	// applied.
	super.onBackPressed();
	Intent menuIntent = new Intent(FragmentLogin.this , MainActivitySetting.class);
	startActivity(menuIntent);
	finish();
	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
}

	//Create Class GetLogin
	class GetLogin extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
		    // The user may close the dialog while the request keeps running; onPostExecute still
		    // handles the result.
		    dialogProgress.setCancelable(true);
		    dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}
		/**
		 * Sends the login request in background thread
		 * */
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password1));
			params.add(new BasicNameValuePair("imei", pImei));
			params.add(new BasicNameValuePair("imsi", pImsi));
			// JSONParser sends the four parameters with GET and returns the parsed reply.
			JSONObject json =  classJsonParser.makeHttpRequest("http://apitest.app.example/mobile/login","GET", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// Only a code of 1 counts as success; any other value takes the server's "note" as
				// the error text.
				if (json.getInt("code") == 1) {
					rc = 0;
					// Member sits under "data", while "potensi" and "reward" are read from the top
					// level of the reply.
					JSONObject cx = json.getJSONObject("data");
					JSONObject c = cx.getJSONObject("Member");
					String id = c.getString("id");
					String username = c.getString("username");
					String name = c.getString("name");
					String sponsor = c.getString("sponsor");
					String email = c.getString("email");
					String hp = c.getString("hp");
					String status = c.getString("status");
					String bonus_lock = c.getString("bonus_lock");
					String lastlogin = c.getString("lastlogin");
					String bank = c.getString("bank");
					String norek = c.getString("norek");
					String saldo = c.getString("saldo");
					String tiket = c.getString("tiket");
					String kota = c.getString("kota");
					JSONObject d1 = json.getJSONObject("potensi");
					String referral = d1.getString("referral");
					String struktur = d1.getString("generasi");
					String manager = d1.getString("manager");
					String total = d1.getString("total");
					JSONObject e = json.getJSONObject("reward");
					String totalR = e.getString("total_reward");
					String ditarik = e.getString("total_ditarik");
					String menunggu = e.getString("menunggu");
					String sisa = e.getString("currentbalance");
					// Field order fixes each value's index in the string: id is field 0 and kota
					// field 13, 14 fields in all.
					data_member = id + ";" + username + ";" + name + ";" + sponsor + ";" + email + ";" + hp + ";" + status + ";" + bonus_lock + ";" + lastlogin + ";" + bank + ";" + norek + ";" + saldo + ";" + tiket + ";" + kota;
					data_potensi = referral + ";" + struktur + ";" + manager + ";" + total;
					data_reward = totalR + ";" + ditarik + ";" + menunggu + ";" + sisa;
					GlobalVariable gv = (GlobalVariable)getApplicationContext();
					gv.setUserData(data_member);
					gv.setUserPotention(data_potensi);
					gv.setUserReward(data_reward);
				} else {
					rc = 1;
					error_msg = json.getString("note");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 1;
				error_msg = "server cannot be reach at this moment";
			}
			// The outcome travels through the fields, not through this return value.
			return null;
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String urlFileNya) {
			if (rc == 0) {
				// Example: member "7;ana;...;kota", potensi "3;2;1;6" and reward "a;b;c;d" become
				// "7;ana;...;kota|3;2;1;6|a;b;c;d", saved under "db_auth".
				String param = data_member + "|" + data_potensi + "|" + data_reward;
				mDbHelper.setDataConfigure(param, "db_auth");
				// The dashboard is opened by action name, so its manifest entry must declare this
				// action.
				Intent menuIntent = new Intent("biiz.baladstudio.android4dream.CHARITYDASHBOARD");
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else{
				showMessage(error_msg);
			}
			// Runs for both outcomes, so the progress dialog never stays open after a result.
			dialogProgress.dismiss();
		}

	}

}
