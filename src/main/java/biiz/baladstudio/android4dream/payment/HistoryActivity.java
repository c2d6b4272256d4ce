/*
 * Shows a member's transaction history in one list with two tabs, each loading a different server
 * history. A tab tap, and onCreate for the first tab, starts an AsyncTask that empties the list
 * and shows a progress dialog. The task then fetches the history for the stored payment username
 * off the main thread and turns each entry into a map keyed "First" and "Second". Back on the main
 * thread it swaps those rows into indexList and shows either the list or the empty-state view.
 * Both tasks share indexList, adapter, rc, json, index and dialogProgress with the activity, and
 * back navigation by button or ripple returns to MembershipActivity.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "InflateParams" })
public class HistoryActivity extends Activity {

	private TextView txt_nothing;
	private RelativeLayout nothingtoshow;
	private AlertDialog dialogProgress;
	// mTheme styles the progress dialogs. rc is set by whichever task ran last, and 1 means rows
	// were found.
	private int mTheme, rc;
	ListView listView;

	JSONArray index = null;
	// Backing list of adapter; it is changed only on the main thread, in onPreExecute and
	// onPostExecute.
	ArrayList<HashMap<String, String>> indexList;

	private JSONObject json;
	JSONParser classJsonParser = new JSONParser();

	private AdapterHistory adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_history_transaksi);
		// Must be set before any task starts, since createProgressDialog reads it.
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light_0.otf");

		listView = (ListView) findViewById(R.id.listView);
		indexList = new ArrayList<>();
		adapter = new AdapterHistory(this, indexList, this);

		TextView txt_header = (TextView) findViewById(R.id.txt_header);
		final TextView txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
		final TextView txt_tab2 = (TextView) findViewById(R.id.txt_tab2);
		txt_nothing = (TextView) findViewById(R.id.txt_nothing);

		nothingtoshow = (RelativeLayout) findViewById(R.id.nothing);

		RippleView layout_tab1 = (RippleView) findViewById(R.id.layout_tab1);
		layout_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap starts a new fetch even while one is running, and whichever finishes
				// last decides the rows shown.
				new RekapPrabayar().execute();
				// Highlights the chosen tab in white and dims the other.
				txt_tab1.setTextColor(Color.parseColor("#ffffff"));
				txt_tab2.setTextColor(Color.parseColor("#b4cad2"));
			}
		});

		RippleView layout_tab2 = (RippleView) findViewById(R.id.layout_tab2);
		layout_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RekapPascabayar().execute();
				txt_tab2.setTextColor(Color.parseColor("#ffffff"));
				txt_tab1.setTextColor(Color.parseColor("#b4cad2"));
			}
		});

		RippleView rlback = (RippleView) findViewById(R.id.layout_back);
		rlback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent menuIntent = new Intent(HistoryActivity.this, MembershipActivity.class);
				startActivity(menuIntent);
				// Finishing after the start removes this screen, so back from MembershipActivity
				// does not return here.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		txt_header.setTypeface(face);
		txt_tab1.setTypeface(face);
		txt_tab2.setTypeface(face);
		txt_nothing.setTypeface(face);
		// Opens on the first tab's history without a tap.
		new RekapPrabayar().execute();
	}

	class RekapPascabayar extends AsyncTask<String, String, String> {
		// filled off the main thread, handed to the list in onPostExecute
		private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// drop the rows of the previously shown tab
			indexList.clear();
			adapter.notifyDataSetChanged();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {

			GlobalVariable gv;
			gv = (GlobalVariable) getApplicationContext();
			// Element 0 is used as the username and appended to the URL as given; params stays
			// empty, so the POST carries no body fields.
			String[] userdata = gv.getUserPayment();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<>();
			json = classJsonParser.makeHttpRequest("https://pay.example/mobile/pascahistory?username="+userdata[0], "POST", params);
			Log.d("Inbox JSON: ", json.toString());

			try {
				index = json.getJSONArray("Response");
				// isNull is true for a null first element and also when the array is empty, so an
				// empty Response array gives rc 0 and the empty-state view.
				if (index.isNull(0)) rc = 0;
				else {
					rc = 1;
					for (int i = 0; i < index.length(); i++) {
						JSONObject c = index.getJSONObject(i);
						// Each entry must hold a PascaTransaction object with msg and tgl. A
						// missing one throws JSONException, which sets rc 0 and stops the loop,
						// while the rows parsed before it are kept.
						JSONObject e = c.getJSONObject("PascaTransaction");

						String msg = e.getString("msg");
						String tgl = e.getString("tgl");

						HashMap<String, String> map = new HashMap<>();
						map.put("First", msg);
						map.put("Second", tgl);

						rows.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Also covers a reply with no Response array.
				rc = 0;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String urlFileNya) {
			dialogProgress.dismiss();
			// this reply's rows replace the list's, so rows of a tab left while loading do not stay
			indexList.clear();
			indexList.addAll(rows);
			adapter.notifyDataSetChanged();
			// The adapter is attached only here, on a reply that has rows.
			if (rc == 1) {
				nothingtoshow.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
					{
					}
				});
			} else {
				nothingtoshow.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	class RekapPrabayar extends AsyncTask<String, String, String> {
		// filled off the main thread, handed to the list in onPostExecute
		private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// drop the rows of the previously shown tab
			indexList.clear();
			adapter.notifyDataSetChanged();
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
		}

		@Override
		protected String doInBackground(String... args) {

			GlobalVariable gv;
			gv = (GlobalVariable) getApplicationContext();
			String[] userdata = gv.getUserPayment();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<>();
			json = classJsonParser.makeHttpRequest("https://pay.example/mobile/prahistory?username="+userdata[0], "POST", params);
			Log.d("Inbox JSON: ", json.toString());

			try {
				// Unlike the other tab, this reply states its outcome in "code". Any value but 1
				// shows the empty-state view; for example, code 0 with a data array leaves the
				// list empty.
				rc = json.getInt("code");
				if (rc == 1) {
					index = json.getJSONArray("data");
					for (int i = 0; i < index.length(); i++) {
						JSONObject c = index.getJSONObject(i);
						// Entries use the same PascaTransaction key, but only member_msg is read,
						// so this tab's rows have no "Second" value.
						JSONObject e = c.getJSONObject("PascaTransaction");

						String msg = e.getString("member_msg");

						HashMap<String, String> map = new HashMap<>();
						map.put("First", msg);

						rows.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rc = 0;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String urlFileNya) {
			dialogProgress.dismiss();
			// this reply's rows replace the list's, so rows of a tab left while loading do not stay
			indexList.clear();
			indexList.addAll(rows);
			adapter.notifyDataSetChanged();
			if (rc == 1) {
				nothingtoshow.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
					{
					}
				});
			} else {
				nothingtoshow.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}


	// Each task makes a new dialog and stores it in dialogProgress, which that task's
	// onPostExecute dismisses.
	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	// Replaces the default back action, so leaving always reopens MembershipActivity with a fade
	// and finishes this screen.
	@Override
	public void onBackPressed()
	{
		Intent menuIntent = new Intent(this, MembershipActivity.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
