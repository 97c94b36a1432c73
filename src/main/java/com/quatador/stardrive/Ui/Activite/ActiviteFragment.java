/*
 * Builds the activity screen: it inflates the layout, links a two-tab TabLayout to a ViewPager
 * backed by ActivityPageAdapter, and fills the level and experience views from the logged user's
 * row in the content provider. When the fragment becomes visible and RootActivity.diffEvents is
 * above zero, a confirmation dialog is scheduled one second later on the fragment's Handler.
 * Confirming the dialog sends the new badge count to the server, resets RootActivity's animated
 * badge list, rebuilds the tabs and level views, and clears the events. The static flag
 * RootActivity.newEventsConfirmed links the visibility callbacks to the dialog. If the user leaves
 * before confirming, the screen is rebuilt anyway.
 */
package com.quatador.stardrive.Ui.Activite;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.BaselineSaveProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActiviteFragment extends Fragment {

    /**
     * Filled by loadLevelAndExperience, which null-checks each of these views before writing to
     * it.
     */
    ProgressBar progressBar;
    TextView progressBarText;
    TextView level;
    ViewPager pager;
    TabLayout tabLayout;
    ActivityPageAdapter adapter;
    /**
     * Assigned in onCreateView after loadUi has run, so only the dialog uses this field; loadUi
     * creates its own local Typeface.
     */
    Typeface font;
    LinearLayout tab1;
    LinearLayout tab2;
    /**
     * Posts dialogEventRunnable with a delay. Both setUserVisibleHint and onDestroyView cancel it
     * through removeCallbacks.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Elapsed nanoseconds divided by 1e9 give the seconds that are logged; for example,
        // 250,000,000 ns is logged as "0.25seconds".
        long debut = System.nanoTime();

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activite, container, false);

        // loadUi must run before loadLevelAndExperience, because the latter writes into the views
        // that loadUi looks up.
        loadUi(v);
        loadLevelAndExperience();

        font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");

        long fin = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "ActiviteFragment.onCreateView =>" + (fin - debut) / 1000000000d + "seconds");


        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Activite").putContentType("view"));
        return v;
    }

    /**
     * Looks up the views, appends the two tabs, creates a fresh ActivityPageAdapter, and links
     * pager and tabs in both directions. Callers that run it again call tabLayout.removeAllTabs
     * first, because every call appends two more tabs.
     */
    private void loadUi(View v) {

        progressBar = (ProgressBar) v.findViewById(R.id.activite_progressBar);
        progressBarText = (TextView) v.findViewById(R.id.activite_progressBarText);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
        if (progressBarText != null)
            progressBarText.setTypeface(font);
        level = (TextView) v.findViewById(R.id.activite_level);
        pager = (ViewPager) v.findViewById(R.id.activite_pager);
        tabLayout = (TabLayout) v.findViewById(R.id.activite_tabLayout);
        // The tab order has to match the adapter positions: 0 is the timeline and 1 is the badges
        // page.
        tabLayout.addTab(tabLayout.newTab().setText("Historique"));
        tabLayout.addTab(tabLayout.newTab().setText("Badges"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Uses the child fragment manager because the pages are fragments nested inside this
        // fragment.
        adapter = new ActivityPageAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes; the tab listener below
        // handles the other direction and moves the pager on a tab tap.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Looks up the logged user, then queries that user's row for level_name, level and experience
     * in that order, so the cursor indexes are 0, 1 and 2. With no logged user, the views are not
     * touched.
     */
    private void loadLevelAndExperience() {
        //load level and experience
        BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
        if (user != null) {
            Cursor data = getActivity().getContentResolver().query(SGDriveContract.UserEntry.CONTENT_URI,
                    new String[]{"level_name", "level", "experience"},
                    "user_id = ?", new String[]{user.getUserId()}, null);
            // A null cursor needs no handling. An empty cursor is closed in the else branch, so
            // the views keep their current content.
            if (data != null && data.getCount() > 0) {
                String level_name = "";
                data.moveToFirst();
                String level_nameTag = data.getString(0);
                // level_name is a locale key that is translated through getLocale; when the key is
                // null, the method returns just below.
                if (level_nameTag != null)
                    level_name = SGDriveContentHelper.getLocale(getActivity().getContentResolver(), level_nameTag);
                String level = data.getString(1);
                int experience = data.getInt(2);
                // The cursor is closed before the early return, so the cursor is released on that
                // exit path as well.
                data.close();
                // A null column or an experience of -1 counts as missing data, and the views are
                // left unchanged.
                if (level_nameTag == null || level == null || experience == -1)
                    return;
                if (progressBar != null) {
                    // Experience is read as a percentage of 100. For example, experience 45 fills
                    // the bar to 45 and is also shown in the common_percentage text.
                    progressBar.setProgress(experience);
                    progressBar.setMax(100);
                }
                if (this.level != null)
                    this.level.setText(String.format(getResources()
                            .getString(R.string.home_level), level, level_name));
                if (progressBarText != null)
                    progressBarText.setText(getString(R.string.common_percentage, SGDriveUtils.doulbeNoDecimalFormater.format(experience)));
            } else if (data != null) {
                data.close();
            }
        }
    }

    /**
     * The pager calls this when the page visibility changes. On show with pending events, it
     * clears the confirmed flag and schedules the dialog after 1000 ms. On hide, it cancels the
     * pending dialog; if the events were never confirmed, it marks them confirmed and rebuilds the
     * tabs and level views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            if (RootActivity.diffEvents > 0) {
                RootActivity.newEventsConfirmed = false;
                handler.postDelayed(dialogEventRunnable, 1000);
            }
        } else {
            handler.removeCallbacks(dialogEventRunnable);
            if (!RootActivity.newEventsConfirmed) {
                RootActivity.newEventsConfirmed = true;
                // Tabs are removed first because loadUi appends two new tabs; without this, the
                // layout would show four tabs.
                tabLayout.removeAllTabs();
                loadUi(getView());
                loadLevelAndExperience();
            }
        }
    }

    /**
     * Kept in a field so that removeCallbacks receives the same instance that was posted.
     */
    private Runnable dialogEventRunnable = new Runnable() {
        @Override
        public void run() {
            newEventsDialog();
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels a pending dialog before the view is torn down.
        handler.removeCallbacks(dialogEventRunnable);
        super.onDestroyView();
    }


    /**
     * Shows a dialog that cannot be cancelled, so only its confirm button closes it. That button
     * posts the badge count, resets the screen and clears RootActivity's events.
     */
    private void newEventsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.new_event_popup);

        TextView txt = (TextView) dialog.findViewById(R.id.txt_new_event_title);
        txt.setTypeface(font);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_newevent_confirm);
        btnConfirm.setTypeface(font);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaselineSaveProfileRequest saveProfileRequest = new BaselineSaveProfileRequest();
                // The parameter is a hand-built JSON string; for example, newEvents 3 gives
                // {"badgeCount":3}.
                saveProfileRequest.setParam("{\"badgeCount\":" + RootActivity.newEvents + "}");
                // The call is asynchronous and success does nothing. The UI reset below runs at
                // once and does not wait for the server's reply.
                BaselineClientHolder.getService().saveProfile(saveProfileRequest, new Callback<Object>() {
                    @Override
                    public void success(Object object, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A network-level error can arrive without a response, and then nothing is
                        // logged. Otherwise, the error body is parsed as a BaselineFailureResponse
                        // for the log line.
                        if (retrofitError != null && retrofitError.getResponse() != null) {
                            BaselineFailureResponse response = Utility.getJsonFromBody(retrofitError.getResponse().getBody(), BaselineFailureResponse.class);
                            if (response != null) {
                                Crashlytics.log(Log.ERROR, "ActiviteFragment", "saveProfile:" + response.getErrorId() + " => " + response.getApiErrorCode() + " - " + response.getMessage());
                            }
                        }
                    }
                });
                // Empties the animated badge list, rebuilds the tabs and level, clears
                // RootActivity's events, then closes the dialog.
                RootActivity.listAnimatedBadges = new ArrayList<>();
                tabLayout.removeAllTabs();
                loadUi(getView());
                loadLevelAndExperience();
                RootActivity.getInstance().clearEvents();
                dialog.dismiss();
            }
        });

        // The back key cannot dismiss the dialog, so confirmation is the only way out.
        dialog.setCancelable(false);

        // Full width and content height; the transparent window background lets the popup layout
        // draw its own background.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
