/*
 * Reads the logged user's data from the app's content provider and writes it into the widgets
 * under one root view, covering the home, activity, trip history and leaderboard screens. Each
 * method looks its widgets up by id, and most skip a widget that the current layout lacks, so one
 * instance can serve different screens. Several methods write into static members of fragments
 * (list adapters, contest lists), so those fragments must have created their adapters before
 * updateTimeline or updateTrip run. updateUserLeague also keeps the fetched contests in fields and
 * may schedule a contest-ending notification, remembering its time in default shared preferences.
 */
package com.quatador.stardrive.Tools.Ui;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.Timeline;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Comparator.BadgeComparator;
import com.quatador.stardrive.Tools.Comparator.ContestDateComparator;
import com.quatador.stardrive.Tools.Comparator.CustomDateTimeline;
import com.quatador.stardrive.Tools.Comparator.TripDateComparator;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Activite.Badge.BadgeAdapter;
import com.quatador.stardrive.Ui.Activite.Timeline.ActiviteTimelineFragment;
import com.quatador.stardrive.Ui.Leaderboard.LeaderboardFragment;
import com.quatador.stardrive.Ui.Misc.AutoResizeTextView;
import com.quatador.stardrive.Ui.Misc.StatviewCircular;
import com.quatador.stardrive.Ui.Parameters.ParameterActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.TripHistory.TripHistoryFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Update UI element according to data
 */
public class UIUpdater {

    /**
     * Source of resources, colours, strings and default shared preferences for every update
     * method.
     */
    Context context;
    /**
     * Root searched by every findViewById call, so each method only touches widgets inside this
     * layout.
     */
    View view;
    /**
     * Every database read in this class goes through this resolver, directly or via
     * SGDriveContentHelper.
     */
    ContentResolver contentResolver;

    /**
     * Only stores the references; no query runs until an update method is called.
     */
    public UIUpdater(Context context, View view, ContentResolver contentResolver) {
        this.context = context;
        this.view = view;
        this.contentResolver = contentResolver;
    }

    /**
     * Loads every timeline row, orders it newest first and passes it to the timeline fragment's
     * static adapter, which animates the change; that adapter must already exist or this call
     * throws.
     */
    public void updateTimeline(){
        //Get DataBase content in the timeline table
        List<Timeline> timelineArrayList = SGDriveContentHelper.getTimeline(contentResolver);
        //Sort on Date
        Collections.sort(timelineArrayList, new CustomDateTimeline());
        // Sorting ascending and then reversing gives newest first, e.g. dates 1, 3, 2 sort to 1,
        // 2, 3 and reverse to 3, 2, 1.
        Collections.reverse( timelineArrayList);
        //Animation
        ActiviteTimelineFragment.adapter.animateTo(timelineArrayList);

    }

        /**
         * Reads the logged user's score row and either animates the home circular stats or shows
         * the placeholder when the global score is zero; nothing changes when no user is logged in
         * or no score row exists.
         */
        public void updateScore() {
        //Data check
        if(SGDriveContentHelper.getLoggedUser(contentResolver)!=null) {

                // The projection order fixes the getInt indexes below: acceleration 0, break 1,
                // turn 2, speed 3, global 8, nb_trip 9; adding or reordering columns shifts those
                // indexes.
                Cursor data = contentResolver.query(SGDriveContract.ScoreEntry.CONTENT_URI,
                        new String[]{"acceleration",
                                "break",
                                "turn",
                                "speed",
                                "average_speed",
                                "nb_km",
                                "start_date",
                                "end_date",
                                "global",
                                "nb_trip"},
                        "user_id = ?",
                        new String[]{SGDriveContentHelper.getLoggedUser(contentResolver).getUserId()},
                        null);
                // Only the first matching row is read, so if several rows share the user id the
                // others are ignored.
                if(data!=null && data.getCount()>0) {
                    data.moveToFirst();
                    int acceleration = data.getInt(0);
                    int breaking = data.getInt(1);
                    int turn = data.getInt(2);
                    int speed = data.getInt(3);
                    int global = data.getInt(8);
                    int nbTrip = data.getInt(9);
                    // Closed as soon as the values are copied, so the view work below holds no
                    // open cursor.
                    data.close();

                    // Update stats circulaires on home page
                    if(global!=0) {
                        // A nonzero global score counts as real data, so the placeholder overlay
                        // is removed before the values are animated.
                        showPlaceholderStatsview(false);

                        StatviewCircular statviewCircular = ((StatviewCircular) view.findViewById(R.id.home_statView));
                        if (statviewCircular != null) {
                            // Values are passed as speed, acceleration, global, turn, breaking,
                            // which is not the column order of the query.
                            statviewCircular.animateTo(speed,
                                    acceleration,
                                    global,
                                    turn,
                                    breaking);
                        }
                    }else
                    {
                        // A global score of exactly 0 is treated as no data and shows the
                        // placeholder stats.
                        showPlaceholderStatsview(true);
                    }

                    }
                // Covers the empty-cursor path, where the block above never ran and the cursor is
                // still open.
                if(data!=null)data.close();
                }
            }

    /**
     * Sums the distance of all trips and writes it to the home distance label; it runs only when
     * all four home widgets are found, though only the distance label is written.
     */
    public void loadBottomStatsTrip(){

        TextView totalPoints = (TextView) view.findViewById(R.id.home_totalPoints);
        TextView totalPointsUnit = (TextView) view.findViewById(R.id.home_totalPointsUnit);
        LinearLayout pointsLayout = (LinearLayout) view.findViewById(R.id.home_pointsLayout);
        TextView totalDistance = (TextView) view.findViewById(R.id.home_totalDistanceTv);
        if(totalPoints!=null&&totalPointsUnit!=null&&pointsLayout!=null&&totalDistance!=null) {

            // Update the HUD total distance (sum of all trips)
            //Calc distance

            double distance = 0;

            // Each trip's getDistance is added as is, e.g. trips of 2.35 and 10.0 give 12.35,
            // which is then formatted by SGDriveUtils.doulbeOneDecimalFormater with " km"
            // appended.
            List<Trip> trips = SGDriveContentHelper.getTripsLight(contentResolver);
            for(Trip trip : trips){
                distance=distance+trip.getDistance();
            }
            // A total of exactly zero, including when there are no trips, prints the literal "0
            // km" without going through the formatter.
            if(distance == 0F){
                totalDistance.setText("0"+" km");
                totalDistance.setTextColor(context.getResources().getColor(R.color.blue));

            }else{
                totalDistance.setText(SGDriveUtils.doulbeOneDecimalFormater.format(distance)+" km");
                totalDistance.setTextColor(context.getResources().getColor(R.color.blue));

            }
        }
    }

    /**
     * Refreshes the points area, then reads the logged user's level name tag, level and experience
     * and writes progress and level text to whichever home and activity widgets exist.
     */
    public void updateUser(){
        View homeProgressBar = view.findViewById(R.id.home_progressBar);
        View homePercentage = view.findViewById(R.id.home_progressBarText);
        View homeTextProgress = view.findViewById(R.id.home_level);
        View activiteTextProgress = view.findViewById(R.id.activite_level);
        View activitePercentage = view.findViewById(R.id.activite_progressBarText);
        View activiteProgressBar = view.findViewById(R.id.activite_progressBar);

        // Runs before the logged-user check; updatePointLayout makes its own null-user check.
        updatePointLayout(view);

        //Get level data
        if (SGDriveContentHelper.getLoggedUser(contentResolver) != null) {
            // Column order level_name 0, level 1, experience 2 fixes the indexes read below.
            Cursor levelInformation = contentResolver.query(SGDriveContract.UserEntry.CONTENT_URI,
                    new String[]{"level_name",
                                               "level",
                                               "experience"},
                    "user_id = ?",
                    new String[]{SGDriveContentHelper.getLoggedUser(contentResolver).getUserId()},
                    null);
            if(levelInformation!=null && levelInformation.getCount()>0) {
                levelInformation.moveToFirst();
                String levelNameTag = levelInformation.getString(0);
                // The stored level name is a tag translated through getLocale; the raw tag, not
                // the translation, is what gets null-checked below.
                String levelName = SGDriveContentHelper.getLocale(contentResolver,levelNameTag);
                String level = levelInformation.getString(1);
                int currentExperience = levelInformation.getInt(2);
                // The cursor is closed before any widget is touched since the values are already
                // copied; an experience of -1, a null tag or a null level skips every widget
                // update.
                levelInformation.close();

                //Data check
                if (levelNameTag != null && level != null && currentExperience != -1) {
                    //Current experience
                    if (homeProgressBar != null){
                        ((ProgressBar) homeProgressBar).setProgress(currentExperience);
                        ((ProgressBar) homeProgressBar).setMax(100);
                    }

                    // home_level is filled with the level first and the localised level name
                    // second; experience is set as progress against a fixed max of 100.
                    if (homeTextProgress != null){
                        //Update level
                        ((TextView) homeTextProgress).setText(String.format(context.getResources().getString(R.string.home_level), level,levelName));

                    }

                    // Experience is shown as a percentage matching the bar, e.g. 42 fills the bar
                    // to 42 of 100 and the label shows 42 through common_percentage.
                    if (homePercentage != null){
                        ((TextView) homePercentage).setText(context.getString(R.string.common_percentage, SGDriveUtils.doulbeNoDecimalFormater.format(currentExperience)));
                    }


                    // The activity screen receives the same values as the home screen, each widget
                    // only if this view contains it.
                    if (activiteProgressBar != null){

                        ((ProgressBar) activiteProgressBar).setProgress(currentExperience);
                        ((ProgressBar)activiteProgressBar).setMax(100);

                    }

                    // Cast to AutoResizeTextView here, unlike the home level label, so the widget
                    // with id activite_level must be of that type.
                    if(activiteTextProgress !=null){
                        //Update level
                        ((AutoResizeTextView) activiteTextProgress).setText(String.format(context.getResources().getString(R.string.home_level), level,levelName));
                    }

                    if(activitePercentage != null){
                        ((TextView) activitePercentage).setText(context.getString(R.string.common_percentage, SGDriveUtils.doulbeNoDecimalFormater.format(currentExperience)));
                    }
                }
            } else if (levelInformation != null) {
                // Empty result: the cursor is closed and every widget keeps its previous values.
                levelInformation.close();
            }
        }
    }

    /**
     * Shows the user's point total when the user takes part in the challenge, otherwise a
     * placeholder that opens the challenge when tapped; nothing happens without a logged user or
     * any of the three widgets.
     */
    public  void updatePointLayout(View v){

        TextView totalPoints = (TextView) view.findViewById(R.id.home_totalPoints);
        TextView totalPointsUnit = (TextView) view.findViewById(R.id.home_totalPointsUnit);
        LinearLayout pointsLayout = (LinearLayout) view.findViewById(R.id.home_pointsLayout);
        BaselineUser loggedUser = SGDriveContentHelper.getLoggedUser(contentResolver);
        if(pointsLayout!=null&&totalPointsUnit!=null&&totalPoints!=null) {

            BaselineUser user = SGDriveContentHelper.getLoggedUser(contentResolver);

            if(user!=null){
                // Not taking part: the unit is hidden, the no-challenge text is shown and the
                // whole points block becomes a touch target.
                if(!user.isChallengeParticipation()){
                    totalPointsUnit.setVisibility(View.GONE);
                    totalPoints.setVisibility(View.VISIBLE);
                    totalPoints.setTextColor(context.getResources().getColor(R.color.blue));
                    totalPoints.setText(context.getResources().getString(R.string.home_noChallengePlaceHolder));
                    pointsLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View touchedView, MotionEvent event) {
                            // Acting only on ACTION_UP turns the gesture into a tap; the static
                            // gotoChallenge flag is set before the tab switch so it is already in
                            // place when tab 0 shows.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Parameter activity should jump on contest card
                                ParameterActivity.gotoChallenge = true;
                                RootActivity.getInstance().setTab(0);
                            }

                            // Returning true for every event consumes the whole gesture, so
                            // nothing else handles touches on this layout.
                            return true;

                        }
                    });
                }else{
                    // CONTEST ON
                    pointsLayout.setOnTouchListener(null);
                    // The listener was cleared just above, so a block that previously acted as a
                    // link stops doing so once the user takes part.
                    totalPointsUnit.setVisibility(View.VISIBLE);
                    totalPointsUnit.setText("points");
                    totalPoints.setTextColor(context.getResources().getColor(R.color.blue));
                    // Points are a Double formatted by SGDriveUtils.doulbeNoDecimalFormater;
                    // String.valueOf only wraps the already formatted string.
                    Double points =user.getPoints();
                    totalPoints.setText(String.valueOf(SGDriveUtils.doulbeNoDecimalFormater.format(points)));
                }
            }
        }

    }


    /**
     * Loads all trips, orders them newest first, feeds the trip history's static adapter,
     * refreshes the toolbar totals and home distance, then signals the end of sync; the adapter
     * must already exist.
     */
    public void updateTrip(){
        //Db request
        //Get DataBase content in the trip table
        List<Trip> TripHistoryList = SGDriveContentHelper.getTripsLight(contentResolver);
        //Sort on Date
        Collections.sort(TripHistoryList, new TripDateComparator());
        // Ascending start dates reversed put the latest trip at index 0.
        Collections.reverse(TripHistoryList);
        //Animation

        TripHistoryFragment.adapter.animateTo(TripHistoryList);
        //Update toolbar data : distance and number of trip
        updateToolbarDistanceAndTrip(TripHistoryList);

        //Update hud
        loadBottomStatsTrip();
        // Called last, once every view reflects the new trip list.
        TripHistoryFragment.finishSync();
    }

    /**
     * Loads contests, then either shows the no-challenge layout or fills the league spinner,
     * selects the user's league, may schedule a contest-ending notification and scrolls the
     * leaderboard toward the user's rank.
     */
    public void updateUserLeague(){

        Spinner dropdown = ((Spinner) view.findViewById(R.id.leaderboard_league));
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.leaderboard_list);
        ImageView leaderboardleagueindicator = (ImageView) view.findViewById(R.id.leaderboard_leagueindicator);
        TextView leaderboardleaguePlaceholder = (TextView) view.findViewById(R.id.leaderboard_leaguePlaceholder);
        LinearLayout challegeOff  = (LinearLayout) view.findViewById(R.id.challengeOffLayout);
        LinearLayout challengeOn =(LinearLayout) view.findViewById(R.id.challengeOnLayout);
        LinearLayout challengeNotYetStartedLayout = (LinearLayout) view.findViewById(R.id.challengeNotYetStartedLayout);
        LinearLayout  ChallengeHeader = (LinearLayout) view.findViewById(R.id.leaderboard_challengeHeader);
        // Stored in the field so it can be handed to LeaderboardFragment's static members below.
        contestsList = SGDriveContentHelper.getContests(contentResolver,true);
        // A null list means no contest data; in this branch the widgets are used without null
        // checks, so this view must contain all of them.
        if(contestsList==null){

            challengeNotYetStartedLayout.setVisibility(View.GONE);
            ChallengeHeader.setVisibility(View.GONE);
            challengeOn.setVisibility(View.GONE);
            challegeOff.setVisibility(View.VISIBLE);
            dropdown.setVisibility(View.GONE);
            leaderboardleagueindicator.setVisibility(View.GONE);
            leaderboardleaguePlaceholder.setVisibility(View.VISIBLE);

        }else{
            // Without the spinner the method does nothing further, not even the empty-list layout.
            if(dropdown !=null) {

                // Populate spinner with existing contest
                if (contestsList.size() > 0) {
                    // A non-empty list shows the challenge layout and hides the no-challenge and
                    // not-yet-started ones.
                    challengeNotYetStartedLayout.setVisibility(View.GONE);
                    ChallengeHeader.setVisibility(View.VISIBLE);
                    dropdown.setVisibility(View.VISIBLE);
                    leaderboardleagueindicator.setVisibility(View.VISIBLE);
                    leaderboardleaguePlaceholder.setVisibility(View.GONE);
                    challengeOn.setVisibility(View.VISIBLE);
                    challegeOff.setVisibility(View.GONE);
                    dropdown.setVisibility(View.VISIBLE);
                    // The fragment reads the same list and names through its static fields, so
                    // spinner index i matches contestsList.get(i).
                    LeaderboardFragment.contestsList = contestsList;
                    contestsName = new ArrayList<>();
                    for (BaselineContestsResponse contest : contestsList) {
                        // Names are localised one by one in list order, keeping spinner positions
                        // aligned with contestsList.
                        contestsName.add(SGDriveContentHelper.getLocale(contentResolver, contest.getContestName()));
                    }

                    LeaderboardFragment.contestsName = contestsName;
                    if(contestsName == null){
                        Crashlytics.log(Log.INFO, "LeaderboardFragment", "No contest available");
                    }
                    if (contestsName != null && contestsName.size()>0 ){
                        // The spinner uses one layout for the closed row and another for the
                        // dropdown rows.
                        String[] arrayspinner = contestsName.toArray(new String[contestsName.size()]);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.leaderboard_spinner_row,arrayspinner);
                        adapter.setDropDownViewResource(R.layout.leaderboard_spinner);

                        dropdown.setAdapter(adapter);
                    }

                    // First off set the spinner selected position to the selected contest and select the contest
                    BaselineUser baselineUser = SGDriveContentHelper.getLoggedUser(contentResolver);

                    // Each contest whose localised name equals the localised league name is
                    // selected in turn, so with duplicate names the last match wins and with none
                    // the spinner keeps its current selection.
                    if (baselineUser != null) {
                        for (int i = 0; i < contestsName.size(); i++) {

                            if (SGDriveContentHelper.getLoggedUser(contentResolver) != null && baselineUser.getLeagueName() != null && SGDriveContentHelper.getLocale(contentResolver, baselineUser.getLeagueName()).equals(contestsName.get(i))){
                                dropdown.setSelection(i);
                            }
                        }
                    } else {
                        // Without a logged user, index 1, the second contest, is selected.
                        dropdown.setSelection(1);
                    }


                    // Find out if we need to notify the user the contest is about to end
                    try {
                        // Sorting a copy leaves the spinner order, which follows contestsList,
                        // unchanged; after sorting, element 0 holds the smallest end date. Any
                        // exception in this whole block is caught and ignored, so the scroll step
                        // below still runs.
                        List<BaselineContestsResponse> copyContestList = new ArrayList<>(contestsList.size());
                        copyContestList.addAll(contestsList);
                        Collections.sort(copyContestList, new ContestDateComparator());

                        @SuppressWarnings("ConstantConditions") String stringEndDate = copyContestList.get(0).getEndDate();
                        Date endDate = null;

                        try {
                            // If parsing fails, endDate stays null and no notification is
                            // considered.
                            endDate = SGDriveUtils.DateNotification.parse(stringEndDate);
                        } catch (ParseException e) {
                            Crashlytics.log(Log.ERROR, "RootActivity updateContest", "Problem to parse contest end date : " + stringEndDate);
                        }

                        if(endDate!=null){

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            // Set notification 24h before the contest date
                            cal.add(Calendar.HOUR, -24);

                            // The target is 24 hours before the end, e.g. an end at day 10, 18:00
                            // gives day 9, 18:00; delay is target minus now in milliseconds and is
                            // negative once the target has passed.
                            Date endDateBefore1Day = cal.getTime();
                            Date today = new Date();
                            long delay = endDateBefore1Day.getTime() - today.getTime();
                            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // Holds the target time of the last scheduled contest notification,
                            // written with the same DateNotification format used to parse it here.
                            final String lastNotificationContestDateString = defaultSharedPreferences.getString("lastContestEndDate", null);
                            Date lastNotificationContestDate = null;

                            if (lastNotificationContestDateString != null) {
                                try {
                                    lastNotificationContestDate = SGDriveUtils.DateNotification.parse(lastNotificationContestDateString);
                                } catch (ParseException e) {
                                    Crashlytics.log(Log.ERROR, "RootActivity updateContest", "Problem to parse contest end date : " + stringEndDate);
                                }
                                // We can have several contest, we should not repost a notification in case it was already done for an older contest
                                if(endDateBefore1Day.before(lastNotificationContestDate) ) {

                                    // Schedules only when the new target is earlier than the
                                    // stored one, then stores this target; if the stored string
                                    // failed to parse, before(null) throws and the outer catch
                                    // skips the rest of the block.
                                    Notification notification = Utility.getContestNotification(context);

                                    Utility.scheduleNotification(notification, delay, 2,context,contentResolver);

                                    SharedPreferences.Editor sharedPreferencesEditor = defaultSharedPreferences.edit();
                                    sharedPreferencesEditor.putString("lastContestEndDate", SGDriveUtils.DateNotification.format(endDateBefore1Day));
                                    sharedPreferencesEditor.apply();
                                }
                            } else {
                                // No stored value yet: schedule and remember the target
                                // unconditionally.
                                Notification notification = Utility.getContestNotification(context);

                                Utility.scheduleNotification(notification, delay, 2,context,contentResolver);

                                SharedPreferences.Editor sharedPreferencesEditor = defaultSharedPreferences.edit();
                                sharedPreferencesEditor.putString("lastContestEndDate", SGDriveUtils.DateNotification.format(endDateBefore1Day));
                                sharedPreferencesEditor.apply();
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // The league rank string is parsed to an int, defaulting to "0" without a user
                    // or rank; a non-numeric rank throws NumberFormatException here, outside the
                    // try block.
                    int position = Integer.valueOf((baselineUser == null || baselineUser.getLeagueRank()==null)?"0":baselineUser.getLeagueRank());

                    // Ranks above 3 scroll to that index, e.g. rank 12 scrolls to position 12;
                    // ranks 0 to 3 scroll to the top.
                    if (position > 3) {
                        if(listView !=null)listView.smoothScrollToPosition(position);
                    } else {
                        if(listView !=null)listView.smoothScrollToPosition(0);
                    }


                } else {
                    // An empty list gets the same no-challenge layout as a null list.
                    leaderboardleagueindicator.setVisibility(View.GONE);
                    challengeOn.setVisibility(View.GONE);
                    challegeOff.setVisibility(View.VISIBLE);

                    challengeNotYetStartedLayout.setVisibility(View.GONE);
                    ChallengeHeader.setVisibility(View.GONE);
                    dropdown.setVisibility(View.GONE);
                    leaderboardleaguePlaceholder.setVisibility(View.VISIBLE);
                }

            }
        }

    }




    /**
     * Builds the trip-count and total-distance headers, colouring only the value part of each;
     * trip count is the list size and distance the sum of getDistance.
     */
    public void updateToolbarDistanceAndTrip(List<Trip> tripList){

        TextView triphistory_title2value = (TextView) view.findViewById(R.id.triphistory_title2value);
        TextView triphistory_title3value= (TextView) view.findViewById(R.id.triphistory_title3value);

        if(triphistory_title2value!=null&&triphistory_title3value!=null) {
            //Calc distance
            double distance = 0;
            // A null list counts as zero trips and zero distance.
            if (tripList != null) {
                for (Trip trip : tripList) {
                    distance = distance + trip.getDistance();
                }
            }
            //Construct the trip count title string
            String part2Value = context.getString(R.string.triphistory_title2value, tripList == null ? 0 : tripList.size());
            // The header is value text followed by label text, so the value's length marks where
            // the colour ends.
            String part2 = context.getString(R.string.triphistory_title2);
            String titleHeader2 = part2Value + part2;

            // Set custom color to the trip count value
            Spannable spanTitleHeader2 = new SpannableString(titleHeader2);
            // The span runs from 0 to the value length, e.g. a 7-character value colours
            // characters 0 to 6; EXCLUSIVE_EXCLUSIVE stops text inserted later at either edge from
            // taking the colour.
            spanTitleHeader2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, part2Value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            triphistory_title2value.setText(spanTitleHeader2, TextView.BufferType.SPANNABLE);
            //Construct the total distance title string
            String part3Value = context.getString(R.string.triphistory_title3value, SGDriveUtils.doulbeOneDecimalFormater.format(distance));
            // Same construction as the trip count, with the distance formatted by
            // SGDriveUtils.doulbeOneDecimalFormater.
            String part3 = context.getString(R.string.triphistory_title3);
            String titleHeader3 = part3Value + part3;
            // Set custom color to the total distance value (in km)
            Spannable spanTitleHeader3 = new SpannableString(titleHeader3);
            spanTitleHeader3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, part3Value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //Set the distance title to the triphistory_title3value view
            triphistory_title3value.setText(spanTitleHeader3, TextView.BufferType.SPANNABLE);

        }


    }

    /**
     * true dims the overlays and switches the circular stat view to its PLACEHOLDER type, false
     * restores full opacity, hides the overlays and switches back to CIRCULAR; status is unboxed,
     * so passing null throws.
     */
    public void showPlaceholderStatsview(Boolean status){

        FrameLayout overlay = (FrameLayout) view.findViewById(R.id.home_overlay);
        RelativeLayout statOverlay = (RelativeLayout) view.findViewById(R.id.home_statOverlay);
        RelativeLayout mainContent = (RelativeLayout) view.findViewById(R.id.home_mainContent);
        FrameLayout bottomOverlay = (FrameLayout) view.findViewById(R.id.home_bottomOverlay);
        FrameLayout statBlock = (FrameLayout) view.findViewById(R.id.home_statBlock);
        StatviewCircular statviewCircular = (StatviewCircular) view.findViewById(R.id.home_statView);
        LinearLayout statOverlayPoints = (LinearLayout)view.findViewById(R.id.home_statOverlayPoints);

        if(status){

            if(statviewCircular!=null) {
                statviewCircular.setVisibility(View.VISIBLE);
                // setType receives the enum ordinal as an int; requestLayout and init follow so
                // the view is rebuilt for the new type.
                statviewCircular.setType(StatviewCircular.Statsview2Type.PLACEHOLDER.ordinal());
                statviewCircular.requestLayout();
                statviewCircular.init();
            }

            // 0.65 alpha dims the points overlay while placeholder data is shown.
            if(statOverlayPoints!=null)statOverlayPoints.setAlpha(0.65f);

            if(mainContent!=null) {

                mainContent.setVisibility(View.VISIBLE);

                // Overlays are only adjusted when the main content container exists.
                if(statOverlay!=null)statOverlay.setAlpha(0.65f);

                if(statBlock!=null)statBlock.setVisibility(View.VISIBLE);

                if(bottomOverlay!=null) {
                    // The bottom overlay is shown at 0.1 alpha, nearly transparent.
                    bottomOverlay.setAlpha(0.1f);
                    bottomOverlay.setVisibility(View.VISIBLE);
                }

                if(overlay!=null)overlay.setVisibility(View.VISIBLE);

            }

            // Both labels are reset to "0" without the " km" suffix that loadBottomStatsTrip
            // appends.
            TextView totalPoints = (TextView) view.findViewById(R.id.home_totalPoints);
            TextView totalDistance = (TextView) view.findViewById(R.id.home_totalDistanceTv);
            if(totalDistance!=null)totalDistance.setText("0");
            if(totalPoints!=null)totalPoints.setText("0");

        }else{
            if(overlay!=null)
            {
                // INVISIBLE keeps the overlay's space in the layout, unlike GONE used for the
                // bottom overlay below.
                overlay.setVisibility(View.INVISIBLE);
                overlay.setAlpha(1f);
            }
            if(statOverlay!=null)statOverlay.setAlpha(1f);
            if(bottomOverlay!=null) bottomOverlay.setVisibility(View.GONE);
            if(statOverlayPoints!=null)statOverlayPoints.setAlpha(1f);
            if(statviewCircular!=null) {
                statviewCircular.setVisibility(View.VISIBLE);
                statviewCircular.setType(StatviewCircular.Statsview2Type.CIRCULAR.ordinal());
                statviewCircular.requestLayout();
                statviewCircular.init();

            }
            if(mainContent!=null) mainContent.setVisibility(View.VISIBLE);
            if(statBlock!=null)statBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits all badges into game, social and trip categories, sorts each by getOrder and shows
     * each in its own list; nothing changes when there are no badges.
     */
    public void updateAchievement(){
        ArrayList<Badge> badgesList = SGDriveContentHelper.getBadges(contentResolver);

        if(badgesList != null && badgesList.size()>0) {
            RecyclerView badgeChampionnatRecyclerView = (RecyclerView) view.findViewById(R.id.activite_badges_listBadgeChampionnat);
            RecyclerView badgeSocialRecyclerView = (RecyclerView) view.findViewById(R.id.activite_badges_listBadgeSocial);
            RecyclerView badgeTrajetsRecyclerView = (RecyclerView) view.findViewById(R.id.activite_badges_listBadgeTrajet);
            // Fresh adapters are created on every call, replacing any adapter already set; the
            // three lists are used without null checks, so this view must contain them.
            BadgeAdapter badgeChampionnatAdapter = new BadgeAdapter(context);
            BadgeAdapter badgeSocialAdapter = new BadgeAdapter(context);
            BadgeAdapter badgeTrajetsAdapter = new BadgeAdapter(context);
            badgeChampionnatRecyclerView.setAdapter(badgeChampionnatAdapter);
            badgeSocialRecyclerView.setAdapter(badgeSocialAdapter);
            badgeTrajetsRecyclerView.setAdapter(badgeTrajetsAdapter);

            // Each category is selected by the string passed to getBadgeCategory and then sorted
            // with lower getOrder first.
            ArrayList<Badge> badgesChampionnatList = Utility.getBadgeCategory(badgesList,"game");
            Collections.sort(badgesChampionnatList, new BadgeComparator());

            ArrayList<Badge> badgesSocialList = Utility.getBadgeCategory(badgesList,"social");
            Collections.sort(badgesSocialList, new BadgeComparator());

            ArrayList<Badge> badgesTrajetsList = Utility.getBadgeCategory(badgesList,"trip");
            Collections.sort(badgesTrajetsList, new BadgeComparator());

            // Adapters receive their lists only after sorting, so each list is displayed in order.
            badgeChampionnatAdapter.updateBadges(badgesChampionnatList);
            badgeSocialAdapter.updateBadges(badgesSocialList);
            badgeTrajetsAdapter.updateBadges(badgesTrajetsList);
        }
    }

    /**
     * Last contests fetched by updateUserLeague and also handed to LeaderboardFragment; null until
     * that method runs.
     */
    List<BaselineContestsResponse> contestsList;
    /**
     * Localised contest names in the same order as contestsList, index for index, as shown in the
     * spinner.
     */
    ArrayList<String> contestsName;

}
