/*
 * Group chat screen for one group: it loads the stored history from the local database into a
 * list, posts typed messages and typing state to the server, and polls the server every 500 ms for
 * incoming messages, which it shows, stores and announces with a notification. Group and user
 * identity, attachment hand-offs and the start-message flag that gates polling are shared through
 * the GlobalVariable application object. Polling runs as a loop: r calls cekMessage, then
 * doTheAutoRefresh reposts r until 100 ticks, then stopAutoRefresh waits three one-second steps
 * before resuming. Any path that leaves the screen sets the flag to true so that the loop stops
 * reposting.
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
import android.view.ViewGroup;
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

import biiz.baladstudio.android4dream.chat.ChatMessage;
import biiz.baladstudio.android4dream.chat.GroupListAdapater;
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
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "SimpleDateFormat", "CutPasteId", "RtlHardcoded","NewApi" })
public class ActivityGroup extends Activity {	
	
	private GridView Emoji_GridView;
	
	// start counts polling ticks since the last pause; stop counts the one-second steps of the
	// pause that stopAutoRefresh runs.
	private int start=0,stop=0;
	
	// Shared between methods: sendMessage overwrites message with an apostrophe-free copy that
	// SendMsg posts, cekMessage overwrites message and ref_id with incoming values, and Typing
	// holds "true" or "false" for SendIsTyping.
	private String datetime,Typing,LINK_URL,ref_id,message;
	private ListView list_chat;
	private ImageView ivUserImage,btn_send;	
	private ArrayList<ChatMessage> chatMessages;
	private GroupListAdapater listAdapter;
	private EditText edit_chatmsg;	
	private Runnable r;
    // Rows from getChatGroup, keyed First to Ninth; onCreate replays them into the list.
    private ArrayList<HashMap<String, String>> indexList;
    private CopyAdapter mDbHelper;
    
    // group_partner[0] is the group id used in database calls, URLs and payloads, and [1] is the
    // name shown in the header and notification title; userchat[0] and [1] are sent as the sender
    // id and name.
    private String[] group_partner,userchat;
    private RoundImage roundedImage;
    
    private RequestQueue rQueue;
    
    private Uri filePath;
    private int PICK_IMAGE_REQUEST = 1;
    // isFirst stays true while the input is empty, which makes the send button open AudioActivity
    // instead of sending; isEmoticon is true while the emoji panel is collapsed.
    private Boolean isStart,isFirst = true,isEmoticon=true;
    private RelativeLayout view_image;
    // Created during construction on the main thread, so the polling callbacks posted here run on
    // the UI thread.
    private final Handler handler = new Handler();
    private TextView txt_typing;
    
    @SuppressLint("ClickableViewAccessibility") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);		
		
    	rQueue = ((GlobalVariable) getApplicationContext()).getVolley();
    	
		final GlobalVariable gv = (GlobalVariable) getApplicationContext();
        LINK_URL = gv.getGlobalURL();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
        }
        
        // Cancelling removes only an alarm registered with an equal PendingIntent, meaning the
        // same request code 12345 and the MyAlarmReceiver intent.
        Intent intent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(alarmPendingIntent);
        
		mDbHelper = new CopyAdapter(this);
		group_partner = gv.getGroupInfo();
		userchat = gv.getUserChat();
		// Clears this group's stored chat notifications on opening, then records the open
		// conversation as "id;name".
		mDbHelper.deleteChatNotif(group_partner[0]);
			
		gv.setTalk(group_partner[0]+";"+group_partner[1]);
    	
		Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");	
		
		chatMessages = new ArrayList<ChatMessage>();
		
		txt_typing = (TextView) findViewById(R.id.txt_typing);
		
		Emoji_GridView = (GridView) findViewById(R.id.Emoji_GridView);
        list_chat = (ListView) findViewById(R.id.list_chat);
        indexList = new ArrayList<HashMap<String, String>>();
		ivUserImage = (ImageView) findViewById(R.id.img_other);
		view_image = (RelativeLayout) findViewById(R.id.view_image);
		TextView txt_other = (TextView) findViewById(R.id.txt_other);
		edit_chatmsg = (EditText) findViewById(R.id.edit_chatmsg);
		
		txt_other.setText(group_partner[1]);
		
		view_image.setOnClickListener(new View.OnClickListener(){									
			@Override
			public void onClick(View view) {
				
				Intent menuIntent = new Intent(ActivityGroup.this,DetailGroupActivity.class);
				ActivityGroup.this.startActivity(menuIntent);
				ActivityGroup.this.overridePendingTransition(android.R.anim.slide_in_left,
				        android.R.anim.slide_out_right);
			
			}
		});
		
		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Because the flag is now true, doTheAutoRefresh stops reposting, and stopHandler
				// drops the tick already queued.
				gv.setStartMessage(true);//agar load message berhenti
				stopHandler();
				Intent menuIntent = new Intent(ActivityGroup.this, MainActivitySlide.class);
				ActivityGroup.this.startActivity(menuIntent);
				ActivityGroup.this.finish();
				ActivityGroup.this.overridePendingTransition(android.R.anim.slide_in_left,
				        android.R.anim.slide_out_right);
			}
		});
		
		RippleView add_attach = (RippleView) findViewById(R.id.add_attach);
		add_attach.setOnClickListener(new View.OnClickListener(){						
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent();
	            intent.setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);					
			     
			}
		});
		
		// Convert dp to pixels
        final float scale = getResources().getDisplayMetrics().density;
        // dp to px with rounding: the open emoji panel is 170 dp tall, so at density 2.0 it is
        // 340.5 + 0.5, truncated to 341 px; pixels2 is 0, which collapses the panel.
        int pixels = (int) (170 * scale + 0.5f);
        int pixels2 = (int) (0 * scale + 0.5f);
        
        final RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, pixels);
        final RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, pixels2);
		
		final LinearLayout emoji_layout = (LinearLayout) findViewById(R.id.emojilayout);
		final ImageView btn_smile =  (ImageView) findViewById(R.id.btn_smile);		
		btn_smile.setBackgroundResource(R.drawable.input_emoji);
		btn_smile.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				
				// Toggles the panel: opening gives it 170 dp, swaps the icon to a keyboard and
				// hides the soft keyboard; closing sets the height to 0 and shows the keyboard
				// again.
				if(isEmoticon){					
					isEmoticon = false;
					
 					rel_btn.setMargins(8,0,8,8);
					rel_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);							
					emoji_layout.setLayoutParams(rel_btn);
					
					btn_smile.setBackgroundResource(R.drawable.ic_keyboard);
					
					InputMethodManager inputMethodManager = (InputMethodManager) ActivityGroup.this.getSystemService(
            				Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}else{
					isEmoticon = true;
					
					rel_btn2.setMargins(0,0,0,0);
					rel_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);							
					emoji_layout.setLayoutParams(rel_btn2);
					
					btn_smile.setBackgroundResource(R.drawable.input_emoji);
					
					InputMethodManager inputMethodManager = (InputMethodManager) ActivityGroup.this.getSystemService(
					    Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(edit_chatmsg,0);								
				}				
			}					
		});
		
		btn_send = (ImageView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {									

			@Override
			public void onClick(View view) {
				
				// An empty input means the button is a mic: polling is stopped and the
				// conversation recorded before AudioActivity replaces this screen.
				if(isFirst){
					gv.setStartMessage(true);
					stopHandler();
					gv.setTalk(group_partner[0]+";"+group_partner[1]);
					Intent menuIntent = new Intent(ActivityGroup.this,AudioActivity.class);
					ActivityGroup.this.startActivity(menuIntent);
					ActivityGroup.this.finish();
					ActivityGroup.this.overridePendingTransition(android.R.anim.slide_in_left,
					        android.R.anim.slide_out_right);
				}else{
					// datetime is "dd-MM-yyyy HH:mm", so split(" ") gives time[1] as "HH:mm";
					// ref_id is "yyMMddHHmmss", so characters 6 to 9 are the hour and minute that
					// the attachment and poll paths read back.
					SimpleDateFormat t = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					datetime = t.format(new Date());
					
					SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
					ref_id = s.format(new Date());
					
					String[] time = datetime.split(" ");
					
					// Called before the mode 1 write; the mode 2, image and audio paths call
					// setDataConfigure("default","db_auth") after their writes instead.
					mDbHelper.setDataConfigure("biizchat","db_group");
					// Own outgoing text is displayed and stored with UserType.OTHER and "OTHER",
					// and mode 1 also posts it to the server; clearing the input afterwards fires
					// watcher1's empty branch.
					sendMessage(edit_chatmsg.getText().toString(),time[1], UserType.OTHER,1,"pending",ref_id,userchat[0],userchat[1]);
					edit_chatmsg.setText("");	
				}				
			}
		});
		
		// Any touch on the input collapses the emoji panel and shows the keyboard; returning false
		// lets the EditText still handle the touch for focus and cursor.
		edit_chatmsg.setOnTouchListener(new View.OnTouchListener() {
            
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				
                isEmoticon = true;
                					
				rel_btn2.setMargins(0,0,0,0);
				rel_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);							
				emoji_layout.setLayoutParams(rel_btn2);
				
				btn_smile.setBackgroundResource(R.drawable.input_emoji);
				
				InputMethodManager inputMethodManager = (InputMethodManager) ActivityGroup.this.getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(edit_chatmsg,0);
				
                return false;
            }
        });
		
		edit_chatmsg.addTextChangedListener(watcher1);

		txt_other.setTypeface(face2);		
		listAdapter = new GroupListAdapater(chatMessages,this,this);
        list_chat.setAdapter(listAdapter);
        
        EmoticonAdapter adapter = new EmoticonAdapter(this);
        Emoji_GridView.setAdapter(adapter);
        
        Emoji_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	TextView c = (TextView)itemView.findViewById(R.id.text_view);
            	
            	// matches("") is true only for an empty string, so the tapped emoji either becomes
            	// the whole text or is appended after a space, and the full text is re-rendered
            	// with image spans.
            	if (edit_chatmsg.getText().toString().matches("")) {
            		edit_chatmsg.setText(getSmiledText(c.getText().toString()));
                }else{
                	edit_chatmsg.setText(getSmiledText(edit_chatmsg.getText().toString() + " "+c.getText().toString()));
                }                               
            }
        });
        
        // The header image URL is LINK_URL + "images/" + group id + ".jpg"; LoadImage hands it to
        // the image loader on the UI thread.
        new LoadImage().execute(LINK_URL+"images/"+group_partner[0]+".jpg");
		indexList = mDbHelper.getChatGroup(group_partner[0]);
		if (!indexList.isEmpty()) {
			for (int r = 0, x = indexList.size(); r < x; r++) {
		        HashMap<String, String> map = indexList.get(r);
		        UserType uTipe;
		        // Mode 3 only adds the row to the list, with no store and no post; "Fifth" equal
		        // to "OTHER" marks the user's own rows and anything else is shown as SELF.
		        if (map.get("Fifth").matches("OTHER")) {
		            uTipe = UserType.OTHER;
		        } else {
		            uTipe = UserType.SELF;
		        }
		        sendMessage(map.get("Fourth"), map.get("First"), uTipe, 3,map.get("Sixth"),map.get("Seventh"),map.get("Eight"),map.get("Ninth"));
			}
		}
		
		// Set by the attach screens before returning here; attach[3] is the message text and
		// attach[5] a ref id of at least ten characters, whose characters 6 to 9 give the time, so
		// "…1405…" becomes "14:05".
		if(gv.getAttachFile() == true){
			gv.setAttachFile(false);
			String[] attach = gv.getDataAttach();
			
			char[] mesg = attach[5].toCharArray();
			String time = ""+mesg[6]+mesg[7] + ":" + mesg[8]+ mesg[9];	
			
			sendImage(attach[3], time, UserType.OTHER,"pending",attach[5],userchat[0],userchat[1]);
		}
		
		if(gv.getAttachFileAudio() == true){
			gv.setAttachFileAudio(false);
			String[] attach = gv.getDataAttach();
			
			char[] mesg = attach[5].toCharArray();
			String time = ""+mesg[6]+mesg[7] + ":" + mesg[8]+ mesg[9];	
			
			sendAudio(attach[3], time, UserType.OTHER,"pending",attach[5],userchat[0],userchat[1]);
		}
		
		// One polling tick: check the server once, then decide whether to schedule the next tick.
		r = new Runnable() {
            public void run() {
            	cekMessage();
            	doTheAutoRefresh();
            }
        };        
        
        stopHandler();
        
      	// Polling starts only when the shared flag is true; it is cleared to false first because
      	// doTheAutoRefresh keeps polling only while the flag is false.
      	isStart = gv.getStartMessage();
        
        if(isStart){
        	gv.setStartMessage(false);
        	doTheAutoRefresh();
    	}
	}					
 
    // Text that is blank after trim is ignored in every mode. The list and database get the raw
    // text, and only the message field loses its apostrophes. Mode 1 is an outgoing send (stored
    // as "OTHER" and posted), mode 2 is an incoming poll result (stored as "SELF"), and mode 3 is
    // a history replay (displayed only).
    private void sendMessage(String messageText, String time,UserType from,int mode,String status,String refid,String from_id,String from_name) {
        if (messageText.trim().length() != 0) {
        	message = messageText.replaceAll("'", "");
            ChatMessage chatMessage = new ChatMessage();     
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(from);
            chatMessage.setMessageTime(time);
            chatMessage.setMessageFrom(from_name);
            
            chatMessages.add(chatMessage);
            
            if(mode == 1){
            	mDbHelper.setGroupHistory(time,group_partner[0], group_partner[1], messageText, "OTHER",status,refid,from_id,from_name);
            	SendMsg();
            }else if(mode == 2){
            	mDbHelper.setGroupHistory(time,group_partner[0], group_partner[1], messageText, "SELF",status,refid,from_id,from_name);
            	mDbHelper.setDataConfigure("default","db_auth");
            }   
            // Scrolls to the last adapter item, which is the message just added to chatMessages,
            // the list listAdapter was built on.
            list_chat.setSelection(listAdapter.getCount() - 1);
        }
    }
    
    // Same as sendMessage in mode 1 but without posting: the row is always stored as "OTHER", and
    // nothing here sends it to the server.
    private void sendImage(String messageText, String time,UserType from,String status,String refid,String from_id,String from_name) {
    	
        if (messageText.trim().length() != 0) {
        	message = messageText.replaceAll("'", "");
            ChatMessage chatMessage = new ChatMessage();     
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(from);
            chatMessage.setMessageTime(time);
            chatMessage.setMessageFrom(from_name);
            
            chatMessages.add(chatMessage);           
           	mDbHelper.setGroupHistory(time,group_partner[0], group_partner[1], messageText, "OTHER",status,refid,from_id,from_name);
           	mDbHelper.setDataConfigure("default","db_auth");
            list_chat.setSelection(listAdapter.getCount() - 1);
        }
    }
    
    // Identical to sendImage, used for the audio attachment hand-off.
    private void sendAudio(String messageText, String time,UserType from,String status,String refid,String from_id,String from_name) {
    	
        if (messageText.trim().length() != 0) {
        	message = messageText.replaceAll("'", "");
            ChatMessage chatMessage = new ChatMessage();     
            chatMessage.setMessageStatus(status);
            chatMessage.setMessageText(messageText);
            chatMessage.setUserType(from);
            chatMessage.setMessageTime(time);
            chatMessage.setMessageFrom(from_name);
            
            chatMessages.add(chatMessage);           
           	mDbHelper.setGroupHistory(time,group_partner[0], group_partner[1], messageText, "OTHER",status,refid,from_id,from_name);
           	mDbHelper.setDataConfigure("default","db_auth");
            list_chat.setSelection(listAdapter.getCount() - 1);
        }
    }
        
    private void SendMsg(){
    	
    	// The payload is fixed when the request is built:
    	// "datetime;userId;userName;message;groupId;refId", read from the fields set just before
    	// by the send button and sendMessage.
    	final String chat_data = datetime+";"+userchat[0]+";"+userchat[1]+";"+message+";"+group_partner[0]+";"+ref_id;
		// The response and any error are ignored, so the row keeps the status it was stored with
		// ("pending" from the send button).
		StringRequest postRequest = new StringRequest(Request.Method.POST, LINK_URL+"index.php",
    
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("chat_group", chat_data);
                    return params;
                }
                
            };
            rQueue.add(postRequest); 
    }
    
    private void SendIsTyping(){
    	
		// Posts the current typing state under "isTyping"; the server reply and errors are
		// discarded.
		StringRequest postRequest = new StringRequest(Request.Method.POST, LINK_URL+"index.php",
    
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    // getParams runs when Volley builds the request body, so it reads Typing at
                    // send time rather than at queue time.
                    String chat_diketik = userchat[0]+";"+group_partner[0]+";"+Typing;
                    params.put("isTyping", chat_diketik);
                    return params;
                }
                
            };
            rQueue.add(postRequest); 
    }
    
    // Asks the server for a new message for this user and group under "chat_cek" as
    // "userId;groupId". A reply whose rc is 0 carries one message, which is shown, stored through
    // mode 2 and notified. Any other rc is ignored, and unparsable JSON is only logged.
    private void cekMessage() {
		
    	StringRequest postRequest = new StringRequest(Request.Method.POST, LINK_URL+"index.php",

    			new Response.Listener<String>()
    			{
    				@Override
    				public void onResponse(String response) {
    					Log.d("Inbox MESSAGE: "+userchat[1], response);	
    				
    					try {							
    		                JSONObject json = new JSONObject(response);
    						
    						if(json.getInt("rc") == 0){	
    							
    							message = json.getString("msg");
    							ref_id = json.getString("refid");
    							// The refid must have at least ten characters; characters 6 to 9
    							// become the displayed "HH:mm", just as in the locally generated
    							// ref ids.
    							char[] mesg = ref_id.toCharArray();
    							String time = ""+mesg[6]+mesg[7] + ":" + mesg[8]+ mesg[9];	
    							String status = json.getString("sending");
    							String from_id = json.getString("from_id");
    							String from_name = json.getString("from_name");
    							
    							sendMessage(message, time,UserType.SELF,2,status,ref_id,from_id,from_name);
    							 
    							createNotification(message);
    							    						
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
		        protected Map<String, String> getParams() throws AuthFailureError {
		            Map<String, String>  params = new HashMap<String, String>();
		            String chat_data = userchat[0]+";"+group_partner[0];
		            params.put("chat_cek", chat_data);
		            return params;
		        }
		        
		    };
		    rQueue.add(postRequest);
			
    }
      
    // Turns emoticon keys into image spans. At each '#' it tries every key in the map's iteration
    // order, spans the first key that matches there, and skips past it: a three-character key
    // found at i=3 covers 3 to 6, i becomes 5 and the loop moves on to 6. A key that does not
    // start with '#' never matches, and with no emoticons the text comes back unchanged.
    public Spannable getSmiledText(String text) {
		
    	GlobalVariable gv = (GlobalVariable) getApplicationContext();
    	
    	SpannableStringBuilder builder = new SpannableStringBuilder(text);

    	if (gv.getEmoticons().size() > 0) {
            for (int i = 0; i < builder.length(); i++) {
                if (Character.toString(builder.charAt(i)).equals("#")) {
                    for (Entry<String, Integer> entry : gv.getEmoticons().entrySet()) {
                        int length = entry.getKey().length();
                        if (i + length <= builder.length()) {                           
                            if (builder.subSequence(i, i + length).toString().equals(entry.getKey())) {                                
                                builder.setSpan(new ImageSpan(this, entry.getValue()), i,
                                        i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                i += length - 1;
                                break;
                            }
                        }
                    }
                }
            }
            return builder;
        }
        return builder;
    }

    // doInBackground only returns the URL it was given; the loading happens in UrlImageViewHelper,
    // called from onPostExecute on the UI thread.
    private class LoadImage extends AsyncTask<String, String, String> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }
        @Override
        protected String doInBackground(String... args) {
            return args[0];
        }
        @SuppressLint("InlinedApi")
		@Override
        protected void onPostExecute(String imageUrl) {            
            UrlImageViewHelper.setUrlDrawable(ivUserImage,imageUrl,R.drawable.no_image, new UrlImageViewCallback() {
                @Override
                public void onLoaded(final ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // The pop-in scale animation plays only for network loads, and cached images
                    // appear immediately; either way the bitmap is then replaced by a rounded
                    // drawable.
                    if (!loadedFromCache) {
                        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f,
                                ScaleAnimation.RELATIVE_TO_SELF, .5f);
                        scale.setDuration(300);
                        scale.setInterpolator(new OvershootInterpolator());
                        imageView.startAnimation(scale);
                    }
					roundedImage = new RoundImage(loadedBitmap);
					ivUserImage.setImageDrawable(roundedImage);                    
                }
            });        	
        } 
    }
    
    // Tapping the notification opens this activity. Every notification uses
    // MySimpleService.NOTIF_ID, so a new message replaces the previous one instead of stacking.
    // The collapsed text shows emoticon spans and the expanded big text shows the plain message.
    private void createNotification(String msg) {
        // Prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(this, ActivityGroup.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
            
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build notification
        Notification noti = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(group_partner[1])
                .setContentText(getSmiledText(msg))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pIntent)
                .setSound(alarmSound)
                .build();
        // hide the notification after its selected
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(MySimpleService.NOTIF_ID, noti);     

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for a successful pick that returned a URI. The bitmap goes to GlobalVariable
        // for AttachImage, and if loading it fails the error is logged and navigation still
        // happens.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
        	
            filePath = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);    
                GlobalVariable gv = (GlobalVariable) getApplicationContext();
    			gv.setBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            ((GlobalVariable) getApplicationContext()).setStartMessage(true);
            stopHandler();
            ((GlobalVariable) getApplicationContext()).setTalk(group_partner[0]+";"+group_partner[1]);
            Intent menuIntent = new Intent(ActivityGroup.this,AttachImage.class);
			ActivityGroup.this.startActivity(menuIntent);
			ActivityGroup.this.finish();
			ActivityGroup.this.overridePendingTransition(android.R.anim.slide_in_left,
			        android.R.anim.slide_out_right);		
            
        }
    }
    
    // Removes only queued posts of r; a pause already running in stopAutoRefresh has its own
    // Handler and is not cancelled here.
    public void stopHandler() {
        handler.removeCallbacks(r);
    }
	
    // Each call while polling is allowed bumps start and reposts r after 500 ms. From start 0, 100
    // ticks (about 50 s) run before start reaches 100, and then the pause begins with stop=1.
    // After a pause start restarts at 1, so the next run is 99 ticks.
    private void doTheAutoRefresh() {
    	GlobalVariable gv = (GlobalVariable) getApplicationContext();
    	// A finished screen polls no more, even once the next group screen clears the flag again.
    	if (!gv.getStartMessage() && !isFinishing()) {
    		 if(start==100){
    			 stop=1;
    			 stopHandler();
    			 stopAutoRefresh();
    		 }else{
    			 start++;
          	 	 handler.postDelayed(r, 500);
    		 }    	     
       }
    }
    
    // Counts stop from 1 up to 4 with one-second delays, a pause of about 3 s, then resets start
    // to 1 and re-enters doTheAutoRefresh, which applies the flag and finishing checks again
    // before polling resumes.
    private void stopAutoRefresh(){
   	 if(stop==4){
   		 start=1;
   		 doTheAutoRefresh();
   	 }else{
   		 stop++;
   		 Handler h = new Handler();
		 h.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	           stopAutoRefresh();
	        }
	    }, 1000);	 	
   	 }
    }

    // Shows a mic icon when the input is empty and a send icon otherwise, and posts the typing
    // state only when the input changes between empty and non-empty, not on every keystroke.
    private final TextWatcher watcher1 = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    	
	    public void onTextChanged(CharSequence s, int start, int before, int count) {	       	
	    	if(edit_chatmsg.getText().toString().equals("")){
	    		isFirst = true;
	    	}
	    }
	    
	    public void afterTextChanged(Editable s) {	    
	    	
	    	// Each time the input becomes empty, including when sending clears it, isFirst resets,
	    	// the mic fades in and "false" is posted.
	    	if(s.length() == 0){
	    		isFirst = true;
	    		btn_send.setBackgroundResource(R.drawable.ic_circle_mic);			    		 	    		
	    		Animation in = new AlphaAnimation(0.0f, 1.0f);
                in.setDuration(100);
		 
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(in);			 		
		  
                btn_send.startAnimation(as);
                Typing = "false";
	    		SendIsTyping();
	    	}else{
	    		btn_send.setBackgroundResource(R.drawable.ic_circle_send2);
	    		
	    		// isFirst is true only on the first change after the input was empty, so "true" is
	    		// posted once per typing run.
	    		if(isFirst){
	    			Animation in = new AlphaAnimation(0.0f, 1.0f);
	                in.setDuration(100);
			 
	                AnimationSet as = new AnimationSet(true);
	                as.addAnimation(in);			 		
			  
	                btn_send.startAnimation(as);
	    			isFirst = false;
	    			Typing = "true";
	    			SendIsTyping();
	    		}
	    	} 		    
	    }
    };
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed already finishes the activity. Setting the flag afterwards makes the
    	// next doTheAutoRefresh stop reposting, so at most one queued tick still runs.
    	super.onBackPressed();
    	GlobalVariable gv = (GlobalVariable) getApplicationContext();
    	gv.setStartMessage(true);
    	Intent menuIntent = new Intent(ActivityGroup.this,MainActivitySlide.class);
		ActivityGroup.this.startActivity(menuIntent);
		ActivityGroup.this.finish();
		ActivityGroup.this.overridePendingTransition(android.R.anim.slide_in_left,
		        android.R.anim.slide_out_right);
    }
    
}
