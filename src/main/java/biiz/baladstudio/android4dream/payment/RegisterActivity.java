/*
 * Shows the payment registration form as a fragment and sends it to the server. The register
 * button checks that all six fields are filled and that both passwords match, copies the values
 * into fields, and starts GetRegister, which posts them on a worker thread and reads back a
 * message and a code. On code 1 the progress dialog stays open for 2000 ms before cekSaldo fetches
 * the balance, stores it in GlobalVariable and opens the landing screen; any other code shows the
 * server's message instead. The bank field is filled only by showChoice, which also sets bank_id,
 * and focusing the name or account field collapses the rows above it.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class RegisterActivity extends Fragment {

	// passVisible and pass2Visible are the visibility flags of the password and its confirmation: 0 means masked, 1
	// means plain text. rc holds the "code" from the register response, and only 1 is treated as
	// success.
	private int passVisible = 0, pass2Visible = 0, rc;
	// bank_form is made unfocusable in onCreateView, so its text can only come from the bank
	// picker.
	private EditText pass_form,username_form, pass_form2, name_form, norek_form, bank_form;
	// Shared across the flow: GetRegister opens it, and it is closed either in onPostExecute on
	// failure or in one of cekSaldo's callbacks after success.
	private AlertDialog dialogProgress; 
	// Loaded from GlobalVariable in onCreateView; cekSaldo reads entries 1 and 2, so the array
	// needs at least three entries by the time the balance is requested.
	private String[] userchat;
	// bank_id stays 0 until showChoice runs, but validation refuses an empty bank field, and only
	// showChoice fills that field.
	private int mTheme, bank_id;

	private JSONParser classJsonParser = new JSONParser();
	// The username to rekening fields are written on the UI thread just before GetRegister starts
	// and read in doInBackground; error_msg is written there and shown in onPostExecute.
	private String error_msg, username, password1, password2, bank, pemilik, rekening;
	// The four rows that are hidden while the name or account-number field has focus.
	private RelativeLayout username_forms, password_form, password_form2, bank_forms;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.layout_register_payment, container, false);
		
		// Loaded once here and reused for every text view, and reapplied each time a password
		// field's input type is switched.
		final Typeface faceContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light_0.otf");
		
		GlobalVariable gv = (GlobalVariable)getActivity().getApplicationContext();
		userchat = gv.getUserChat();
		
		// Used by both the message builder and the progress dialog factory.
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		
		TextView login_txt = (TextView) rootView.findViewById(R.id.login_txt);
		TextView login_txt2 = (TextView) rootView.findViewById(R.id.login_txt2);
		TextView txt_header = (TextView) rootView.findViewById(R.id.txt_header);
		
		
		username_forms = (RelativeLayout) rootView.findViewById(R.id.username_forms);
		password_form = (RelativeLayout) rootView.findViewById(R.id.password_form);
		password_form2 = (RelativeLayout) rootView.findViewById(R.id.password_form2);
		bank_forms = (RelativeLayout) rootView.findViewById(R.id.bank_forms);
		
		
		pass_form = (EditText) rootView.findViewById(R.id.pass_form);
		username_form = (EditText) rootView.findViewById(R.id.username_form);
		pass_form2 = (EditText) rootView.findViewById(R.id.pass_form2);
		bank_form = (EditText) rootView.findViewById(R.id.bank_form);
		name_form = (EditText) rootView.findViewById(R.id.name_form);
		norek_form = (EditText) rootView.findViewById(R.id.rekening_form);
		
		// Without focus, a tap fires the click listener (which opens the bank list) rather than
		// bringing up the keyboard.
		bank_form.setFocusable(false);
		bank_form.setClickable(true);
		
		bank_form.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {		
				showChoice();
			}
		});
		
		
		RippleView btn_login = (RippleView) rootView
				.findViewById(R.id.btn_login);
		
		
		btn_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure is reported. matches("") is
				// true only for an empty string, so a field holding just spaces passes.
				if(username_form.getText().toString().matches("")){
					showMessage("Username tidak boleh kosong");
				}else if(pass_form.getText().toString().matches("")){
					showMessage("Password tidak boleh kosong");
				}else if(pass_form2.getText().toString().matches("")){
					showMessage("Konfirmasi password tidak boleh kosong");
				}else if(bank_form.getText().toString().matches("")){
					showMessage("Bank tidak boleh kosong");
				}else if(name_form.getText().toString().matches("")){
					showMessage("Nama pemilik tidak boleh kosong");
				}else if(norek_form.getText().toString().matches("")){
					showMessage("Nomor rekening tidak boleh kosong");
				}else if(!pass_form2.getText().toString().equals(pass_form.getText().toString())){
					showMessage("Password tidak sesuai");
				}else{
					// Values are copied into fields here because GetRegister reads them on a
					// background thread instead of reading the views.
					username = username_form.getText().toString();
					password1 = pass_form.getText().toString();
					password2 = pass_form2.getText().toString();
					// For example, picking the third list entry gives which 2, bank_id 3, and the
					// string "3".
					bank = bank_id+"";
					pemilik = name_form.getText().toString();
					rekening = norek_form.getText().toString();
					
					// A fresh task is built per click because an AsyncTask instance can be
					// executed only once.
					new GetRegister().execute();
				}
			}
		});
		
		login_txt.setTypeface(faceContent);
		login_txt2.setTypeface(faceContent);
		txt_header.setTypeface(faceContent);
		pass_form.setTypeface(faceContent);
		username_form.setTypeface(faceContent);
		pass_form2.setTypeface(faceContent);
		bank_form.setTypeface(faceContent);
		name_form.setTypeface(faceContent);
		norek_form.setTypeface(faceContent);
		
		// This listener and the next three hide the keyboard when their field loses focus.
		username_form.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard(v);
				}
			}
		});
		
		pass_form.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard(v);
				}
			}
		});
		
		pass_form2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard(v);
				}
			}
		});
		
		bank_form.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard(v);
				}
			}
		});
		
		// While this field has focus the four upper rows are set to GONE, which collapses them out
		// of the layout; losing focus restores them and hides the keyboard. The account-number
		// field below does the same.
		name_form.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					username_forms.setVisibility(View.VISIBLE);
					password_form.setVisibility(View.VISIBLE);
					password_form2.setVisibility(View.VISIBLE);
					bank_forms.setVisibility(View.VISIBLE);
					hideKeyboard(v);
				}else{
					username_forms.setVisibility(View.GONE);
					password_form.setVisibility(View.GONE);
					password_form2.setVisibility(View.GONE);
					bank_forms.setVisibility(View.GONE);
				}
			}
		});
		
		norek_form.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					username_forms.setVisibility(View.VISIBLE);
					password_form.setVisibility(View.VISIBLE);
					password_form2.setVisibility(View.VISIBLE);
					bank_forms.setVisibility(View.VISIBLE);
					hideKeyboard(v);
				}else{
					username_forms.setVisibility(View.GONE);
					password_form.setVisibility(View.GONE);
					password_form2.setVisibility(View.GONE);
					bank_forms.setVisibility(View.GONE);
					
				}
			}
		});
		
		RelativeLayout eyes1 = (RelativeLayout) rootView.findViewById(R.id.ic_eyes);
		eyes1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain and masked input. The typeface is set again after each
                // change because setting a password input type switches the field to a monospace
                // font.
                if (passVisible == 0) {
                    passVisible = 1;
                    pass_form.setInputType(InputType.TYPE_CLASS_TEXT);
                    pass_form.setTypeface(faceContent);
                } else if (passVisible == 1) {
                    passVisible = 0;
                    pass_form.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass_form.setTypeface(faceContent);
                }
            }
        });
		
		RelativeLayout eyes2 = (RelativeLayout) rootView.findViewById(R.id.ic_eyes2);
		eyes2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass2Visible == 0) {
                    pass2Visible = 1;
                    pass_form2.setInputType(InputType.TYPE_CLASS_TEXT);
                    pass_form2.setTypeface(faceContent);
                } else if (pass2Visible == 1) {
                    pass2Visible = 0;
                    pass_form2.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass_form2.setTypeface(faceContent);
                }
            }
        });
		
		return rootView;
	}
	
	// Needs the fragment to be attached, since it reaches the input method service through
	// getActivity().
	public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(getActivity(),
				mTheme);
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(getActivity(),
				mTheme);
	}
	
	// The text is shown as the dialog title; the OK listener does nothing, and the dialog closes
	// because an AlertDialog button dismisses it by default.
	private void showMessage(String pesan){
		createAlertDialogBuilder()
		.setTitle(pesan)
		.setCancelable(false)
		.setPositiveButton("OK",new ButtonMessage("Dismiss"))
			.show();
	}

	// The constructor argument is not stored and onClick is empty, so any closing comes from the
	// dialog itself.
	public class ButtonMessage implements DialogInterface.OnClickListener {

		public ButtonMessage(CharSequence showWhenClicked) {

		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	// Opens a single-choice list of bank_desc with entry 0 preselected; returning true from the
	// callback accepts the selection.
	private void showChoice(){
		new MaterialDialog.Builder(getActivity())
        .items(bank_desc)
        .itemsCallbackSingleChoice(0, new ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            	// bank ids on the server start at 1
            	bank_id = which+1;
            	bank_form.setText(text);
                return true;
            }
        })
        
        .positiveText("OK")
        .show();
		
	}
	
	// Posts with user and hp in the query string and an empty body. On a response it stores the
	// balance, opens the landing screen and finishes the host activity; on an error it says so.
	private void cekSaldo() {		
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		// The user and hp values are concatenated into the query string exactly as stored in
		// userchat.
		StringRequest sr = new StringRequest(Method.POST, "https://paygate.example/mobile/saldo?user="+userchat[1]+"&hp="+userchat[2],
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() == null) {
							return;
						}
						// Closes the progress dialog that stayed open from GetRegister through the
						// 2000 ms delay.
						dialogProgress.dismiss();
						
						// the balance is the first quoted value in the response
						String[] saldo = response.split("\"");
						
						// A response with no quote character splits into a single element, so
						// saldo[1] throws here.
						GlobalVariable gv = (GlobalVariable)getActivity().getApplicationContext();
						gv.setBalance(saldo[1]);
						
						Intent menuIntent = new Intent(
								"biiz.baladstudio.android4dream.payment.LANDINGACTIVITY");
						startActivity(menuIntent);
						// Finishing the host activity removes the registration screen from the
						// back stack before the landing screen shows.
						getActivity().finish();
						getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						dialogProgress.dismiss();
						showMessage("Saldo tidak dapat diambil, silahkan coba lagi");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new HashMap<String, String>();
			}
		};

		requestQueue.add(sr);
	}
	
	
	// The list position decides the id sent to the server (position plus one, set in showChoice),
	// so inserting or reordering entries changes which id every later entry sends.
	private String[] bank_desc ={
			"BANK BNI",
			"BANK BCA",
			"BANK BRI",
			"BANK MANDIRI",
			"BANK ARTHA GRAHA",
			"BANK BCA",
			"BANK BCA SYARIAH",
			"BANK BII",
			"BANK BJB",
			"BANK BNI",
			"BANK BNP",
			"BANK BPD DIY",
			"BANK BRI",
			"BANK BRI SYARIAH",
			"BANK BTN",
			"BANK BTPN",
			"BANK BUKOPIN",
			"BANK BUMI ARTA",
			"BANK CHINATRUST INDONESIA",
			"BANK CIMB NIAGA",
			"BANK COMMONWEALTH",
			"BANK DKI",
			"BANK EKONOMI",
			"BANK HANA",
			"BANK JASA JAKARTA",
			"BANK JATENG",
			"BANK JATIM",
			"BANK KALBAR",
			"BANK KALTIM",
			"BANK MANDIRI",
			"BANK MASPION",
			"BANK MAYAPADA",
			"BANK MEGA",
			"BANK MEGA SYARIAH",
			"BANK MUAMALAT",
			"BANK MUTIARA",
			"BANK NASIONAL NOBU",
			"BANK NAGARI",
			"BANK OCBC-NISP",
			"BANK TOKYO-MITSUBISHI",
			"BANK PAPUA",
			"BANK PERMATA",
			"BANK PUNDI INDONESIA",
			"BANK RABOBANK",
			"BANK RIAUKEPRI",
			"BANK ROYAL",
			"BANK SAHABAT SAMPOERNA",
			"BANK SBI INDONESIA",
			"BANK SINARMAS",
			"BANK SUMSELBABEL",
			"BANK SULSELBAR",
			"BANK SYARIAH BUKOPIN",
			"BANK SYARIAH MANDIRI",
			"BANK UOB INDONESIA",
			"BANK VICTORIA",
			"BANK VICTORIA SYARIAH",
			"BANK WINDU",
			"BANK PANIN",
			"BANK DANAMON",
			"BANK JABAR SYARIAH",
			"BANK HSBC",
			"CITIBANK",
			"BANK DBS",
			"BANK SUMUT",
			"BANK ACEH",
			"BANK BALI",
			"BANK KALSEL",
			"BANK SAUDARA",
			"BANK BPR KS",
			"BANK MESTIKA",
			"BANK NTT",
			"BANK SULUT",
			"BANK CAPITAL",
			"BANK LAMPUNG",
			"BANK QNB KESAWAN",
			"BANK MALUKU",
			"BANK INDEX",
			"BANK NTB",
			"BANK AGRO",
			"BANK KALTENG",
			"BANK JAMBI",
			"BANK KESEJAHTERAAN",
			"BANK SULTRA",
			"BANK BENGKULU",
			"BANK SWADESI",
			"BANK MAYORA",
			"BANK GANESHA",
			"BANK INA",
			"BANK SULTENG",
			"TELKOMSEL CASH",
			"BANK ARTOS",
			"BANK BUMI PUTERA"
	};
	

	// Started with no arguments: the String parameters are unused and doInBackground always
	// returns null, so results travel through the rc and error_msg fields.
	class GetRegister extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request. Being cancelable only closes the
			// dialog; the request keeps running and onPostExecute still acts on the result.
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Username", username));
			params.add(new BasicNameValuePair("Password", password1));
			params.add(new BasicNameValuePair("password2", password2));
			params.add(new BasicNameValuePair("bankid", bank));
			params.add(new BasicNameValuePair("bankaccount", pemilik));
			params.add(new BasicNameValuePair("banknumber", rekening));
			Log.d("username", username);
			Log.d("bank", bank);
			Log.d("pemilik", pemilik);
			Log.d("rekening", rekening);
			
			// makeHttpRequest is called here on the worker thread because the request blocks until
			// the server answers.
			JSONObject json = classJsonParser.makeHttpRequest(
					"https://www.paygate.example/mobile/register", "POST",
					params);

			Log.d("Inbox JSON: ", json.toString());

			try {
				// Both values are read in one try block, so a response without "message" also
				// skips reading "code".
				error_msg = json.getString("message");
				rc = json.getInt("code");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
		
		protected void onPostExecute(String urlFileNya) {
			// the user may have left the screen while the request ran
			if (getActivity() == null) {
				return;
			}

			// The Handler is created on the UI thread, so cekSaldo runs there after the 2000 ms
			// wait; the progress dialog is left open until cekSaldo answers.
			if (rc == 1) {
				final Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							cekSaldo();
						}
					}
				}, 2000);						
				
			}else{
				dialogProgress.dismiss();
				showMessage(error_msg);
			}
		}
	}
}
