/*
 * Fragment listing the user's groups from the local store behind CopyAdapter. onCreateView resets
 * some stored state. It then shows either the list or a not-found layout, depending on the
 * db_group setting, and starts a loop that repeats that check and rebuilds the list about once a
 * second through a Handler. GetGroupInfo is a separate network path: it posts the user to the
 * server, appends the returned groups to the same indexList and attaches the adapter in
 * onPostExecute.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.leolin.shortcutbadger.ShortcutBadger;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import com.alertdialogpro.ProgressDialogPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "NewApi"})
public class MainActivityGroup extends Fragment {

    private int mTheme;
    private JSONParser classJsonParser = new JSONParser();
    private ListView listView_grup;
    private AlertDialog dialogProgress;
    private String[] userchat;
    private ArrayList<HashMap<String, String>> indexList;
    private AdapterGroup adapter;
    private int rc;
    private RelativeLayout layout_not_found;
    // Local store, read for the db_group setting and the group rows; a new instance is made each
    // time the view is created.
    private CopyAdapter mDbHelper;
    // Counts doTheAutoRefresh calls and wraps at 10.
    private int refreshCount;

    private String LINK_URL;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_main_group, container, false);

        GlobalVariable gv = ((GlobalVariable) getActivity().getApplicationContext());
        userchat = gv.getUserChat();
        LINK_URL = gv.getGlobalURL();
        // Marks the current member group as default whenever the view is created.
        gv.setMemberGroup("default");

        mDbHelper = new CopyAdapter(getActivity());
        // Opening the group list clears the launcher icon's badge count.
        ShortcutBadger.removeCount(getActivity());
        mDbHelper.setDataConfigure("default", "db_token");

        mTheme = R.style.Theme_AlertDialogPro_Material_Light;
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Proxima_Nova_Regular.otf");

        listView_grup = (ListView) rootView.findViewById(R.id.listView_grup);
        indexList = new ArrayList<>();
        layout_not_found = (RelativeLayout)rootView.findViewById(R.id.layout_not_found);

        TextView grup_not_found = (TextView)rootView.findViewById(R.id.grup_not_found);
        final AddFloatingActionButton btn_new = (AddFloatingActionButton) rootView.findViewById(R.id.btn_new);
        btn_new.setSize(AddFloatingActionButton.SIZE_NORMAL);
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuIntent = new Intent(getActivity(), CreateNewGroupMembers.class);
                startActivity(menuIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Runs on each tick and repeats the db_group check. When there are groups, it clears the
        // previous list and notifies its adapter, then swaps in a fresh list from getGroupHistory
        // and a new AdapterGroup. It ends by scheduling itself again through doTheAutoRefresh.
        refreshRunnable = new Runnable() {
            public void run() {
                // matches tests a regular expression against the whole string; default has no
                // special characters, so this is true only for exactly default.
                if (mDbHelper.getDataConfigure("db_group").matches("default")) {
                    listView_grup.setVisibility(View.GONE);
                    layout_not_found.setVisibility(View.VISIBLE);
                } else {
                    listView_grup.setVisibility(View.VISIBLE);
                    layout_not_found.setVisibility(View.GONE);
                    if (adapter != null) {
                        indexList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    indexList = mDbHelper.getGroupHistory();
                    adapter = new AdapterGroup(getActivity(), indexList, mDbHelper);
                    listView_grup.setAdapter(adapter);
                }

                doTheAutoRefresh();
            }
        };

        // Same check as refreshRunnable, done once so the screen is right before the first tick a
        // second later.
        if (mDbHelper.getDataConfigure("db_group").matches("default")) {
            listView_grup.setVisibility(View.GONE);
            layout_not_found.setVisibility(View.VISIBLE);
        } else {
            listView_grup.setVisibility(View.VISIBLE);
            layout_not_found.setVisibility(View.GONE);
            indexList = mDbHelper.getGroupHistory();
            adapter = new AdapterGroup(getActivity(), indexList, mDbHelper);
            listView_grup.setAdapter(adapter);
        }

        // Starts the loop; from here refreshRunnable and doTheAutoRefresh call each other.
        doTheAutoRefresh();

        grup_not_found.setTypeface(face);

        return rootView;
    }


    // Created with the fragment, so it posts to the Looper of the constructing thread;
    // refreshRunnable touches views and must run on the main thread.
    private final Handler handler = new Handler();
    private Runnable refreshRunnable;

    // Removes any pending run of refreshRunnable; a run already in progress still reschedules
    // itself through doTheAutoRefresh.
    public void stopHandler() {
        handler.removeCallbacks(refreshRunnable);
    }

    private void doTheAutoRefresh() {

        // refreshCount counts calls and goes back to 0 on the tenth. The post below runs on every call,
        // including that one.
        refreshCount++;
        if (refreshCount == 10){
            refreshCount = 0;
            stopHandler();
        }

        // With the 1000 ms delay the count wraps about every ten seconds, and because this line
        // schedules refreshRunnable again, the list keeps reloading about once a second.
        handler.postDelayed(refreshRunnable, 1000);
    }

    // Fetches groups from the server in the background, appending to the list indexList refers to
    // at that moment, then attaches the current adapter in onPostExecute.
    class GetGroupInfo extends AsyncTask<String, String, String> {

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

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request carries one parameter, group_cek, set to userchat[0].
            params.add(new BasicNameValuePair("group_cek", userchat[0]));

            // getting JSON string from URL
            JSONObject json = classJsonParser.makeHttpRequest(LINK_URL + "index.php", "POST", params);

            // Check your log cat for JSON reponse
            Log.d("Inbox JSON: ", json.toString());


            try {
                if (json.getInt("rc") == 0) {
                    rc = 0;
                    // looping through all groups
                    JSONArray index = json.getJSONArray("respon");

                    for (int i = 0; i < index.length(); i++) {

                        JSONObject c = index.getJSONObject(i);
                        String group_id = c.getString("id");
                        String group_title = c.getString("title");
                        String group_desc = c.getString("desc");
                        String group_member = c.getString("members");
                        String group_admin = c.getString("admin");

                        HashMap<String, String> map = new HashMap<>();

                        map.put("First", group_id);
                        map.put("Second", group_title);
                        map.put("Third", group_desc);
                        map.put("Fourth", group_member);
                        map.put("Fifth", group_admin);
                        // Image URL is built from the id: with id 7 it is LINK_URL followed by
                        // images/7.jpg.
                        map.put("Sixth", LINK_URL + "images/" + group_id + ".jpg");

                        indexList.add(map);

                    }
                } else {
                    rc = 99;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Rows added before the failure stay in indexList, but rc 99 keeps onPostExecute
                // from changing the screen.
                rc = 99;
            }

            return null;

        }

        protected void onPostExecute(String urlFileNya) {

            dialogProgress.dismiss();

            if (rc == 0) {
                layout_not_found.setVisibility(View.GONE);

                listView_grup.setVisibility(View.VISIBLE);
                // Attaches whichever AdapterGroup the refresh loop built most recently.
                listView_grup.setAdapter(adapter);
            }

        }
    }

    private AlertDialog createProgressDialog() {
        // Needs the fragment to be attached, since the dialog is built on getActivity().
        return new ProgressDialogPro(getActivity(), mTheme);
    }

}
