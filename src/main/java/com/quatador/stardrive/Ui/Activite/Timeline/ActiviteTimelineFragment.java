/*
 * Builds the timeline screen: it inflates a vertical RecyclerView, loads every timeline entry from
 * the content provider, sorts the entries and passes them to a TimelineAdapter, which splits them
 * into dated sections. The time taken to build the screen goes to the Crashlytics log, and a
 * content-view event is sent to Answers.
 */
package com.quatador.stardrive.Ui.Activite.Timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.Timeline;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Comparator.CustomDateTimeline;

import java.util.Collections;
import java.util.List;

/**
 * Fragment Activite - Timeline part.
 */
public class ActiviteTimelineFragment extends Fragment {

    RecyclerView list;
    /**
     * Static, so code outside the fragment can reach the adapter; each onCreateView replaces it
     * with a new instance.
     */
    public static TimelineAdapter adapter;

    /**
     * Default empty constructor.
     * 
     */
    public ActiviteTimelineFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long debut = System.nanoTime();
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activite_timeline, container, false);

        list = (RecyclerView) v.findViewById(R.id.activite_timeline_list);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // content changes skip a full relayout.
        list.setHasFixedSize(true);

        adapter = new TimelineAdapter();
        list.setAdapter(adapter);

        List<Timeline> timelines = SGDriveContentHelper.getTimeline(getActivity().getContentResolver());
        Collections.sort(timelines, new CustomDateTimeline());
        // Reversed after sorting, so rows appear in the opposite of the comparator's order.
        Collections.reverse(timelines);
        adapter.animateTo(timelines);

        long fin = System.nanoTime();
        // Nanoseconds divided by 1e9 give seconds, e.g. 250,000,000 ns is logged as 0.25.
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "ActiviteTimelineFragment.onCreateView =>" + ((double) (fin - debut) / 1000000000) + "seconds");
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Timeline")
                .putContentType("view"));
        return v;
    }

}
