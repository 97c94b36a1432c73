/*
 * Turns a list of trips into one flat list with a date header before each new section and shows it
 * in a RecyclerView with header, trip-row and placeholder view types. animateTo stores the trips,
 * rebuilds the sectioned list through makeSection and refreshes the whole view. An empty list
 * shows a single placeholder. Tapping a trip row finds its position in the fragment's RecyclerView
 * and opens the detail screen with that trip's server id.
 */
package com.quatador.stardrive.Ui.TripHistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Model.TripSectionned;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hisotrique des déplacements
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Used only when there are no sectioned items, for the single placeholder row.
     */
    private static final int VIEW_TYPE_PLACEHOLDER = 3;
    private static final int LINEAR = 0;


    private Context context;
    private List<Trip> mData;
    private List<TripSectionned> tripsWithSections;
    private List<TripSectionned> tripsWithSectionsOld;

    /**
     * One listener shared by all trip rows. The layout position counts headers too, so it indexes
     * tripsWithSections directly.
     */
    private final View.OnClickListener onClickGoToDetail = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            long startTime = System.nanoTime();
            Crashlytics.log(Log.INFO, "TripHistoryAdapter", "starting onCLick detail");
            int itemPosition = TripHistoryFragment.getRecyclerView().getChildLayoutPosition(view);
            TripSectionned tripClicked = tripsWithSections.get(itemPosition);
            Intent intentDetailView = new Intent(context, TripHistoryDetail_.class);
            intentDetailView.putExtra("trip", tripClicked.getTrip().getServerTripId());
            Activity act = (Activity) context;
            act.startActivity(intentDetailView);
            act.overridePendingTransition(R.anim.slide_in_enter, R.anim.slide_out_enter);

            long elapsedTime = System.nanoTime() - startTime;
            // Integer division by 1,000,000 turns nanoseconds into whole milliseconds, e.g.
            // 2,500,000 ns is logged as 2.0 ms.
            Crashlytics.log(Log.INFO, "TripHistoryAdapter", "elapsed time before starting detailView : " +(double)(elapsedTime/1000000) + "ms");
        }
    };


    public TripHistoryAdapter() {
    }

    /**
     * Starts with empty lists, so the first layout shows the placeholder.
     */
    public TripHistoryAdapter(Context context) {
        this.context = context;
        mData = new ArrayList<>();
        tripsWithSections = new ArrayList<>();
        tripsWithSectionsOld = new ArrayList<>();
    }

    public boolean isItemHeader(int position) {
        return tripsWithSections.get(position).isHeader();
    }


    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder row.
        return tripsWithSections.size() == 0 ? 1 : tripsWithSections.size();
    }

    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the stored one; the click listener casts it to Activity to
        // start the detail screen.
        this.context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;

        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.triphistory_tripheader, parent, false);
        } else if (viewType == VIEW_TYPE_CONTENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.triphistory_triprow, parent, false);
            itemView.setOnClickListener(onClickGoToDetail);
        } else if(viewType == VIEW_TYPE_PLACEHOLDER){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.triphistory_tripplaceholder, parent, false);
        }

        return new TripHistoryViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, int position) {


        // The placeholder has no backing item, so indexing the empty list is skipped.
        if (holder.getItemViewType() != VIEW_TYPE_PLACEHOLDER) {
            TripSectionned item = tripsWithSections.get(position);
            View itemView = holder.itemView;

            // Lien avec le reveiw holder
            if (item.isHeader()) {
                holder.bindItemHeader(item.getSectionName());
            } else {
                holder.bindItemTrip(item.getTrip());
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return tripsWithSections.size() == 0 ? VIEW_TYPE_PLACEHOLDER : tripsWithSections.get(position).isHeader()
                ? VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTENT;
    }


    /**
     * Rebuilds the flat list. Example: trips A and B on day 1 and C on day 2 give [H0, A, B, H3,
     * C]; the second header's index is 2 + 1 header already added = 3. Section groups alternate 0
     * and 1. A trip with no date or an unparsable date keeps the previous section name and joins
     * that section; a first trip like that adds no header, since its name matches the initial
     * empty one.
     */
    private void makeSection(List<Trip> newData) {
        tripsWithSectionsOld = new ArrayList<>(tripsWithSections);
        tripsWithSections = new ArrayList<>();
        String sectionNamePrecedent = "";
        int iSectionGroup = -1;
        String sectionNameDate = "";
        int headersAdded = 0;
        int iSectionAvecHeader = 0;


        for (int i = 0; i < newData.size(); i++) {
            if (newData.get(i).getDateDebut() != null) {
                Date dateTmp = null;

                try {
                    dateTmp = SGDriveUtils.DateFormaterTripResponse.parse(newData.get(i).getDateDebut());// convert string date format in date java
                } catch (ParseException e) {
                    Crashlytics.log(Log.ERROR, "TripHistoryAdapter: ", e.getMessage());
                }

                if (dateTmp != null) {
                    // The parsed date only checks that the trip's date is valid; the header text
                    // comes from the trip itself.
                    sectionNameDate = Utility.ParseDateThenAddUtcForHeader(newData.get(i), context);
                }

            }
            if (!TextUtils.equals(sectionNamePrecedent, sectionNameDate)) {
                iSectionGroup++;
                iSectionGroup = iSectionGroup % 2;

                iSectionAvecHeader = (i + headersAdded);
                sectionNamePrecedent = sectionNameDate;
                headersAdded = headersAdded + 1;
                tripsWithSections.add(new TripSectionned(iSectionGroup, iSectionAvecHeader, true, sectionNameDate));
            }

            tripsWithSections.add(new TripSectionned(newData.get(i), iSectionGroup, iSectionAvecHeader, false, ""));


        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the whole adapter is refreshed.
     */
    public void animateTo(List<Trip> models) {

        if (models != null){
            mData = models;
            makeSection(models);
            this.notifyDataSetChanged();
        }
    }

    public List<Trip> getmData() {
        return mData;
    }

    /**
     * Replaces only the stored trips without rebuilding sections, so the rows on screen do not
     * change until animateTo runs.
     */
    public void setmData(List<Trip> mData) {
        this.mData = mData;
    }
}
