/*
 * Shows one received invitation, taken from the application-wide GlobalVariable, and lets the user
 * accept or decline it. onCreate reads the invitation array and base URL, fills the text views,
 * and starts LoadImage, which shows a progress dialog and then loads the sender's picture into a
 * round drawable. The accept and reject buttons set the shared status field before running
 * RespondInvitation. That task posts the reply to index.php off the UI thread and then returns to
 * MainActivityFriend. Both tasks keep their progress dialog in the same dialogProgress field.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "InlinedApi", "NewApi" })
public class ActivityGetInvitation extends Activity{
    
	private String LINK_URL;
    // Positions read here: 0 is sent back in the reply, 1 is split on a space for the "since:"
    // line, 2 names the image file, and 3 and 4 fill the two note lines.
    private String[] invitation;
    JSONParser classJsonParser = new JSONParser();
    private ImageView ivUserImage;
    private RoundImage roundedImage;
    private AlertDialog dialogProgress;
	private int mTheme;
	// Assigned by the accept or reject click just before RespondInvitation starts, and read later
	// in its doInBackground, so it must be set before execute.
	private String status;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_invitation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
        GlobalVariable gv = (GlobalVariable) getApplicationContext();
        invitation = gv.getInvitation();
        LINK_URL = gv.getGlobalURL();
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        
        Typeface faceContent = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
        Typeface faceContent2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
        
        ivUserImage = (ImageView) findViewById(R.id.imgAvatar);
        TextView title = (TextView) findViewById(R.id.title);
        TextView txt_note = (TextView) findViewById(R.id.txt_note);
        TextView txt_note2 = (TextView) findViewById(R.id.txt_note2);
        TextView txt_reject = (TextView) findViewById(R.id.txt_reject);
        TextView txt_accept = (TextView) findViewById(R.id.txt_accept);
        
        // Only the text before the first space is shown. A value with no space is shown whole,
        // since split then returns the entire string as element 0.
        String[] datetime = invitation[1].split(" ");
        txt_note.setText(invitation[3]);
        txt_note2.setText(invitation[4]+"\nsince: "+datetime[0]);
        
        RippleView back = (RippleView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
		        Intent menuIntent = new Intent(ActivityGetInvitation.this, MainActivityFriend.class);
		        startActivity(menuIntent);
	            finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }});
        
        RippleView reject = (RippleView) findViewById(R.id.reject);
        reject.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	// The literal words "declined" and "accept" become the second part of the posted
            	// invitation parameter.
            	status = "declined";
            	new RespondInvitation().execute();
        }});
        
        RippleView accept = (RippleView) findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	status = "accept";
            	new RespondInvitation().execute();
        }});
        
        title.setTypeface(faceContent2);
        txt_note.setTypeface(faceContent2);
        txt_note2.setTypeface(faceContent);
        txt_reject.setTypeface(faceContent);
        txt_accept.setTypeface(faceContent);
        
        // For example, invitation[2] = "17" gives LINK_URL + "images/17.jpg".
        new LoadImage().execute(LINK_URL+"images/"+invitation[2]+".jpg");
	}
	
	private AlertDialog createProgressDialog() {
        return new ProgressDialogPro(ActivityGetInvitation.this, mTheme);
    }
	
	@Override
	public void onBackPressed() {
		// Leaving by the system back key also opens MainActivityFriend with the same slide
		// animation as the on-screen back button.
		super.onBackPressed();
        Intent menuIntent = new Intent(ActivityGetInvitation.this, MainActivityFriend.class);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
	
	// doInBackground hands its URL straight back unchanged, so the actual download runs in
	// UrlImageViewHelper from onPostExecute. The task only puts the progress dialog up first.
	private class LoadImage extends AsyncTask<String, String, String> {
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
            return args[0];
        }
        protected void onPostExecute(String urlFileNya) {
            UrlImageViewHelper.setUrlDrawable(ivUserImage, urlFileNya, R.drawable.no_image, new UrlImageViewCallback()
            {
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
                {
                	// Only a fresh download gets the scale-in animation; a cached picture appears
                	// without it.
                	if (!loadedFromCache) {
                		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        scale.setDuration(300);
                        scale.setInterpolator(new OvershootInterpolator());
                        imageView.startAnimation(scale);
                	}
                	// The plain bitmap is replaced by a RoundImage. The dialog is dismissed only
                	// in this callback, so it stays up until the picture is loaded.
                	roundedImage = new RoundImage(loadedBitmap);
                    ivUserImage.setImageDrawable(roundedImage);
                    dialogProgress.dismiss();                    
                }
            });
        }   
    }
	
	class RespondInvitation extends AsyncTask<String, String, String> {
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
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// One parameter carries both values, separated by a semicolon. An invitation id of 42
			// that is accepted gives "42;accept".
			params.add(new BasicNameValuePair("invitation", invitation[0]+";"+status));
			// The returned JSON is not read. onPostExecute therefore goes back to the friend list
			// whatever the server answered.
			classJsonParser.makeHttpRequest(LINK_URL+"index.php", "POST", params);
			return null;
		}
		@Override
		protected void onPostExecute(String urlFileNya) {
			dialogProgress.dismiss();
			Intent menuIntent = new Intent(ActivityGetInvitation.this, MainActivityFriend.class);
	        startActivity(menuIntent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);   
		}   
	}
}
