/*
 * Runs a one-to-one chat screen for the partner held in GlobalVariable: it replays that partner's
 * stored history, shows any pending image or audio attachment, then polls the server for new
 * messages while the screen is open. Outgoing text is added to the list, stored through mDbHelper
 * and posted with Volley. Incoming poll replies are stored, shown and raised as a notification.
 * Polling runs as bursts of the Runnable r posted every 500 ms on handler, with short pauses from
 * stopAutoRefresh between bursts. A global start-message flag links the screens: it must be true
 * when this screen opens for polling to begin, it is cleared here, and it is set back to true
 * before leaving for the main, audio or attach screen, which ends the loop.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.chat.ChatListAdapter;
import biiz.baladstudio.android4dream.chat.ChatMessage;
import biiz.baladstudio.android4dream.chat.UserType;
import biiz.baladstudio.android4dream.notifreceivers.MyAlarmReceiver;
import biiz.baladstudio.android4dream.notifservices.MySimpleService;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi","SimpleDateFormat", "CutPasteId","RtlHardcoded", "NewApi" })
public class ActivityChat extends Activity {

    private TextView txt_typing;
    private ImageView btn_send;
    private EditText edit_chatmsg;
    private ChatListAdapter listAdapter ;
    private ListView list_chat ;
    private ArrayList<ChatMessage> chatMessages ;
    private GridView Emoji_GridView;
    // Local store used for chat history (setChatHistory, getChatPerson) and for clearing stored
    // notifications per partner.
    private CopyAdapter mDbHelper;
    // Taken from gv.getTalk(). Index 0 is used as the partner id in requests, the image URL and
    // the store; index 1 is the display name and notification title. When leaving, it is handed
    // back as "id;name" through setTalk.
    private String[] partner;
    // From gv.getUserChat(). Index 0 identifies this user in the poll and typing requests, and
    // indexes 0 and 1 both go into the outgoing chat payload.
    private String[] userchat;
    // datetime, message and ref_id are shared state. The send button sets them before SendMsg, and
    // each poll reply with a message overwrites message and ref_id.
    private String datetime ;
    private String message ;
    private String ref_id ;
    private RequestQueue rQueue ;
    private ImageView ivUserImage ;
    private RoundImage roundedImage ;
    private RelativeLayout view_image ;
    // start counts the polls scheduled in the current burst, and the burst ends when it reaches
    // 100. stop counts the pause ticks in stopAutoRefresh, from 1 to 4.
    private int start = 0;
    private int stop = 0;
    // One polling step: it queues a check request, then schedules the next step. The next step is
    // scheduled without waiting for the reply.
    private Runnable r;
    private ArrayList<HashMap<String, String>> indexList;
    // Request code that onActivityResult matches to recognise the image picker's result.
    private int PICK_IMAGE_REQUEST = 1;
    private Uri filePath;
    private String LINK_URL ;
    // "true" or "false", read by SendIsTyping when Volley builds the request body.
    private String Typing ;
    // Snapshot of the global start flag, taken in onCreate to decide whether to start polling.
    private Boolean isStart ;
    // True while the input is empty. In that state the send button acts as a mic and opens
    // AudioActivity, and the next typed character triggers a single "typing" notice.
    private Boolean isFirst = true;
    // True while the emoji panel is collapsed to zero height and the emoji icon is shown. False
    // while the panel is open at 170 dp and the keyboard icon is shown.
    private Boolean isEmoticon = true;





    @SuppressLint("ClickableViewAccessibility")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        rQueue = ((GlobalVariable)getApplicationContext()).getVolley();
        final GlobalVariable gv = (GlobalVariable)getApplicationContext();
        LINK_URL = gv.getGlobalURL();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
        // AlarmManager matches a PendingIntent by its intent and request code, so this cancels
        // only an alarm registered for MyAlarmReceiver with request code 12345.
        Intent resultIntent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(ActivityChat.this, 12345, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(alarmPendingIntent);

        mDbHelper = new CopyAdapter(this);
        partner = gv.getTalk();
        userchat = gv.getUserChat();
        // Clears the stored notification entries for this partner, since their chat is now open.
        mDbHelper.deleteChatNotif(partner[0]);

        Typeface face2 = Typeface.createFromAsset(getAssets(),"fonts/Oswald_Regular.ttf");
        chatMessages = new ArrayList<>();
        txt_typing = (TextView) findViewById(R.id.txt_typing);
        Emoji_GridView = (GridView) findViewById(R.id.Emoji_GridView);
        list_chat = (ListView) findViewById(R.id.list_chat);
        indexList = new ArrayList<HashMap<String, String>>();
        ivUserImage = (ImageView) findViewById(R.id.img_other);
        view_image = (RelativeLayout) findViewById(R.id.view_image);
        TextView txt_other   = (TextView) findViewById(R.id.txt_other);
        edit_chatmsg = (EditText)findViewById(R.id.edit_chatmsg);
        txt_other.setText(partner[1]);
        /*============BND KLICK VIEW IMAGE ===========*/
        view_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent menuIntent = new Intent(ActivityChat.this, ImageViewActivity.class);
                startActivity(menuIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        RippleView back = (RippleView)findViewById(R.id.back);
        // Setting the start flag to true and removing pending polls stops the refresh loop before
        // this activity finishes.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gv.setStartMessage(true);
                stopHandler();
                Intent menuIntent = new Intent(ActivityChat.this, MainActivitySlide.class);
                startActivity(menuIntent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        RippleView add_attach = (RippleView) findViewById(R.id.add_attach);
        // Opens a system image chooser. The picked image comes back through onActivityResult under
        // PICK_IMAGE_REQUEST.
        add_attach.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

        //GET HEIGTH & WIDTH Dinamic
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 2.0, 170 dp gives (int)(340 + 0.5) = 340
        // px. pixels2 is always 0, which is the height of the collapsed panel.
        int pixels = (int) (170 * scale + 0.5f);
        int pixels2 = (int) (0 * scale + 0.5f);

        // rel_btn lays out the open emoji panel and rel_btn2 the collapsed one. Both are reused on
        // every toggle, so addRule is simply reapplied to the same objects.
        final RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, pixels);
        final RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, pixels2);
        final LinearLayout emoji_layout = (LinearLayout)findViewById(R.id.emojilayout);
        final ImageView btn_smile = (ImageView) findViewById(R.id.btn_smile);
        btn_smile.setBackgroundResource(R.drawable.input_emoji);
        btn_smile.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Opening the panel hides the soft keyboard; closing it shows the keyboard
                        // again for the input field. The margins here are raw pixels, not dp.
                        if (isEmoticon) {
                            isEmoticon = false;
                            rel_btn.setMargins(8, 0, 8, 8);
                            rel_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            emoji_layout.setLayoutParams(rel_btn);
                            btn_smile.setBackgroundResource(R.drawable.ic_keyboard);
                            InputMethodManager imm = (InputMethodManager) ActivityChat.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        else
                        {
                            isEmoticon = true;
                            rel_btn2.setMargins(0, 0, 0, 0);
                            rel_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            emoji_layout.setLayoutParams(rel_btn2);
                            btn_smile.setBackgroundResource(R.drawable.input_emoji);
                            InputMethodManager imm = (InputMethodManager) ActivityChat.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_chatmsg, 0);
                        }
                    }


                });

        btn_send = (ImageView)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With empty input, the button leaves for the audio recorder. It sets the start
                // flag, stops polling and stores the partner as "id;name" so the next screen can
                // reopen this chat.
                if(isFirst)
                {
                    gv.setStartMessage(true);
                    stopHandler();
                    gv.setTalk(partner[0]+";"+partner[1]);
                    Intent menuIntent = new Intent(ActivityChat.this, AudioActivity.class);
                    startActivity(menuIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                else
                {
                    // The ref id has one-second resolution: at 09:30:15 its last six characters
                    // are 093015, so two sends within the same second share an id.
                    SimpleDateFormat t = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    datetime = t.format(new Date());
                    SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
                    ref_id = s.format(new Date());
                    // datetime is "dd-MM-yyyy HH:mm", so time[1] is the "HH:mm" part shown in the
                    // bubble.
                    String[] time = datetime.split(" ");
                    // Outgoing messages are marked UserType.OTHER with status "pending", and mode
                    // 1 makes sendMessage store and post them. Whitespace-only text is dropped
                    // inside sendMessage, but the field is still cleared below.
                    sendMessage(edit_chatmsg.getText().toString(),time[1],UserType.OTHER,1,"pending",ref_id);
                    // Clearing the text fires watcher1 with an empty string, which sets isFirst
                    // again, restores the mic icon and posts "typing" as false.
                    edit_chatmsg.setText("");
                }
		    }
        });
        // Tapping the input collapses the emoji panel and shows the keyboard. Returning false lets
        // the EditText still handle the touch itself, for focus and cursor.
        edit_chatmsg.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                isEmoticon = true;
                rel_btn2.setMargins(0, 0, 0, 0);
                rel_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                emoji_layout.setLayoutParams(rel_btn2);
                btn_smile.setBackgroundResource(R.drawable.input_emoji);
                InputMethodManager imm = (InputMethodManager) ActivityChat.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_chatmsg, 0);
                return false;

            }

        });



        edit_chatmsg.addTextChangedListener(watcher1);
        txt_other.setTypeface(face2);
        // The adapter is bound to chatMessages, the same list that sendMessage, sendImage and
        // sendAudio append to.
        listAdapter = new ChatListAdapter(chatMessages, this,this);
        list_chat.setAdapter(listAdapter);
        EmoticonAdapter adapter = new EmoticonAdapter(this);
        Emoji_GridView.setAdapter(adapter);
        // Appends the tapped emoji's text, adding a separating space only when the input already
        // holds text. The whole text is then rebuilt through getSmiledText, so earlier emoji codes
        // are turned into images again.
        Emoji_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                TextView c = (TextView) arg1.findViewById(R.id.text_view);
                if(edit_chatmsg.getText().toString().matches(""))
                {
                    edit_chatmsg.setText(getSmiledText(c.getText().toString()));
                }
                else
                {
                    edit_chatmsg.setText(getSmiledText(edit_chatmsg.getText().toString() + " " + c.getText().toString()));
                }
            }
        });
        // LoadImage only passes the URL through. The partner photo is fetched from LINK_URL +
        // "images/" + partner id + ".jpg".
        new LoadImage().execute(LINK_URL+"images/"+partner[0]+".jpg");
        // Replays the stored history. The map keys hold the time (First), text (Fourth), type
        // (Fifth), status (Sixth) and ref id (Seventh). Mode 3 only shows each entry, so replayed
        // messages are neither stored again nor resent.
        indexList = mDbHelper.getChatPerson(partner[0])	;
        if(!indexList.isEmpty())
        {
            int x = indexList.size() ;
            for (int r = 0; r < x; r++)
            {
                HashMap<String, String> map = indexList.get(r);
                UserType type ;
                // Only the exact string "OTHER" maps to UserType.OTHER; any other value, including
                // an unexpected one, is shown as SELF.
                if(map.get("Fifth").matches("OTHER"))
                {
                    type = UserType.OTHER ;
                }
                else
                {
                    type = UserType.SELF ;
                }
                sendMessage(map.get("Fourth"),map.get("First"),type,3,map.get("Sixth"),map.get("Seventh"));
            }
        }
        // Each flag is reset before its attachment is shown, so a given attachment appears once.
        // Index 3 of the attach data is the shown text and index 5 is the ref id, which needs at
        // least 10 characters for the time extraction.
        if(gv.getAttachFile())
        {
            gv.setAttachFile(false);
            String[] attach = gv.getDataAttach();
            char[] mesg = attach[5].toCharArray();
            // Same time extraction as for polled messages: characters 6-9 of the ref id attach[5]
            // become "HH:mm".
            String time = "" + mesg[6] + mesg[7] + ":" + mesg[8] + mesg[9];
            sendImage(attach[3], time, UserType.OTHER, "pending", attach[5]);
        }
        if(gv.getAttachFileAudio())
        {
            gv.setAttachFileAudio(false);
            String[] attach = gv.getDataAttach();
            char[] mesg = attach[5].toCharArray();
            String time = "" + mesg[6] + mesg[7] + ":" + mesg[8] + mesg[9];
            sendAudio(attach[3], time, UserType.OTHER, "pending", attach[5]);
        }
        r = new Runnable()
        {
            public void run()
            {
                cekMessage();
                doTheAutoRefresh();
            }
        };
        stopHandler();
        // Polling starts only if the flag was true. Clearing it to false is required, because
        // doTheAutoRefresh keeps scheduling only while the flag is false.
        isStart = gv.getStartMessage();
        if(isStart)
        {
            gv.setStartMessage(false);
            doTheAutoRefresh();
        }

    }

    /**
     * Adds a message to the chat list. Mode 1 stores an outgoing message and sends it,
     * mode 2 stores a received message; other modes only show it.
     */
    private void sendMessage(String messageText, String time, UserType userType, int mode, String status, String refid) {
        // Blank or whitespace-only text returns before anything is added, stored or scrolled.
        if (messageText.trim().length() == 0) {
            return;
        } else {
            // Only the copy kept in message for the SendMsg payload loses its apostrophes. The
            // shown and stored text keeps them.
            this.message = messageText.replaceAll("'", "") ;
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(userType);
            chatMessage.setMessageTime(time);
            chatMessages.add(chatMessage);
            // Mode 1 (own message) is stored with type "OTHER" and posted to the server. Mode 2
            // (polled message) is stored with type "SELF" and also writes the "default"/"db_auth"
            // configuration. Any other mode only displays the message.
            if(mode == 1)
            {
                mDbHelper.setChatHistory(time, partner[0], partner[1], messageText, "OTHER", status, refid);
                SendMsg();
            }
            else if(mode == 2)
            {
                mDbHelper.setChatHistory(time, partner[0], partner[1], messageText, "SELF", status, refid);
                mDbHelper.setDataConfigure("default", "db_auth");
            }
        }
        // Scrolls to the last row so the newest message is visible.
        list_chat.setSelection(listAdapter.getCount() - 1);
    }

    // Same as sendMessage, except that the message is always stored with type "OTHER" and the
    // configuration write is always made. Nothing is posted to the server here.
    private void sendImage(String messageText, String time, UserType userType, String status, String refid) {
        if (messageText.trim().length() == 0) {
            return;
        } else {
            this.message = messageText.replaceAll("'", "") ;
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(userType);
            chatMessage.setMessageTime(time);
            chatMessages.add(chatMessage);
                mDbHelper.setChatHistory(time, partner[0], partner[1], messageText, "OTHER", status, refid);
                mDbHelper.setDataConfigure("default", "db_auth");

        }

        list_chat.setSelection(listAdapter.getCount() - 1);
    }
    // Audio counterpart of sendImage, with the same storage and no network request.
    private void sendAudio(String messageText, String time, UserType userType, String status, String refid) {
        if (messageText.trim().length() == 0) {
            return;
        } else {
            this.message = messageText.replaceAll("'", "") ;
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(userType);
            chatMessage.setMessageTime(time);
            chatMessages.add(chatMessage);
            mDbHelper.setChatHistory(time, partner[0], partner[1], messageText, "OTHER", status, refid);
            mDbHelper.setDataConfigure("default", "db_auth");
        }

        list_chat.setSelection(listAdapter.getCount() - 1);
    }

    private void SendMsg()
    {
        // Sent through the app's one request queue, like the polls. The reply and errors are
        // ignored.
        // Semicolon-joined payload in this order: date-time, userchat[0], userchat[1], text with
        // apostrophes removed, partner id, ref id. It is taken now, since Volley calls getParams
        // later and cekMessage overwrites message and ref_id in between.
        final String param = datetime+";"+userchat[0]+";"+userchat[1]+";"+message+";"+partner[0]+";"+ref_id;
        StringRequest sr = new StringRequest(Request.Method.POST,LINK_URL+"index.php",new Response.Listener<String>() {
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                Log.d("PARAM CHAT >>>>",param);
                params.put("chat",param);
                return params;
            }
        };
        rQueue.add(sr);
    }
    // Posts "isTyping" as userchat[0];partner[0];Typing. The fields are read when Volley builds
    // the body, so a later change to Typing before then is what gets sent.
    private void SendIsTyping()
    {
        StringRequest sr = new StringRequest(Request.Method.POST,LINK_URL+"index.php",new Response.Listener<String>() {
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String param = userchat[0]+";"+partner[0]+";"+Typing;
                params.put("isTyping",param);
                return params;
            }
        };
        rQueue.add(sr);
    }

    // Polls with "chat_cek" = userchat[0];partner[0]. A reply with rc 0 carries one new message in
    // msg, refid and sending. The typing field then shows or hides the indicator.
    private void cekMessage()
    {
        StringRequest sr = new StringRequest(Request.Method.POST,LINK_URL+"index.php",new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("Inbox MESSAGE: ", response);
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getInt("rc") == 0)
                    {
                        message = json.getString("msg");
                        ref_id = json.getString("refid");
                        // ref ids use the "yyMMddHHmmss" layout, so characters 6-9 are the hour
                        // and minute. A ref id ending in 093015 gives "09:30". The id needs at
                        // least 10 characters, otherwise this throws.
                        char[] mesg = ref_id.toCharArray();
                        String time = ""+mesg[6]+mesg[7]+":"+mesg[8]+mesg[9];
                        String status = json.getString("sending");
                        sendMessage(message,time,UserType.SELF,2,status,ref_id);
                        // A notification is raised for every polled message, even while this
                        // screen is in front.
                        createNotification(message);
                    }
                    // A reply without "typing" throws JSONException, which is only printed; any
                    // message in that reply has already been handled.
                    if(json.getString("typing").matches("true"))
                    {
                        txt_typing.setVisibility(View.VISIBLE);
                    }else{
                        txt_typing.setVisibility(View.INVISIBLE);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String param = userchat[0]+";"+partner[0];
                params.put("chat_cek",param);
                return params;
            }
        };
        rQueue.add(sr);
    }
    // Replaces emoticon codes with ImageSpans. Only positions holding '#' are tried, so keys that
    // don't begin with '#' never match. At each '#', the first key in the map's iteration order
    // that fits is used. For a 6-character key matched at i = 3, the span covers 3 to 9 and
    // scanning resumes at 9. With an empty map, the text comes back unchanged.
    public Spannable getSmiledText(String text) {
        GlobalVariable gv = (GlobalVariable)getApplicationContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if(gv.getEmoticons().size()>0){
            for (int i = 0; i < builder.length(); i++) {
                String emot = Character.toString(builder.charAt(i));
                if (emot.equals("#")) {
                    for(Map.Entry<String,Integer> entry : gv.getEmoticons().entrySet()) {
                        int length = entry.getKey().length();
                        if (i + length <= builder.length()) {
                            String stremot = builder.subSequence(i, i + length).toString();
                            if(stremot.equals(entry.getKey())){
                                builder.setSpan(new ImageSpan(this, entry.getValue()), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                i += length - 1;
                                break;
                            }
                        }
                    }
                }

            }
            return builder;
        }
        else{
            return builder;
        }
    }

    // doInBackground only returns its argument. The download itself is done by UrlImageViewHelper,
    // started in onPostExecute on the UI thread, with no_image as the placeholder.
    private class LoadImage extends AsyncTask<String, String, String> {

        protected  void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            return args[0] ;
        }

        protected void onPostExecute(String URL) {
            UrlImageViewHelper.setUrlDrawable(ivUserImage,URL,R.drawable.no_image,new UrlImageViewCallback() {
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap,String url, boolean loadedFromCache) {
                    // The pop-in scale animation runs only for fresh downloads. The rounded
                    // drawable is applied whether or not the image came from cache.
                    if (!loadedFromCache) {
                        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        scale.setDuration(300);
                        scale.setInterpolator(new OvershootInterpolator());
                        imageView.startAnimation(scale);
                    }       roundedImage= new RoundImage(loadedBitmap);
                    ivUserImage.setImageDrawable(roundedImage);
                }
            });
        }
    }
    // Tapping the notification reopens ActivityChat, and FLAG_AUTO_CANCEL removes it on tap.
    // Because every notify uses MySimpleService.NOTIF_ID, each new message replaces the previous
    // notification. The short text shows emoji images while the expanded text stays plain.
    private void createNotification(String msg) {
        Intent intent = new Intent(this, ActivityChat.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build notification
        Notification notif = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(partner[1])
                .setContentText(getSmiledText(msg))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pIntent)
                .setSound(alarmSound)
                .build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(MySimpleService.NOTIF_ID, notif);
    }
    private final TextWatcher watcher1 = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Only resets isFirst on empty text; afterTextChanged does the icon and typing
            // updates.
            if(edit_chatmsg.getText().toString().equals(""))
            {
                isFirst = true ;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text restores the mic icon, fades it in and posts typing as false on every
            // change that leaves the field empty.
            if (s.length() == 0) {
                isFirst = true ;
                btn_send.setBackgroundResource(R.drawable.ic_circle_mic);
                // fade in the send button
                Animation animationFadeIn = new AlphaAnimation(0.f, 1.f);
                animationFadeIn.setDuration(100L);
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(animationFadeIn);
                btn_send.startAnimation(animation);
                Typing = "false";
                SendIsTyping();
            }
            else{
                // The send icon is set on every non-empty change, but the fade and the "typing
                // true" post happen only on the first change after the field was empty.
                btn_send.setBackgroundResource(R.drawable.ic_circle_send2);
                // fade in the send button
                if(isFirst)
                {
                    Animation animationFadeIn = new AlphaAnimation(0.f, 1.f);
                    animationFadeIn.setDuration(100L);
                    AnimationSet animation = new AnimationSet(true);
                    animation.addAnimation(animationFadeIn);
                    btn_send.startAnimation(animation);
                    isFirst = false ;
                    Typing = "true";
                    SendIsTyping();
                }

            }
        }
    };
    // Acts only on a successful pick with a content Uri. The full bitmap is decoded into
    // GlobalVariable for AttachImage. If decoding throws, it is only printed and the attach screen
    // still opens.
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK&& data != null && data.getData() != null )
        {
            filePath = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                GlobalVariable gv = (GlobalVariable)getApplicationContext();
                gv.setBitmap(bitmap);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            ((GlobalVariable)getApplicationContext()).setStartMessage(true);
            stopHandler();
            ((GlobalVariable)getApplicationContext()).setTalk(partner[0]+";"+partner[1]);
            Intent menuIntent = new Intent(this, AttachImage.class);
            startActivity(menuIntent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
    // Removes only pending posts of r on handler. The pause timers in stopAutoRefresh are not
    // affected.
    public void stopHandler()
    {
    	handler.removeCallbacks(r);
    }
    // Created when the activity is constructed, so it posts to the main thread's looper.
    private final Handler handler = new Handler();
    // Each call schedules one poll 500 ms ahead, about two polls per second. It does nothing once
    // the start flag is true again or the activity is finishing.
    private void doTheAutoRefresh()
    {
        GlobalVariable gv = (GlobalVariable)getApplicationContext();
        // A finished screen polls no more, even once the next chat screen clears the flag again.
        if(!gv.getStartMessage() && !isFinishing())
        {
            // In the first burst, start runs from 0 to 100, so 100 polls are scheduled before the
            // pause begins with stop = 1.
            if(start == 100)
            {
                stop = 1 ;
                stopHandler();
                stopAutoRefresh();
            }
            else
            {
                start++ ;
                handler.postDelayed(r, 500);
            }
        }
    }
    // Pause between polling bursts. Starting from stop = 1, it reschedules itself three times at 1
    // s (stop goes 2, 3, 4), so there is about 3 s without polls. It then resets start to 1, so
    // each later burst has 99 polls. These timers use their own Handler, so stopHandler does not
    // cancel them. They only resume polling if the start flag is still false and the screen is open.
    private void stopAutoRefresh()
    {
        if(stop == 4)
        {
            start = 1 ;
            doTheAutoRefresh();
        }
        else
        {
            stop++;
            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
                public void run()
                {
                    stopAutoRefresh() ;
                }
            }, 1000);
        }
    }
    // super.onBackPressed already finishes this activity. stopHandler isn't called here, so a poll
    // that is already pending still runs once, then stops rescheduling because the start flag is
    // now true.
    public void onBackPressed() {
        super.onBackPressed();
        GlobalVariable gv = (GlobalVariable)getApplicationContext();
        gv.setStartMessage(true);
        Intent menuIntent = new Intent(this, MainActivitySlide.class);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
