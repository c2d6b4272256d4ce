/*
 * Backs a list of chat conversations, where each row is a HashMap keyed "First" through "Fourth".
 * getView reuses row views through ViewHolder and shows a name, a time and a message preview of at
 * most 27 characters, with emoticon codes turned into images by getSmiledText. It also loads the
 * avatar from LINK_URL and shows an unread badge from CopyAdapter.getChatNotif. Tapping a row's
 * button stores the chat partner in GlobalVariable and opens the chat screen by action string,
 * finishing the hosting activity.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterChat extends BaseAdapter {
	Activity activity;
	/**
	 * Keys read in getView: "First" is the time text, "Second" is the id used for the image, the
	 * badge and the talk value, "Third" is the name, and "Fourth" is the message.
	 */
	public ArrayList<HashMap<String, String>> list;
	RoundImage roundedImage;
	String gcm_id,LINK_URL,param_name;
	CopyAdapter mDbHelper;
	int r=0,mTheme,rc;
	JSONParser classJsonParser = new JSONParser();
	private AlertDialog dialogProgress;

    public AdapterChat(Activity activity,ArrayList<HashMap<String, String>> list, CopyAdapter mDbHelper) {
        this.activity = activity;
        this.list = list;
        this.mDbHelper = mDbHelper;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = activity.getLayoutInflater();
    	// mTheme is assigned here on each call, and createProgressDialog reads it, so it is 0
    	// until getView has run.
    	mTheme = R.style.Theme_AlertDialogPro_Material_Light;
    	ViewHolder holder;
    	// A recycled row already carries its ViewHolder as its tag, so findViewById runs only for
    	// new rows.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.chat_list_item, null);
        	holder = new ViewHolder();
        	holder.txt1 = (TextView) convertView.findViewById(R.id.txt_name);
        	holder.txt2 = (TextView) convertView.findViewById(R.id.txt_time);
        	holder.txt3 = (TextView) convertView.findViewById(R.id.txt_msg);
        	holder.imgFriend = (ImageView) convertView.findViewById(R.id.img_profile);
        	holder.btn_action = (RippleView) convertView.findViewById(R.id.btn_kirim);
        	holder.notif = (RelativeLayout) convertView.findViewById(R.id.notif);
        	holder.txt_notif = (TextView) convertView.findViewById(R.id.txt_notif);
            convertView.setTag(holder);
        }
    	else holder = (ViewHolder) convertView.getTag();
    	
    	Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
    	Typeface faceContent2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
    	GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
    	LINK_URL = gv.getGlobalURL();
    	final HashMap<String, String> map = list.get(position);
    	
    	holder.txt1.setText(map.get("Third"));
    	holder.txt2.setText(map.get("First"));
    	String msg = map.get("Fourth");
    	// A 40-character message is shown as its first 27 characters; 27 or fewer are shown whole.
    	if (map.get("Fourth").length() > 27) {
    		msg = map.get("Fourth").substring(0,27);
        }
    	holder.txt3.setText(getSmiledText(msg));
    	// This is a final copy so the anonymous image callback can reach the row's views.
    	final ViewHolder holder1 = holder;
    	UrlImageViewHelper.setUrlDrawable(holder.imgFriend, LINK_URL+"images/"+map.get("Second")+".jpg", R.drawable.no_image, new UrlImageViewCallback()
        {
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
            {
            	if (!loadedFromCache) {
            		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
            	}
            	// roundedImage is a single field that every row's callback overwrites; the
            	// drawable is applied to that row's holder.
            	roundedImage = new RoundImage(loadedBitmap);
                holder1.imgFriend.setImageDrawable(roundedImage);
            }
        });
    	
    	// The badge is hidden with GONE when the count is 0. This is needed because a recycled row
    	// could otherwise keep the previous row's badge.
    	long count = mDbHelper.getChatNotif(map.get("Second"));
		if (count > 0) {
			holder.notif.setVisibility(View.VISIBLE);
        	holder.txt_notif.setText(""+count);
        }
        else {
        	holder.notif.setVisibility(View.GONE);
        }
    	
    	// The listener is set on every call and replaces any earlier one, so a recycled button
    	// always uses the current row's map.
    	holder.btn_action.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	param_name = map.get("Third");
            	GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
            	// The talk value is "<Second>;<Third>", i.e. id and name joined by a semicolon.
            	gv.setTalk(map.get("Second")+";"+map.get("Third"));
            	gv.setStartMessage(true);
            	Intent menuIntent = new Intent("biiz.baladstudio.android4dream.ACTIVITYCHAT");
            	activity.startActivity(menuIntent);
            	activity.finish();
            	activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }});
    	
    	holder.txt1.setTypeface(faceContent2);
    	holder.txt2.setTypeface(faceContent);
    	holder.txt3.setTypeface(faceContent);
    	holder.txt_notif.setTypeface(faceContent);
        return convertView;
    }
    
    private class ViewHolder {
    	TextView txt1,txt2,txt3,txt_notif;
    	ImageView imgFriend;
    	RippleView btn_action;
    	RelativeLayout notif;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }
    
    // Replaces emoticon codes starting with '#' by their images
    public Spannable getSmiledText(String text) {
        GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // If the emoticon map is empty, the text comes back unchanged with no spans.
        if (gv.getEmoticons().size() > 0) {
        	// At each '#', map entries are tried in the map's iteration order and the first key
        	// that matches there wins. For a key "#ab" found at i = 2, the span covers 2 to 5, and
        	// i becomes 4; the loop's i++ then resumes at 5, just past the code.
        	for (int i=0; i< builder.length(); i++) {
        		String code = Character.toString(builder.charAt(i));
        		if (code.equals("#")) {
        			for (Map.Entry<String, Integer> entry : gv.getEmoticons().entrySet()) {
        				int length = entry.getKey().length();
        				// This bound stops subSequence from reading past the end when a key is
        				// longer than the remaining text.
        				if (i+length <= builder.length()) {
        					if (builder.subSequence(i, i+length).toString().equals(entry.getKey())) {
        						builder.setSpan(new ImageSpan(activity, entry.getValue()),i, i+length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        						i += length-1;
        						break;
        					}
        				}
        			}
        		}
        	}
        	return builder;
        }
        else return builder;
    }
    
    private AlertDialog createProgressDialog() {
        // The dialog uses mTheme, which getView sets.
        return new ProgressDialogPro(activity, mTheme);
    }
}
