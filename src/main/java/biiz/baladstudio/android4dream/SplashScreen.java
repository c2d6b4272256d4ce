/*
 * Runs the launch screen: it shows the app version, checks connectivity and sends an automatic
 * login POST to the server, then routes the user by the reply. The Volley reply sets the fields
 * respon and rc, which makeLogin and the LATER button of the update dialog both read to pick the
 * next activity. A newer server version shows the update dialog before any routing. For rc 2 the
 * device is also registered for push messages, either through GCMRegistrar or, when a registration
 * id already exists, on a background task that onDestroy cancels. The message receiver registered
 * in onCreate must be unregistered in onDestroy.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class SplashScreen extends Activity {
	
	// Made in onCreate and read once there to choose between logging in and the offline dialog.
	GCMConnectionDetector cd;
	// Its database is created in onCreate before any network call is made.
	private CopyAdapter mDbHelper;
	// Dialog theme passed to every builder made by createAlertDialogBuilder.
	private int mTheme;
	// pImei is the autologin value posted to the server; LINK_URL is the server base, and
	// "index.php" is appended to it.
	private String pImei, LINK_URL;
	// respon keeps the raw "respon" string of the login reply so that ButtonUpdate2 can route
	// later; group_id is built by GetGroupInfo as ids joined with ";".
	private String respon, group_id;
	// vers stays 0 if the package version cannot be read, so any server version above 0 then shows
	// the update dialog.
	private int rc, vers = 0;
	// Blocking HTTP helper, so it is called only from doInBackground in GetGroupInfo.
	JSONParser classJsonParser = new JSONParser();
	
	@Override 
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_splash);
		
		// Status bar colouring needs API 21; older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
		
		// Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);
        
        // Register custom Broadcast receiver to show messages on activity
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                GCMCommonUtilities.DISPLAY_MESSAGE_ACTION));	
        cd = new GCMConnectionDetector(getApplicationContext());
        
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        
        // The application object is cast to GlobalVariable, so the manifest must declare that
        // class as the application.
        GlobalVariable gv = ((GlobalVariable)getApplicationContext());
		LINK_URL = gv.getGlobalURL();
		
		// getDeviceId may return null, which getParams below turns into an empty string.
		TelephonyManager mngr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE );
		pImei = mngr.getDeviceId();
		mDbHelper = new CopyAdapter(this);
        mDbHelper.createDatabase();
        
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
        
        TextView bottom_text = (TextView)findViewById(R.id.bottom_text);
        TextView bottom_text2 = (TextView)findViewById(R.id.bottom_text2);
        
        // The version code labels the screen and is compared with the server's "versi" value.
        try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			vers = pInfo.versionCode;
		} catch (Exception e) {
			Log.e("YourActivity", "Error getting version");
		}
		
        bottom_text.setText("Biiz App v" + vers);
        bottom_text.setTypeface(face2);
        bottom_text2.setTypeface(face);   
        
         
        
		
		// Without a connection no request is sent; the offline dialog's OK button only finishes
		// the activity.
		if(cd.isConnectingToInternet()){	 
			makeLogin();
		}
		else{
			showMessage();
		}
	}
	
	// Posts autologin to LINK_URL + "index.php" and handles the reply on the main thread. The
	// reply must be a JSON object holding "respon", "rc" and "versi"; a missing key or bad JSON
	// ends in showMessageServer, as does any network error.
	private void makeLogin (){
		RequestQueue requestQueue = ((GlobalVariable) getApplicationContext()).getVolley();
		StringRequest myReq = new StringRequest(Request.Method.POST,
				LINK_URL + "index.php",
				new Response.Listener<String>() {
					public void onResponse(String response) {						
						Log.d("RESPON SPLASH >>>>", response);
						try {
							JSONObject json = new JSONObject(response);
							respon = json.getString("respon");
							rc = json.getInt ("rc");
							// Example: with vers 12, a "versi" of 13 shows the update dialog and
							// routing waits for its buttons, while 12 or less routes at once by
							// rc.
							int server_version = json.getInt("versi");
							if (server_version > vers) {
								showUpdate(server_version);
							} else {
							
								// rc 0 and rc 2 open MainActivitySetting, rc 1 opens ClassValidasi
								// and rc 99 opens MainActivity; any other value leaves this screen
								// open with no dialog.
								if (rc == 0) {

									// The same session setup runs for rc 0, 1 and 2: the login
									// reply is stored as the chat user, attachment flags are
									// cleared and message and service start flags are set.
									GlobalVariable gv = ((GlobalVariable)getApplicationContext());
									gv.setUserChat(respon);
									gv.setAttachFile(false);
									gv.setAttachFileAudio(false);
									gv.setStartMessage(true);
									gv.setStartService(true);
									Intent menuIntent = new Intent(SplashScreen.this, MainActivitySetting.class);  
									startActivity(menuIntent);
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

								} else if (rc == 1) {

									GlobalVariable gv = ((GlobalVariable)getApplicationContext());
									gv.setUserChat(respon);
									gv.setAttachFile(false);
									gv.setAttachFileAudio(false);
									gv.setStartMessage(true);
									gv.setStartService(true);
									Intent menuIntent = new Intent(SplashScreen.this, ClassValidasi.class);  
									startActivity(menuIntent);
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

								} else  if (rc == 2) {

									// rc 2 routes like rc 0 and then also sets up push
									// registration, even though finish() has already been called.
									GlobalVariable gv = ((GlobalVariable)getApplicationContext());
									gv.setUserChat(respon);
									gv.setAttachFile(false);
									gv.setAttachFileAudio(false);
									gv.setStartMessage(true);
									gv.setStartService(true);
									Intent menuIntent = new Intent(SplashScreen.this, MainActivitySetting.class);  
									startActivity(menuIntent);
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

									// Get GCM registration id
									final String regId = GCMRegistrar.getRegistrationId(SplashScreen.this);

									// Check if regid already presents
									if (regId.equals("")) {
										// Registration is not present, register now with GCM			
										GCMMainActivity.name = gv.getUserChat()[1];
										// Fields 1 and 3 of the stored user are handed to
										// GCMMainActivity before registering, so the reply needs
										// at least four fields.
										GCMMainActivity.email = gv.getUserChat()[3];
										GCMRegistrar.register(SplashScreen.this, GCMCommonUtilities.SENDER_ID);
									} else {
										// Device is already registered on GCM; register on the server,
										// off the UI thread (the task is cancelled in onDestroy()).
										final Context context = SplashScreen.this;
										// The task is kept in mRegisterTask so that onDestroy can
										// cancel it while it runs.
										mRegisterTask = new AsyncTask<Void, Void, Void>() {

											@Override
											protected Void doInBackground(Void... params) {
												// Register on our server
												String[] user = respon.split(";");													
												// The reply is split on ";" and fields 1 and 3 are
												// sent with the existing registration id.
												GCMServerUtilities.register(context, user[1], user[3], regId);
												return null;
											}

											@Override
											protected void onPostExecute(Void result) {
												// Clearing the reference tells onDestroy there is
												// nothing left to cancel.
												mRegisterTask = null;
											}

										};
										mRegisterTask.execute(null, null, null);
									}

								} else if (rc == 99) {

									Intent menuIntent = new Intent(SplashScreen.this, MainActivity.class);  
									startActivity(menuIntent);
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								}
							}
 
						} catch (JSONException e) {
							// A reply that is not JSON or lacks one of the keys is shown as the
							// server being unreachable.
							showMessageServer();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						showMessageServer();
					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String,String>();
				params.put("autologin",pImei == null ? "" : pImei);
				return params;
			}
		};
		requestQueue.add(myReq);
	}
	
	// All three dialogs are built here, so they share the theme in mTheme.
	private AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialogPro.Builder(this, mTheme);
    }
	
	// Not cancelable, so the only way out is OK, which closes the activity.
	private void showMessage(){
		AlertDialog.Builder builder = createAlertDialogBuilder();
		builder.setTitle("You are in offline mode");
		builder.setMessage("to continue, connect to a WiFi or mobile network")
		       .setCancelable(false)
		       .setPositiveButton("OK", new ButtonMessage("Dismiss"))
		       .show();

	}
	
	// Shared OK handler of the offline and server dialogs; clicking it finishes the activity.
	public class ButtonMessage implements DialogInterface.OnClickListener{
    	public ButtonMessage(CharSequence showWhenClicked){
    	}
    	public void onClick(DialogInterface dialog, int id){
    		finish();
    	}
    }
	
	private void showMessageServer(){
		AlertDialog.Builder builder = createAlertDialogBuilder();
		builder.setMessage("server cannot be reach at this moment")
		       .setCancelable(false)
		       .setPositiveButton("OK", new ButtonMessage("Dismiss"))
		       .show();

	}
	
	// The UPDATE button opens the store and the LATER button carries on with the rc already stored
	// by makeLogin.
	private void showUpdate(int server_version){
		AlertDialog.Builder builder = createAlertDialogBuilder();
		builder.setTitle("Update BiizApp v" + server_version);
		builder.setMessage("your version is out of date, please update on playstore")
		       .setCancelable(false)
		       .setPositiveButton("UPDATE", new ButtonUpdate("Dismiss"))
		       .setNegativeButton("LATER", new ButtonUpdate2("Dismiss"))
		       .show();

	}
	
	// Opens this app's store page and then closes the splash screen whichever store intent worked.
	public class ButtonUpdate implements DialogInterface.OnClickListener{
    	public ButtonUpdate(CharSequence showWhenClicked){
    	}
    	public void onClick(DialogInterface dialog, int id){
    		final String appPackageName = getPackageName();
		    // The market scheme is tried first; it throws ActivityNotFoundException when no app
		    // can handle it.
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
 
		    // Fall back to the web store when no market app is installed
		    try {
		        startActivity(intent);
		    } catch (ActivityNotFoundException anfe) {
		        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
		        startActivity(intent);
		    }
		 
		    finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}
    }
	
	// Runs the same routing as makeLogin from the stored rc and respon, because the user chose to
	// go on with the old version.
	public class ButtonUpdate2 implements DialogInterface.OnClickListener{
    	public ButtonUpdate2(CharSequence showWhenClicked){
    	}
    	public void onClick(DialogInterface dialog, int id){
    		// rc and respon were set in onResponse before showUpdate was called, so they hold the
    		// values of the same reply.
    		if (rc == 0) {

				GlobalVariable gv = ((GlobalVariable)getApplicationContext());
				gv.setUserChat(respon);
				gv.setAttachFile(false);
				gv.setAttachFileAudio(false);
				gv.setStartMessage(true);
				gv.setStartService(true);
				Intent menuIntent = new Intent(SplashScreen.this, MainActivitySetting.class);  
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			} else if (rc == 1) {

				GlobalVariable gv = ((GlobalVariable)getApplicationContext());
				gv.setUserChat(respon);
				gv.setAttachFile(false);
				gv.setAttachFileAudio(false);
				gv.setStartMessage(true);
				gv.setStartService(true);
				Intent menuIntent = new Intent(SplashScreen.this, ClassValidasi.class);  
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			} else  if (rc == 2) {

				GlobalVariable gv = ((GlobalVariable)getApplicationContext());
				gv.setUserChat(respon);
				gv.setAttachFile(false);
				gv.setAttachFileAudio(false);
				gv.setStartMessage(true);
				gv.setStartService(true);
				Intent menuIntent = new Intent(SplashScreen.this, MainActivitySetting.class);  
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(SplashScreen.this);

				// Check if regid already presents
				if (regId.equals("")) {
					// Registration is not present, register now with GCM			
					GCMMainActivity.name = gv.getUserChat()[1];
					GCMMainActivity.email = gv.getUserChat()[3];
					GCMRegistrar.register(SplashScreen.this, GCMCommonUtilities.SENDER_ID);
				} else {
					// Device is already registered on GCM; register on the server,
					// off the UI thread (the task is cancelled in onDestroy()).
					final Context context = SplashScreen.this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							String[] user = respon.split(";");													
							GCMServerUtilities.register(context, user[1], user[3], regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}

			} else if (rc == 99) {

				Intent menuIntent = new Intent(SplashScreen.this, MainActivity.class);  
				startActivity(menuIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

		}
    }
	
			// Posts the first ";" field of respon as group_cek on a background thread and writes
			// the result into the rc and group_id fields. It returns null and onPostExecute does
			// nothing, so callers must read those fields afterwards.
			class GetGroupInfo extends AsyncTask<String, String, String> {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

				}

				/**
				 * Fetches the user's group ids in background thread
				 * */
				@Override
				protected String doInBackground(String... args) {

					// Field 0 of the stored login reply is the value sent as group_cek.
					String[] userchat = respon.split(";");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("group_cek", userchat[0]));

					//getting JSON string from URL
					JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);

					// Check your log cat for JSON reponse
					Log.d("Inbox JSON: ", json.toString());

					try {
						
						// An rc of 0 means "respon" is an array of group objects; any other rc
						// sets rc to 99, the code that opens MainActivity.
						if (json.getInt("rc") == 0) {
							rc = 0;

							// looping through all groups
							JSONArray index = json.getJSONArray("respon");
							for(int i = 0; i < index.length(); i++){
								JSONObject c = index.getJSONObject(i);

								// Ids are joined with ";": for ids "4" and "9" group_id becomes
								// "4;9", and an empty array leaves group_id unchanged.
								if (i == 0) {
									group_id = c.getString("id");	
								} else {
									group_id = group_id + ";" + c.getString("id");
								}					    							
							}
						} else {
							rc = 99;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}


					return null;
				}

				@Override
				protected void onPostExecute(String urlFileNya) {


				}

			}
	
	// Handles DISPLAY_MESSAGE_ACTION broadcasts while this activity lives: it wakes the device,
	// logs the message text and lets the device sleep again.
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reading the extras assumes every broadcast carries a bundle holding EXTRA_MESSAGE.
            String newMessage = intent.getExtras().getString(GCMCommonUtilities.EXTRA_MESSAGE);
          
          // Waking up mobile if it is sleeping
	        GCMWakeLocker.acquire(getApplicationContext());	 
	         
	        Log.d("THIS GCM MESSAGE >>>>", newMessage);
	        // Release the wake lock again
	        GCMWakeLocker.release();
        }
    };
    
    /**
     * This thread needed to register the device for push notifications.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
	
	// Cleanup for the work started in onCreate and in the rc 2 branch.
	@Override
    protected void onDestroy() {
        // cancel(true) interrupts a registration still running in the background.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws if the receiver is not registered; the catch logs that and
        // lets super.onDestroy still run.
        try {	 
	        //UNREGISTER Broadcast when activity is destroyed
	        unregisterReceiver(mHandleMessageReceiver);
	        GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
        	Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
}
