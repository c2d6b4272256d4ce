/*
 * Binds entry maps to rows of the pd_item layout. The status text from "Fifth" is drawn on a
 * background colour parsed from "Fourth", the title comes from "Second", and a value line is built
 * from a fixed amount and the ordinal in "Third". A confirm view is shown only when the status is
 * exactly the awaiting text. Clicking it stores ten fields, joined by ';', on the application
 * object and opens the confirm screen, leaving this activity running.
 */
package biiz.baladstudio.android4dream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterGD extends BaseAdapter {
	int r=0;
	Activity activity;
	public ArrayList<HashMap<String, String>> list;
	private String[] arr_data1 = null;
	private String[] arr_data2 = null;
	
	/**
	 * Seven text views per row. txt1, txt3 and txt5 only get typefaces here and keep whatever text
	 * the layout gives them.
	 */
	private class ViewHolder {
		TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7; 
	}
	
	
	public AdapterGD(Activity activity, ArrayList<HashMap<String, String>> list) {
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

	public View getView(int i, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = activity.getLayoutInflater();

		final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pd_item, null);
            holder = new ViewHolder();
            
            holder.txt1 = (TextView)convertView.findViewById(R.id.txt1);
            holder.txt2 = (TextView)convertView.findViewById(R.id.txt2);
            holder.txt3 = (TextView)convertView.findViewById(R.id.txt3);
            holder.txt4 = (TextView)convertView.findViewById(R.id.txt4);
            holder.txt5 = (TextView)convertView.findViewById(R.id.txt5);
            holder.txt6 = (TextView)convertView.findViewById(R.id.txt6);
            holder.txt7 = (TextView)convertView.findViewById(R.id.txt7);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		Typeface faceHeader = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
    	Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf");
    	
		final HashMap<String, String> map = list.get(i);
		
		// The pattern has no regex metacharacters, so matches acts as an exact whole-string
		// comparison. A missing "Fifth" throws.
		if(map.get("Fifth").matches("Menunggu Konfirmasi")) {
			holder.txt2.setVisibility(View.VISIBLE);
		} else {
			holder.txt2.setVisibility(View.GONE);
		}
		
		holder.txt4.setText(map.get("Fifth"));
		// Color.parseColor takes forms such as "#FF9800" or "#80FF9800" and throws
		// IllegalArgumentException on text it cannot parse, such as an empty value.
		holder.txt4.setBackgroundColor(Color.parseColor(map.get("Fourth")));
		holder.txt6.setText(map.get("Second"));
		// The amount is a fixed literal. Only the ordinal varies, so "Third" = "3" ends the line
		// with "(GD ke-3)".
		holder.txt7.setText("Nilai: Rp. 500.000" + " (GD ke-" + map.get("Third") + ")");
		
		holder.txt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVariable gv = (GlobalVariable) activity.getApplicationContext();
				// The key "Eight" must be spelled as written. Any absent key becomes the text
				// "null" in the joined string rather than throwing.
				gv.setGdListDataFinal(map.get("First") + ";" + map.get("Second") + ";" + map.get("Third") + ";" +
									  map.get("Fourth") + ";" + map.get("Fifth") + ";" + map.get("Sixth") + ";" +
									  map.get("Seventh") + ";" + map.get("Eight") + ";" + map.get("Ninth") + ";" +
									  map.get("Tenth"));
				Intent menuIntent = new Intent("biiz.baladstudio.android4dream.CLASSCONFIRM2");
				activity.startActivity(menuIntent);
				// Unlike the friend adapter, the activity is not finished, so going back returns
				// to this list.
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		holder.txt1.setTypeface(faceHeader);
		holder.txt2.setTypeface(faceContent);
		holder.txt6.setTypeface(faceHeader);
		holder.txt4.setTypeface(faceHeader);
		holder.txt3.setTypeface(faceContent);
		holder.txt7.setTypeface(faceContent);
		holder.txt5.setTypeface(faceContent);
		
		return convertView;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
