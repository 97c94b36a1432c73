/*
 * Shows badges in three horizontal lists: game, social and trip. onCreateView calls loadUi, which
 * reads all badges from the content provider once and attaches three empty BadgeAdapters. onResume
 * then splits that cached list by category, sorts each part with BadgeComparator and passes it to
 * the matching adapter. The lists are therefore filled on resume, not when the view is created.
 */
package com.quatador.stardrive.Ui.Activite.Badge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Comparator.BadgeComparator;
import com.quatador.stardrive.Tools.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class ActiviteBadgesFragment extends Fragment {


    /**
     * Holds every badge that loadUi read. onCreateView resets it to an empty list before loadUi
     * replaces it.
     */
    ArrayList<Badge> badges;
    RecyclerView listBadgeChampionnat;
    RecyclerView listBadgeSocial;
    RecyclerView listBadgeTrajets;
    ProgressBar progressBar;
    TextView progressBarText;
    TextView level;
    LinearLayout header;
    BadgeAdapter badgeChampionnatAdapter;
    BadgeAdapter badgeSocialAdapter;
    BadgeAdapter badgeTrajetsAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        long debut = System.nanoTime();
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activite_badges, container, false);
        badges = new ArrayList<>();
        loadUi(v);
        long fin = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "ActiviteBadgesFragment.onCreateView =>" + (fin - debut) / 1000000000d + "seconds");


        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Badge").putContentType("view"));
        return v;
    }

    private void loadUi(View v) {
        header = (LinearLayout) v.findViewById(R.id.activite_badges_trajetTest);
        listBadgeChampionnat = (RecyclerView) v.findViewById(R.id.activite_badges_listBadgeChampionnat);
        listBadgeSocial = (RecyclerView) v.findViewById(R.id.activite_badges_listBadgeSocial);
        listBadgeTrajets = (RecyclerView) v.findViewById(R.id.activite_badges_listBadgeTrajet);
        progressBar = (ProgressBar) v.findViewById(R.id.activite_progressBar);
        progressBarText = (TextView) v.findViewById(R.id.activite_progressBarText);
        level = (TextView) v.findViewById(R.id.activite_level);
        // Returning true consumes every touch on the header, so the event goes no further.
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });



        //on récupère tout les badges
        badges = SGDriveContentHelper.getBadges(getActivity().getContentResolver());
        //Adapter
        badgeChampionnatAdapter = new BadgeAdapter(getActivity());
        badgeSocialAdapter = new BadgeAdapter(getActivity());
        badgeTrajetsAdapter = new BadgeAdapter(getActivity());

        //List
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);


        //Adapter
        listBadgeChampionnat.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip some
        // layout passes.
        listBadgeChampionnat.setHasFixedSize(true);
        listBadgeChampionnat.setAdapter(badgeChampionnatAdapter);
        listBadgeSocial.setLayoutManager(layoutManager2);
        listBadgeSocial.setHasFixedSize(true);
        listBadgeSocial.setAdapter(badgeSocialAdapter);
        listBadgeTrajets.setLayoutManager(layoutManager3);
        listBadgeTrajets.setHasFixedSize(true);
        listBadgeTrajets.setAdapter(badgeTrajetsAdapter);
    }

    /**
     * Splits the cached badges with the category keys "game", "social" and "trip". A null or empty
     * list leaves all three adapters unchanged. The parameters shadow the fields; onResume passes
     * those fields.
     */
    private void loadAllBadges(BadgeAdapter badgeChampionnatAdapter, BadgeAdapter badgeSocialAdapter, BadgeAdapter badgeTrajetsAdapter){
        if (badges != null && badges.size() > 0) {
            //recuperation des differents types de badge

            ArrayList<Badge> gameBadges = Utility.getBadgeCategory(badges, "game");
            // Each category is sorted separately, so order applies only within a row.
            Collections.sort(gameBadges, new BadgeComparator());
            ArrayList<Badge> socialBadges = Utility.getBadgeCategory(badges, "social");
            Collections.sort(socialBadges, new BadgeComparator());
            ArrayList<Badge> tripsBadges = Utility.getBadgeCategory(badges, "trip");
            Collections.sort(tripsBadges, new BadgeComparator());


            // updateBadges replaces the adapter's list and redraws the row.
            badgeChampionnatAdapter.updateBadges(gameBadges);

            badgeSocialAdapter.updateBadges(socialBadges);

            badgeTrajetsAdapter.updateBadges(tripsBadges);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and rebuilds the three category lists from the cached badges.
        loadAllBadges(badgeChampionnatAdapter,badgeSocialAdapter,badgeTrajetsAdapter);
    }
}
