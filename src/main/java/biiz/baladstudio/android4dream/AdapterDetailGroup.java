/*
 * Binds a list of group-member maps to rows of the group member layout. Each row shows the name
 * from "Third", the message from "Second" and a profile picture loaded from the URL in "Fourth",
 * and shows an admin label only when "Fifth" is exactly "admin". Rows are recycled through a
 * ViewHolder kept in each view's tag. Every bind also copies the global URL from the application
 * object into LINK_URL. getSmiledText is separate from binding: it turns '#'-led codes in a text
 * into image spans, using the emoticon map held on the application object.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterDetailGroup extends BaseAdapter {
	int r=0;
	Activity activity;
	public ArrayList<HashMap<String, String>> list;
	RoundImage roundedImage;
	int rc;
	int mTheme;
	String gcm_id;
	String param_name;
	String LINK_URL;
	CopyAdapter mDbHelper;
	JSONParser classJsonParser = new JSONParser();

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView txt1, txt2, txt3; 
		ImageView imgFriend;
	}
	
	
	public AdapterDetailGroup(Activity activity, ArrayList<HashMap<String, String>> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count follows the shared list, so a caller that changes the list must call
		// notifyDataSetChanged before the next layout pass.
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int i, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = activity.getLayoutInflater();
		final ViewHolder holder;
		
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;
		
        // A null convertView means there is no row to reuse: inflate one with no parent and store
        // its holder in the tag for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_member_item, null);
            holder = new ViewHolder();
            
            holder.txt1 = (TextView)convertView.findViewById(R.id.txt_name);
            holder.txt2 = (TextView)convertView.findViewById(R.id.txt_admin);
            holder.txt3 = (TextView)convertView.findViewById(R.id.txt_msg);
            
            holder.imgFriend = (ImageView) convertView.findViewById(R.id.img_profile);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		// Both typefaces are created from assets again on every bind, including binds of recycled
		// rows.
		Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
    	Typeface faceContent2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
		GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
		LINK_URL = gv.getGlobalURL();
		
		final HashMap<String, String> map = list.get(i);
		
		holder.txt1.setText(map.get("Third"));
		holder.txt3.setText(map.get("Second"));
		
		final ViewHolder holder1=holder;
		UrlImageViewHelper.setUrlDrawable(holder.imgFriend, map.get("Fourth"), R.drawable.no_image, new UrlImageViewCallback() {
			
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				// Only images fetched from the network animate, scaling from 0 to full size around
				// the centre over 300 ms with an overshoot. Cached images appear at once.
				if(!loadedFromCache) {
					ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
					scale.setDuration(300);
					scale.setInterpolator(new OvershootInterpolator());
					imageView.startAnimation(scale);
				}
				
				// The plain bitmap the helper set is replaced by a RoundImage wrapping it. The
				// shared field keeps only the most recent one.
				roundedImage = new RoundImage(loadedBitmap);
				
				holder1.imgFriend.setImageDrawable(roundedImage);
			}
		});
		
		// matches tests the whole string, so only exactly "admin" shows the label. A missing
		// "Fifth" throws. Other members hide it, as a recycled row may still show it.
		if(map.get("Fifth").matches("admin")) {
			holder.txt2.setVisibility(View.VISIBLE);
		} else {
			holder.txt2.setVisibility(View.GONE);
		}
		
		holder.txt1.setTypeface(faceContent2);
		holder.txt2.setTypeface(faceContent);
		holder.txt3.setTypeface(faceContent);
		
		return convertView;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/** replaces emoticon codes starting with '#' by their images **/
	public Spannable getSmiledText(String text) {
        GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
        
        int index;
        
        // With an empty emoticon map the text is returned as given, without a scan.
        if(gv.getEmoticons().size()>0) {
    		for (index = 0; index < builder.length(); index++) {
 	           String this_char = Character.toString(builder.charAt(index));
 	           // Only a '#' can start a code, so all other characters are passed over.
 	           if(this_char.equals("#")) {
 	        	   for (Map.Entry<String, Integer> entry : gv.getEmoticons().entrySet()) {
 	        		   int len = entry.getKey().length();
 	        		   // Keys longer than the text that is left are skipped. For example, in
 	        		   // "ab#1" at index 2, a key of length 3 would end at 5, which is past the
 	        		   // length of 4.
 	        		   if (index + len > builder.length()) {
 	        			   continue;
 	        		   }
 	        		   
 	        		   String str = builder.subSequence(index, index + len).toString();
 	        		   
 	        		   // The first key in the map's iteration order that matches wins. If one key
 	        		   // is a prefix of another, which one is used depends on that order.
 	        		   if (str.equals(entry.getKey())) {
 	        			   builder.setSpan(new ImageSpan(activity, entry.getValue()), index, index + len,
 	        	                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 	        			   
 	        			   // Moves index to the last character of the match, so the loop's
 	        			   // increment steps past the code. A 3-character match at 4 sets index to
 	        			   // 6 and the scan resumes at 7.
 	        			   index += len - 1;
 	        			   
 	        			   break;
 	        		   }
 		         }
 	           }
 	        }
        }
       

        return builder;
    }
}
