/*
 * Lets the user look up another user by username and, when the server finds an active account,
 * hands the reply to the invitation screen. The find button copies the text into the receiver
 * field and starts GetSearch. GetSearch posts the username with menu 2 to index.php under the URL
 * held by the application object, then stores respon, gcm_id and rc in fields. Back on the UI
 * thread, onPostExecute reads rc: 0 saves the reply as the invitation and opens
 * ActivityInvitation, while 99 and 1 show a message dialog. The progress dialog field is created
 * in onPreExecute and closed in onPostExecute of the same run.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
public class AddbyUsername extends Activity {
	// Dialog theme passed to both dialog factories; it is set in onCreate, before any button can
	// open a dialog.
	private int mTheme;
	// Results of the last search, written on the background thread and read in onPostExecute; rc
	// picks the outcome among 0, 1 and 99.
	private String respon_msg,gcm_id;
	private int rc;
	JSONParser classJsonParser = new JSONParser();
	// The base URL comes from the application object in onCreate; receiver holds the username
	// being searched and is set just before each GetSearch starts.
	private String LINK_URL,receiver;
    private AlertDialog  dialogProgress;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.addby_input_layout);
        
		// The status bar colour call exists only from API 21, hence the version check; older
		// devices keep their default bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
		// The application object is cast to GlobalVariable, which holds state shared across the
		// app's screens.
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		LINK_URL = gv.getGlobalURL();
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/Proxima_Nova_Regular.otf");
        Typeface face2 = Typeface.createFromAsset(getAssets(),"fonts/Oswald_Regular.ttf");
        
        final EditText edit_username = (EditText)findViewById(R.id.edit_username);
        
        TextView title = (TextView) findViewById(R.id.title);
        TextView txt_note = (TextView) findViewById(R.id.txt_note);
        TextView txt_find = (TextView) findViewById(R.id.txt_find);
        RippleView back = (RippleView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        RippleView find = (RippleView) findViewById(R.id.find);
        find.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// matches("") is true only for empty text, so a name made only of spaces still
				// goes to the server.
				if(edit_username.getText().toString().matches("")) {
					Toast.makeText(AddbyUsername.this, "Username tidak boleh kosong !!", Toast.LENGTH_SHORT).show();
				} else {
					receiver = edit_username.getText().toString();
					new GetSearch().execute();
				}
			}
		});
        edit_username.setOnFocusChangeListener(new OnFocusChangeListener() {	
    		public void onFocusChange(View v, boolean hasFocus) {
    			// The keyboard is hidden when the field loses focus, using that view's window
    			// token.
    			if(!hasFocus) {
    				hideKeyboard(v);
    			}
    		}
    	});
        title.setTypeface(face2);
        txt_note.setTypeface(face);
        txt_find.setTypeface(face);
        edit_username.setTypeface(face);
	}
	public void hideKeyboard(View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	private AlertDialog.Builder createAlertDialogBuilder() {
	       return new AlertDialogPro.Builder(this, mTheme);
	}
	private AlertDialog createProgressDialog() {
		
		return new ProgressDialogPro(this, mTheme);
	}
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	// Shows the text as the dialog title with a single OK button; setCancelable(false) means back
	// or an outside tap does not close it.
	private void showMessage(String text) {
		createAlertDialogBuilder()
		.setTitle(text)
		.setCancelable(false)
		.setPositiveButton("OK",new ButtonMessage("Dismiss"))
		.show();
	}
	class GetSearch extends AsyncTask<String, String, String> {
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new progress dialog is made on each run and kept in the field so onPostExecute can
            // close it; since it is cancelable, the user can hide it while the request still runs.
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
            
        }
        @Override
        protected String doInBackground(String... args) {
        	List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("search", receiver));
            params.add(new BasicNameValuePair("menu", "2"));
            
            // Runs off the UI thread; the raw reply is logged before any field is parsed.
            JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
            Log.d("Inbox JSON: ", json.toString());
            // The fields are read in this order; a missing key stops at that line, and the
            // search counts as not found.
            try {
            	respon_msg = json.getString("respon");
            	gcm_id = json.getString("gcm_id");
            	rc = json.getInt("rc");
            } catch (JSONException e) {
                e.printStackTrace();
                rc = 1;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String urlFileNya) {
            
            dialogProgress.dismiss();
            
            // Any rc other than 0, 99 or 1 leaves this screen open with only the progress dialog
            // closed.
            if(rc == 0) {
        		GlobalVariable gv = (GlobalVariable) getApplicationContext();
        		// The server's respon text reaches the next screen through the application object
        		// rather than the intent.
        		gv.setInvitation(respon_msg);
            	Intent menuIntent = new Intent(AddbyUsername.this, ActivityInvitation.class);
        		startActivity(menuIntent);
        		// finish() takes this screen off the back stack, so back from the invitation
        		// screen does not return here.
        		finish();
        		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            } else if(rc == 99) {
            	showMessage("Username tujuan belum diaktifasi / tidak aktif");
            } else if(rc == 1) {
            	showMessage("Username tidak ditemukan");
            }
        }
    }
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
}
