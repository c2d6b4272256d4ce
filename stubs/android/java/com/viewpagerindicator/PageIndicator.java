// Stand-in for com.viewpagerindicator.PageIndicator of ViewPagerIndicator (served only as an apklib,
// which plain Maven cannot compile). The app only declares a field of this type and never uses it,
// so the stand-in keeps just what the type is: a listener to a ViewPager's page changes.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
