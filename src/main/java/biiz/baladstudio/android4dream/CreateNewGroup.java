/*
 * Collects a group name, a description and an optional square-cropped picture, then creates the
 * group on the server in a fixed chain. The chain runs as: encode the image in the background,
 * POST it with Volley, POST the group record, then sign each chosen member with one request at a
 * time. Each step is started from the previous step's success callback. The steps share the
 * activity fields group_id, encoded_string, rc, memberIndex, count and dialogProgress. When the
 * last member is signed, it stores the group in application state and local history and opens
 * ActivityGroup.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class CreateNewGroup extends Activity {
	// Base URL from application state; the image POST goes to it directly, while the group and
	// sign requests append "index.php".
	private String LINK_URL;
	private ImageView img_profile;
	
	// Only indexes 0 and 1 are read, as the last two fields of every request, and index 1 is also
	// stored in the group info.
	private String[] userchat;
	// Full-size cropped picture; it stays null until a crop succeeds, and getStringImage then
	// substitutes the no_image drawable.
	private Bitmap bitmap;
	// encoded_string is written by the background encode task and read by the Volley request's
	// getParams, which only runs after that task has finished.
	private String group_title, group_desc, group_member,encoded_string;
	private String[] arr_member;
	// memberIndex and count always advance together, so count is memberIndex + 1; rc is
	// overwritten by both CreateGroup and SignGroupMembers.
	private int memberIndex = 0,rc, mTheme, count = 1;
	private Uri filePath;
    private AlertDialog dialogProgress;
	private CopyAdapter mDbHelper;
	private String group_id;
	JSONParser classJsonParser = new JSONParser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_group);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}
		
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		userchat = gv.getUserChat();
		LINK_URL = gv.getGlobalURL();
		group_member = gv.getMemberGroup();
		// The separator is regex-escaped because split takes a pattern; "a|b|c" gives three
		// members, and each one gets its own sign request.
		arr_member = group_member.split("\\|");
		mDbHelper = new CopyAdapter(this);
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		
		img_profile = (ImageView)findViewById(R.id.img_profile);
		
		Typeface face = Typeface.createFromAsset(getAssets(),
	            "fonts/Proxima_Nova_Regular.otf");
		Typeface face2 = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald_Regular.ttf");
		
		TextView txt_group = (TextView)findViewById(R.id.txt_group);
		TextView txt_create = (TextView)findViewById(R.id.txt_create);
		TextView txt_members = (TextView)findViewById(R.id.txt_members);
		final EditText edit_groupname = (EditText)findViewById(R.id.edit_groupname);
		final EditText edit_groupdesc = (EditText)findViewById(R.id.edit_groupdesc);
		
		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent menuIntent = new Intent(CreateNewGroup.this,CreateNewGroupMembers.class);
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		
		RippleView btn_create = (RippleView) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// matches("") is true only for empty text, so a value of spaces passes the check.
				if(edit_groupname.getText().toString().matches("")) {
					showMessage("Nama grup tidak boleh kosong");
				} else if(edit_groupdesc.getText().toString().matches("")) {
					showMessage("Deskripsi tidak boleh kosong");
				} else {
					// group_id is "group_" plus a 12-digit day-month-year-hour-minute-second
					// stamp; it is regenerated on every press, so a retry after a failure creates
					// a new group id.
					SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
					group_id = "group_" + s.format(new Date());				
					group_title = edit_groupname.getText().toString();
					group_desc = edit_groupdesc.getText().toString();
					// Starts the chain, which runs encode, image upload, CreateGroup and then
					// SignGroupMembers.
					uploadImage();
				}
			}
		});
		
		RelativeLayout img_choose = (RelativeLayout) findViewById(R.id.img_choose);
		img_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crop.pickImage(CreateNewGroup.this);
			}
		});
		
		edit_groupname.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if( ! hasFocus) {
		        	hideKeyboard(v);
		        }
		    }
		});
		edit_groupdesc.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if( ! hasFocus) {
		        	hideKeyboard(v);
		        }
		    }
		});
		
		txt_group.setTypeface(face2);
		txt_create.setTypeface(face);
		txt_members.setTypeface(face);
		edit_groupname.setTypeface(face);
		edit_groupdesc.setTypeface(face);
	}
	
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// A pick result goes on to cropping only when it is OK, but every crop result is passed on
		// so that a crop error can be shown.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes the same cache file, and filePath is kept so handleCrop can read the
		// output back.
		filePath = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, filePath).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				// The full cropped bitmap is kept for upload; only the preview is scaled to 92x92.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
				Bitmap bMapScaled  = Bitmap.createScaledBitmap(bitmap, 92, 92, true);
			    img_profile.setImageBitmap(bMapScaled);
			} catch (IOException e) {
				// If reading fails, bitmap keeps its earlier value, which may be null and then
				// falls back to the default image.
				e.printStackTrace();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Always returns an image: a null bitmap becomes the no_image resource, which is compressed to
	// JPEG at quality 50 and encoded with Base64.DEFAULT, which wraps lines.
	public String getStringImage(Bitmap bmp){
		if(bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		return encodedImage;
	}
	
	@SuppressWarnings("deprecation")
	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}
	
	@SuppressWarnings("deprecation")
	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(this, mTheme);
	}
	
	private void showMessage(String text) {
		createAlertDialogBuilder()
		.setMessage(text)
		.setCancelable (true)
		.setPositiveButton("OK", new ButtonMessage ("Dismiss"))
		.show ();
	}
	/** Algoritma upload gambar */
	private void uploadImage() {
		// Encoding runs off the UI thread; onPostExecute runs back on the UI thread and only then
		// fires makeRequest, so encoded_string is already set.
		class UploadImage extends AsyncTask<Bitmap,Void,String> {
			@Override
			protected void onPreExecute(){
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
		UploadImage ui = new UploadImage();
		ui.execute(bitmap);
	}
	/** Kirim gambar grup ke server, lalu buat grup */
	private void makeRequest(){
	    RequestQueue requestQueue = ((GlobalVariable) getApplicationContext()).getVolley();
	    StringRequest request = new StringRequest(Request.Method.POST, LINK_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            	// The group is created only after the image POST succeeds; on a Volley error the
            	// chain stops before any progress dialog is shown.
            	new CreateGroup().execute();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	showMessage("Gagal membuat grup, silahkan ulangi");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("encoded_string", encoded_string);
                // For a group_id of "group_X" this sends "group_X.jpg;group_X;000000".
                params.put("image_name", group_id + ".jpg;" + group_id + ";000000");
                return params;
            }
        };
	    requestQueue.add(request);
	}
	/** Algoritma bikin grup baru menuju server */
	class CreateGroup extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This one dialog is reused by SignGroupMembers for progress text and is dismissed by
			// whichever step ends the chain.
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Creating group ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}
		@Override
		protected String doInBackground(String... args) {
	        // Six semicolon-joined fields in a fixed order: id, title, description, the raw
	        // pipe-separated member string, then userchat[0] and userchat[1].
	        String param = group_id + ";" + group_title + ";" + group_desc + ";" +group_member + ";" +userchat[0] + ";" +userchat[1]; 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("group", param));     	
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
			Log.d("Inbox CREATE: ", json.toString());
			try {
				// A response without an integer "rc" counts as failure (rc = 1).
				rc = json.getInt("rc");
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 1;
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(String urlFileNya) {
			if(rc == 0) {
				// A new group signs its members from the first, also after a failed attempt.
				memberIndex = 0;
				count = 1;
				new SignGroupMembers().execute();
			} else {
				dialogProgress.dismiss();
				showMessage("Gagal membuat grup, silahkan ulangi");
			}
		}
	}
	/** Algoritma mendaftar member grup ke server, satu per satu */
	class SignGroupMembers extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With three members the text shows 1/3, 2/3 and 3/3 across the three chained tasks.
			dialogProgress.setMessage("Creating Group ..\n"+count+"/"+arr_member.length+" members");
		}    
		@Override
		protected String doInBackground(String... args) {
			// Each request signs only arr_member[memberIndex], which onPostExecute advances before
			// starting the next task.
			String param = group_id + ";" + group_title + ";" + arr_member[memberIndex] + ";" +userchat[0] + ";" +userchat[1]; 
	        Log.d("PARAM GROUP >>", param);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sign", param));     	
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
			Log.d("Inbox SIGN: ", json.toString());
			try {
				rc = json.getInt("rc");
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 1;
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(String urlFileNya) {
			if(rc == 0) {
				// Completion is decided by count: with three members, the third successful
				// response has count 3 and finishes.
				if(count == arr_member.length) {
					dialogProgress.dismiss();
					GlobalVariable gv = (GlobalVariable) getApplicationContext();
					// Stored as "id;title;userchat[1]" in application state.
					gv.setGroupInfo(group_id + ";" + group_title + ";" + userchat[1]);
					SimpleDateFormat t = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					String datetime = t.format(new Date());
					SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
					String ref_id = s.format(new Date());
					// datetime looks like "dd-MM-yyyy HH:mm", so time[1] is the HH:mm part used as
					// the history time.
					String[] time = datetime.split(" ");	
					mDbHelper.setDataConfigure("biizchat", "db_group");
					mDbHelper.setGroupHistory(time[1], group_id, group_title, "group created " + datetime,"OTHER","pending",ref_id, userchat[0],userchat[1]);
					Intent menuIntent = new Intent(CreateNewGroup.this,ActivityGroup.class);
					startActivity(menuIntent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				} else {
					// Starting the next task from onPostExecute keeps the sign requests strictly
					// one after another.
					count++;
					memberIndex++;
					new SignGroupMembers().execute();
				}	
			} else {
				// A failed member stops the chain; members signed before it are not undone, and a
				// retry creates a new group id.
				dialogProgress.dismiss();
				showMessage("Gagal menambahkan member, silahkan ulangi");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and the member picker is then started again
		// explicitly.
		super.onBackPressed();
		Intent menuIntent = new Intent(this,CreateNewGroupMembers.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	// The label passed in is ignored and onClick does nothing; the dialog still closes because a
	// positive button click dismisses it.
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {}
		
		@Override
	    public void onClick (DialogInterface dialog, int which) {
	    }
	}
}
