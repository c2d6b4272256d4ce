/*
 * Full-screen picture viewer for the current chat partner. onCreate reads the partner fields from
 * GlobalVariable.getTalk(), picks the image address and starts LoadImage. LoadImage shows a
 * progress dialog, passes the address unchanged through its background step and hands it to
 * UrlImageViewHelper, which fills img_profile and dismisses the dialog once the image arrives.
 * dialogProgress is the state shared between the task and onDestroy.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

@SuppressLint({ "InlinedApi", "SimpleDateFormat" })
public class ImageViewActivity extends Activity {
	private String LINK_URL;
	private ImageView img_profile;
	JSONParser classJsonParser = new JSONParser();
	private AlertDialog dialogProgress;
	private int mTheme;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_imageview);
        GlobalVariable gv = (GlobalVariable) getApplicationContext();
		this.LINK_URL = gv.getGlobalURL();
		this.mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        String[] partner = gv.getTalk();
        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
        img_profile = (ImageView) findViewById(R.id.imgAvatar);
        TextView txt = (TextView) findViewById(R.id.txt);
        RippleView back = (RippleView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        txt.setTypeface(face2);
        // matches() treats "-" as a regex that succeeds only on the exact string "-"; then
        // partner[1] is used as the full address. Otherwise partner[0] is an id, so {"42","Ann"}
        // loads the base path plus images/42.jpg. A null talk array, or "-" with no second
        // element, throws here.
        if (partner[0].matches("-")) {
        	new LoadImage().execute(partner[1]);
        } else new LoadImage().execute(LINK_URL + "images/" + partner[0] + ".jpg");
	}
	
	//progress dialog display
	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}
	
	//display image from url
	private class LoadImage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// display progress dialog while loading image
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// No work happens off the main thread: the address is returned as is, and the download
			// is left to UrlImageViewHelper in onPostExecute.
			return args[0];
		}

		@Override
		protected void onPostExecute(String url) {
			// no_image stays in the view as a placeholder until the load finishes.
			UrlImageViewHelper.setUrlDrawable(img_profile, url, R.drawable.no_image, new UrlImageViewCallback() {
		    	@Override
		        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {	 
					// Only fresh downloads are animated, growing the view from zero to full size
					// around its centre over 300 ms with a slight overshoot; cached images appear
					// at once.
					if (!loadedFromCache) {
						ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					    scale.setDuration(300);
					    scale.setInterpolator(new OvershootInterpolator());
					    imageView.startAnimation(scale);
					}
		        	// Apart from the user cancelling it or onDestroy, this callback is the only
		        	// place the dialog closes.
		        	dialogProgress.dismiss();
		    	}
			});
		}
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	
	@Override
	protected void onDestroy() {
		// The picture may still be loading; its dialog goes with the screen.
		dialogProgress.dismiss();
		super.onDestroy();
	}
}
