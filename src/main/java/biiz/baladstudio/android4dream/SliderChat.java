/*
 * Tells a ViewPager there are two pages and builds a new fragment when asked for one;
 * FragmentPagerAdapter keeps the fragments it has made in the FragmentManager, so getItem runs
 * only for a page it has not made yet.
 */
package biiz.baladstudio.android4dream;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the chat tabs in MainActivitySlide: page 0 is the chat list, page 1 the group list.
 */
public class SliderChat extends FragmentPagerAdapter {

	public SliderChat(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position except 1 falls through to the chat list.
		if (position == 1) {
			return new MainActivityGroup();
		}
		return new MainActivityChat();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
