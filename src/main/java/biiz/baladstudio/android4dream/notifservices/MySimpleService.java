/*
 * Polls a chat server once per started intent and turns a pending event into a status-bar
 * notification. onHandleIntent reads the device ID, waits ten seconds, answers the caller's
 * ResultReceiver, then queues a Volley POST through makeAbsen. When the reply carries rc 0, its
 * data and respon fields are stored on the instance. createNotification then writes the event to
 * the local store and posts the notification, and makeValidation sends the event's first field
 * back to the server. The fields pImei, data, content and array_notif carry state between these
 * steps, so each step relies on the one before having filled them.
 */
package biiz.baladstudio.android4dream.notifservices;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import biiz.baladstudio.android4dream.ActivityGetInvitation;
import biiz.baladstudio.android4dream.CopyAdapter;
import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.MainActivitySlide;
import biiz.baladstudio.android4dream.R;
import me.leolin.shortcutbadger.ShortcutBadger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MySimpleService extends IntentService {

    /**
     * One fixed ID is passed to every notify call, so a new event replaces the notification still
     * shown for the previous one.
     */
    public static final int NOTIF_ID = 56;
    /**
     * pImei is sent as the poll key. data holds the reply's semicolon-separated extra fields, and
     * content holds the raw respon text that array_notif is split from.
     */
    String pImei, content, data;
    /**
     * Layout used below: [0] is an event key whose characters 6 to 9 give the time and which
     * makeValidation sends back. [1] is the event type, [2] the text shown, often "sender: text",
     * and [3] the chat key.
     */
    String[] array_notif;
    private RequestQueue rQueue;
    private CopyAdapter mDbHelper;
    /**
     * rc starts at 99, a value no reply sets, so CekAbsen posts nothing until a reply with rc 0
     * has been parsed.
     */
    int rc = 99, start = 0, stop = 0, cek = 0;
    JSONParser classJsonParser = new JSONParser();

    public MySimpleService() {
        super("simple-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Store and queue are set per intent because the Volley callbacks later read mDbHelper and
        // rQueue from these fields.
        mDbHelper = new CopyAdapter(this);
        GlobalVariable gv;
        gv = (GlobalVariable) getApplicationContext();
        rQueue = gv.getVolley();
        TelephonyManager mngr =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        pImei = mngr.getDeviceId();
        final ResultReceiver rec = intent.getParcelableExtra("receiver");
        // Blocks only the worker thread that onHandleIntent runs on, delaying both the reply to
        // the caller and the poll by ten seconds.
        sleep(10000);

        // The receiver comes from the "receiver" extra and is used without a null check, so
        // starters must always supply it.
        sendResultValue(rec, "foo");
        // Only queues the request; the reply is handled later on Volley's delivery thread, after
        // onHandleIntent has returned.
        makeAbsen();
    }

    /**
     * Tells the starter the service has run; the bundle carries the same content on every call.
     */
    private void sendResultValue(final ResultReceiver rec, final String val) {
        Bundle bundle = new Bundle();
        bundle.putString("resultValue", "-");
        rec.send(Activity.RESULT_OK, bundle);
    }

    /**
     * Guards createNotification before it indexes into array_notif and data. Every type needs
     * three fields, and types other than the three below pass after that. Message, group-invite
     * and group-message events also need four fields and a key of at least ten characters, because
     * characters 6 to 9 become the time. Messages need "name: text" in field 2, and group types
     * need six semicolon fields in data. Example: a "NEW MESSAGE" with field 2 "abc hi" fails,
     * since splitting on ": " gives one part.
     */
    private boolean hasRequiredFields() {
        if (array_notif == null || array_notif.length < 3) return false;
        String type = array_notif[1];
        // matches takes a regex, but these patterns hold no special characters, so each is true
        // only for the exact whole string.
        boolean message = type.matches("NEW MESSAGE");
        boolean invite = type.matches("NEW INVITE GROUP");
        boolean groupMessage = type.matches("NEW MESSAGE GROUP");
        if (!message && !invite && !groupMessage) return true;
        if (array_notif.length < 4 || array_notif[0].length() < 10) return false;
        if ((message || groupMessage) && array_notif[2].split(": ").length < 2) return false;
        if ((invite || groupMessage) && (data == null || data.split(";").length < 6)) return false;
        return true;
    }

    private void createNotification() {
        if (!hasRequiredFields()) return;
        String count = mDbHelper.getDataConfigure("db_token");
        // "default" marks a badge count never stored. Otherwise the stored text is parsed as a
        // decimal count and raised by one, e.g. "4" shows a badge of 5 and stores "5".
        if (count.matches("default")){
            ShortcutBadger.applyCount(this, 1);
            mDbHelper.setDataConfigure("1", "db_token");
        }
        else {
            ShortcutBadger.applyCount(this, Integer.parseInt(count)+1);
            mDbHelper.setDataConfigure(""+(Integer.parseInt(count)+1), "db_token");
        }
        Intent intent;
        GlobalVariable gv;
        gv = (GlobalVariable) getApplicationContext();
        // Default target for any type not matched below; NEW INVITATION picks the same activity
        // but also hands data to it.
        intent = new Intent(this, ActivityGetInvitation.class);

        if (array_notif[1].matches("NEW INVITATION")){
            intent = new Intent(this, ActivityGetInvitation.class);
            gv.setInvitation(data);
        }
        else if (array_notif[1].matches("NEW MESSAGE")){
            intent = new Intent(this, MainActivitySlide.class);
            String[] nama = array_notif[2].split(": ");
            gv.setTalk(array_notif[3]+";"+nama[0]);
            gv.setUserChat(data);
            char mesg[] = array_notif[0].toCharArray();
            // Joins characters 6 to 9 of the key with a colon, e.g. key "xxxxxx1530" gives
            // "15:30"; hasRequiredFields has already ensured the key is long enough.
            String time = ""+mesg[6]+mesg[7]+":"+mesg[8]+mesg[9];
            // Saves the message under chat key array_notif[3], with the part before ": " as the
            // sender and the part after as the text.
            mDbHelper.setChatHistory(time, array_notif[3], nama[0], nama[1], "SELF", "sending", array_notif[0]);
            mDbHelper.setChatNotif(array_notif[3]);
        }
        else if (array_notif[1].matches("NEW INVITE GROUP")){
            intent = new Intent(this, MainActivitySlide.class);
            char mesg[] = array_notif[0].toCharArray();
            String time = ""+mesg[6]+mesg[7]+":"+mesg[8]+mesg[9];
            String[] arr_group = data.split(";");
            // arr_group[0], [1], [4] and [5] come from data, which hasRequiredFields checks has at
            // least six fields; the invite stores the whole field 2 text.
            mDbHelper.setGroupHistory(time, arr_group[0], arr_group[1], array_notif[2], "SELF", "sending", array_notif[0], arr_group[4], arr_group[5]);
            mDbHelper.setChatNotif(array_notif[3]);
            mDbHelper.setDataConfigure("biizchat", "db_group");
        }
        else if (array_notif[1].matches("NEW MESSAGE GROUP")){
            intent = new Intent(this, MainActivitySlide.class);
            String[] nama = array_notif[2].split(": ");
            char mesg[] = array_notif[0].toCharArray();
            String time = ""+mesg[6]+mesg[7]+":"+mesg[8]+mesg[9];
            String[] arr_group = data.split(";");
            // Unlike the invite, only the text after ": " in field 2 is stored.
            mDbHelper.setGroupHistory(time, arr_group[0], arr_group[1], nama[1], "SELF", "sending", array_notif[0], arr_group[4], arr_group[5]);
            mDbHelper.setChatNotif(array_notif[3]);
            mDbHelper.setDataConfigure("biizchat", "db_group");
        }
        else if (array_notif[1].matches("NEW UPDATE")){
            final String appPackageName = this.getPackageName();
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // A null resolveActivity means no app handles market URIs; it is sent to the same
                // fallback as a failed start, which opens the store page over https instead.
                if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            }
        }
        // Passes the type and the text to the opened activity as one two-line string.
        intent.putExtra("message", array_notif[1]+"\n"+array_notif[2]);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by the latest event's.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification noti = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(array_notif[1])
                .setContentText(array_notif[2])
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(array_notif[2]))
                .setContentIntent(pIntent)
                .setSound(alarmSound)
                .build();

        // Removes the notification once it is tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIF_ID, noti);
    }

    /**
     * Polls the server with the device ID as "absen", and only a JSON reply whose rc is 0 leads to
     * a notification. Network errors are ignored, and a reply that is not JSON or lacks a field is
     * logged and dropped.
     */
    private void makeAbsen(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://app.example/chatx/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Inbox SERVICES: ", response);

                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("rc") == 0) {
                                data = json.getString("data");
                                content = json.getString("respon");
                                array_notif = content.split(";");
                                // The event is stored and shown before the confirmation request is
                                // queued, and makeValidation reads the array_notif just set here.
                                createNotification();
                                makeValidation();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so pImei must already be set;
                // onHandleIntent sets it before calling makeAbsen.
                params.put("absen", pImei);
                return params;
            }
        };
        rQueue.add(postRequest);
    }

    /**
     * Sends the event key array_notif[0] as "konfirm_absen"; the reply and any error are ignored.
     */
    private void makeValidation(){
        String URL = "http://app.example/chatx/index.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Read when the request is built, so it uses whatever array_notif holds at that
                // moment.
                params.put("konfirm_absen", array_notif[0]);
                return params;
            }
        };
        rQueue.add(postRequest);
    }

    /**
     * An interrupt cuts the wait short and is only logged.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same poll synchronously through JSONParser on a background thread and keeps the
     * outcome in rc. Its onPostExecute then creates the notification and the confirmation on the
     * UI thread.
     */
    class CekAbsen extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("absen", pImei));

            JSONObject json = classJsonParser.makeHttpRequest("http://app.example/chat/index.php", "POST", params);
            // Counts the polls this service has made.
            start++;
            Log.d("Inbox JSON: ", json.toString());

            try {
                int rcode = json.getInt("rc");
                if (rcode == 0) {
                    rc = 0;
                    data = json.getString("data");
                    content = json.getString("respon");
                    array_notif = content.split(";");
                }
                else rc = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(String urlFileNya) {
            if (rc == 0) {
                createNotification();
                makeValidation();
            }
        }

    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; the JVM may treat both as
     * hints.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
