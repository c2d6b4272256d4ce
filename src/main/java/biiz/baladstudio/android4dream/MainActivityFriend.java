/*
 * Shows the signed-in user's contacts in three sections (accepted friends, incoming requests and
 * sent requests), fetched from the server in one POST. onCreate reads the user and base URL from
 * the application object, builds one list and AdapterFriend per section, and starts GetSearch; the
 * refresh button clears everything and starts it again. GetSearch fills the lists and the has*
 * flags off the main thread and stores a result code in rc. onPostExecute reads rc to reveal
 * sections and attach adapters. The add button opens a bottom sheet whose entries lead to three
 * add-contact screens, and both back paths return to MainActivitySlide.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's InlinedApi and NewApi checks are silenced because the Lollipop window flags and
 * setStatusBarColor are referenced; onCreate guards their use with an SDK_INT check.
 */
@SuppressLint({
        "InlinedApi",
        "NewApi"
})
public class MainActivityFriend extends Activity{

    // Dialog theme for ProgressDialogPro; set in onCreate before the first GetSearch, since
    // onPreExecute builds its dialog from it.
    private int mTheme;
    private JSONParser classJsonParser      = new JSONParser();
    private ListView listView_friend;
    private ListView incoming_friend;
    private ListView send_friend;

    private AlertDialog dialogProgress;
    // Taken from GlobalVariable; element 0 is the value sent with each request and logged.
    private String[] userchat;
    // Rows for accepted friends: id under First, name under Second, email under Third, picture URL
    // under Fourth and a kind tag under Fifth.
    private ArrayList<HashMap<String, String>> indexList;
    // Rows for incoming requests; besides the five keys above they carry refid under Sixth and
    // created under Seventh.
    private ArrayList<HashMap<String, String>> indexList_in;
    // Rows for sent requests, with the same five keys as indexList and Fifth set to out.
    private ArrayList<HashMap<String, String>> indexList_out;

    private AdapterFriend adapter;
    private AdapterFriend adapter_in;
    private AdapterFriend adapter_out;

    // Result of the last GetSearch: 0 when the server answered rc 0 and all three arrays parsed,
    // 99 otherwise.
    private int rc;
    private RelativeLayout layout_not_found;
    private RelativeLayout incoming_layout;
    private RelativeLayout friendlist_layout;
    private RelativeLayout send_layout;

    // Each flag is set to 1 only when its JSON array has at least one entry; onPostExecute reveals
    // only the sections whose flag is 1. The refresh button resets them to 0.
    private int hasFriend = 0;
    private int hasIncoming = 0;
    private int hasSent = 0;

    // Base server address from GlobalVariable; index.php and images/ are appended to it directly,
    // so it must end with a path separator.
    private String LINK_URL;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact);
        // setStatusBarColor exists only from Lollipop on; the translucent flag is cleared and the
        // bar-background flag added so the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = MainActivityFriend.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }

        // The cast requires the application class to be GlobalVariable; any other class throws
        // ClassCastException here.
        GlobalVariable gv = ((GlobalVariable) getApplicationContext());
        userchat = gv.getUserChat();
        LINK_URL = gv.getGlobalURL();

        mTheme = R.style.Theme_AlertDialogPro_Material_Light;

        // Fonts are loaded from assets once and applied to the labels at the end of onCreate.
        Typeface face=Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
        Typeface face2=Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

        listView_friend = (ListView) findViewById(R.id.listView_friend);
        indexList = new ArrayList<>();
        // Each adapter is bound to its list now but attached to a ListView only in onPostExecute,
        // once its section has data.
        adapter = new AdapterFriend(this, indexList);

        incoming_friend = (ListView) findViewById(R.id.incoming_friend);
        indexList_in = new ArrayList<>();
        adapter_in = new AdapterFriend(this, indexList_in);

        send_friend = (ListView) findViewById(R.id.send_friend);
        indexList_out = new ArrayList<>();
        adapter_out = new AdapterFriend(this, indexList_out);

        layout_not_found = (RelativeLayout)findViewById(R.id.layout_not_found);
        incoming_layout = (RelativeLayout)findViewById(R.id.incoming_layout);
        friendlist_layout = (RelativeLayout)findViewById(R.id.friendlist_layout);
        send_layout = (RelativeLayout)findViewById(R.id.send_layout);


        TextView txt_friend = (TextView)findViewById(R.id.txt_friend);
        TextView friend_waiting = (TextView)findViewById(R.id.friend_waiting);
        TextView friend_sending = (TextView)findViewById(R.id.friend_sending);
        TextView friend_list = (TextView)findViewById(R.id.friend_list);
        TextView friend_not_found = (TextView)findViewById(R.id.friend_not_found);
        RippleView back = (RippleView)findViewById(R.id.back);
        // Same behaviour as onBackPressed: open MainActivitySlide, finish this screen and slide
        // out to the right.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menuIntent = new Intent(MainActivityFriend.this,MainActivitySlide.class);
                startActivity(menuIntent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        RippleView add_contact = (RippleView)findViewById(R.id.add_contact);
        // Opens the bottom-sheet chooser built by showDialog.
        add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        RippleView refresh = (RippleView)findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doInBackground appends to these same lists. Clearing them and notifying the
                // adapters first keeps a refresh from showing every row twice. The lists then
                // leave their ListViews while the background thread fills them; onPostExecute
                // sets the adapters again.
                indexList.clear();
                indexList_in.clear();
                indexList_out.clear();
                // The flags and sections start over too, so a section emptied since the last load
                // is hidden, and with nothing to list the not-found layout shows.
                hasFriend = hasIncoming = hasSent = 0;
                layout_not_found.setVisibility(View.VISIBLE);
                friendlist_layout.setVisibility(View.GONE);
                incoming_layout.setVisibility(View.GONE);
                send_layout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                adapter_in.notifyDataSetChanged();
                adapter_out.notifyDataSetChanged();
                listView_friend.setAdapter(null);
                incoming_friend.setAdapter(null);
                send_friend.setAdapter(null);
                new GetSearch().execute();
            }
        });

        txt_friend.setTypeface(face2);
        friend_list.setTypeface(face);
        friend_not_found.setTypeface(face);
        friend_waiting.setTypeface(face);
        friend_sending.setTypeface(face);


        // The first load runs on creation; its progress dialog stays up until onPostExecute
        // dismisses it.
        new GetSearch().execute();

    }

    // Loads all three sections in one round trip. doInBackground writes the shared lists, flags
    // and rc on AsyncTask's worker thread; onPostExecute then reads them on the main thread.
    class GetSearch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it; because it is cancelable, the user
            // can close it early without stopping the task.
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
        }

        protected String doInBackground(String... args) {

            //username
            Log.d("Inbox USER: ", userchat[0]);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request carries one parameter, friends, set to userchat[0].
            params.add(new BasicNameValuePair("friends", userchat[0]));

            // getting JSON string from URL
            JSONObject json = classJsonParser.makeHttpRequest(LINK_URL+"index.php", "POST", params);

            // Check your log cat for JSON reponse
            Log.d("Inbox JSON: ", json.toString());


            try{
                // Lists are parsed only when rc is 0. Any other code, or a reply that cannot be
                // parsed, is stored as 99, which leaves the layout as it was.
                if (json.getInt("rc") == 0)
                {
                    // Each array is read with getJSONArray, so a reply missing respon, in or out
                    // throws and ends as rc 99, even if earlier arrays were already copied into
                    // their lists.
                    rc = 0;
                    // looping through All Contacts
                    JSONArray index = json.getJSONArray("respon");

                    for (int i = 0; i < index.length(); i++) {
                        JSONObject c = index.getJSONObject(i);

                        // Set inside the loop, so it becomes 1 only when the array has an entry;
                        // an empty array leaves it unchanged.
                        hasFriend = 1;
                        String friend_id = c.getString("id");
                        String friend_name = c.getString("name");
                        String friend_email = c.getString("email");

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("First", friend_id);
                        map.put("Second", friend_name);
                        map.put("Third", friend_email);
                        // Picture URL is built from the id: with id 42 it is LINK_URL followed by
                        // images/42.jpg.
                        map.put("Fourth", LINK_URL + "images/" + friend_id + ".jpg");
                        // Fifth records the section the row came from (friend, in or out); the
                        // same AdapterFriend class is built over all three lists.
                        map.put("Fifth", "friend");

                        indexList.add(map);

                    }

                    JSONArray index_in = json.getJSONArray("in");

                    for (int i = 0; i < index_in.length(); i++) {
                        JSONObject c = index_in.getJSONObject(i);

                        hasIncoming = 1;
                        String friend_id = c.getString("id");
                        String friend_name = c.getString("name");
                        String friend_email = c.getString("email");
                        // Only incoming rows read refid and created; if either field is missing it
                        // throws like any other and sets rc 99.
                        String refid = c.getString("refid");
                        String created = c.getString("created");

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("First", friend_id);
                        map.put("Second", friend_name);
                        map.put("Third", friend_email);
                        map.put("Fourth", LINK_URL + "images/" + friend_id + ".jpg");
                        map.put("Fifth", "in");
                        map.put("Sixth", refid);
                        map.put("Seventh", created);

                        indexList_in.add(map);
                    }

                    JSONArray index_out = json.getJSONArray("out");

                    for (int i = 0; i < index_out.length(); i++) {
                        JSONObject c = index_out.getJSONObject(i);

                        hasSent = 1;
                        String friend_id = c.getString("id");
                        String friend_name = c.getString("name");
                        String friend_email = c.getString("email");

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("First", friend_id);
                        map.put("Second", friend_name);
                        map.put("Third", friend_email);
                        map.put("Fourth", LINK_URL + "images/" + friend_id + ".jpg");
                        map.put("Fifth", "out");

                        indexList_out.add(map);
                    }

                }
                else
                {
                    rc = 99;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Rows and flags set before the exception stay in place, but with rc 99
                // onPostExecute neither shows them nor changes visibility.
                rc = 99;
            }

            return null;

        }

        protected void onPostExecute(String urlFileNya){

            dialogProgress.dismiss();

            // Only a successful parse changes the screen: the not-found layout hides, and each
            // section whose flag is 1 is shown with its adapter attached.
            if (rc == 0)
            {
                layout_not_found.setVisibility(View.GONE);

                if (hasFriend == 1){
                    friendlist_layout.setVisibility(View.VISIBLE);
                    listView_friend.setAdapter(adapter);
                }

                if (hasIncoming == 1){
                    incoming_layout.setVisibility(View.VISIBLE);
                    incoming_friend.setAdapter(adapter_in);
                }

                if (hasSent == 1){
                    send_layout.setVisibility(View.VISIBLE);
                    send_friend.setAdapter(adapter_out);
                }
            }

        }
    }

    private void showDialog() {
        // A GridHolder with one column lays the chooser's entries out in a single column.
        Holder holder = new GridHolder(1);

        boolean isGrid = true;

        // Clicks on the dialog's own views, such as the header, do nothing; only item clicks act.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
            }
        };

        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                // Position 0 opens QrcodeActivity, 1 opens AddbyUsername and 2 opens
                // AddbyPhoneNumber; any other position does nothing. Each choice finishes this
                // activity, so it is no longer on the back stack behind the new screen.
                if (position == 0) {
                    Intent menuIntent = new Intent(MainActivityFriend.this, QrcodeActivity.class);
                    startActivity(menuIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else if (position == 1) {
                    Intent menuIntent = new Intent(MainActivityFriend.this, AddbyUsername.class);
                    startActivity(menuIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else if (position == 2) {
                    Intent menuIntent = new Intent(MainActivityFriend.this, AddbyPhoneNumber.class);
                    startActivity(menuIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        };

        // Closing the sheet without choosing leaves this screen as it is; these listeners do
        // nothing.
        OnDismissListener dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
            }
        };

        OnCancelListener cancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogPlus dialog) {
            }
        };

        // This local adapter shadows the field adapter; it supplies the chooser's entries, not a
        // friend list.
        BaseAdapter adapter = new SimpleAdapter(this, isGrid);


        // Bottom gravity with expanded false makes the chooser a sheet rising from the lower edge.
        showNoFooterDialog(holder, Gravity.BOTTOM, adapter, clickListener,
                itemClickListener, dismissListener, cancelListener, false);

    }

    /**
     * With header, without footer DialogPlus dialog
     */
    private void showNoFooterDialog(Holder holder, int gravity, BaseAdapter adapter,
                                    OnClickListener clickListener, OnItemClickListener itemClickListener,
                                    OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        // Built with the given header layout and no footer; setCancelable lets the user close it
        // without choosing.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setHeader(R.layout.header)
                .setCancelable(true)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(itemClickListener)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .create();
        dialog.show();
    }

    private AlertDialog createProgressDialog()
    {
        // A new dialog is built on each call, so every GetSearch shows a fresh one themed by
        // mTheme.
        return new ProgressDialogPro(this, mTheme);
    }

    // Overrides the default back, which would only finish this activity, to start
    // MainActivitySlide first and play the same slide as the back button.
    public void onBackPressed(){
        Intent menuIntent = new Intent(MainActivityFriend.this,MainActivitySlide.class);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
