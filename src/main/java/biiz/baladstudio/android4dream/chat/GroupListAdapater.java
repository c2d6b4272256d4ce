/*
 * Binds a list of chat messages to list rows, choosing one of two row layouts by each message's
 * UserType. Within a row it shows one of three bubbles: an image when the text contains ".jpg", an
 * audio player when it contains ".mp4", or emoticon-decorated text otherwise. Media URLs are built
 * from the base URL held by the GlobalVariable application object, which getView re-reads on every
 * call into a shared field. getViewTypeCount and getItemViewType keep recycled rows matched to the
 * holder class that getView casts to. Tapping an image stores its URL globally before opening the
 * image viewer activity.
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

public class GroupListAdapater extends BaseAdapter {

	/**
	 * Backing list supplied by the caller; the adapter only reads it by position.
	 */
	private ArrayList<ChatMessage> chatMessages;
	private Context context;
	private Activity activity;
	/**
	 * Base server URL refreshed from GlobalVariable in each getView; the click listeners read this
	 * field at tap time, so they use whatever value the latest bind stored.
	 */
	private String LINK_URL;
	
	public GroupListAdapater(ArrayList<ChatMessage> chatMessages,
			Context context,Activity activity) {
		this.chatMessages = chatMessages;
		this.context = context;
		this.activity=activity;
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
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts if entries before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder1 holder1;
        ViewHolder2 holder2;
		final ChatMessage message = chatMessages.get(position);
		View v = null;
		GlobalVariable gv=((GlobalVariable)activity.getApplicationContext());
		LINK_URL=gv.getGlobalURL();
		// SELF rows use chat_group_item, which shows sender names; OTHER rows use chat_user2_item,
		// which shows status ticks instead.
		if (message.getUserType() == UserType.SELF) {
			// A non-null convertView comes from a row of the same view type, so its tag is a
			// ViewHolder1; this relies on getItemViewType returning the UserType ordinal.
			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.chat_group_item, null, false);
		        holder1 = new ViewHolder1();
				holder1.messageFrom = (TextView) v.findViewById(R.id.message_from);
				holder1.messageTextView = (TextView) v.findViewById(R.id.message_text);
				holder1.timeTextView = (TextView) v.findViewById(R.id.time_text);
				
				holder1.messageFrom2 = (TextView) v.findViewById(R.id.message_from2);
				holder1.messageImage = (ImageView) v.findViewById(R.id.message_image);
				holder1.timeTextView2 = (TextView) v.findViewById(R.id.time_text2);
				
				holder1.messageFrom3 = (TextView) v.findViewById(R.id.message_from3);
				holder1.audio_player = (AudioPlayerView) v.findViewById(R.id.audio_player);
				holder1.timeTextView3 = (TextView) v.findViewById(R.id.time_text3);
				
				holder1.msg_layout = (RelativeLayout) v.findViewById(R.id.bubble_text);
				holder1.img_layout = (RelativeLayout) v.findViewById(R.id.bubble_image);
				holder1.audio_layout = (RelativeLayout) v.findViewById(R.id.bubble_audio);
				
				
				v.setTag(holder1);
		    } else {
		      v= convertView;
		      holder1 = (ViewHolder1) v.getTag();
		    }
			
			// The ".jpg" test runs before the ".mp4" test, so text containing both is shown as an
			// image; for example "a.jpg" loads LINK_URL + "images/a.jpg", with no_image as the
			// placeholder.
			if ( message.getMessageText().contains(".jpg")) {
				// Every branch sets all three bubbles, because a recycled row may still show the
				// bubble from its previous message.
				holder1.msg_layout.setVisibility(View.GONE);
				holder1.img_layout.setVisibility(View.VISIBLE);
				holder1.audio_layout.setVisibility(View.GONE);
				gv.setAttachFile(false);
				UrlImageViewHelper.setUrlDrawable(holder1.messageImage, LINK_URL+"images/"+message.getMessageText(),R.drawable.no_image, new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView v, Bitmap b, String s, boolean wasInCache) {
						// Only freshly downloaded images are animated, scaling from 0 to 1 around
						// the view centre over 300 ms with overshoot; cached images appear without
						// animation.
						if (!wasInCache) {
							ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(300);
							scale.setInterpolator(new OvershootInterpolator());
							v.startAnimation(scale);
						}
					}
				});
				
				holder1.timeTextView2.setText(message.getMessageTime());
				holder1.messageFrom2.setText(message.getMessageFrom());
			} else if (message.getMessageText().contains(".mp4")){
				holder1.msg_layout.setVisibility(View.GONE);
				holder1.img_layout.setVisibility(View.GONE);
				holder1.audio_layout.setVisibility(View.VISIBLE);
				
				// Audio comes from the audio folder; for example "v.mp4" becomes LINK_URL +
				// "audio/v.mp4".
				holder1.audio_player.setMediaLocation(LINK_URL+"audio/"+message.getMessageText());
				
				holder1.timeTextView3.setText(message.getMessageTime());
				holder1.messageFrom3.setText(message.getMessageFrom());
			} else {
				holder1.msg_layout.setVisibility(View.VISIBLE);
				holder1.img_layout.setVisibility(View.GONE);
				holder1.audio_layout.setVisibility(View.GONE);
				holder1.messageTextView.setText(getSmiledText(message.getMessageText()));
				holder1.timeTextView.setText(message.getMessageTime());
				holder1.messageFrom.setText(message.getMessageFrom());
			}
			// The listener is attached whichever bubble is shown, but a view set to GONE receives
			// no taps, so it acts only on image rows.
			holder1.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	GlobalVariable gv=((GlobalVariable)activity.getApplicationContext());
            		// Passes the image URL through the global talk value as "-;" + URL, then
            		// starts the viewer activity resolved by its intent action.
            		gv.setTalk("-"+";"+LINK_URL+"images/"+message.getMessageText());
                	Intent menuIntent=new Intent("biiz.baladstudio.android4dream.IMAGEVIEWACTIVITY");
                	activity.startActivity(menuIntent);
                	activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
                }
            });
		} else if (message.getUserType() == UserType.OTHER) {
			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.chat_user2_item, null, false);
				holder2 = new ViewHolder2();
				holder2.messageTextView = (TextView) v.findViewById(R.id.message_text);
				holder2.timeTextView = (TextView) v.findViewById(R.id.time_text);
				holder2.messageStatus = (ImageView)v.findViewById(R.id.user_reply_status);

				holder2.messageImage = (ImageView) v.findViewById(R.id.message_image);
				holder2.timeTextView2 = (TextView) v.findViewById(R.id.time_text2);
				holder2.messageStatus2 = (ImageView)v.findViewById(R.id.user_reply_status2);

				holder2.audio_player = (AudioPlayerView) v.findViewById(R.id.audio_player);
				holder2.timeTextView3 = (TextView) v.findViewById(R.id.time_text3);
				holder2.messageStatus3 = (ImageView)v.findViewById(R.id.user_reply_status3);
				
				holder2.msg_layout = (ChatLayout) v.findViewById(R.id.bubble);
				holder2.img_layout = (RelativeLayout) v.findViewById(R.id.bubble_image);
				holder2.audio_layout = (RelativeLayout) v.findViewById(R.id.bubble_audio);
				
				v.setTag(holder2);
			} else {
				v= convertView;
				holder2 = (ViewHolder2) v.getTag();
			}
			if ( message.getMessageText().contains(".jpg")) {
				holder2.msg_layout.setVisibility(View.GONE);
				holder2.img_layout.setVisibility(View.VISIBLE);
				holder2.audio_layout.setVisibility(View.GONE);
				gv.setAttachFile(false);
				UrlImageViewHelper.setUrlDrawable(holder2.messageImage, LINK_URL+"images/"+message.getMessageText(),R.drawable.no_image, new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView v, Bitmap b, String s, boolean wasInCache) {
						if (!wasInCache) {
							ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(300);
							scale.setInterpolator(new OvershootInterpolator());
							v.startAnimation(scale);
						}
					}
				});
				holder2.timeTextView2.setText(message.getMessageTime());
				// On OTHER rows, image and audio bubbles get the double tick, while text bubbles
				// get the single tick.
				holder2.messageStatus2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
			} else if (message.getMessageText().contains(".mp4")){
				holder2.msg_layout.setVisibility(View.GONE);
				holder2.img_layout.setVisibility(View.GONE);
				holder2.audio_layout.setVisibility(View.VISIBLE);
				
				holder2.audio_player.setMediaLocation(LINK_URL+"audio/"+message.getMessageText());
				
				holder2.timeTextView3.setText(message.getMessageTime());
				
				holder2.messageStatus3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
			} else {
				holder2.msg_layout.setVisibility(View.VISIBLE);
				holder2.img_layout.setVisibility(View.GONE);
				holder2.audio_layout.setVisibility(View.GONE);
				holder2.messageTextView.setText(getSmiledText(message.getMessageText()));
				holder2.timeTextView.setText(message.getMessageTime());
				holder2.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
			}
			holder2.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	GlobalVariable gv=((GlobalVariable)activity.getApplicationContext());
            		gv.setTalk("-"+";"+LINK_URL+"images/"+message.getMessageText());
                	Intent menuIntent=new Intent("biiz.baladstudio.android4dream.IMAGEVIEWACTIVITY");
                	activity.startActivity(menuIntent);
                	activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
                }
            });
		} 
		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, one per UserType constant.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = chatMessages.get(position);
		// The ordinal gives OTHER 0 and SELF 1, both below getViewTypeCount's 2; reordering or
		// adding UserType constants changes these values.
		return message.getUserType().ordinal();
	}

	   // Replaces emoticon codes starting with '#' by their image spans
	   public Spannable getSmiledText(String text) {
		      // Scans the text once and turns each emoticon code found in the global map into an
		      // ImageSpan of its drawable resource, leaving the characters themselves in place.
		      GlobalVariable gv=((GlobalVariable)context.getApplicationContext());
		      SpannableStringBuilder builder = new SpannableStringBuilder(text);
		      // With an empty emoticon map, the text is returned without spans.
		      if (gv.getEmoticons().size()>0){
				    	   for (int i = 0; i < builder.length(); i++) {
						         // Keys are compared only at '#' positions, so a key that does not
						         // begin with '#' never matches.
						         if(Character.toString(builder.charAt(i)).equals("#")){
										  // The first matching key in the map's iteration order
										  // wins, so with overlapping keys such as "#a" and "#ab"
										  // that order decides which span is set.
										  for (Map.Entry<String, Integer> entry : gv.getEmoticons().entrySet()) {
										        int l = entry.getKey().length();
										        // This bounds check keeps subSequence inside the
										        // text when a code is near its end.
										        if ((i+l)<=builder.length()) {
											        	if (builder.subSequence(i, i+l).toString().equals(entry.getKey())) {
											        		// With exclusive-exclusive flags, text inserted at
											        		// either edge is not absorbed into the span.
											        		builder.setSpan(new ImageSpan(context, entry.getValue()), i,i+l,
												           		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											        		// Skips past the matched code: for "hi #smile" with
											        		// key "#smile", i is 3 and l is 6, the span covers 3
											        		// to 9, i becomes 8, and the loop increment ends the
											        		// scan at 9.
											        		i = i + l - 1;
											        		break;
											        	}
										      }
									      }
							      }
						    }
		      }
		      return builder;
		  }

	/**
	 * Holds the views of one SELF row: unsuffixed fields belong to the text bubble, suffix 2 to
	 * the image bubble, and suffix 3 to the audio bubble.
	 */
	private class ViewHolder1 {
		public TextView messageFrom;
		public TextView messageTextView;
		public TextView timeTextView;
		public TextView messageFrom2;
		public ImageView messageImage;
		public TextView timeTextView2;
		public TextView messageFrom3;
		public AudioPlayerView audio_player;
		public TextView timeTextView3;
		
		public RelativeLayout msg_layout;
		public RelativeLayout img_layout;
		public RelativeLayout audio_layout;
	}
	
	/**
	 * Holds the same split for OTHER rows, without sender names but with one status icon per
	 * bubble.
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
	
}
