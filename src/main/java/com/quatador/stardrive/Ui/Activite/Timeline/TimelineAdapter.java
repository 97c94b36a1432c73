/*
 * Turns a flat list of timeline entries into RecyclerView rows, adding a header row each time the
 * formatted date changes. animateTo rebuilds the sectioned list and refreshes all rows, and
 * getItemCount and getItemViewType read that list. When the list is empty they report a single
 * placeholder row, which onBindViewHolder leaves unbound. Content rows are flagged as new from
 * static state on RootActivity.
 */
package com.quatador.stardrive.Ui.Activite.Timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatador.stardrive.Data.Model.Timeline;
import com.quatador.stardrive.Data.Model.TimelineSectionned;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Ui.Root.RootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the Timeline RecyclerView.
 * 
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {

    List<Timeline> data = new ArrayList<Timeline>();
    /**
     * The flat row list the RecyclerView shows, with header rows and content rows interleaved;
     * each header wraps the first entry of its section.
     */
    List<TimelineSectionned> dataWithSections = new ArrayList<TimelineSectionned>();

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_PLACEHOLDER = 3;

    /**
     * Taken from the parent each time a view is created, and passed to every holder.
     */
    Context context;

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activite_timeline_header, parent, false);
        } else if (viewType == VIEW_TYPE_CONTENT) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activite_timeline_line, parent, false);
        } else if (viewType == VIEW_TYPE_PLACEHOLDER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activite_timeline_placeholder, parent, false);
        }
        return new TimelineViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_PLACEHOLDER) {
            TimelineSectionned item = dataWithSections.get(position);

            View itemView = holder.itemView;

            if (item.isHeader()) {
                holder.bindItemHeader(item.getTimeline());
            } else {
                // A row is shown as plain unless all of these hold: new events are not yet
                // confirmed, the entry id is among the badge ids, and the animated-badges list
                // exists.
                if (RootActivity.newEventsConfirmed || !RootActivity.findBadgeId(item.getTimeline().getId())
                        || RootActivity.listAnimatedBadges == null) {
                    holder.bindItemTimeline(item.getTimeline(), false);
                } else {
                    holder.bindItemTimeline(item.getTimeline(), true);
                }
            }
        }

    }

    private void makeSection(List<Timeline> newData) {
        dataWithSections = new ArrayList<TimelineSectionned>();

        // Starts empty, so an entry with a null date that comes before any dated entry gets no
        // header and a section index of -1.
        String lastHeader = "";
        int sectionManager = -1;
        int headerCount = 0;
        int sectionFirstPosition = 0;
        String header = "";

        for (int i = 0; i < newData.size(); i++) {

            // A null date keeps the previous header, so the entry joins the section before it.
            if (newData.get(i).getDate() != null) {
                header = SGDriveUtils.DateFormater.format(newData.get(i).getDate());
            }

            if (!TextUtils.equals(lastHeader, header)) {
                // Alternates between 0 and 1 from one section to the next.
                sectionManager = (sectionManager + 1) % 2;
                // Adapter position of this section's header: the entry index plus the headers
                // already added. For dates A, A, B the rows are header A at 0 and its entries at 1
                // and 2, then header B at 3 (2 + 1) and its entry at 4.
                sectionFirstPosition = i + headerCount;
                lastHeader = header;

                headerCount += 1;
                dataWithSections.add(new TimelineSectionned(newData.get(i), sectionManager, sectionFirstPosition, true, header));
            }

            dataWithSections.add(new TimelineSectionned(newData.get(i), sectionManager, sectionFirstPosition, false, ""));

        }
    }

    public void animateTo(List<Timeline> models) {
        // A null list is ignored and the current rows stay.
        if (models != null) {
            makeSection(models);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dataWithSections.size() == 0 ? VIEW_TYPE_PLACEHOLDER :
                dataWithSections.get(position).isHeader() ? TimelineAdapter.VIEW_TYPE_HEADER : TimelineAdapter.VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return dataWithSections.size() == 0 ? 1 : dataWithSections.size();
    }
}
