/*
 * Shows another user's profile from the shared invitation array and lets the current user send
 * them a contact invitation. onCreate fills the views and starts LoadImage for the picture. An
 * invite click stamps datetime and ref_id on the UI thread, then runs GetInvitation. That task
 * posts sender and receiver to index.php and reads "rc" from the reply. An rc of 0 returns to
 * MainActivityFriend; any other value shows a message whose OK button also goes there. LoadImage
 * keeps its own dialog field, while GetInvitation uses the activity's dialogProgress.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "SimpleDateFormat", "NewApi" })
public class ActivityInvitation extends Activity{

	// datetime and ref_id are written by each invite click before GetInvitation starts. sender is
	// then built from them in doInBackground.
	private String LINK_URL,sender,ref_id,datetime;    
    JSONParser classJsonParser = new JSONParser();
    private ImageView ivUserImage;
    private RoundImage roundedImage;
    private AlertDialog dialogProgress;
    // rc is written in doInBackground and read in onPostExecute. Only 0 counts as success.
    private int mTheme,rc;
    // userchat supplies the first two parts of the sender string. invitation uses the same
    // positions as on the received-invitation screen, with 3 also serving as the receiver.
    private String[] invitation,userchat;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invitation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
        GlobalVariable gv = (GlobalVariable) getApplicationContext();
        invitation = gv.getInvitation();
        userchat = gv.getUserChat();
        LINK_URL = gv.getGlobalURL();
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        
        Typeface faceContent = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
        Typeface faceContent2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
        
        ivUserImage = (ImageView) findViewById(R.id.imgAvatar);
        TextView title = (TextView) findViewById(R.id.title);
        TextView txt_note = (TextView) findViewById(R.id.txt_note);
        TextView txt_note2 = (TextView) findViewById(R.id.txt_note2);
        TextView txt_invite = (TextView) findViewById(R.id.txt_invite);
        
        // Only the text before the first space follows "since:". A value with no space is shown
        // whole.
        String[] dt = invitation[1].split(" ");
        txt_note.setText(invitation[3]);
        txt_note2.setText(invitation[4]+"\nsince: "+dt[0]);
        
        RippleView back = (RippleView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
	            // This is the only exit that just finishes. Every other path starts
	            // MainActivityFriend explicitly.
	            finish();
        }});
        
        RippleView invite = (RippleView) findViewById(R.id.invite);
        invite.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	// The two formats come from two separate Date objects. ref_id is two digits each
            	// for year, month, day, hour, minute and second, which makes 12 characters, so two
            	// clicks within the same second give the same ref_id.
            	SimpleDateFormat t = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                datetime = t.format(new Date());
                SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
                ref_id = s.format(new Date());
            	new GetInvitation().execute();
        }});
        
        title.setTypeface(faceContent2);
        txt_note.setTypeface(faceContent2);
        txt_note2.setTypeface(faceContent);
        txt_invite.setTypeface(faceContent);
        
        new LoadImage().execute(LINK_URL+"images/"+invitation[2]+".jpg");
	}
    
    private AlertDialog createProgressDialog() {
        return new ProgressDialogPro(ActivityInvitation.this, mTheme);
    }
	
	private AlertDialog.Builder createAlertDialogBuilder() {
	    return new AlertDialogPro.Builder(this, mTheme);
	}
	
	// This dialog opens for any non-zero rc, including the case where "rc" could not be read.
	private void showMessage() {
		createAlertDialogBuilder()
	        .setTitle("Biiz App Messenger")
	        .setMessage("User ini sudah ada di daftar kontak anda ..")
	        .setCancelable(true)
		    .setPositiveButton("OK", new ButtonMessage("Dismiss"))
	        .show();
	}
	
	// The constructor's argument is ignored. Pressing OK leads to the friend list, just as a
	// successful send does.
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {
		}
        public void onClick(DialogInterface dialog, int which) {
        	Intent menuIntent = new Intent(ActivityInvitation.this, MainActivityFriend.class);
	        startActivity(menuIntent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
	
	class GetInvitation extends AsyncTask<String, String, String> {
		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		dialogProgress = createProgressDialog();
    		dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
    	}
		@Override
		protected String doInBackground(String... args) {
			// Four semicolon-separated parts: userchat[0], userchat[1], the "dd-MM-yyyy HH:mm"
			// time and the 12-digit ref_id.
			sender = userchat[0]+";"+userchat[1]+";"+datetime+";"+ref_id;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sender", sender));
			// The receiver is invitation[3], the same value shown in txt_note.
			params.add(new BasicNameValuePair("receiver", invitation[3]));
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL+"index.php", "POST", params);
			Log.d("Inbox JSON: ", json.toString());
            try {
                // If "rc" is absent or not a number, the invitation counts as not sent.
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
			
			// Success leaves at once without any dialog.
			if (rc == 0) {
				Intent menuIntent = new Intent(ActivityInvitation.this, MainActivityFriend.class);
		        startActivity(menuIntent);
	            finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);			
			} else {
				showMessage();
			}   
		}   
	}
	
	private class LoadImage extends AsyncTask<String, String, String> {
		// Its own dialog, so the image callback never dismisses the invitation's.
		private AlertDialog dialogProgress;
        @Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		dialogProgress = createProgressDialog();
    		dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
    	}
        protected String doInBackground(String... args) {
            // The URL is passed straight through, so UrlImageViewHelper does the download in
            // onPostExecute.
            return args[0];
        }
        protected void onPostExecute(String urlFileNya) {
            UrlImageViewHelper.setUrlDrawable(ivUserImage, urlFileNya, R.drawable.no_image, new UrlImageViewCallback()
            {
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
                {
                	// Unlike the received-invitation screen, the scale-in runs even when the
                	// picture comes from cache.
                	ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
                	roundedImage = new RoundImage(loadedBitmap);
                    ivUserImage.setImageDrawable(roundedImage);
                    // The loading dialog stays up until the picture callback fires.
                    dialogProgress.dismiss();                    
                }
            });
        }   
    }
}
