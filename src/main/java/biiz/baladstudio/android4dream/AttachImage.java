/*
 * Previews an image held by the application object and, on accept, uploads it for the current chat
 * or group. onCreate reads the bitmap, chat partner, user pair and base URL from GlobalVariable.
 * Accept encodes the bitmap as base64 JPEG and starts sendImage, which builds a
 * semicolon-separated descriptor, records it in the application object and posts both to
 * index.php. After the post, a 1.5-second delay closes the progress dialog and opens ActivityGroup
 * when partner[0] contains "group", else ActivityChat. Reject and back take the same route without
 * uploading.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class AttachImage extends Activity {
    // The bitmap, partner and userchat are read from the application object in onCreate;
    // encoded_string is filled on the UI thread by accept before sendImage reads it in the
    // background.
    private Bitmap bitmap;
    private ImageView ivUserImage;
    private String[] partner,userchat;
    private String encoded_string,LINK_URL,datetime;
    private int mTheme;
    private AlertDialog dialogProgress;
	JSONParser classJsonParser = new JSONParser();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.layout_attach_image);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		bitmap = gv.getBitmap();
		partner = gv.getTalk();
		userchat = gv.getUserChat();
        LINK_URL = gv.getGlobalURL();
        
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/Proxima_Nova_Regular.otf");
        Typeface face2 = Typeface.createFromAsset(getAssets(),"fonts/Oswald_Regular.ttf");
        
        ivUserImage = (ImageView) findViewById(R.id.imgAvatar);
		ivUserImage.setImageBitmap(bitmap);
		
        TextView title = (TextView) findViewById(R.id.title);
        TextView txt_reject = (TextView) findViewById(R.id.txt_reject);
        TextView txt_accept = (TextView) findViewById(R.id.txt_accept);
        
        RippleView reject = (RippleView) findViewById(R.id.reject);
        reject.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like back and a finished upload, reject chooses the chat by partner[0].
				if(partner[0].contains("group")) {
					Intent menuIntent = new Intent(AttachImage.this, ActivityGroup.class);
					startActivity(menuIntent);
				} else {
					Intent menuIntent=new Intent(AttachImage.this, ActivityChat.class);
					startActivity(menuIntent);
				}
	    		finish();
	    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
			}
		});
        RippleView accept = (RippleView) findViewById(R.id.accept);
        accept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Encoding runs on the UI thread before the task starts, so doInBackground only
				// sends the finished string.
				encoded_string = getStringImage(bitmap);
                new sendImage().execute();
			}
		});
        
        title.setTypeface(face2);
        txt_reject.setTypeface(face);
        txt_accept.setTypeface(face);
        
	}
	public String getStringImage(Bitmap bmp){
		// A null bitmap is replaced by the bundled no_image drawable, so the upload still carries
		// image data.
		if(bmp==null) bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.no_image);
		
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50 trades detail for a smaller upload; the compressed bytes then become
        // base64 text, which Base64.DEFAULT splits into lines.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        
        return encodedImage;
    }
	private AlertDialog createProgressDialog() {
		
		return new ProgressDialogPro(this, mTheme);
	}
	@SuppressLint("SimpleDateFormat")
	class sendImage extends AsyncTask<String, String, String> {
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can hide it while the upload goes on;
            // onPostExecute still calls dismiss on it.
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
        }
        @Override
        protected String doInBackground(String... args) {
			JSONObject json;
        	// Twelve digits: day, month, year, hour, minute, second. HH is the 24-hour field, and
        	// the resolution is one second.
        	SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
            String refid = s.format(new Date());
            // datetime has minute resolution while refid has seconds, so two images sent in the
            // same minute share datetime but differ in refid.
            datetime = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
            // Six fields joined by semicolons: datetime, userchat[0], userchat[1], refid plus .jpg
            // as the file name, partner[0], and refid again; a semicolon inside any value would
            // shift the fields that follow it.
            String param = datetime+";"+userchat[0]+";"+userchat[1]+";"+refid+".jpg;"+partner[0]+";"+refid;
            GlobalVariable gv = (GlobalVariable) getApplicationContext();
			// The flag and descriptor are stored before the request is sent, so they are set
			// whatever the server replies.
			gv.setAttachFile(true);
			gv.setDataAttach(param);
        	List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("send_image", encoded_string));
            params.add(new BasicNameValuePair("param", param));
            json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
            Log.d("Inbox JSON: ", json.toString());
            
            return null;
        }
        @Override
        protected void onPostExecute(String urlFileNya) {
            // The handler is created on the UI thread, so the delayed run happens there; the 1500
            // ms wait keeps the progress dialog up before the screen changes.
            Handler handler = new Handler();  
            handler.postDelayed(new Runnable() {  
            public void run() {
            	dialogProgress.dismiss();
            	if(partner[0].contains("group")) {
                	Intent menuIntent = new Intent(AttachImage.this, ActivityGroup.class);
            		startActivity(menuIntent);
            		// finish() takes this preview off the back stack, so back from the chat does
            		// not reopen it.
            		finish();
            		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
                } else {
                	Intent menuIntent = new Intent(AttachImage.this, ActivityChat.class);
                	startActivity(menuIntent);
                	finish();
                	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
                }
            }
            }, 1500);
        }
    }
	
	@Override
	public void onBackPressed() {
	    // super.onBackPressed finishes this activity, and the chat or group screen is then started
	    // in its place, as reject does.
	    super.onBackPressed();
	    if(partner[0].contains("group")) {
        	Intent menuIntent = new Intent(AttachImage.this, ActivityGroup.class);
    		startActivity(menuIntent);
    		finish();
    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        } else {
        	Intent menuIntent=new Intent(AttachImage.this, ActivityChat.class);
    		startActivity(menuIntent);
    		finish();
    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        }
	}
}
