/*
 * Binds friend maps to rows of the friend list layout, filling id, name and email from "First",
 * "Second" and "Third". The avatar is loaded from the URL in "Fourth" and keeps the bitmap exactly
 * as the image helper sets it, with no rounding. Row views are reused through a ViewHolder in the
 * tag. The row button gets a listener with an empty body.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterFriendList extends BaseAdapter {
	int r=0;
	Activity activity;
	public ArrayList<HashMap<String, String>> list;
	RoundImage roundedImage;
	
	/**
	 * Caches a row's views, including the ripple button, so that rebinding a recycled row does no
	 * lookups.
	 */
	private class ViewHolder {
		TextView txt1, txt2, txt3; 
		ImageView imgFriend;
		RippleView btn_action;
	}
	
	
	public AdapterFriendList(Activity activity, ArrayList<HashMap<String, String>> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * The fonts are created again from assets on each call, and all three text fields are
	 * overwritten, so no text from a recycled row survives.
	 */
	public View getView(int i, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = activity.getLayoutInflater();

		final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_list, null);
            holder = new ViewHolder();
            
            holder.txt1 = (TextView)convertView.findViewById(R.id.txt_id);
            holder.txt2 = (TextView)convertView.findViewById(R.id.txt_name);
            holder.txt3 = (TextView)convertView.findViewById(R.id.txt_email);
            
            holder.imgFriend = (ImageView) convertView.findViewById(R.id.img_profile);
            holder.btn_action = (RippleView) convertView.findViewById(R.id.btn_kirim);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
    	Typeface faceContent2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
		
		// Not final, because no listener in this adapter reads the map after binding.
		HashMap<String, String> map = list.get(i);
		
		holder.txt1.setText(map.get("First"));
		holder.txt2.setText(map.get("Second"));
		holder.txt3.setText(map.get("Third"));
		
		UrlImageViewHelper.setUrlDrawable(holder.imgFriend, map.get("Fourth"), R.drawable.no_image, new UrlImageViewCallback() {
			
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				// Only images that were not in the cache get the 300 ms overshoot scale around the
				// centre. This callback does not change the drawable.
				if(!loadedFromCache) {
					ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
					scale.setDuration(300);
					scale.setInterpolator(new OvershootInterpolator());
					imageView.startAnimation(scale);
				}
			}
		});
		
		// A listener with an empty body is set on each bind, so a click on the button runs no code
		// from this adapter.
		holder.btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// The id and email use the first font and the name uses the second, as in the friend row
		// of the other adapter.
		holder.txt1.setTypeface(faceContent);
		holder.txt2.setTypeface(faceContent2);
		holder.txt3.setTypeface(faceContent);
		
		return convertView;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
