/*
 * Confirms payment for an order: the screen shows order details taken from the app-wide order
 * array and asks the user to pick a bank from a fixed list. The confirm button runs the GetConfirm
 * task, which sends username, bank and order id to the confirmation service on a background
 * thread. The task leaves its outcome in error_msg: a message dialog whose OK button closes the
 * screen, or, on success, a jump to the main menu. nama_bank and error_msg are written by the UI
 * thread and the task and read in between in that order.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class CharityDreamTiket extends Activity{
	private int mTheme;
	private EditText bank_form;
	private String nama_bank;
	/**
	 * Order detail array: index 0 is the order id sent to the server; indexes 1 to 3 fill the
	 * visible text lines.
	 */
	private String[] param;
	private AlertDialog dialogProgress;
	/**
	 * Index in arrBank of the last chosen bank, preselected the next time the choice dialog opens.
	 */
	private int bankIndex = 0;
	
	/**
	 * Null after a confirmed order, otherwise the text to show; set in doInBackground and read in
	 * onPostExecute.
	 */
	private String error_msg;
	
	private String[] arrBank = {"BCA", "MANDIRI"};
	JSONParser classJsonParser = new JSONParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_charity_tiket);

		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		param = gv.getOrderDetail();

		immersiveMode();
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		Typeface faceContent = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
		Typeface faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

		bank_form = (EditText)findViewById(R.id.bank_forms);
		TextView text = (TextView)findViewById(R.id.text);
		TextView textline1 = (TextView)findViewById(R.id.textline1);
		TextView textline2 = (TextView)findViewById(R.id.textline2);
		TextView textline3 = (TextView)findViewById(R.id.textline3);
		TextView textline4 = (TextView)findViewById(R.id.textline4);
		TextView textline5 = (TextView)findViewById(R.id.textline5);
		TextView textline6 = (TextView)findViewById(R.id.textline6);
		TextView textline7 = (TextView)findViewById(R.id.textline7);
		TextView seperate1 = (TextView)findViewById(R.id.seperate1);
		TextView seperate2 = (TextView)findViewById(R.id.seperate2);
		TextView seperate3 = (TextView)findViewById(R.id.seperate3);
		TextView seperate4 = (TextView)findViewById(R.id.seperate4);
		TextView confirm_txt = (TextView)findViewById(R.id.confirm_txt);

		// The field cannot take focus, so no keyboard opens, and a tap opens the bank list
		// instead; its text therefore only ever holds an arrBank entry.
		bank_form.setFocusable(false);
		bank_form.setClickable(true);

		bank_form.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBankChoice();
			}
		});

		RippleView btn_order = (RippleView) findViewById(R.id.btn_confirm);
		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// matches("") is true only for an empty string, meaning no bank has been picked
				// yet.
				if(bank_form.getText().toString().matches("")){
					Toast.makeText(CharityDreamTiket.this, "Nama Bank tidak boleh kosong !!", Toast.LENGTH_SHORT).show();
				}else{
					nama_bank = bank_form.getText().toString();
					new GetConfirm().execute();
				}
			}
		});

		RippleView btn_back = (RippleView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textline2.setText(param[1]);
		textline4.setText(param[2]);
		textline6.setText(param[3]);


		text.setTypeface(faceHeader);
		textline1.setTypeface(faceContent);
		textline2.setTypeface(faceContent);
		textline3.setTypeface(faceContent);
		textline4.setTypeface(faceContent);
		textline5.setTypeface(faceContent);
		textline6.setTypeface(faceContent);
		textline7.setTypeface(faceContent);
		seperate1.setTypeface(faceContent);
		seperate2.setTypeface(faceContent);
		seperate3.setTypeface(faceContent);
		seperate4.setTypeface(faceContent);
		confirm_txt.setTypeface(faceContent);
	}

	//<****** Memanggil Immersive Mode  ******>//
	public void immersiveMode(){
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
					}
				});

		// XOR toggles each flag against the current visibility: from 0 all three are set, but a
		// flag that was already on would be switched off.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(this, mTheme);
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	private void showMessage(String text){
		// The dialog cannot be cancelled, so its only exit is OK, whose ButtonMessage handler
		// finishes the activity.
		createAlertDialogBuilder()
		.setTitle(text)
		.setCancelable(false)
		.setPositiveButton("OK", new ButtonMessage("Dismiss"))
		.show();
	}

	private void showBankChoice(){
		new MaterialDialog.Builder(this)
		.title("Pilih Bank")
		.items(arrBank)
		.itemsCallbackSingleChoice(bankIndex, new MaterialDialog.ListCallbackSingleChoice(){
			
			@Override
			public boolean onSelection(MaterialDialog dialog, View view,
					int which, CharSequence text) {
				// Storing the index makes the dialog reopen with this bank selected; returning
				// true accepts the selection.
				bankIndex = which;
				
				bank_form.setText(arrBank[which]);
				return true;
			}
		})
		.positiveText("OK")
		.show();
	}

	/**
	 * Dialog button handler that ignores its constructor argument and closes the activity on any
	 * click.
	 */
	public class ButtonMessage implements DialogInterface.OnClickListener{

		public ButtonMessage(CharSequence showWhenClicked) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * Runs the confirmation off the UI thread; onPreExecute and onPostExecute run on the UI thread
	 * before and after doInBackground.
	 */
	class GetConfirm extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			// Cancelling the dialog only hides it; nothing stops the task, so onPostExecute still
			// runs and navigates or shows its message.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			GlobalVariable gv = (GlobalVariable)getApplicationContext();
			// Index 1 of the user data is sent as the username.
			String[] user_data = gv.getUserData();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", user_data[1]));
            params.add(new BasicNameValuePair("bank", nama_bank));
            params.add(new BasicNameValuePair("orderid", param[0]));
            
            JSONObject json = classJsonParser.makeHttpRequest("https://apitest.service.example/mobile/orderconf", "GET", params);
            
            Log.d("Inbox JSON: ", json.toString());
            try {
            	// code 1 is confirmed; otherwise the note says why.
            	error_msg = json.getInt("code") == 1 ? null : json.getString("note");
            } catch (JSONException e) {
            	error_msg = "server cannot be reach at this moment";
                e.printStackTrace();
            }
            
            // The result is unused; onPostExecute reads error_msg instead.
            return null;
		}

		@Override
		protected void onPostExecute(String urlFileNya) {
			dialogProgress.dismiss();
			if (error_msg != null) {
				showMessage(error_msg);
				return;
			}
			// Navigation uses an implicit action name, which must match an intent filter declared
			// for the main menu activity.
			Intent menuIntent = new Intent("com.berlindo.android4dream.MAINMENU");
			CharityDreamTiket.this.startActivity(menuIntent);
			CharityDreamTiket.this.finish();
			CharityDreamTiket.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
}
