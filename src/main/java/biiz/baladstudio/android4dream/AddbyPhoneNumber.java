/*
 * Screen where the user types a phone number and looks it up on the server. The find button checks
 * that the field is not empty, copies the text into receiver and starts a GetSearch task. The task
 * shows a progress dialog and posts the number to index.php with menu 3, then reads "respon",
 * "gcm_id" and "rc" from the JSON reply. Back on the UI thread, rc 0 stores the reply text in
 * GlobalVariable as the invitation and opens ActivityInvitation; any other outcome shows a
 * not-found dialog.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "SimpleDateFormat", "NewApi" })
public class AddbyPhoneNumber extends Activity
{
	// This is the global base URL; the search request is sent to this value plus "index.php".
	private String LINK_URL; 
	private AlertDialog dialogProgress;
	private int mTheme;
	JSONParser classJsonParser = new JSONParser();
	private String gcm_id;
	// This is the server's reply text, handed to the invitation screen when rc is 0.
	private String respon_msg;
	// The background task sets this to 0 when the number is found and to 1 otherwise;
	// onPostExecute reads it to choose the outcome.
	private int rc;
	// The typed number is copied on the UI thread before the task starts, so the background thread
	// never reads the EditText.
	private String receiver;
				
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addby_phone);
		
	    // On Lollipop and newer the status bar is coloured; setStatusBarColor takes effect only
	    // with DRAWS_SYSTEM_BAR_BACKGROUNDS set and TRANSLUCENT_STATUS cleared.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	    {
	    	Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}
	    
	    GlobalVariable gv = ((GlobalVariable)getApplicationContext());  
        LINK_URL = gv.getGlobalURL();
	    
	    mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");            
      	final Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
      	
      	final EditText edit_username = (EditText)findViewById(R.id.edit_username);
      	final TextView title = (TextView)findViewById(R.id.title);      	
      	final TextView txt_note = (TextView)findViewById(R.id.txt_note);
      	final TextView txt_find = (TextView)findViewById(R.id.txt_find);
	
      	RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				finish();								
			}
		});
		
		RippleView find = (RippleView) findViewById(R.id.find);
		find.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				// matches("") is true only for empty text, so a number made of spaces passes and
				// is sent as it is.
				if (edit_username.getText().toString().matches("")) 
				{
					Toast.makeText(AddbyPhoneNumber.this, "No handphone tidak boleh kosong !!", Toast.LENGTH_SHORT).show();				
				}
				else
				{
					receiver = edit_username.getText().toString();
										
					// A new task is created on every click because an AsyncTask instance can be
					// executed only once.
					new GetSearch().execute();
				}											
			}
		});
		
		// hide keyboard
	    edit_username.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    {
	        // The soft keyboard is hidden whenever the number field loses focus.
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	            if(!hasFocus)
	            {
	                hideKeyboard(v);
	            }
	        }
	    });		
		
		title.setTypeface(face2);
		txt_note.setTypeface(face);
		txt_find.setTypeface(face);		
		edit_username.setTypeface(face);		
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}
	
	public void hideKeyboard(View view) 
    {
	    InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	private AlertDialog.Builder createAlertDialogBuilder() 
	{
		return new AlertDialogPro.Builder(this, mTheme);
	}
	
	private AlertDialog createProgressDialog() 
	{
		return  new ProgressDialogPro(this, mTheme);

	}
	
	// The dialog has one OK button and cannot be closed with back; pressing OK closes it, since
	// ButtonMessage does nothing.
	private void showMessage(String string) 
	{
		createAlertDialogBuilder().
			setTitle(string).
			setCancelable(false).
			setPositiveButton("OK", new ButtonMessage("Dismiss")).show();
	}
	
	// The constructor ignores its argument, and onClick does nothing, so the dialog just closes on
	// its own.
	public class ButtonMessage implements DialogInterface.OnClickListener 
	{
	    public ButtonMessage(CharSequence showWhenClicked) 
	    {
	    }

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
		}
	}
	
	class GetSearch extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The user can cancel the dialog with back or an outside touch, but that only closes
			// it; the request keeps running and onPostExecute still runs.
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The search is sent as a POST with "search" holding the number and "menu" set to 3.
			params.add(new BasicNameValuePair("search", receiver)); 
			params.add(new BasicNameValuePair("menu", "3"));
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);  
				   
			Log.d("Inbox JSON: ", json.toString());
			
			try 
			{				
				// Because "respon" and "gcm_id" are read before "rc", a reply missing either of
				// them also goes to the catch and sets rc to 1.
				respon_msg = json.getString("respon");
				gcm_id = json.getString("gcm_id");

				// Any non-zero rc counts as not found, and so does a reply that cannot be
				// parsed.
				if (json.getInt("rc") == 0)
					rc = 0;
				else
					rc = 1;
												
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				rc = 1;
			} 
			
			return null;				
		}
         
		@Override                
        protected void onPostExecute(String urlFileNya) 
        {         
				dialogProgress.dismiss();					
				// This screen is not finished when ActivityInvitation opens, so going back returns
				// to the search.
				if (rc == 0) 
				{
					GlobalVariable gv = ((GlobalVariable)getApplicationContext());  
					gv.setInvitation(respon_msg);
											
					Intent menuIntent = new Intent(AddbyPhoneNumber.this, ActivityInvitation.class);
					startActivity(menuIntent);						
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);			
				}
				else
				{
					showMessage("Username tidak ditemukan");
				}								
        }
	}
}
