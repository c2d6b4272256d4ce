/*
 * Shows a group's picture, name and members. onCreate reads the base URL, the group record (id at
 * 0, name at 1) and the user's chat record from GlobalVariable, shows the name and picture, and
 * starts GetGroupInfo. GetGroupInfo shows a wait dialog and posts the user's id as "group_cek". It
 * keeps only the server entry whose id equals this group's id and turns each member record into a
 * row for AdapterDetailGroup. onPostExecute closes the dialog and attaches the adapter.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of the open group (GlobalVariable group info): its picture, its name and its members.
 * The members come from the server's group list ("group_cek"): the entry of this group carries
 * "members" as records id;name;email joined by "|" and "admin" as the creator's id.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class DetailGroupActivity extends Activity {
	private String LINK_URL;
	private String[] group_info, userchat;
	private int mTheme;
	private AlertDialog dialogProgress;
	private ListView listView;
	private ArrayList<HashMap<String, String>> indexList;
	private AdapterDetailGroup adapter;
	private RoundImage roundedImage;
	JSONParser classJsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_group);
		// setStatusBarColor exists from API 21 on, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		LINK_URL = gv.getGlobalURL();
		group_info = gv.getGroupInfo();
		userchat = gv.getUserChat();
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
		final ImageView img_group = (ImageView) findViewById(R.id.imgAvatar);
		TextView txt_group = (TextView) findViewById(R.id.txt_group);
		listView = (ListView) findViewById(R.id.listView);
		indexList = new ArrayList<HashMap<String, String>>();
		// The adapter wraps indexList itself. It is attached only after the background thread has
		// filled the list, so no change notification is needed.
		adapter = new AdapterDetailGroup(this, indexList);

		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		txt_group.setText(group_info[1]);
		txt_group.setTypeface(face2);
		// Picture path is base URL + "images/" + group id + ".jpg"; member pictures use the same
		// scheme with the member id.
		UrlImageViewHelper.setUrlDrawable(img_group, LINK_URL + "images/" + group_info[0] + ".jpg", R.drawable.no_image, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				roundedImage = new RoundImage(loadedBitmap);
				img_group.setImageDrawable(roundedImage);
			}
		});

		new GetGroupInfo().execute();
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	class GetGroupInfo extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			// The user may dismiss the wait dialog by tapping outside; the request carries on, and
			// onPostExecute still attaches the list.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server answers with the user's groups, and the current group is picked out on
			// the client.
			params.add(new BasicNameValuePair("group_cek", userchat[0]));
			JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// rc 0 means success here. A failed request yields an empty object, getInt throws
				// JSONException, the catch prints it, and the list stays empty.
				if (json.getInt("rc") == 0) {
					JSONArray index = json.getJSONArray("respon");
					for (int i = 0; i < index.length(); i++) {
						JSONObject c = index.getJSONObject(i);
						if (!c.getString("id").equals(group_info[0])) continue;
						String group_admin = c.getString("admin");
						String[] members = c.getString("members").split("\\|");
						for (int m = 0; m < members.length; m++) {
							String[] member = members[m].split(";");
							// Records with fewer than three fields are skipped; an empty "members"
							// splits into one empty record and yields no rows.
							if (member.length < 3) continue;
							HashMap<String, String> map = new HashMap<String, String>();
							// Example: "5;n1;e1" with admin "9" becomes First "5", Second "e1",
							// Third "n1", Fifth "member". The email goes under "Second" and the
							// name under "Third".
							map.put("First", member[0]);
							map.put("Second", member[2]);
							map.put("Third", member[1]);
							map.put("Fourth", LINK_URL + "images/" + member[0] + ".jpg");
							map.put("Fifth", member[0].equals(group_admin) ? "admin" : "member");
							indexList.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialogProgress.dismiss();
			listView.setAdapter(adapter);
		}
	}
}
