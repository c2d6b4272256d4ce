/*
 * Lists friends as checkable rows for picking group members. Each row shows name and email, loads
 * the picture and rounds it once loaded, and toggles membership when tapped. The selection is held
 * only in GlobalVariable's member group string: members() parses it and the click handler writes
 * it back. getView sets every row's checkbox from that string each time, so recycled rows show the
 * right state.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Friend rows to pick as members of a new group. Tapping a row selects or unselects the friend;
 * the selection is kept in GlobalVariable's member group as the friend ids ("First") joined by
 * "|", or "default" when nobody is selected (read by CreateNewGroupMembers and CreateNewGroup).
 */
public class CustomElementsAdapter extends BaseAdapter {
	Activity activity;
	/**
	 * Rows are keyed "First" friend id, "Second" name, "Third" email and "Fourth" picture URL.
	 */
	public ArrayList<HashMap<String, String>> list;
	RoundImage roundedImage;

	private class ViewHolder {
		TextView txt1, txt2;
		ImageView imgFriend;
		CheckBox check;
	}

	public CustomElementsAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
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
		return i;
	}

	public View getView(int i, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = activity.getLayoutInflater();
		final ViewHolder holder;

		// Views are inflated only when no recycled row is offered; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_pick_item, null);
			holder = new ViewHolder();
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt2 = (TextView) convertView.findViewById(R.id.txt_email);
			holder.imgFriend = (ImageView) convertView.findViewById(R.id.img_profile);
			holder.check = (CheckBox) convertView.findViewById(R.id.check_member);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
		Typeface faceContent2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
		final GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();

		final HashMap<String, String> map = list.get(i);
		holder.txt1.setText(map.get("Second"));
		holder.txt2.setText(map.get("Third"));
		// The selection lives in the member group, so it survives coming back from CreateNewGroup.
		holder.check.setChecked(members(gv).contains(map.get("First")));

		// no_image shows until the picture arrives, and the callback then swaps in a rounded copy.
		UrlImageViewHelper.setUrlDrawable(holder.imgFriend, map.get("Fourth"), R.drawable.no_image, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				roundedImage = new RoundImage(loadedBitmap);
				holder.imgFriend.setImageDrawable(roundedImage);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is read fresh on every tap rather than cached, so taps on
				// different rows build on each other.
				ArrayList<String> member = members(gv);
				if (member.contains(map.get("First"))) {
					member.remove(map.get("First"));
				} else {
					member.add(map.get("First"));
				}
				// Starting from "default" writes an empty selection back as "default"; the first
				// id replaces it and later ids are joined with '|'. Example: with "12|30"
				// selected, tapping 30 leaves "12", and tapping 12 then writes "default".
				String data = "default";
				for (int m = 0; m < member.size(); m++) {
					data = m == 0 ? member.get(m) : data + "|" + member.get(m);
				}
				gv.setMemberGroup(data);
				holder.check.setChecked(member.contains(map.get("First")));
			}
		});

		holder.txt1.setTypeface(faceContent2);
		holder.txt2.setTypeface(faceContent);

		return convertView;
	}

	/** the selected friend ids, empty while the member group is "default" */
	private ArrayList<String> members(GlobalVariable gv) {
		ArrayList<String> member = new ArrayList<String>();
		// matches with a plain literal compares the whole string. Example: "12|30" gives [12, 30],
		// and "default" gives an empty list.
		if (!gv.getMemberGroup().matches("default")) {
			member.addAll(Arrays.asList(gv.getMemberGroup().split("\\|")));
		}
		return member;
	}
}
