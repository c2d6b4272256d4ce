/*
 * Shows one record held as a semicolon-separated string in the application object and, when the
 * record's status field is 2, lets the user confirm it with one server call. onCreate splits the
 * string into param, fills the text views and wires the buttons. The confirm button starts
 * GetConfirm, which shows a progress dialog, sends the username and param[0] in the background and
 * leaves the outcome in the shared error_msg field. onPostExecute then either shows that message
 * in a dialog whose OK closes the screen, or opens the charity dashboard and finishes. param and
 * mTheme must be set in onCreate before any task or dialog reads them.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

@SuppressLint("InlinedApi")
@SuppressWarnings("deprecation")
public class ClassConfirm extends Activity {
	// Progress Dialog
    private AlertDialog dialogProgress;

    // JSON parser class
    JSONParser classJsonParser = new JSONParser();

    // Error Data
    private String error_msg;
    /**
     * Fields of the selected record, by position: param[0] is sent to the server as assid,
     * param[3] decides whether confirming is offered, and param[1], param[4] and param[5] to
     * param[9] are only displayed.
     */
    private String[] param;
    private View line;
    /**
     * Style resource used by every dialog this screen builds; it is assigned in onCreate, before
     * any button can start a task.
     */
    private int mTheme;
    private RippleView btn_confirm;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.layout_confirm);
        
        GlobalVariable gv = ((GlobalVariable)getApplicationContext());
        // String.split drops trailing empty strings, so the record needs at least ten fields with
        // a non-empty tenth one for the indexes up to 9 used below.
        param = gv.getPdListDataFinal().split(";");
        immersiveMode();
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        
        Typeface faceContent = Typeface.createFromAsset(getAssets(),
				"fonts/Proxima_Nova_Regular.otf");
        Typeface faceHeader = Typeface.createFromAsset(getAssets(),
		 		"fonts/Oswald_Regular.ttf");
        
        line = findViewById(R.id.line);
        
        TextView text = (TextView) findViewById(R.id.text);
        TextView textline0 = (TextView) findViewById(R.id.textline0);
        TextView textline1 = (TextView) findViewById(R.id.textline1);
        TextView textline2 = (TextView) findViewById(R.id.textline2);
        TextView textline3 = (TextView) findViewById(R.id.textline3);
        TextView textline4 = (TextView) findViewById(R.id.textline4);
        TextView textline5 = (TextView) findViewById(R.id.textline5);
        TextView textline6 = (TextView) findViewById(R.id.textline6);
        TextView textline7 = (TextView) findViewById(R.id.textline7);
        TextView textline8 = (TextView) findViewById(R.id.textline8);
        TextView textline9 = (TextView) findViewById(R.id.textline9);
        TextView textline10 = (TextView) findViewById(R.id.textline10);
        TextView textline11 = (TextView) findViewById(R.id.textline11);
        TextView textline12 = (TextView) findViewById(R.id.textline12);
        TextView textline13 = (TextView) findViewById(R.id.textline13);
        TextView textline14 = (TextView) findViewById(R.id.textline14);
        TextView confirm_txt = (TextView) findViewById(R.id.confirm_txt);
        
        btn_confirm = (RippleView) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new GetConfirm().execute();
            }
        });
        
        RippleView btn_back = (RippleView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        
        // The divider line and confirm button are only made visible here, never hidden, so their
        // starting visibility comes from the layout; for example a record "7;Name;x;2;..." shows
        // them, while a status of 1 leaves them as laid out. parseInt throws if param[3] is not a
        // whole number.
        if(Integer.parseInt(param[3])==2){
        	line.setVisibility(View.VISIBLE);
        	btn_confirm.setVisibility(View.VISIBLE);
        }
        
        // Fields are not shown in index order: param[4] goes to the last line, after param[5] to
        // param[9].
        textline2.setText(param[1]);
        textline4.setText(param[5]);
        textline6.setText(param[6]);
        textline8.setText(param[7]);
        textline10.setText(param[8]);
        textline12.setText(param[9]);
        textline14.setText(param[4]);
        
        text.setTypeface(faceHeader);
        textline0.setTypeface(faceContent);
        textline1.setTypeface(faceContent);
        textline2.setTypeface(faceContent);
        textline3.setTypeface(faceContent);
        textline4.setTypeface(faceContent);
        textline5.setTypeface(faceContent);
        textline6.setTypeface(faceContent);
        textline7.setTypeface(faceContent);
        textline8.setTypeface(faceContent);
        textline9.setTypeface(faceContent);
        textline10.setTypeface(faceContent);
        textline11.setTypeface(faceContent);
        textline12.setTypeface(faceContent);
        textline13.setTypeface(faceContent);
        textline14.setTypeface(faceContent);
        confirm_txt.setTypeface(faceContent);
        
    }
    
	/**
	 * Requests fullscreen with a hidden navigation bar; the flags used here were added in KitKat,
	 * and the registered visibility listener does nothing when the bars change.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public void immersiveMode(){
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        
                    }
            });
    
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        
        // XOR flips each flag instead of setting it, so starting from a cleared state all three
        // are turned on, but a flag that was already set would be turned off.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    
    }
    
    private AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialogPro.Builder(ClassConfirm.this, mTheme);
    }
    
    private AlertDialog createProgressDialog() {
        return new ProgressDialogPro(ClassConfirm.this, mTheme);
    }
    
	/**
	 * The dialog cannot be dismissed by back or touching outside, so the only exit is OK, which
	 * closes the whole screen after any error.
	 */
	private void showMessage(String pesan){
        final AlertDialog.Builder builder = createAlertDialogBuilder();
        builder.setTitle(pesan)
                .setCancelable(false)
                .setPositiveButton("OK", new ButtonMessage("Dismiss"));
        builder.show();
        return;
    }
    
    /**
     * OK handler for showMessage: whichever dialog or button fires it, it finishes the activity.
     */
    public class ButtonMessage implements DialogInterface.OnClickListener {
        public ButtonMessage(CharSequence showWhenClicked) {

        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {

            finish();
        }
    }
    

	/**
	 * One confirm request per click: onPreExecute and onPostExecute run on the UI thread,
	 * doInBackground on a worker thread, and the result travels through error_msg rather than the
	 * return value.
	 */
	class GetConfirm extends AsyncTask<String, String, String> {

    	// Process Message
        protected void onPreExecute() {
            super.onPreExecute();
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            // Cancelling the dialog only dismisses it; the request keeps running and onPostExecute
            // still acts on its result.
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
        }

        protected String doInBackground(String... args) {

            GlobalVariable gv = ((GlobalVariable)getApplicationContext());
            String[] user_data = gv.getUserData();
            
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The second entry of the stored user data is sent as the username, alongside the
            // record id from param[0].
            params.add(new BasicNameValuePair("username", user_data[1]));
            params.add(new BasicNameValuePair("assid", param[0]));

            // getting JSON string from URL
            String url = "http://api.example/mobile/confirmpd";
            JSONObject json = classJsonParser.makeHttpRequest(url, "GET",
                    params);
            Log.d("Inbox JSON: ", json.toString());
            // A code of 1 means success and clears error_msg; any other code uses the server's
            // note, for example code 0 with note "x" sets error_msg to "x". A missing or
            // non-numeric code, or a missing note, throws JSONException and falls back to the
            // generic message.
            try {

                // Pengecekan Error Callback: code 1 is done, else the note says why
                error_msg = json.getInt("code") == 1 ? null : json.getString("note");
            } catch (JSONException e) {
                error_msg = "server cannot be reach at this moment";
                e.printStackTrace();
            }

            // The return value is ignored; onPostExecute reads error_msg, which was written before
            // this method returned.
            return null;
        }

        protected void onPostExecute(String urlFileNya) {
            // The progress dialog is closed before either branch so it never stays over the error
            // dialog or the next screen.
            dialogProgress.dismiss();
            if (error_msg != null) {
                showMessage(error_msg);
                return;
            }
			
            // Move to charity dashboard
            Intent menuIntent = new Intent(
					"biiz.baladstudio.android4dream.CHARITYDASHBOARD");
			// The dashboard is started by its action string, and finishing this screen keeps it
			// off the back stack; the transition override is applied after finish so the closing
			// uses the slide animation.
			startActivity(menuIntent);
			finish();
		    overridePendingTransition(android.R.anim.slide_in_left,
		    android.R.anim.slide_out_right);
            
        }
    }
}
