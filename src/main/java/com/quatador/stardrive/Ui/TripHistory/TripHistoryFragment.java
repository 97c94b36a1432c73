/*
 * Shows the stored trip history as a searchable list with a summary line for trip count and one
 * for total distance, plus pull-to-refresh and a delete-all action. onCreateView builds everything
 * through LoadUIViews, which reads trips from the content provider, wires the listeners and
 * dialogs, and fills the adapter. onResume and each search change reread the provider, filter by
 * address words, reverse-sort with TripDateComparator and pass the list to the adapter with
 * animateTo, while updateToolbarDistanceAndTrip redraws the two summary lines. The recycler,
 * refresh layout and adapter are static, so finishSync can stop the refresh animation without an
 * instance; they point at the views of the most recently created fragment.
 */
package com.quatador.stardrive.Ui.TripHistory;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.Data.Model.BaselineTripAnonymiserRequest;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Comparator.TripDateComparator;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Ui.DividerItemDecoration;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Splashscreen.SplashScreenActivity;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the SearchView's query listener, so typing drives onQueryTextChange.
 */
public class TripHistoryFragment extends Fragment implements SearchView.OnQueryTextListener
{
    private SearchView search;

    private TextView title;
    private TextView title2;
    private TextView title2value;
    private TextView title3;
    private TextView title3value;

    /**
     * Static and shared by every instance: each LoadUIViews overwrites these, and finishSync and
     * getRecyclerView reach them without a fragment reference.
     */
    private static RecyclerView recyclerView;
    private static CircleRefreshLayout refreshView;
    /**
     * Replaced with a new adapter on each LoadUIViews, so code reaching it statically gets the
     * latest fragment's adapter.
     */
    public static TripHistoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private Button deleteTrip;

    private AlertDialog confirmDelete;
    private AlertDialog filterDialog;

    /**
     * Trips currently shown, already filtered and sorted; replaced in onResume, while search
     * changes read the provider afresh instead of narrowing this list.
     */
    List<Trip> trips = null;

    /**
     * Sum of getDistance over the last list passed to updateToolbarDistanceAndTrip, reset to zero
     * at each call.
     */
    double totalDistance = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
    {
        // Timing in nanoseconds; dividing the difference by 1e9 logs seconds, so 250,000,000 ns is
        // logged as 0.25 seconds.
        long debut = System.nanoTime();

        View v = inflater.inflate(R.layout.triphistory,container,false);
        super.onCreate(savedInstanceState);

        LoadUIViews(v);

        long fin   = System.nanoTime();

        Crashlytics.log(Log.DEBUG, "SGDriveTime","TripHistoryFragment.onCreateView =>"+(fin-debut)/1000000000.0+"seconds");
        // Logs the POI row count from the provider next to the timing; nothing in this fragment
        // uses the value.
        Crashlytics.log(Log.DEBUG, "SGDriveTime","POI SIZE TABLE : "+SGDriveContentHelper.getPoiCount(getActivity().getContentResolver()));


        return v;
    }

    public static RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    public static void setRecyclerView(RecyclerView recyclerView)
    {
        TripHistoryFragment.recyclerView = recyclerView;
    }

    private void LoadUIViews(View v)
    {

        // Must be loaded before sortTripByDateAndShow and updateToolbarDistanceAndTrip run further
        // down, since both use this list.
        trips = SGDriveContentHelper.getTripsLight(getActivity().getContentResolver());

        title = (TextView) v.findViewById(R.id.triphistory_title);
        title2value = (TextView) v.findViewById(R.id.triphistory_title2value);
        title3value = (TextView) v.findViewById(R.id.triphistory_title3value);

        deleteTrip = (Button) v.findViewById(R.id.triphistory_deleteTrip);
        search = (SearchView) v.findViewById(R.id.triphistory_search);
        recyclerView = (RecyclerView) v.findViewById(R.id.triphistory_tripList);
        refreshView = (CircleRefreshLayout) v.findViewById(R.id.triphistory_refresh_layout);

        refreshView.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
            @Override
                public void completeRefresh() {
            }

            // Pull-to-refresh asks for a sync of the provider authority for
            // SplashScreenActivity.Account, sends trips through the telemetry controller, then
            // stops the animation on a timer rather than on completion.
            @Override
            public void refreshing() {
                ContentResolver contentResolver = getActivity().getContentResolver();

                // Do work to refresh the list here.
                ContentResolver.requestSync(SplashScreenActivity.Account, "com.quatador.stardrive.Data.Provider",Bundle.EMPTY);

                TelemetryService.getInstance().getController().sendTrips();
                Log.d("sendTrips","sendTrips() called.");

                // Stop the refresh animation after 10 seconds
                final Handler handler = new Handler();
                // The animation is stopped 10000 ms later whether or not the sync or upload has
                // ended; finishSync checks for a missing refresh view and catches errors.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishSync();
                    }
                }, 10000);



            }
        });


        title.setText(getResources().getString(R.string.triphistory_title));

        deleteTrip.setText(getString(R.string.triphistory_deleteTrip));

        search.setQueryHint(getString(R.string.triphistory_searchPlaceholder));

        deleteTrip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only shows the confirmation; nothing is deleted until its positive button calls
                // deleteAllTrip. The dialog is built later in this method, which works because
                // clicks arrive only after LoadUIViews returns.
                confirmDelete.show();
            }
        });



        search.setIconifiedByDefault(false);

        search.setBackground(getResources().getDrawable(R.drawable.triphistory_roundedborder));
        // The search plate is the framework's inner field; its id is looked up by name,
        // getIdentifier gives 0 when absent, findViewById then returns null and the white
        // background is skipped.
        int searchPlateId = search.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = search.findViewById(searchPlateId);
        if (searchPlateView != null) {
            searchPlateView.setBackgroundColor(Color.WHITE);
        }



        search.setOnQueryTextListener(this);

        search.setOnQueryTextFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus)
            {
                // Hides the keyboard whenever the search field loses focus.
                if(hasFocus==false)
                Utility.hideKeyboard(v,getActivity());
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        adapter = new TripHistoryAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        // The adapter has to exist before this call, since sortTripByDateAndShow hands the list to
        // it.
        sortTripByDateAndShow();
        updateToolbarDistanceAndTrip(trips);

        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; only its two
        // buttons close it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Confirmation");

        // set dialog message
        alertDialogBuilder
                .setMessage("Vous êtes sur le point d'effacer tous vos trajets.")
                .setCancelable(false)
                .setPositiveButton("Oui, je suis sûr(e)",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        deleteAllTrip();
                    }
                }).setNegativeButton("Non",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.cancel();
            }
        });


        // create alert dialog
        confirmDelete = alertDialogBuilder.create();

        // AlertDialog buttons exist only once the dialog is shown, so their colours are set in the
        // show listener; getButton before that returns null.
        confirmDelete.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                confirmDelete.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
                confirmDelete.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        });


        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder2.setTitle("Filtres");

        // set dialog message
        alertDialogBuilder2
                .setMessage("En cours de developpement.")
                .setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        filterDialog = alertDialogBuilder2.create();

        // Same show-time colouring for the single OK button.
        filterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                filterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        });



    }

    /**
     * Sorts the trips field in place with TripDateComparator, then reverses it, so rows appear in
     * the opposite order of the comparator before the list goes to the adapter.
     */
    private void sortTripByDateAndShow()
    {
        Collections.sort(trips, new TripDateComparator());
        Collections.reverse(trips);

        adapter.animateTo(trips);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloaded on every resume, so trips stored or deleted while the fragment was hidden are
        // shown, filtered by the query still in the search box.
        trips = filter(SGDriveContentHelper.getTripsLight(getActivity().getContentResolver()), search.getQuery().toString());

        sortTripByDateAndShow();
        updateToolbarDistanceAndTrip(trips);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit handling to SearchView; filtering has already happened on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {

        // Each keystroke filters a fresh read from the provider, not the held trips field. The
        // summary depends only on count and sum, so updating it before sorting gives the same
        // result.
        List<Trip> filteredModelList = filter(SGDriveContentHelper.getTripsLight(getActivity().getContentResolver()), newText);
        updateToolbarDistanceAndTrip(filteredModelList);
        Collections.sort(filteredModelList, new TripDateComparator());
        Collections.reverse(filteredModelList);
        adapter.animateTo(filteredModelList);
        // Jumps back to the top so the first match is visible after the list changes.
        recyclerView.scrollToPosition(0);

        return true;
    }


    /**
     * Returns models unchanged for an empty query, else a new list of trips where some word of the
     * start or end address begins with the lower-cased query. For example "pa" keeps a trip ending
     * at "12 rue de Paris", because the word "paris" starts with "pa", while "aris" does not. Both
     * branches also redraw the summary for the list they return.
     */
    private List<Trip> filter(List<Trip> models, String query) {
        query = query.toLowerCase();

        if(query.equals(""))
            updateToolbarDistanceAndTrip(models);

        else
        {
            final List<Trip> filteredModelList = new ArrayList<>();
            for (Trip model : models)
            {
                // Addresses are lower-cased like the query and split on single spaces, giving the
                // words tested with startsWith.
                final String[] adresseFin = model.getAdresseFin().toLowerCase().split(" ");
                final String[] adresseDebut = model.getAdresseDebut().toLowerCase().split(" ");



                boolean found = false;

                // A match in either address is enough; the end-address loop still runs after a
                // start-address hit but cannot reset found.
                for (String adresseDebutTmp : adresseDebut)
                {
                    if (adresseDebutTmp.startsWith(query))
                    {
                        found = true;
                        break;
                    }
                }

                for (String adresseFinTmp : adresseFin)
                {
                    if (adresseFinTmp.startsWith(query))
                    {
                        found = true;
                        break;
                    }
                }


                if (found)
                {
                    found = false;
                    filteredModelList.add(model);
                }
            }
            updateToolbarDistanceAndTrip(filteredModelList);
            return filteredModelList;
        }

        return models;
    }

    /**
     * Sums distances, then writes two lines in which a leading value part is blue and a label
     * follows. With trips of 3.5 and 4.25 the count value is built from 2 with the plural label
     * and the distance value from 7.75 through the one-decimal formatter.
     */
    private void updateToolbarDistanceAndTrip(List<Trip> trips)
    {
        totalDistance = 0;


        if (trips != null)
        {
            for (Trip trip : trips)
            {
                totalDistance += trip.getDistance();
            }
        }

        String allText2 = "";
        String text2value = getString(R.string.triphistory_title2value, trips.size());

        String text2label;

        // A count of 0 or 1 uses the fixed singular label; only counts above 1 use the resource
        // label.
        if(trips.size()>1)
            text2label = getString(R.string.triphistory_title2);
        else
            text2label = "trajet comptabilisé";

        allText2 = text2value + text2label;

        Spannable spannable2 = new SpannableString(allText2);
        // The span runs from index 0 to the length of the formatted value, so the label keeps the
        // default colour.
        spannable2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, text2value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title2value.setText(spannable2, TextView.BufferType.SPANNABLE);

        String allText3 = "";
        String text3value = getString(R.string.triphistory_title3value, SGDriveUtils.doulbeOneDecimalFormater.format(totalDistance));
        String text3label = getString(R.string.triphistory_title3);

        allText3 = text3value + text3label;

        Spannable spannable3 = new SpannableString(allText3);
        spannable3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, text3value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title3value.setText(spannable3, TextView.BufferType.SPANNABLE);
    }

    /**
     * Static so the delayed refresh runnable can stop the animation without a fragment; it acts on
     * the latest fragment's refreshView, and an exception from finishRefreshing is logged to
     * Crashlytics instead of propagating.
     */
    public static void finishSync()
    {
        if (refreshView != null) {

            try {
               refreshView.finishRefreshing();
            }
            catch (Exception e)
            {
                Crashlytics.log(Log.ERROR,"triphistory",e.getMessage());
            }

        }
    }

    /**
     * Asks the server to anonymise every trip ("all"). Local trips are deleted only in the success
     * callback, so on failure they stay stored. The resolver is taken now, since the answer may
     * come once the fragment is detached.
     */
    private void deleteAllTrip()
    {
        final ContentResolver contentResolver = getActivity().getContentResolver();
        BaselineTripAnonymiserRequest request = new BaselineTripAnonymiserRequest();
        request.setTrip("all");

        BaselineClientHolder.getService().tripAnonymiser(request, new Callback<Object>()
        {
            @Override
            public void success(Object aVoid, Response response)
            {
                // Does not refresh the visible list; it changes on the next onResume or search
                // change.
                SGDriveContentHelper.deleteAllTrip(contentResolver);

                Crashlytics.log(Log.ERROR, "tripHistory", "delete all trip done");
            }


            @Override
            public void failure(RetrofitError error)
            {
                // An HTTP error carries a response whose body is parsed as
                // BaselineFailureResponse; a network error has no response and skips parsing.
                if (error.getResponse() != null)
                {
                    final BaselineFailureResponse res = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                }
                Crashlytics.log(Log.ERROR, "tripHistory", "delete all trip error");
            }
        });
    }
}
