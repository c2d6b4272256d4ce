/*
 * Shows a charity member's dashboard. onCreate makes sure GlobalVariable holds the member,
 * potential and reward records, either by restoring them from the stored "db_auth" session or by
 * sending the user to FragmentLogin, then fills the header texts and starts GetDashboard.
 * GetDashboard fetches the PD entries, PD assignments, GD records and pending order on a
 * background thread and fills the two row lists. Its onPostExecute, on the main thread, stores the
 * assignments in GlobalVariable, attaches both adapters and shows the order. The ticket button
 * hands the raw order string to CharityDreamTiket through GlobalVariable and closes the dashboard.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charity dashboard: the member's record, potential and reward, the PD list (AdapterPD), the GD list
 * (AdapterGD) and the member's ticket order (CharityDreamTiket). Opened after the charity login, after
 * a PD/GD confirmation and after a ticket order.
 */
@SuppressLint("InlinedApi")
public class CharityDashboard extends Activity {
	/**
	 * Row keys in field order: GetDashboard stores the k-th ';' field of a GD record under
	 * COLUMNS[k], so field 0 lands under FIRST_COLUMN and field 9 under TENTH_COLUMN.
	 */
	private static final String[] COLUMNS = { Constant.FIRST_COLUMN, Constant.SECOND_COLUMN, Constant.THIRD_COLUMN,
			Constant.FOURTH_COLUMN, Constant.FIFTH_COLUMN, Constant.SIXTH_COLUMN, Constant.SEVENTH_COLUMN,
			Constant.EIGHT_COLUMN, Constant.NINTH_COLUMN, Constant.TENTH_COLUMN };
	/**
	 * Both lists are filled by GetDashboard's background thread and only wrapped in adapters in
	 * onPostExecute, after the filling has finished.
	 */
	private ArrayList<HashMap<String, String>> listPd = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> listGd = new ArrayList<HashMap<String, String>>();
	/**
	 * These keep "Default" when the server sends fewer than two assignments, and are passed to
	 * GlobalVariable either way.
	 */
	private String ass_data1 = "Default", ass_data2 = "Default";
	/**
	 * Raw ';' order record from the server. It stays null when the response has no "order" or the
	 * request failed; then the order text is left unset and the button is not made visible.
	 */
	private String order;
	private ListView list_pd, list_gd;
	private RippleView btn_tiket;
	private TextView txt_order;
	JSONParser classJsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_charity_dashboard);
		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		// When GlobalVariable holds no member record, the session is read back from the local
		// store instead.
		if (gv.getUserData() == null) {
			// New process: the session FragmentLogin stored as member|potensi|reward
			String auth = new CopyAdapter(this).getDataConfigure("db_auth");
			// matches with a plain literal compares the whole string. CopyAdapter answers
			// "default" for a key that was never stored, so without a session the user goes to
			// login, and return skips the rest of onCreate.
			if (auth.matches("default")) {
				startActivity(new Intent(CharityDashboard.this, FragmentLogin.class));
				finish();
				return;
			}
			// The session splits on '|' into three parts, handed in order to the member, potential
			// and reward setters.
			String[] data = auth.split("\\|");
			gv.setUserData(data[0]);
			gv.setUserPotention(data[1]);
			gv.setUserReward(data[2]);
		}
		String[] member = gv.getUserData();
		String[] potensi = gv.getUserPotention();
		String[] reward = gv.getUserReward();

		Typeface faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");
		Typeface faceContent = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
		TextView txt_member = (TextView) findViewById(R.id.txt_member);
		TextView txt_potensi = (TextView) findViewById(R.id.txt_potensi);
		TextView txt_reward = (TextView) findViewById(R.id.txt_reward);
		txt_order = (TextView) findViewById(R.id.txt_order);
		list_pd = (ListView) findViewById(R.id.list_pd);
		list_gd = (ListView) findViewById(R.id.list_gd);
		btn_tiket = (RippleView) findViewById(R.id.btn_tiket);

		// Member fields are used by position: 2 with 1 in brackets as the heading, 11 as balance
		// and 12 as tickets. Potential and reward each show their first four fields.
		txt_member.setText(member[2] + " (" + member[1] + ")\nSaldo: " + member[11] + "   Tiket: " + member[12]);
		txt_potensi.setText("Potensi - Referral: " + potensi[0] + "  Generasi: " + potensi[1] + "  Manager: " + potensi[2] + "  Total: " + potensi[3]);
		txt_reward.setText("Reward - Total: " + reward[0] + "  Ditarik: " + reward[1] + "  Menunggu: " + reward[2] + "  Saldo: " + reward[3]);
		txt_member.setTypeface(faceHeader);
		txt_potensi.setTypeface(faceContent);
		txt_reward.setTypeface(faceContent);
		txt_order.setTypeface(faceContent);

		btn_tiket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVariable gv = (GlobalVariable) getApplicationContext();
				// The order is passed on even when null, which happens when no order came back or
				// GetDashboard has not finished yet.
				gv.setOrderDetail(order);
				startActivity(new Intent(CharityDashboard.this, CharityDreamTiket.class));
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		// Started last, after every view is found, because onPostExecute writes to list_pd,
		// list_gd, txt_order and btn_tiket.
		new GetDashboard().execute();
	}

	// PD and GD entries and the ticket order of the member
	class GetDashboard extends AsyncTask<String, String, String> {

		/**
		 * Sends member field 1 as the username. On a failed request JSONParser returns an empty
		 * object, so getInt("code") throws JSONException; the catch only prints it, and the lists
		 * stay empty.
		 */
		protected String doInBackground(String... args) {
			GlobalVariable gv = (GlobalVariable) getApplicationContext();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", gv.getUserData()[1]));
			JSONObject json = classJsonParser.makeHttpRequest("http://api.example/mobile/dashboard", "GET", params);
			Log.d("Inbox JSON: ", json.toString());
			try {
				// Only code 1 fills anything; any other code leaves both lists empty and order
				// null.
				if (json.getInt("code") == 1) {
					JSONArray pd = json.getJSONArray("pd");
					for (int i = 0; i < pd.length(); i++) {
						JSONObject c = pd.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// PD rows carry just three keys: id, status and the colour value under
						// EIGHT_COLUMN.
						map.put(Constant.SECOND_COLUMN, c.getString("id"));
						map.put(Constant.FOURTH_COLUMN, c.getString("status"));
						map.put(Constant.EIGHT_COLUMN, c.getString("warna"));
						listPd.add(map);
					}
					// Assignments of the PD: ';' records of 11 fields, the first two are shown
					JSONArray ass = json.getJSONArray("ass");
					if (ass.length() > 0) ass_data1 = ass.getString(0);
					if (ass.length() > 1) ass_data2 = ass.getString(1);
					JSONArray gd = json.getJSONArray("gd");
					for (int i = 0; i < gd.length(); i++) {
						// A limit of -1 keeps trailing empty fields, so "a;b;;" splits into four
						// fields, not two, and empty columns keep their place among the ten keys.
						String[] field = gd.getString(i).split(";", -1);
						HashMap<String, String> map = new HashMap<String, String>();
						for (int k = 0; k < COLUMNS.length; k++) {
							map.put(COLUMNS[k], field[k]);
						}
						listGd.add(map);
					}
					// orderid;nomor;jumlah;total;status
					if (json.has("order")) order = json.getString("order");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			GlobalVariable gv = (GlobalVariable) getApplicationContext();
			// The assignments are stored in GlobalVariable before the PD adapter is built.
			gv.setPdListData1(ass_data1);
			gv.setPdListData2(ass_data2);
			list_pd.setAdapter(new AdapterPD(CharityDashboard.this, listPd));
			list_gd.setAdapter(new AdapterGD(CharityDashboard.this, listGd));
			if (order != null) {
				// Example: "7;A12;3;150000;open" shows "Order A12: 3 tiket, 150000 - open"; field
				// 0, the order id, is not shown.
				String[] o = order.split(";");
				txt_order.setText("Order " + o[1] + ": " + o[2] + " tiket, " + o[3] + " - " + o[4]);
				// This is the only place the ticket button is made visible.
				btn_tiket.setVisibility(View.VISIBLE);
			}
		}
	}
}
