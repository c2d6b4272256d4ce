/*
 * Feeds a chat ListView from a list of ChatMessage objects, with one row layout for SELF messages
 * and another for OTHER messages. getView inflates or reuses a row and caches its child views in a
 * holder stored as the view tag. It then picks one of three bubbles from the message text: a
 * ".jpg" name loads an image, a ".mp4" name sets up the audio player, and anything else is shown
 * as text. Media URLs join the base URL read from the GlobalVariable application object with a
 * folder name and the message text. Text bubbles go through getSmiledText, which overlays emoticon
 * images on '#' keys. getItemViewType and getViewTypeCount ensure that each recycled row matches
 * the holder type getView casts it to.
 */
package biiz.baladstudio.android4dream.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.ChatLayout;
import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.R;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import in.uncod.android.media.widget.AudioPlayerView;

import java.util.ArrayList;
import java.util.Map;

public class ChatListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so getCount, getItem and getView always read the caller's
     * current list by position.
     */
    private ArrayList<ChatMessage> chatMessages;
    private Context context;
    /**
     * Used both for the application context, cast to GlobalVariable, and to start the image viewer
     * screen.
     */
    private Activity activity;
	/**
	 * Refreshed from GlobalVariable on every getView call; the click listeners read this field
	 * when clicked, so they use the latest base URL rather than the one in force at bind time.
	 */
	private String LINK_URL;

    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context, Activity activity) {
        this.chatMessages = chatMessages;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ChatMessage message = chatMessages.get(i);
        View vi = null;
        
        // The cast throws ClassCastException unless the application class is GlobalVariable.
        GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
		LINK_URL = gv.getGlobalURL();

        if (message.getUserType()== UserType.SELF) {
        	 final ViewHolder1 holder;
	            // A non-null convertView always comes from a SELF row because of getItemViewType,
	            // so its tag is safe to cast to ViewHolder1.
	            if(convertView == null) {
	            	vi = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
	         		 holder = new ViewHolder1();
	         		 holder.messageTextView = (TextView) vi.findViewById(R.id.message_text);
	         		 holder.timeTextView = (TextView) vi.findViewById(R.id.time_text);
	         		 holder.messageImage = (ImageView) vi.findViewById(R.id.message_image);
	         		 holder.timeTextView2 = (TextView) vi.findViewById(R.id.time_text2);
	         		 holder.audio_player = (AudioPlayerView) vi.findViewById(R.id.audio_player);
	         		 holder.timeTextView3 = (TextView) vi.findViewById(R.id.time_text3);
	         		 holder.msg_layout = (RelativeLayout)vi.findViewById(R.id.bubble_text);
	         		 holder.img_layout = (RelativeLayout)vi.findViewById(R.id.bubble_image);
	         		 holder.audio_layout = (RelativeLayout)vi.findViewById(R.id.bubble_audio);
	            	vi.setTag(holder);
	            } else {
	            	vi = convertView;
	            	holder = (ViewHolder1) vi.getTag();
	            }
	            
	        // ".jpg" is tested before ".mp4", so text containing both shows as an image. All three
	        // bubble visibilities are set on every branch because a recycled row keeps whatever
	        // the previous message left visible.
	        if (message.getMessageText().contains(".jpg")) {
	           	 	holder.msg_layout.setVisibility(View.GONE);
	           	 	holder.img_layout.setVisibility(View.VISIBLE);
	           	 	holder.audio_layout.setVisibility(View.GONE);
	           	 	
	        		// Clears the global attach flag each time an image row is bound.
	        		gv.setAttachFile(false);
	           	 	
	           	 	// Shows the no_image placeholder until the download finishes. The callback
	           	 	// animates only fresh downloads, so images served from cache appear without
	           	 	// the pop-in effect.
	           	 	UrlImageViewHelper.setUrlDrawable(holder.messageImage, LINK_URL+"images/"+message.getMessageText(), R.drawable.no_image, new UrlImageViewCallback() {
	        		    @Override
	        		    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
	        		        if (!loadedFromCache) {
	        		            // Scales from 0 to full size about the view's centre over 300 ms;
	        		            // the overshoot interpolator briefly passes full size before
	        		            // settling.
	        		            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
	        		            		 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        		                scale.setDuration(300);
	        		                scale.setInterpolator(new OvershootInterpolator());
	        		                imageView.startAnimation(scale);
	        		        }
	        		    }
	        		});
	           	 	holder.timeTextView2.setText(message.getMessageTime());
	           	} else if (message.getMessageText().contains(".mp4")){
	           		holder.msg_layout.setVisibility(View.GONE);
	           	 	holder.img_layout.setVisibility(View.GONE);
	           	 	holder.audio_layout.setVisibility(View.VISIBLE);
	           	 	
	           	 	// Audio files live under the "audio/" folder of the same base URL.
	           	 	holder.audio_player.setMediaLocation(LINK_URL+"audio/"+message.getMessageText());
	           	 	holder.timeTextView3.setText(message.getMessageTime());
	           	} else {
	           		holder.msg_layout.setVisibility(View.VISIBLE);
	           		holder.img_layout.setVisibility(View.GONE);
	           		holder.audio_layout.setVisibility(View.GONE);
	           		// Only the text bubble gets emoticon replacement; media names are used raw in
	           		// URLs.
	           		holder.messageTextView.setText(getSmiledText(message.getMessageText()));
	           		holder.timeTextView.setText(message.getMessageTime());
	           	}
	        
	        // Set on every bind, whichever bubble is shown, so a recycled row's listener always
	        // captures the current message instead of a stale one. It only matters when the image
	        // bubble is visible.
	        holder.messageImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
							// The full image URL, prefixed with "-;", is handed to the viewer
							// screen through the global talk value, not as an intent extra.
							gv.setTalk("-;"+LINK_URL+"images/"+message.getMessageText());
							Intent menuIntent = new Intent(
									"biiz.baladstudio.android4dream.IMAGEVIEWACTIVITY");
							activity.startActivity(menuIntent);
							activity.overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
						}
					});
        } else if (message.getUserType() == UserType.OTHER) {
        	final ViewHolder2 holder;
            // Same inflate-or-reuse pattern as the SELF branch; here the tag is a ViewHolder2.
            if(convertView == null) {
        		 vi = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
        		 holder = new ViewHolder2();
        		 holder.messageTextView = (TextView) vi.findViewById(R.id.message_text);
        		 holder.timeTextView = (TextView) vi.findViewById(R.id.time_text);
        		 holder.messageStatus = (ImageView) vi.findViewById(R.id.user_reply_status);
        		 holder.messageImage = (ImageView) vi.findViewById(R.id.message_image);
           		 holder.timeTextView2 = (TextView) vi.findViewById(R.id.time_text2);
           		 holder.messageStatus2 = (ImageView) vi.findViewById(R.id.user_reply_status2);
        		 holder.audio_player = (AudioPlayerView) vi.findViewById(R.id.audio_player);
	       		 holder.timeTextView3 = (TextView) vi.findViewById(R.id.time_text3);
	       		 holder.messageStatus3 = (ImageView) vi.findViewById(R.id.user_reply_status3);
        		 // In this layout the text bubble is a ChatLayout rather than a RelativeLayout.
        		 holder.msg_layout = (ChatLayout)vi.findViewById(R.id.bubble);
           		 holder.img_layout = (RelativeLayout)vi.findViewById(R.id.bubble_image);
           		 holder.audio_layout = (RelativeLayout)vi.findViewById(R.id.bubble_audio);
        		vi.setTag(holder);
        		
            } else {
            	vi = convertView;
            	holder = (ViewHolder2) vi.getTag();
            }

           	if (message.getMessageText().contains(".jpg")) {
           		holder.msg_layout.setVisibility(View.GONE);
           	 	holder.img_layout.setVisibility(View.VISIBLE);
           	 	holder.audio_layout.setVisibility(View.GONE);
        		gv.setAttachFile(false);
           	 	
           	 	UrlImageViewHelper.setUrlDrawable(holder.messageImage, LINK_URL+"images/"+message.getMessageText(), R.drawable.no_image, new UrlImageViewCallback() {
        		    @Override
        		    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        		        if (!loadedFromCache) {
        		            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
        		            		 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        		                scale.setDuration(300);
        		                scale.setInterpolator(new OvershootInterpolator());
        		                imageView.startAnimation(scale);
        		        }
        		    }
        		});
           	 	holder.timeTextView2.setText(message.getMessageTime());
           	 	// Image and audio bubbles get a double tick and text bubbles a single tick. Each
           	 	// branch sets only the status icon inside its visible bubble.
           	 	holder.messageStatus2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
           	} else if (message.getMessageText().contains(".mp4")){
           		holder.msg_layout.setVisibility(View.GONE);
           	 	holder.img_layout.setVisibility(View.GONE);
           	 	holder.audio_layout.setVisibility(View.VISIBLE);
           	 	
           	 	holder.audio_player.setMediaLocation(LINK_URL+"audio/"+message.getMessageText());
           	 	holder.timeTextView3.setText(message.getMessageTime());
           	holder.messageStatus3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
       		} else {
       			holder.msg_layout.setVisibility(View.VISIBLE);
           		holder.img_layout.setVisibility(View.GONE);
           	 	holder.audio_layout.setVisibility(View.GONE);
           		holder.messageTextView.setText(getSmiledText(message.getMessageText()));
           		holder.timeTextView.setText(message.getMessageTime());
           		holder.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
       		}
        	
        	holder.messageImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
					gv.setTalk("-;"+LINK_URL+"images/"+message.getMessageText());
					Intent menuIntent = new Intent(
							"biiz.baladstudio.android4dream.IMAGEVIEWACTIVITY");
					activity.startActivity(menuIntent);
					activity.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
        }

        // Stays null if the user type is neither SELF nor OTHER.
        return vi;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct row layouts used by getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The UserType ordinal serves as the view type; ListView requires it to be 0 or 1 given
        // the count of 2 above.
        ChatMessage message = chatMessages.get(position);
        return message.getUserType ()
                .ordinal();
    }
    
    /**
     * Cached child views of a SELF row, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder1 {
		public TextView messageTextView;
		public TextView timeTextView;
		public ImageView messageImage;
		public TextView timeTextView2;
		public AudioPlayerView audio_player;
		public TextView timeTextView3;
		public RelativeLayout msg_layout;
		public RelativeLayout img_layout;
		public RelativeLayout audio_layout;
	}
    
    /**
     * Cached child views of an OTHER row, with one status icon per bubble kind.
     */
    private class ViewHolder2 {
		public TextView messageTextView;
		public TextView timeTextView;
		public ImageView messageImage;
		public TextView timeTextView2;
		public AudioPlayerView audio_player;
		public TextView timeTextView3;
		public ChatLayout msg_layout;
		public RelativeLayout img_layout;
		public RelativeLayout audio_layout;
		public ImageView messageStatus, messageStatus2, messageStatus3;
	}
    
    /**
     * Scans the text once. At each '#', it tries every emoticon key in map iteration order and
     * takes the first one whose characters match there. That key's characters are covered by an
     * ImageSpan of its drawable; the underlying text is left unchanged. For example, with key
     * "#smile", "hi #smile" gets a span over indexes 3 to 9.
     */
    public Spannable getSmiledText(String text)
    {
    	GlobalVariable gv = (GlobalVariable) context.getApplicationContext();
    	SpannableStringBuilder builder = new SpannableStringBuilder(text);
    	// With no emoticons, the text comes back with no spans.
    	if (gv.getEmoticons().size() > 0) {
	    	for (int i = 0; i < builder.length(); i++) {
	    	    String subemot = Character.toString(builder.charAt(i));
	    	    if (subemot.equals("#")) {
	    	    	// replace the first emoticon key that matches at this position
	    	    	for (Map.Entry<String, Integer> entry : gv.getEmoticons().entrySet()) {
		    	    	int strLen = entry.getKey().length();
		        		// Prevents subSequence from running past the end when a key is longer than
		        		// the remaining text.
		        		if (i + strLen <= builder.length()) {
			    	    	String subemo = builder.subSequence(i, i+strLen).toString();
			    	    	if (subemo.equals(entry.getKey())) {
			    	    		builder.setSpan(new ImageSpan(context, entry.getValue()), i, i+strLen,
		        		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	    		// Combined with the loop's i++, this moves past the matched key:
			    	    		// for "#smile" at 3, i becomes 8 and then 9, so no overlapping
			    	    		// span starts inside it.
			    	    		i += (strLen - 1);
			    	    		break;
			    	    	}
		        		}
	        		}
	    	    }
	    	}
    	}
    	return builder;
    }

}
