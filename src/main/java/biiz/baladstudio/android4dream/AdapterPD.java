/*
 * Binds the rows of a list. Each row shows values from its own map and two optional panels filled
 * from two ';'-separated strings held in GlobalVariable. A panel is shown only when its string is
 * not "Default"; its fields 1, 7 and 4 are displayed. Tapping a panel joins that panel's fields 0
 * to 10 with ';', stores the result in GlobalVariable as the final choice, and opens the confirm
 * screen. The split arrays are adapter fields that the click handlers read at click time.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterPD extends BaseAdapter
{
	Activity activity;
	public ArrayList<HashMap<String, String>> list;	
	int r = 0;
	/**
	 * These arrays are shared by all rows and overwritten on each bind. Because they come from the
	 * same global strings, each row's click handler rebuilds the same data.
	 */
	private String[] arr_data1 = null;
	private String[] arr_data2 = null;
	
    public AdapterPD(Activity activity, ArrayList<HashMap<String, String>> list)
    {
        this.activity = activity;
        this.list        = list;  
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
        // Every row reports id 0, so rows can be told apart only by position or by their map.
        return 0;
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        final ViewHolder holder;
        
        LayoutInflater inflater = activity.getLayoutInflater();
                
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder in its tag.
        if(convertView==null)
        {        	
        	convertView = inflater.inflate(R.layout.pd_item, null);        	
        	holder = new ViewHolder();          	
        	holder.txt1 = (TextView)convertView.findViewById(R.id.txt1);
        	holder.txt2 = (TextView)convertView.findViewById(R.id.txt2);
        	holder.txt3 = (TextView)convertView.findViewById(R.id.txt3);     
        	holder.txt4 = (TextView)convertView.findViewById(R.id.txt4);
        	holder.txt5 = (TextView)convertView.findViewById(R.id.txt5);
        	holder.txt6 = (TextView)convertView.findViewById(R.id.txt6);
        	holder.txt7 = (TextView)convertView.findViewById(R.id.txt7);        	
        	
        	holder.txt_1 = (TextView)convertView.findViewById(R.id.txt_1);
        	holder.txt_2 = (TextView)convertView.findViewById(R.id.txt_2);
        	holder.txt_3 = (TextView)convertView.findViewById(R.id.txt_3);
        	holder.txt_4 = (TextView)convertView.findViewById(R.id.txt_4);
        	holder.txt_5 = (TextView)convertView.findViewById(R.id.txt_5);
        	holder.txt_6 = (TextView)convertView.findViewById(R.id.txt_6);
        	holder.txt_7 = (TextView)convertView.findViewById(R.id.txt_7);
        	holder.txt_8 = (TextView)convertView.findViewById(R.id.txt_8);
        	holder.txt_9 = (TextView)convertView.findViewById(R.id.txt_9);
        	holder.txt_10 = (TextView)convertView.findViewById(R.id.txt_10);
        	holder.txt_11 = (TextView)convertView.findViewById(R.id.txt_11);
        	holder.txt_12 = (TextView)convertView.findViewById(R.id.txt_12);
         
        	holder.content2 = (RelativeLayout)convertView.findViewById(R.id.content2);
        	holder.content3 = (RelativeLayout)convertView.findViewById(R.id.content3);
      
            convertView.setTag(holder);              
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag(); 
        }
        
        // Both typefaces are created from assets on each bind.
        Typeface faceHeader = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_Regular.ttf");
        Typeface faceContent = Typeface.createFromAsset(activity.getAssets(), "fonts/Proxima_Nova_Regular.otf"); 
        
        final HashMap<String, String> map = list.get(position);   
        
        // "Eight" must be a colour that Color.parseColor accepts, such as #RRGGBB, #AARRGGBB or a
        // named colour; any other value makes it throw IllegalArgumentException.
        holder.txt4.setText(map.get("Fourth"));
        holder.txt4.setBackgroundColor(Color.parseColor(map.get("Eight")));
        holder.txt6.setText(map.get("Second"));
        
        // These strings come from global state, not from the row's map, so every row shows the
        // same two panels.
        GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext()); 
        String ass_data1 = gv.getPdListData1(); 
        String ass_data2 = gv.getPdListData2();
        
        // matches() tests the whole string as a regex, and "Default" has no regex special
        // characters, so this acts as an equality check. Given "a;b;c;d;e;f;g;h;i;j;k", the panel
        // shows b, h and e.
        if (!ass_data1.matches("Default")) 
        {
        	holder.content2.setVisibility(View.VISIBLE);
        	// split drops trailing empty strings. The click handler reads indexes 0 to 10, so the
        	// string must give at least 11 fields.
        	arr_data1 = ass_data1.split(";");
        	
        	holder.txt_2.setText(arr_data1[1]);
        	holder.txt_4.setText(arr_data1[7]);
        	holder.txt_6.setText(arr_data1[4]);
		}
        
        if (!ass_data2.matches("Default"))
        {
        	holder.content3.setVisibility(View.VISIBLE);
        	arr_data2 = ass_data2.split(";");
        	
        	holder.txt_8.setText(arr_data2[1]);
        	holder.txt_10.setText(arr_data2[7]);
        	holder.txt_12.setText(arr_data2[4]);
		}
        
        // Only fields 0 to 10 are rejoined, so in a 12-field string the last field is left out of
        // the final data. This screen is not finished, so going back returns here.
        holder.content2.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{				
				GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext());
				gv.setPdListDataFinal(arr_data1[0] + ";" + arr_data1[1] + ";" + 
									  arr_data1[2] + ";" + arr_data1[3] + ";" + 
									  arr_data1[4] + ";" + arr_data1[5] + ";" + 
									  arr_data1[6] + ";" + arr_data1[7] + ";" +
									  arr_data1[8] + ";" + arr_data1[9] + ";" +
									  arr_data1[10]);				
				
				Intent menuIntent = new Intent("biiz.baladstudio.android4dream.CLASSCONFIRM"); 
				activity.startActivity(menuIntent);   
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);									 
			}
		});
        
        // This works like the first panel, but uses the second global string's fields.
        holder.content3.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{				
				GlobalVariable gv = ((GlobalVariable)activity.getApplicationContext());
				gv.setPdListDataFinal(arr_data2[0] + ";" + arr_data2[1] + ";" + 
									  arr_data2[2] + ";" + arr_data2[3] + ";" + 
									  arr_data2[4] + ";" + arr_data2[5] + ";" + 
									  arr_data2[6] + ";" + arr_data2[7] + ";" +
									  arr_data2[8] + ";" + arr_data2[9] + ";" +
									  arr_data2[10]);				
				
				Intent menuIntent = new Intent("biiz.baladstudio.android4dream.CLASSCONFIRM"); 
				activity.startActivity(menuIntent);   
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);									 
			}
		});
        
        // Oswald is applied to txt1, txt4, txt6 and the even-numbered txt_ views; Proxima Nova is
        // applied to the others.
        holder.txt1.setTypeface(faceHeader);
        holder.txt2.setTypeface(faceContent);
        holder.txt6.setTypeface(faceHeader);
        holder.txt4.setTypeface(faceHeader);
        holder.txt3.setTypeface(faceContent);
        holder.txt7.setTypeface(faceContent);
        holder.txt5.setTypeface(faceContent);
        
        holder.txt_1.setTypeface(faceContent);	
    	holder.txt_2.setTypeface(faceHeader);
    	holder.txt_3.setTypeface(faceContent);
    	holder.txt_4.setTypeface(faceHeader);
    	holder.txt_5.setTypeface(faceContent);
    	holder.txt_6.setTypeface(faceHeader);
    	holder.txt_7.setTypeface(faceContent);
    	holder.txt_8.setTypeface(faceHeader);
    	holder.txt_9.setTypeface(faceContent);
    	holder.txt_10.setTypeface(faceHeader);
    	holder.txt_11.setTypeface(faceContent);
    	holder.txt_12.setTypeface(faceHeader);

        return convertView;
    }
 
    public void notifyDataSetChanged() 
    {
        super.notifyDataSetChanged();
    }
    
    private class ViewHolder 
    {    		
    	TextView txt1, txt2, txt3, txt4, txt5;
    	TextView txt6, txt7, txt_1;
    	TextView txt_2, txt_3;
    	TextView txt_4, txt_5;
    	TextView txt_6, txt_7;
    	TextView txt_8, txt_9;
    	TextView txt_10, txt_11, txt_12;
    	RelativeLayout content2, content3;
	}
}
