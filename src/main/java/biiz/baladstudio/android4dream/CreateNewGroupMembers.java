/*
 * Loads the current user's friends from the server into a list so they can be picked as group
 * members, then forwards to CreateNewGroup. The GetSearch task runs once at startup behind a
 * progress dialog and fills indexList, the list that backs the adapter. The proceed button reads
 * the member selection from application state and blocks while it still equals "default".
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CreateNewGroupMembers extends Activity {
	private String LINK_URL;
	private int rc,mTheme;
	private String[] userchat;
	private JSONParser classJsonParser = new JSONParser();
	private ListView listVIewItems;
	private RelativeLayout friendlist_layout, layout_not_found;
	private AlertDialog dialogProgress;
	private CustomElementsAdapter adapter;
	/**
	 * Shared with the adapter; the background task appends rows to it, and the list is re-bound on
	 * the UI thread afterwards.
	 */
	private ArrayList<HashMap<String, String>> indexList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_group_members);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}
		final GlobalVariable gv = (GlobalVariable) getApplicationContext();
		userchat = gv.getUserChat();
		LINK_URL = gv.getGlobalURL();
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		
		Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
		TextView txt_group = (TextView)findViewById(R.id.txt_group);
		
		layout_not_found = (RelativeLayout) findViewById(R.id.layout_not_found);
		friendlist_layout = (RelativeLayout) findViewById(R.id.friendlist_layout);
		listVIewItems = (ListView) findViewById(R.id.listView);
		indexList = new ArrayList<HashMap<String, String>>();
		adapter = new CustomElementsAdapter(this, indexList);
		
		TextView friend_not_found = (TextView)findViewById(R.id.friend_not_found);
		TextView friend_list = (TextView)findViewById(R.id.friend_list);
		
		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent menuIntent = new Intent(CreateNewGroupMembers.this,MainActivitySlide.class);
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		
		RippleView proses = (RippleView) findViewById(R.id.proses);
		proses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// matches("default") is true only when the whole string is exactly "default",
				// which is taken to mean no member was chosen.
				if(gv.getMemberGroup().matches("default")) {
					showMessage();
				} else {
					Intent menuIntent = new Intent(CreateNewGroupMembers.this,CreateNewGroup.class);
					startActivity(menuIntent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
			}
		});
		
		listVIewItems.setAdapter(adapter);
		txt_group.setTypeface(face2);
		friend_not_found.setTypeface(face2);
		friend_list.setTypeface(face2);
		
		// The friend list is fetched every time this screen is created.
		new GetSearch().execute();
	}
	
	@SuppressWarnings("deprecation")
	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}
	
	@SuppressWarnings("deprecation")
	private AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialogPro.Builder(this, mTheme);
	}
	
	private void showMessage() {
		createAlertDialogBuilder()
		.setMessage("member grup tidak ditemukan")
		.setCancelable (true)
		.setPositiveButton("OK", new ButtonMessage ("Dismiss"))
		.show ();
	}
	/** Algoritma mengambil daftar teman untuk dipilih sebagai member grup */
	class GetSearch extends AsyncTask < String, String, String > {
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
		protected String doInBackground(String...args) {
	        // The request sends only userchat[0] under the "friends" key.
	        Log.d("Inbox USER: ",userchat[0]);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("friends",userchat[0]));     	
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				if(json.getInt("rc") == 0) {		
					rc = 0;	
					// Each friend becomes a row keyed First to Fifth: id, name, email, picture URL
					// LINK_URL + "images/" + id + ".jpg", and the fixed tag "friend".
					JSONArray index = json.getJSONArray("respon");
					for(int i =0; i < index.length(); i++) {
						JSONObject c = index.getJSONObject(i);
						String friend_id = c.getString("id");
						String friend_name = c.getString("name");
						String friend_email = c.getString("email");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("First", friend_id);
						map.put("Second", friend_name);
						map.put("Third", friend_email);
						map.put("Fourth", LINK_URL+"images/"+friend_id+".jpg");
						map.put("Fifth", "friend");			    
						indexList.add(map);
					}
				} else {
					// 99 marks both a non-zero server rc and a parse error; in either case the
					// layouts are left as they were.
					rc = 99;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 99;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String urlFileNya) {	
			// The dialog is always dismissed, whether the fetch succeeded or failed.
			dialogProgress.dismiss();
			if(rc == 0) {
				layout_not_found.setVisibility(View.GONE);
				friendlist_layout.setVisibility(View.VISIBLE);
				// Setting the adapter again re-binds the list so the rows added in the background
				// are shown.
				listVIewItems.setAdapter(adapter);
			}			
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and MainActivitySlide is then started
		// explicitly.
		super.onBackPressed();
		Intent menuIntent = new Intent(this,MainActivitySlide.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	/**
	 * The label passed in is ignored and onClick does nothing; a positive button click dismisses
	 * the dialog by itself.
	 */
	public class ButtonMessage implements DialogInterface.OnClickListener {
		public ButtonMessage(CharSequence showWhenClicked) {}
		
		@Override
	    public void onClick (DialogInterface dialog, int which) {
	    }
	}
}
