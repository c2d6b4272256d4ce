/*
 * Hosts a two-tab screen: a ViewPager fed by SliderChat, with the tab headers kept in step whether
 * a page is swiped or a header is tapped. On creation it reads the device id, colours the status
 * bar on Lollipop and later, and builds a result receiver. It then registers a repeating alarm
 * whose broadcast intent carries that receiver. setupServiceReceiver must run before onStartAlarm,
 * because the alarm intent takes receiverForSimple as an extra. Back opens MainActivitySetting and
 * closes this screen.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biiz.baladstudio.android4dream.notifreceivers.MyAlarmReceiver;
import biiz.baladstudio.android4dream.notifreceivers.MySimpleReceiver;

import com.andexert.library.RippleView;

@SuppressLint({ "InlinedApi", "NewApi" })
public class MainActivitySlide extends FragmentActivity {

	private ViewPager viewPager;
	private View view1, view2;
	private TextView txt_tab1, txt_tab2;
	private RippleView layout_tab1, layout_tab2;
	private SliderChat mAdapter;
	// Broadcast to MyAlarmReceiver. Because it uses a fixed request code with FLAG_UPDATE_CURRENT,
	// each onCreate updates the same PendingIntent's extras rather than adding another.
	private PendingIntent alarmPendingIntent;

	String content;
	String[] array_notif;
	String data;
	// Device id from TelephonyManager, read once in onCreate.
	String pImei;

	// Passed to the alarm receiver inside the broadcast intent; its result callback does nothing.
	public MySimpleReceiver receiverForSimple;
	JSONParser classJsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_slide);

		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		pImei = mngr.getDeviceId();

		// setStatusBarColor exists only from API 21; the translucent flag is cleared and
		// system-bar backgrounds enabled so the colour is drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}

		Typeface faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		layout_tab1 = (RippleView) findViewById(R.id.layout_tab1);
		layout_tab2 = (RippleView) findViewById(R.id.layout_tab2);
		TextView title = (TextView) findViewById(R.id.title);
		txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
		txt_tab2 = (TextView) findViewById(R.id.txt_tab2);

		viewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new SliderChat(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					txt_tab1.setTextColor(Color.parseColor("#ffffff"));
					txt_tab2.setTextColor(Color.parseColor("#0b8e9e"));
				} else if (position == 1) {
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					txt_tab1.setTextColor(Color.parseColor("#0b8e9e"));
					txt_tab2.setTextColor(Color.parseColor("#ffffff"));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		layout_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the page changes, setCurrentItem also fires onPageSelected, so this styling
				// repeats it; it still applies when the tapped tab is already current.
				viewPager.setCurrentItem(0);
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				txt_tab1.setTextColor(Color.parseColor("#ffffff"));
				txt_tab2.setTextColor(Color.parseColor("#0b8e9e"));
			}
		});

		layout_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
				txt_tab1.setTextColor(Color.parseColor("#0b8e9e"));
				txt_tab2.setTextColor(Color.parseColor("#ffffff"));
			}
		});

		RippleView contact = (RippleView) findViewById(R.id.contact);
		contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent menuIntent = new Intent(MainActivitySlide.this, MainActivityFriend.class);
				startActivity(menuIntent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		title.setTypeface(faceHeader);
		txt_tab1.setTypeface(faceHeader);
		txt_tab2.setTypeface(faceHeader);

		setupServiceReceiver();
		onStartAlarm();
	}

	public void setupServiceReceiver() {
		receiverForSimple = new MySimpleReceiver(new Handler());
		receiverForSimple.setReceiver(new MySimpleReceiver.Receiver() {
			@Override
			public void onReceiveResult(int resultCode, Bundle resultData) {
			}
		});
	}

	// The alarm asks for a 1000 ms repeat. With setInexactRepeating the system may batch or delay
	// deliveries, and RTC_WAKEUP wakes the device for them.
	public void onStartAlarm() {
		Intent intent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
		intent.putExtra("receiver", receiverForSimple);
		alarmPendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long firstMillis = System.currentTimeMillis(); // alarm is set right away
		int intervalMillis = 1000;
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, alarmPendingIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super has already finished this activity; the settings screen is started again because
		// it finished itself when it opened this one.
		Intent menuIntent = new Intent(this, MainActivitySetting.class);
		startActivity(menuIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

}
