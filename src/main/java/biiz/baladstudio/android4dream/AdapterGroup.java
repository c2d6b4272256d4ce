/*
 * Shows one list row per chat group: the group name, a time, a shortened message with emoticon
 * images, a round profile picture and an unread-count badge. getView fills each row from its map
 * and the shared GlobalVariable, loads the picture asynchronously, and asks the CopyAdapter for
 * the unread count. Tapping a row's button stores the group in GlobalVariable, then opens the
 * group screen and closes the current one. getSmiledText turns '#'-prefixed emoticon codes into
 * inline images, using the map that GlobalVariable holds.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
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

import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdapterGroup extends BaseAdapter
{
	Activity activity;
	/**
	 * Rows are read by position, and each map needs non-null "Third" and "Fourth" values, because
	 * getView calls length() on them.
	 */
	public ArrayList<HashMap<String, String>> list;	
	CopyAdapter mDbHelper;	
	RoundImage roundedImage;
	int r = 0;
	
	/**
	 * Re-read from GlobalVariable on every getView call, so a changed global URL applies to rows
	 * bound after the change.
	 */
	String LINK_URL; 
	int mTheme;
	JSONParser classJsonParser = new JSONParser();
	String gcm_id;	
	int rc;
	
	/**
	 * Written only inside the row click handler, just before they are joined into the group info
	 * string.
	 */
	String param_id;
	String param_name;
	
    public AdapterGroup(Activity activity, ArrayList<HashMap<String, String>> list, CopyAdapter mdbhelper)
    {
        this.activity = activity;
        this.list        = list;        
        this.mDbHelper = mdbhelper;        
    }
 
    @Override
    public int getCount() 
    {
        return list.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        return list.get(position);
    }
 
    @Override
    public long getItemId(int position) 
    {
        // Every row reports id 0, so a caller that needs to tell rows apart must use the position
        // or the map from getItem.
        return 0;
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        final ViewHolder holder;
        
        LayoutInflater inflater = activity.getLayoutInflater();
                
		mTheme = R.style.Theme_AlertDialogPro_Material_Light;	
        
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if(convertView==null)
        {        	
        	convertView = inflater.inflate(R.layout.chat_list_item, null);        	
        	holder = new ViewHolder();          	
        	holder.txt1 = (TextView)convertView.findViewById(R.id.txt_name);
        	holder.txt2 = (TextView)convertView.findViewById(R.id.txt_time);
        	holder.txt3 = (TextView)convertView.findViewById(R.id.txt_msg);        	
        	holder.imgFriend = (ImageView)convertView.findViewById(R.id.img_profile);  
        	holder.btn_action = (RippleView)convertView.findViewById(R.id.btn_kirim);
        	holder.notif = (RelativeLayout)convertView.findViewById(R.id.notif);
        	holder.txt_notif = (TextView)convertView.findViewById(R.id.txt_notif);            
            convertView.setTag(holder);              
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag(); 
        }
        
        // Both typefaces are created from assets on each bind, once for every row shown.
        Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
        Typeface faceContent2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf"); 
        
        GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext());  
		LINK_URL = gv.getGlobalURL();                
        
        final HashMap<String, String> map = list.get(position);        
        holder.txt2.setText(map.get("First"));
        
        // A message longer than 27 characters is cut to its first 27; for example, a 40-character
        // message shows characters 0 to 26.
        String msg = map.get("Fourth");
        if (map.get("Fourth").length() > 27) 
        {
        	msg = map.get("Fourth").substring(0, 27);
		}
        holder.txt3.setText(getSmiledText(msg));
        
        // A title longer than 27 characters is cut to its first 20, so a 30-character name shows
        // 20 characters, while a 25-character name is shown whole.
        String title = map.get("Third");
        if (map.get("Third").length() > 27) 
        {
        	title = map.get("Third").substring(0, 20);
		}
        holder.txt1.setText(title);
        
        // The image URL is the global base URL, then "images/", then the row's "Second" value,
        // then ".jpg"; no_image is shown until the load finishes.
        UrlImageViewHelper.setUrlDrawable(holder.imgFriend, LINK_URL + "images/" + map.get("Second") + ".jpg", 
				R.drawable.no_image, new UrlImageViewCallback() {

					@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) 
					{
						// Only images fetched from the network scale in from the centre, from 0 to
						// full size over 300 ms with an overshoot; cached images appear without
						// animation.
						if (!loadedFromCache) {
							ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
							scale.setDuration(300);
							scale.setInterpolator(new OvershootInterpolator());
							imageView.startAnimation(scale);
						}
						
						// The bitmap is wrapped in a RoundImage and set on the holder's view; the
						// roundedImage field is overwritten by each load, so it keeps only the
						// latest one.
						roundedImage = new RoundImage(loadedBitmap);
						holder.imgFriend.setImageDrawable(roundedImage);						
					}        	
        });
        
        // The unread count is looked up by the group id in "Second". Both branches set visibility
        // because a recycled row may still show the previous row's badge.
        long count = mDbHelper.getChatNotif(map.get("Second"));
        if (count > 0) 
        {
        	holder.notif.setVisibility(View.VISIBLE);
        	holder.txt_notif.setText(count + "");
		}
        else
        {
        	holder.notif.setVisibility(View.GONE);
        }
        
        holder.btn_action.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{					
				// The next screen reads the group from GlobalVariable as "id;name" (for example
				// "12;Family"). It is started by action string, and finish() removes this screen
				// from the back stack.
				param_id = map.get("Second");
				param_name = map.get("Third");
				
				GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext());
				gv.setStartMessage(true);
				gv.setGroupInfo(param_id + ";" + param_name);
				
				Intent menuIntent = new Intent("biiz.baladstudio.android4dream.ACTIVITYGROUP"); 
				activity.startActivity(menuIntent);   
				activity.finish();
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);					 
			}
		});
        
        holder.txt1.setTypeface(faceContent2);
        holder.txt2.setTypeface(faceContent);
        holder.txt3.setTypeface(faceContent);
        holder.txt_notif.setTypeface(faceContent);

        return convertView;
    }
 
    public void notifyDataSetChanged() 
    {
        super.notifyDataSetChanged();
    }
    
    private class ViewHolder 
    {
    	ImageView imgFriend;
    	TextView txt1, txt2, txt3, txt_notif;
    	RippleView btn_action;
    	RelativeLayout notif;
	}
    
    /**
     * The text is scanned for '#'; at each '#' every emoticon key is tried, and the first key in
     * entrySet order that matches there gets an ImageSpan with that key's drawable resource.
     * Because keys are tried only at '#' positions, a key that does not start with '#' never
     * matches.
     */
    public Spannable getSmiledText(String text) 
    {   
    	GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext());        
    	
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        
        // With an empty emoticon map, the text comes back with no spans.
        if (gv.getEmoticons().size() > 0) 
        {
        	for (int i = 0; i < builder.length(); i++) 
            {
              String ch = Character.toString(builder.charAt(i));
              if (ch.equals("#")) 
              {
            	  for(Map.Entry<String, Integer> entry : gv.getEmoticons().entrySet()) 
            	  {
            		    int len = entry.getKey().length();
            		    // This skips keys that would run past the end of the text.
            		    if(i + len > builder.length())
            		        continue;
            		    
            		    if(builder.subSequence(i, i + len).toString().equals(entry.getKey()))
            		    {
            		        builder.setSpan(new ImageSpan(activity, entry.getValue()),i,i + len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            		        // Moving i to the key's last character means the loop's i++ resumes
            		        // right after it; with the key "#ab" at i=0, the span covers 0..3 and
            		        // the next check is at index 3.
            		        i += len - 1;	    	    
            		        break;
            		    }	    
             	  }
              }
            }
        	
        }
        
        return builder;
     }
}
