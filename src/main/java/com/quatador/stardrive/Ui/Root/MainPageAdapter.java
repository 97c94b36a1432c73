/*
 * Supplies the five main screens to the root fragment pager. Each fragment is created once in the
 * constructor and kept in a name-keyed map. getItem turns a position into a name and looks it up,
 * and getCount returns the map size. The home fragment is the fallback for any unknown position.
 */
package com.quatador.stardrive.Ui.Root;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quatador.stardrive.Ui.Activite.ActiviteFragment;
import com.quatador.stardrive.Ui.Home.HomeFragment;
import com.quatador.stardrive.Ui.Leaderboard.LeaderboardFragment;
import com.quatador.stardrive.Ui.Parameters.ParameterActivity;
import com.quatador.stardrive.Ui.TripHistory.TripHistoryFragment;

import java.util.HashMap;

public class MainPageAdapter extends FragmentPagerAdapter {


    /**
     * The map is static, so each new adapter replaces the map that getFragments returns for every
     * caller. setFragments writes to this same shared field.
     */
    private static HashMap<String, Fragment> fragments;

    public MainPageAdapter(FragmentManager fm) {
        super(fm);

        fragments = new HashMap<String, Fragment>();
        fragments.put("Paramètres", new ParameterActivity());
        fragments.put("Accueil", new HomeFragment());
        fragments.put("Trajets", new TripHistoryFragment());
        fragments.put("Leaderboard", new LeaderboardFragment());
        fragments.put("Activite", new ActiviteFragment());

    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        // The order is 0 Paramètres, 1 Accueil, 2 Trajets, 3 Leaderboard, 4 Activite. For example,
        // pos 7 falls to the default and returns the Accueil fragment.
        switch (pos) {
            case 0:
                fragment = fragments.get("Paramètres");
                break;
            case 1:
                fragment = fragments.get("Accueil");
                break;
            case 2:
                fragment = fragments.get("Trajets");
                break;
            case 3:
                fragment = fragments.get("Leaderboard");
                break;
            case 4:
                fragment = fragments.get("Activite");
                break;

            default:
                fragment = fragments.get("Accueil");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This is five after construction, so the pager shows positions 0 to 4.
        return fragments.size();
    }

    public static HashMap<String, Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(HashMap<String, Fragment> fragments) {
        this.fragments = fragments;
    }
}
