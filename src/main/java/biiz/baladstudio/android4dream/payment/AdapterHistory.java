/*
 * Adapts a list of two-key maps to history_item rows with the view-holder pattern: each inflated
 * row keeps its two TextViews in its tag, so a recycled row skips the lookups. The adapter copies
 * nothing and reads the list it was given on every call, so the list's owner must call
 * notifyDataSetChanged after changing it.
 */
package biiz.baladstudio.android4dream.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biiz.baladstudio.android4dream.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per transaction of HistoryActivity: "First" is the message, "Second" the date, which only
 * postpaid rows carry. The list is HistoryActivity's own, which it clears and refills.
 */
class AdapterHistory extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Loaded once per adapter and applied to each row only when the row is inflated.
	 */
	private Typeface face;

	private class ViewHolder {
		TextView txt_msg, txt_tgl;
	}

	public AdapterHistory(Context context, ArrayList<HashMap<String, String>> list, Activity activity) {
		super();
		this.activity = activity;
		this.list = list;
		face = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light_0.otf");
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

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.history_item, parent, false);
			holder = new ViewHolder();
			holder.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			holder.txt_tgl = (TextView) convertView.findViewById(R.id.txt_tgl);
			// Recycled rows keep their typeface, so it is set only here.
			holder.txt_msg.setTypeface(face);
			holder.txt_tgl.setTypeface(face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> map = list.get(i);
		holder.txt_msg.setText(map.get("First"));
		// prepaid rows have no date
		String tgl = map.get("Second");
		holder.txt_tgl.setText(tgl);
		// setText(null) alone would leave an empty line. GONE removes the line, and VISIBLE brings
		// it back when a row recycled from a prepaid entry is reused for a postpaid one.
		holder.txt_tgl.setVisibility(tgl == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
