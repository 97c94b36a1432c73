/*
 * Supplies the two pages of the activity pager: position 0 shows a timeline fragment and position
 * 1 shows a badges fragment. Both fragments are created in the constructor and stored in a static
 * map. The map and the fragment manager are static, so other code can reach them. Each new adapter
 * replaces them.
 */
package com.quatador.stardrive.Ui.Activite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quatador.stardrive.Ui.Activite.Badge.ActiviteBadgesFragment;
import com.quatador.stardrive.Ui.Activite.Timeline.ActiviteTimelineFragment;

import java.util.HashMap;

public class ActivityPageAdapter extends FragmentPagerAdapter {

    public static FragmentManager activiteFragmentManager;
    private static HashMap<String, Fragment> fragments;


    public ActivityPageAdapter(FragmentManager fm) {
        super(fm);
        // These static fields are overwritten on every construction, and ActiviteFragment builds a
        // new adapter on each loadUi. getFragments therefore returns the map of the most recent
        // adapter.
        activiteFragmentManager = fm;
        fragments = new HashMap<>();

        ActiviteBadgesFragment badgesFragment = new ActiviteBadgesFragment();
        // Retained instance: the badges fragment object is kept when its host activity is
        // recreated.
        badgesFragment.setRetainInstance(true);

        fragments.put("timeline", new ActiviteTimelineFragment());
        fragments.put("badges", badgesFragment);


    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        // Position 0 maps to the timeline and any other position maps to badges.
        switch (pos) {
            case 0:
                fragment = fragments.get("timeline");
                break;
            case 1:
                fragment = fragments.get("badges");
                break;
            default:
                fragment = fragments.get("badges");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The map holds two entries, so the pager has two pages.
        return fragments.size();
    }

    public static HashMap<String,Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(HashMap<String, Fragment> fragments) {
        // Assigns the static field through an instance, which replaces the map for every adapter.
        this.fragments = fragments;
    }

}
