/*
 * Hosts a three-page ViewPager of intro fragments in a title-less window, with the splash colour
 * on the status bar from Lollipop on.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Intro for a device the server does not know (autologin rc 99): the pages FragmentSlide1..3.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Positions 1 and 2 give slides 2 and 3; position 0 and any other value give slide
				// 1. FragmentPagerAdapter calls getItem only for pages its FragmentManager does
				// not hold yet.
				if (position == 1) {
					return new FragmentSlide2();
				} else if (position == 2) {
					return new FragmentSlide3();
				}
				return new FragmentSlide1();
			}

			@Override
			public int getCount() {
				// Fixed at 3, so the pager asks only for positions 0 to 2.
				return 3;
			}
		});
	}
}
