/*
 * Shows the signed-in user's profile screen: the name and balance come from the app-wide userchat
 * array, the avatar is loaded from LINK_URL + "images/<id>.jpg", and a button switches between the
 * menu and a QR code of the user id. Changing the avatar is a chain of callbacks. The pick button
 * stamps register_date and opens the picker, onActivityResult sends the picked image to beginCrop,
 * and the crop result returns to handleCrop, which shows the image and calls uploadImage. Its task
 * fills encoded_string and then calls makeRequest. makeRequest reads register_date, encoded_string
 * and userchat[0] from fields, so those must be set before it runs.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "InlinedApi", "NewApi", "SimpleDateFormat" })
public class MainActivitySetting extends Activity {

	private RelativeLayout layout_menu, layout_barcode;
	private RoundImage roundedImage;
	private ImageView ivUserImage, BarcodeImage;
	// Where each crop is written, set by beginCrop and read back by handleCrop; every crop reuses
	// the same cache file.
	private Uri filePath;
	// Per-user values from GlobalVariable: index 0 is the id used for the QR code, the image URL
	// and the upload name; 1 is the shown name; 3 is the shown balance.
	private String[] userchat;
	// The full-size cropped image; handleCrop sets it and uploadImage hands it to the encoding
	// task.
	private Bitmap bitmap;
	// True while the menu panel is shown; the QR button flips it on each click.
	private Boolean isFirst = true;
	// Opened by LoadImage.onPreExecute and dismissed from the image-loaded callback.
	private AlertDialog dialogProgress;
	private int mTheme;

	private CopyAdapter mDbHelper;

	// OK-button listener for showMessage; the constructor argument and the click are both ignored,
	// so a click only closes the dialog the way the dialog itself does.
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	// Opaque ARGB colours for the QR bitmap: set modules become black, clear ones white.
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	// LINK_URL is the server base that "images/" and "index.php" are appended to; register_date is
	// sent with the upload.
	private String register_date, LINK_URL;
	// Written by the upload task's background thread and read by makeRequest on the main thread
	// afterwards.
	private String encoded_string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_drawer);

		GlobalVariable gv = ((GlobalVariable) getApplicationContext());
		userchat = gv.getUserChat();
		LINK_URL = gv.getGlobalURL();

		mDbHelper = new CopyAdapter(this);

		// One theme shared by the progress dialog and the message dialogs.
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		Typeface contentFont = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
		Typeface headerFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

		ivUserImage = (ImageView) findViewById(R.id.imgAvatar);
		BarcodeImage = (ImageView) findViewById(R.id.imgBarcode);
		layout_menu = (RelativeLayout) findViewById(R.id.layout_menu);
		layout_barcode = (RelativeLayout) findViewById(R.id.layout_barcode);

		TextView txt_setting = (TextView) findViewById(R.id.txt_setting);
		TextView txtUsername = (TextView) findViewById(R.id.txtUsername);
		TextView txtSaldo = (TextView) findViewById(R.id.txtSaldo);
		TextView txtChat = (TextView) findViewById(R.id.txtChat);
		TextView txtCharity = (TextView) findViewById(R.id.txtCharity);
		TextView txtPayment = (TextView) findViewById(R.id.txtPayment);
		TextView txtBarcode = (TextView) findViewById(R.id.txtBarcode);

		// userchat needs at least four entries here, since indexes 1 and 3 are read directly.
		txtUsername.setText(userchat[1]);
		txtSaldo.setText(userchat[3]);
		txtBarcode.setText(" ");

		FloatingActionButton float_image = (FloatingActionButton) findViewById(R.id.float_image);
		float_image.setSize(FloatingActionButton.SIZE_MINI);
		float_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time is taken when the picker opens, not when the upload runs (24-hour HH).
				SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				register_date = s.format(new java.util.Date());
				Crop.pickImage(MainActivitySetting.this);
			}
		});

		// Final because its own listener swaps its icon.
		final FloatingActionButton float_qrcode = (FloatingActionButton) findViewById(R.id.float_qrcode);
		float_qrcode.setSize(FloatingActionButton.SIZE_MINI);
		float_qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// First click hides the menu and shows the barcode panel; the QR bitmap is rebuilt
				// from userchat[0] on every switch to that panel, and the next click restores the
				// menu.
				if (isFirst) {
					isFirst = false;
					layout_menu.setVisibility(View.GONE);
					layout_barcode.setVisibility(View.VISIBLE);
					float_qrcode.setIcon(R.drawable.ic_person_white_36dp);
					BarcodeImage.setImageBitmap(QRcodeGenerator(userchat[0]));
				} else {
					isFirst = true;
					layout_menu.setVisibility(View.VISIBLE);
					layout_barcode.setVisibility(View.GONE);
					float_qrcode.setIcon(R.drawable.ic_qrcode);
				}
			}
		});

		RippleView btn_chat = (RippleView) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch to the chat screen runs 400 ms after the click; finish() removes this
				// screen, and MainActivitySlide's back handler starts it again.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent menuIntent = new Intent(MainActivitySetting.this, MainActivitySlide.class);
						startActivity(menuIntent);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}, 400);

			}
		});

		RippleView btn_charity = (RippleView) findViewById(R.id.btn_charity);
		btn_charity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showMessage("Sedang maintenance sistem ..");
					}
				}, 400);

			}
		});

		
		
		
		RippleView btn_payment = (RippleView) findViewById(R.id.btn_payment);
		btn_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// matches() is a whole-string regex match, so only a value of exactly
						// "default" opens the slider screen; any other value opens the landing
						// screen. Both are started by action string.
						if (mDbHelper.getDataConfigure("db_auth_pay").matches("default")){
							Intent menuIntent = new Intent("biiz.baladstudio.android4dream.payment.SLIDERACTIVITY");
							startActivity(menuIntent);
							finish();
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}else{
							Intent menuIntent = new Intent("biiz.baladstudio.android4dream.payment.LANDINGACTIVITY");
							startActivity(menuIntent);
							finish();
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}, 400);

			}
		});

		ivUserImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores "id;name" in GlobalVariable before opening ImageViewActivity; id 42 and
				// name abc give "42;abc". This screen is not finished, so back returns here.
				GlobalVariable gv = ((GlobalVariable) getApplicationContext());
				gv.setTalk(userchat[0] + ";" + userchat[1]);

				Intent menuIntent = new Intent(MainActivitySetting.this, ImageViewActivity.class);
				startActivity(menuIntent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		txt_setting.setTypeface(headerFont);
		txtUsername.setTypeface(headerFont);
		txtSaldo.setTypeface(contentFont);
		txtChat.setTypeface(headerFont);
		txtCharity.setTypeface(headerFont);
		txtPayment.setTypeface(headerFont);
		txtBarcode.setTypeface(contentFont);

		// For id 42 this loads LINK_URL + "images/42.jpg".
		new LoadImage().execute(LINK_URL + "images/" + userchat[0] + ".jpg");

	}

	// Encodes isi as a 200x200 QR code with UTF-8 text, a one-module margin and the lowest error
	// correction level L. It then copies the matrix row by row into an ARGB bitmap: pixel (x, y)
	// goes to index y * w + x, so with w = 200 the pixel (3, 2) lands at 403.
	private Bitmap QRcodeGenerator(String isi) {
		Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hintMap.put(EncodeHintType.MARGIN, 1);
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

		QRCodeWriter writer = new QRCodeWriter();

		BitMatrix result = null;
		try {
			result = writer.encode(isi, BarcodeFormat.QR_CODE, 200, 200, hintMap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Wraps the avatar load in a progress dialog. The background step only passes the URL on;
	// UrlImageViewHelper does the fetch from onPostExecute, so the dialog stays until the image
	// callback runs.
	private class LoadImage extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			// Back or an outside touch can close the dialog early; dismiss() is still called later
			// from the callback.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			return args[0];

		}

		protected void onPostExecute(String image) {

			UrlImageViewHelper.setUrlDrawable(ivUserImage, image, R.drawable.no_image, new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					// The overshoot scale-in from the view's centre plays only for images fetched
					// fresh, not for ones served from cache.
					if (!loadedFromCache) {
						ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f,
								Animation.RELATIVE_TO_SELF, .5f);
						scale.setDuration(300);
						scale.setInterpolator(new OvershootInterpolator());
						imageView.startAnimation(scale);
					}

					// The loaded bitmap is shown through RoundImage, replacing the plain drawable
					// the helper set.
					roundedImage = new RoundImage(loadedBitmap);
					ivUserImage.setImageDrawable(roundedImage);
					dialogProgress.dismiss();
				}
			});

		}
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// A successful pick starts cropping. Any crop result, including cancel and error, goes to
		// handleCrop, which sorts it by resultCode.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// asSquare fixes the crop to a 1:1 aspect.
		filePath = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, filePath).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				// The crop is read from filePath, not from the result intent. The view gets a
				// 92x92 copy, while the full-size bitmap is kept for the upload.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
				Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, 92, 92, true);
				roundedImage = new RoundImage(bMapScaled);
				ivUserImage.setImageDrawable(roundedImage);

			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Only a crop that was read is uploaded.
			uploadImage();

		} else if (resultCode == Crop.RESULT_ERROR) {
			// An error result carries its cause and is shown as a short toast; a cancelled crop
			// matches neither branch and does nothing.
			Toast.makeText(MainActivitySetting.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// Turns a bitmap into Base64 text: JPEG at quality 50, then Base64.DEFAULT, which inserts line
	// breaks. A null bitmap falls back to the no_image drawable.
	public String getStringImage(Bitmap bmp) {
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		return encodedImage;
	}

	// Encodes bitmap off the main thread. makeRequest runs from onPostExecute on the main thread,
	// so the request is built only after encoded_string is written.
	private void uploadImage() {
		class UploadImage extends AsyncTask<Bitmap, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				makeRequest();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				Bitmap bitmap = params[0];
				encoded_string = getStringImage(bitmap);
				return null;
			}
		}

		UploadImage u = new UploadImage();
		u.execute(bitmap);
	}

	// Posts encoded_string and image_name to LINK_URL + "index.php". For id 42, image_name is
	// "42.jpg;42;" followed by register_date. The response is ignored, an error shows a message;
	// the request goes on the app's queue.
	private void makeRequest() {

		RequestQueue requestQueue = ((GlobalVariable) getApplicationContext()).getVolley();
		String host = LINK_URL + "index.php";

		StringRequest request = new StringRequest(Request.Method.POST, host, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showMessage("Gagal upload foto, silahkan ulangi");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("encoded_string", encoded_string);
				map.put("image_name", userchat[0] + ".jpg" + ";" + userchat[0] + ";" + register_date);
				return map;
			}
		};
		requestQueue.add(request);
	}

	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(this, mTheme);
	}

	// A cancelable themed dialog showing pesan with a single OK button.
	private void showMessage(String pesan) {
		createAlertDialogBuilder().setMessage(pesan).setCancelable(true)
				.setPositiveButton("OK", new ButtonMessage("Dismiss")).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
