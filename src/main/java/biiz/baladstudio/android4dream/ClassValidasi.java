/*
 * Lets the user type a four-digit validation code on an on-screen keypad and send it to the
 * server, or ask the server to resend the code and forward it by SMS through an HTTP gateway.
 * Digit and delete keys go through showTextInput, which uses count (0 to 4) as a cursor into the
 * four slots txt_under1 to txt_under4. Enter joins the slots into code_valid and runs
 * GetValidation. The barcode image opens a confirmation whose YA button runs GetCode. Both tasks
 * set the shared rc field in the background, read it back in onPostExecute, and share the
 * dialogProgress field.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint API-level warnings for the whole activity.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class ClassValidasi extends Activity{
	/** PARSER URL **/
	private JSONParser classJsonParser = new JSONParser();
	/** URL OURS **/
	private String LINK_URL;
	/** PROGRESS DIALOG **/
	private AlertDialog dialogProgress;
	/** TEXTVIEW **/
	private TextView txt_under1,txt_under2,txt_under3,txt_under4;
	/** CHECK FOR STATUS **/
	private int rc,count = 0,mTheme;
	/** STRING **/
	private String code_valid,resend[];
	/** VIEWPAGER INDICATOR **/
	PageIndicator mIndicator;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_validasi);
		
		/** GLOBAL VARIABEL **/
		GlobalVariable gv = ((GlobalVariable)getApplicationContext());
	    // Read once here; both background tasks build their request address by appending index.php
	    // directly, with no separator added.
	    LINK_URL = gv.getGlobalURL();
	    
	    /** THEME **/
	    mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		
		// Each font is loaded from assets once here and shared by every view that uses it.
		Typeface faceHeader = Typeface.createFromAsset(getAssets(),"fonts/Oswald_Regular.ttf");
		Typeface faceContent = Typeface.createFromAsset(getAssets(),"fonts/Proxima_Nova_Regular.otf");
		
		txt_under1 = (TextView)findViewById(R.id.txt_under1);
		txt_under2 = (TextView)findViewById(R.id.txt_under2);
		txt_under3 = (TextView)findViewById(R.id.txt_under3);
		txt_under4 = (TextView)findViewById(R.id.txt_under4);
		TextView title = (TextView)findViewById(R.id.title);
		TextView subtitle = (TextView)findViewById(R.id.subtitle);
		TextView txt1 = (TextView)findViewById(R.id.txt1);
		TextView txt2 = (TextView)findViewById(R.id.txt2);
		TextView txt3 = (TextView)findViewById(R.id.txt3);
		TextView txt4 = (TextView)findViewById(R.id.txt4);
		TextView txt5 = (TextView)findViewById(R.id.txt5);
		TextView txt6 = (TextView)findViewById(R.id.txt6);
		TextView txt7 = (TextView)findViewById(R.id.txt7);
		TextView txt8 = (TextView)findViewById(R.id.txt8);
		TextView txt9 = (TextView)findViewById(R.id.txt9);
		TextView txt0 = (TextView)findViewById(R.id.txt0);
		TextView txt_abc = (TextView)findViewById(R.id.txt_abc);
		TextView txt_def = (TextView)findViewById(R.id.txt_def);
		TextView txt_ghi = (TextView)findViewById(R.id.txt_ghi);
		TextView txt_jkl = (TextView)findViewById(R.id.txt_jkl);
		TextView txt_mno = (TextView)findViewById(R.id.txt_mno);
		TextView txt_pqrs = (TextView)findViewById(R.id.txt_pqrs);
		TextView txt_tuv = (TextView)findViewById(R.id.txt_tuv);
		TextView txt_wxyz = (TextView)findViewById(R.id.txt_wxyz);
		ImageView img_barcode = (ImageView)findViewById(R.id.img_barcode);
		img_barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button of this dialog starts GetCode; dismissing it leaves
				// everything unchanged.
				showResend("kirim ulang kode validasi ?");
			}
		});
		RelativeLayout key1 = (RelativeLayout)findViewById(R.id.layout_1);
		key1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Digit keys pass true so the digit fills the next free slot; once all four slots
				// are filled, further digits are ignored.
				showTextInput("1",true);
			}
		});
		RelativeLayout key2 = (RelativeLayout)findViewById(R.id.layout_2);
		key2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("2",true);
			}
		});
		RelativeLayout key3 = (RelativeLayout)findViewById(R.id.layout_3);
		key3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("3",true);
			}
		});
		RelativeLayout key4 = (RelativeLayout)findViewById(R.id.layout_4);
		key4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("4",true);
			}
		});
		RelativeLayout key5 = (RelativeLayout)findViewById(R.id.layout_5);
		key5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("5",true);
			}
		});
		RelativeLayout key6 = (RelativeLayout)findViewById(R.id.layout_6);
		key6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("6",true);
			}
		});
		RelativeLayout key7 = (RelativeLayout)findViewById(R.id.layout_7);
		key7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("7",true);
			}
		});
		RelativeLayout key8 = (RelativeLayout)findViewById(R.id.layout_8);
		key8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("8",true);
			}
		});
		RelativeLayout key9 = (RelativeLayout)findViewById(R.id.layout_9);
		key9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("9",true);
			}
		});
		RelativeLayout key0 = (RelativeLayout)findViewById(R.id.layout_0);
		key0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput("0",true);
			}
		});
		RelativeLayout keyD = (RelativeLayout)findViewById(R.id.layout_del);
		keyD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete key passes false; on that path the "-" argument is never read.
				showTextInput("-",false);
			}
		});
		RelativeLayout keyN = (RelativeLayout)findViewById(R.id.layout_enter);
		keyN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// count equals the number of filled slots, so after pressing 1, 2, 3 it is 3 and
				// enter only shows the toast.
				if(count < 4)
				{
					Toast.makeText(ClassValidasi.this, "Silahkan isi kode validasi", Toast.LENGTH_SHORT).show();
				}else{
					// Slots are joined in order, so slots 4, 0, 7, 1 give "4071". It is read here
					// on the UI thread before the task starts, so the background step sees a fixed
					// value.
					code_valid = txt_under1.getText().toString()+txt_under2.getText().toString()+txt_under3.getText().toString()+txt_under4.getText().toString();
					new GetValidation().execute();
				}
			}
		});
		
		// The header font goes on the digits and code slots; the content font goes on the subtitle
		// and letter labels.
		title.setTypeface(faceHeader);
		txt1.setTypeface(faceHeader);
		txt2.setTypeface(faceHeader);
		txt3.setTypeface(faceHeader);
		txt4.setTypeface(faceHeader);
		txt5.setTypeface(faceHeader);
		txt6.setTypeface(faceHeader);
		txt7.setTypeface(faceHeader);
		txt8.setTypeface(faceHeader);
		txt9.setTypeface(faceHeader);
		txt0.setTypeface(faceHeader);
		txt_under1.setTypeface(faceHeader);
		txt_under2.setTypeface(faceHeader);
		txt_under3.setTypeface(faceHeader);
		txt_under4.setTypeface(faceHeader);
		subtitle.setTypeface(faceContent);
		txt_abc.setTypeface(faceContent);
		txt_def.setTypeface(faceContent);
		txt_ghi.setTypeface(faceContent);
		txt_jkl.setTypeface(faceContent);
		txt_mno.setTypeface(faceContent);
		txt_pqrs.setTypeface(faceContent);
		txt_tuv.setTypeface(faceContent);
		txt_wxyz.setTypeface(faceContent);
	}
	
	/** FUNCTION STYLE DIALOG **/
	private AlertDialog.Builder createAlertDialogBuilder() {
        // Every alert dialog in this activity is built through here so it gets mTheme.
        return new AlertDialogPro.Builder(this,mTheme);
	}
	
	/** FUNCTION SHOW MESSAGE **/
	private void showMessage(String text){
		// Not cancelable, so the user must press OK, whose listener does nothing beyond the dialog
		// closing.
		createAlertDialogBuilder()
        .setTitle(text)
        .setCancelable(false)
        .setPositiveButton("OK", new ButtonMessage("Dismiss"))
        .show();
	}
	
	/** FUNCTION RESEND MESSAGE **/
	private void showResend(String text){
		// Cancelable, so tapping outside closes it without starting GetCode.
		createAlertDialogBuilder()
        .setMessage(text)
        .setCancelable(true)
        .setPositiveButton("YA", new ButtonMessages("Dismiss"))
        .show();
	}

	
	/** FUNCTION STYLE PROGRESS DIALOG **/
	private AlertDialog createProgressDialog() {
        // Used by both tasks for their wait dialog.
        return new ProgressDialogPro(this,mTheme);
	}
	
	/** FUNCTION COUNT VALIDATION **/
	private void showTextInput(String arg,Boolean input)
	{
		// Input writes arg into the slot at position count and then increments count; delete
		// writes "_" into the last filled slot and decrements. Example: at count 2, pressing 7
		// sets txt_under3 to "7" and count to 3; delete then sets txt_under3 back to "_" and count
		// to 2. Input at count 4 and delete at count 0 match no branch and change nothing.
		if(input)
		{
			if(count == 0)
			{
				count = 1;
				txt_under1.setText(arg);
				// The reset and clearAnimation calls restart the fade from the beginning even when
				// the previous one is still running.
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_in);
				animation.reset();
				txt_under1.clearAnimation();
				txt_under1.startAnimation(animation);
			}else if(count == 1)
			{
				count = 2;
				txt_under2.setText(arg);
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_in);
				animation.reset();
				txt_under2.clearAnimation();
				txt_under2.startAnimation(animation);
			}else if(count == 2)
			{
				count = 3;
				txt_under3.setText(arg);
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_in);
				animation.reset();
				txt_under3.clearAnimation();
				txt_under3.startAnimation(animation);
			}else if(count == 3)
			{
				count = 4;
				txt_under4.setText(arg);
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_in);
				animation.reset();
				txt_under4.clearAnimation();
				txt_under4.startAnimation(animation);
			}
		}else{
			// The delete branch walks the slots backwards, mirroring the input branch.
			if(count == 4)
			{
				count = 3;
				txt_under4.setText("_");
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_out);
				animation.reset();
				txt_under4.clearAnimation();
				txt_under4.startAnimation(animation);
			}else if(count == 3)
			{
				count = 2;
				txt_under3.setText("_");
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_out);
				animation.reset();
				txt_under3.clearAnimation();
				txt_under3.startAnimation(animation);
			}else if(count == 2)
			{
				count = 1;
				txt_under2.setText("_");
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_out);
				animation.reset();
				txt_under2.clearAnimation();
				txt_under2.startAnimation(animation);
			}else if(count == 1)
			{
				count = 0;
				txt_under1.setText("_");
				Animation animation = AnimationUtils.loadAnimation(ClassValidasi.this, R.anim.fade_out);
				animation.reset();
				txt_under1.clearAnimation();
				txt_under1.startAnimation(animation);
			}
		}
	}
	
	/** SEND SMS ANDROID **/
	private void sendSMS()
	{
		// The request queue comes from the application object, so it is shared with the rest of
		// the app.
		RequestQueue requestQueue = ((GlobalVariable) getApplicationContext()).getVolley();

		// resend holds the phone at index 0 and the message at index 1, both set by GetCode. Only
		// spaces become "+" for the query string; for example "PHONE TEXT" becomes "PHONE+TEXT".
		// Other characters are inserted as they are.
		String text = resend[1].replace(" ", "+");
		// Both listeners are empty, so the user gets no feedback on whether the gateway accepted
		// the message.
		StringRequest sr = new StringRequest(Request.Method.GET, "http://www.sms-gateway.example/gate/sendsms?phone="+resend[0]+"&text="+text, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
		
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {  

	            // Returns an empty map; the data travels only in the query string of the GET
	            // address.
	            @Override  
	            protected Map<String, String> getParams() throws AuthFailureError {  
	                return new HashMap<String, String>();  
	            }  
	          
	        };
	      // Adding the request returns at once; Volley sends it on its own threads.
	      requestQueue.add(sr);  
	}
	
	/** CLASS BUTTON MESSAGE NOTHING HAPPEN **/
	private class ButtonMessage implements DialogInterface.OnClickListener {
	        /**
	         * The argument is ignored; clicking only closes the dialog.
	         */
	        public ButtonMessage(CharSequence showWhenClicked) {
	        }
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	}
	
	/** CLASS BUTTON MESSAGE TO GET CODE **/
	public class ButtonMessages implements DialogInterface.OnClickListener {
	        public ButtonMessages(CharSequence showWhenClicked) {
	        }
	       
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// A new task is created on every click because an AsyncTask instance can run only
	        	// once.
	        	new GetCode().execute();
	        }
	}
	
	/** ASYNTASK TO GET CODE VALIDATION **/
	class GetCode extends AsyncTask<String, String, String> {
        
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is overwritten, and onPostExecute dismisses whatever dialog the field
            // holds when it finishes.
            dialogProgress = createProgressDialog();
	        dialogProgress.setMessage("Please wait ..");
	        dialogProgress.setCancelable(true);
	        dialogProgress.setCanceledOnTouchOutside(true);
	        dialogProgress.show();
        }
 
        /**
         * requesting the validation code to be resent
         * */
        protected String doInBackground(String... args) {
        	/** GET DATA FROM APP GLOBAL **/
        	GlobalVariable gv = ((GlobalVariable)getApplicationContext());
        	// Index 1 of the user array is the value sent to ask for a resend.
        	String getID[] = gv.getUserChat();
        	
        	/** CHECK DATA FROM APP GLOBAL **/
        	String username = getID[1];
           
            /** Building Parameters */
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server reads the "resend" key to identify the user.
            params.add(new BasicNameValuePair("resend", username));
            
            /** getting JSON string from URL */
            JSONObject json = classJsonParser.makeHttpRequest(LINK_URL+"index.php", "POST", params);
            
            /** the response carries the validation code, so it is not logged */
            Log.d("Inbox JSON: ", "response received");
            
            // Success needs rc 0 from the server and a response that splits into at least two
            // parts. Any other code, or a missing key, leaves rc at 1.
            try {
                
                /** check for response code */
                int rcCode = json.getInt("rc");
                
                if (rcCode == 0) {
                	rc = 0;
                	/** response is "phone;message" */
                	String respon = json.getString("respon");
                	// A response such as "PHONE;TEXT" yields resend = {"PHONE", "TEXT"}.
                	resend = respon.split(";");
                	// With fewer than two parts, sendSMS would read a missing index 1, so this
                	// case is treated as a failure.
                	if (resend.length < 2) rc = 1;
                /** failed to get the code */
                }else{
                	rc = 1;
                }
                 
            } catch (JSONException e) {
                e.printStackTrace();
                rc = 1;
            }
 
            return null;
        }
 
        /**
         * After completing background task Dismiss the progress
         * **/
        protected void onPostExecute(String urlFileNya) {
        	// Runs on the UI thread after doInBackground, so rc and resend are already set.
        	if(rc == 0)
            {
        		// Success here only queues the SMS request; the user gets no confirmation message.
        		sendSMS();
            }else{
            	showMessage("kode tidak valid");
            }
        	
        	/** PROGRESS DIALOG **/
        	dialogProgress.dismiss();
        }
	}
	
	/** ASYNTASK TO GET VALIDATION **/
	class GetValidation extends AsyncTask<String, String, String> {
        
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogProgress = createProgressDialog();
	        dialogProgress.setMessage("Please wait ..");
	        dialogProgress.setCancelable(true);
	        dialogProgress.setCanceledOnTouchOutside(true);
	        dialogProgress.show();
        }
 
        /**
         * sending the entered code for validation
         * */
        protected String doInBackground(String... args) {
        	/** GET DATA FROM APP GLOBAL **/
        	GlobalVariable gv = ((GlobalVariable)getApplicationContext());
        	// Index 1 of the user array is joined with the entered code, for example "USER;4071".
        	String getID[] = gv.getUserChat();
        	
        	/** CHECK DATA FROM APP GLOBAL **/
        	String validation = getID[1]+";"+code_valid;
           
            /** Building Parameters */
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server reads the "validation" key holding the user and code separated by ";".
            params.add(new BasicNameValuePair("validation", validation));
            
            /** getting JSON string from URL */
            JSONObject json = classJsonParser.makeHttpRequest(LINK_URL+"index.php", "POST", params);
            
            /** Check your log cat for JSON reponse */
            Log.d("Inbox JSON: ", json.toString());
            
            try {
                
                /** check for response code */
                int rcCode = json.getInt("rc");
                
                // Only rc 0 counts as valid; any other code, or a parse error, sets rc to 1.
                if (rcCode == 0) {
                	rc = 0;
                /** validation failed */
                }else{
                	rc = 1;
                }
                 
            } catch (JSONException e) {
                e.printStackTrace();
                rc = 1;
            }
 
            return null;
        }
 
        /**
         * After completing background task Dismiss the progress
         * **/
        protected void onPostExecute(String urlFileNya) {
        	if(rc == 0)
            {
        		// On success the settings screen opens.
        		Intent menuIntent = new Intent(ClassValidasi.this,MainActivitySetting.class);
				startActivity(menuIntent);
				// finish removes this screen, so Back does not return to the keypad.
				finish();
				// Called after finish so the fade replaces the default transition.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
            	// Entered slots and count are kept, so the user can delete and retype the code.
            	showMessage("kode tidak valid");
            }
        	
        	/** PROGRESS DIALOG **/
        	dialogProgress.dismiss();
        }
	}
}
