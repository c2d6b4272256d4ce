/*
 * Gives a two-page ViewPager its fragments, creating one only when FragmentPagerAdapter has none
 * stored for that position.
 */
package biiz.baladstudio.android4dream.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of SliderActivity: page 0 is the login form, page 1 the register form. The bottom button's
 * label names the other page ("REGISTER" on page 0, "LOGIN" on page 1).
 */
public class SlidePagerAdapter extends FragmentPagerAdapter {

	public SlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 1, including any out of range, gives the login form.
		if (position == 1) {
			return new RegisterActivity();
		}
		return new LoginActivity();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
