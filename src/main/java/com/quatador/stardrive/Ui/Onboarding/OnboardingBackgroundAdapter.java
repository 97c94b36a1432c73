/*
 * Supplies the four onboarding slides to a fragment pager and their icon resources to the page
 * indicator. The constructor fills a name-to-fragment map once, getItem maps each position to a
 * name, and getCount reports the map size. Adding a slide therefore means adding a map entry, a
 * switch case and an icon.
 */
package com.quatador.stardrive.Ui.Onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Ui.Onboarding.Slides.Slide1;
import com.quatador.stardrive.Ui.Onboarding.Slides.Slide2;
import com.quatador.stardrive.Ui.Onboarding.Slides.Slide3;
import com.quatador.stardrive.Ui.Onboarding.Slides.Slide4;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;

public class OnboardingBackgroundAdapter extends FragmentPagerAdapter implements IconPagerAdapter {


    /**
     * The map is static, so building a new adapter replaces the map every getFragments caller
     * sees. setFragments writes to this same shared field.
     */
    private static HashMap<String, Fragment> fragments;


    /**
     * Index i gives the icon for page i. There are four entries to match the four slides.
     */
    private static final int[] ICONS = new int[]{
            R.drawable.home_icon,
            R.drawable.challenge_icon,
            R.drawable.triphistory_icon,
            R.drawable.activite_icon,
    };


    public OnboardingBackgroundAdapter(FragmentManager fm) {
        super(fm);

        fragments = new HashMap<String, Fragment>();
        fragments.put("Slide1", new Slide1());
        fragments.put("Slide2", new Slide2());
        fragments.put("Slide3", new Slide3());
        fragments.put("Slide4", new Slide4());

    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        // Positions 0 to 3 map to Slide1 through Slide4. Any other position falls back to Slide1.
        switch (pos) {
            case 0:
                fragment = fragments.get("Slide1");
                break;
            case 1:
                fragment = fragments.get("Slide2");
                break;
            case 2:
                fragment = fragments.get("Slide3");
                break;
            case 3:
                fragment = fragments.get("Slide4");
                break;

            default:
                fragment = fragments.get("Slide1");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This is four after construction. A map passed to setFragments changes the count without
        // changing the switch above.
        return fragments.size();
    }

    public static HashMap<String, Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(HashMap<String, Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getIconResId(int index) {
        // index must be between 0 and 3, or the array access throws.
        return ICONS[index];
    }

}
