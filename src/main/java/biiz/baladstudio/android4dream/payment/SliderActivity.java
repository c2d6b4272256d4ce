/*
 * Hosts the payment pages in a two-page ViewPager with one action button beneath it. The label
 * reads REGISTER on page 0 and LOGIN on page 1, and both swipes and taps keep it in step with the
 * page. getBank fetches the bank list and stores it in GlobalVariable as one semicolon-joined
 * string. Pressing back leaves for the settings screen, which is opened by its action name.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi" })
public class SliderActivity extends FragmentActivity {

	private ViewPager viewPager;
	private SlidePagerAdapter mAdapter;
	private RippleView tab_action;
	private TextView action_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sliding_payment);

		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#dedede"));
		}

		tab_action = (RippleView) findViewById(R.id.btn_action);
		action_txt = (TextView) findViewById(R.id.action_txt);

		viewPager = (ViewPager) findViewById(R.id.pager);

		mAdapter = new SlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);

		// Keeps the label right after a swipe; setCurrentItem from the button also triggers this,
		// so both write the same text.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					action_txt.setText("REGISTER");
					
				} else if (position == 1) {
					action_txt.setText("LOGIN");
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		tab_action.setOnClickListener(new RippleView.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only positions 0 and 1 are handled; any other page leaves the button without
				// effect.
				int position = viewPager.getCurrentItem();
				if (position == 0) {
					viewPager.setCurrentItem(1);
					action_txt.setText("LOGIN");
				} else if (position == 1) {
					viewPager.setCurrentItem(0);
					action_txt.setText("REGISTER");
				}
			}
		});
	}
	
	// Posts an empty form to the bank list endpoint and expects a JSON object keyed by number
	// strings. Nothing reports a failure: both JSON errors and network errors leave the stored
	// data unchanged.
	private void getBank() {		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest sr = new StringRequest(Method.POST,"https://www.paygate.example/mobile/listbank",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("RESPONSE >>>", response);
						// If the response is not JSON, the put fails and the getJSONObject below
						// then throws too, so the second catch ends the method before anything is
						// stored.
						JSONObject jObj =  new JSONObject();
						try {
							jObj.put("respon", new JSONObject(response));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {  
							JSONObject cx = jObj.getJSONObject("respon");
							
							String desc_bank = "";
							// Reads keys "1" to "91" in order and joins them with ";", for example
							// "A" and "B" become "A;B". A missing key throws, and nothing is
							// stored.
							for(int i=1; i < 92; i++){
								
								if(i == 1){
									desc_bank = cx.getString(i+"");
								}else{
									desc_bank += ";"+cx.getString(i+"");
								}
								
							}
							Log.d("DATA BANK", desc_bank);
							
							GlobalVariable gv = (GlobalVariable)getApplicationContext();
							gv.setDataBank(desc_bank);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}  
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new HashMap<String, String>();
			}
		};

		requestQueue.add(sr);
	}
	
	
	JSONParser classJsonParser = new JSONParser();
	
	@Override
	public void onBackPressed() {
		// The default handling runs first; afterwards the settings screen is started with a slide
		// transition.
		super.onBackPressed();
		Intent menuIntent = new Intent("biiz.baladstudio.android4dream.MAINACTIVITYSETTING");
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
}
