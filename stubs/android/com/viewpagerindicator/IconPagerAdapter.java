// A stand-in for ViewPagerIndicator's IconPagerAdapter, not the real library.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
