/*
 * Hosts the app's main five-tab pager and keeps the start-trip button in step with the telemetry
 * controller. The button is updated by local trip broadcasts while the activity is resumed, and by
 * reading the controller status in onResume. Sync-adapter broadcasts are routed to UIUpdater
 * refresh calls, one per content URI. On the first resume of each instance, getTimeline downloads
 * the user history into the timeline table, then compares the number of newly inserted events with
 * the badgeCount stored in the profile metadata to set the counter on tab 4. Static fields expose
 * the running instance, the pager, the shared context and the new-badge lists to other classes, so
 * onCreate must run before any of them are read.
 */
package com.quatador.stardrive.Ui.Root;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dordatix.telemetry.api.ITripController;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelStartEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineSaveProfileRequest;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.BaselineUserHistoryRequest;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.Response.BaselineGetGeneraleProfileSuccessResponse;
import com.quatador.stardrive.Data.SyncAdapter.SyncAdapterBroadcastReceiver;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.ISyncAdapterBroadcastReceiverListener;
import com.quatador.stardrive.Tools.Ui.SmoothViewPager;
import com.quatador.stardrive.Tools.Ui.UIUpdater;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Driving.DrivingActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receives sync results through ReceiveSyncAdapterBroadcast, the callback of
 * ISyncAdapterBroadcastReceiverListener, and trip start and stop events through
 * receiverTripStatus.
 */
public class RootActivity extends AppCompatActivity implements ISyncAdapterBroadcastReceiverListener {
    ArrayList<String> contestsName;
    List<BaselineContestsResponse> contestsList;
    private final static String TAG = "RootActivity";

    /**
     * Built in onCreate; onResume and ReceiveSyncAdapterBroadcast dereference it without a null
     * check, so they rely on onCreate having run first.
     */
    private UIUpdater UiUpdater = null;

    /**
     * Static base context assigned at the top of onCreate. stopTrip, onStart, the trip receiver
     * paths and the network callbacks in getTimeline all read it rather than the activity itself.
     */
    public static Context context;

    private TabLayout tabLayout;

    /**
     * Consulted only when the pager is on page 0; with no listener set, back does nothing there.
     */
    protected OnBackPressedListener onBackPressedListener;


    /**
     * Set by startTrip from its argument and cleared by stopTrip.
     */
    private boolean isManuallyStarted;

    /**
     * Static, so every instance shares one filter and one receiver; registered in onCreate and
     * onResume and unregistered in onPause.
     */
    private static IntentFilter syncFinishedIntentFilter = new IntentFilter("com.quatador.stardrive.SYNC_FINISHED");
    private static IntentFilter filterNotification;
    private static SyncAdapterBroadcastReceiver syncFinishedBroadcastReceiver = new SyncAdapterBroadcastReceiver();

    /**
     * Points at the most recently created instance, returned by getInstance; nothing in this class
     * resets it.
     */
    public static RootActivity mainActivityRunningInstance = null;

    /**
     * showTabLayout casts this to SmoothViewPager, so the layout must supply that class for the
     * MainViewPager id.
     */
    public static ViewPager contentPager;

    /**
     * Static count of timeline rows inserted by getTimeline; it is reset only in onCreate, so it
     * keeps growing across calls within one instance.
     */
    public static int newEvents;
    /**
     * badgeCount read from the profile metadata, the baseline that newEvents is compared against.
     */
    public static int oldEvents;

    /**
     * newEvents minus oldEvents; when positive it is shown as the text of tab 4 until clearEvents
     * zeroes it.
     */
    public static int diffEvents;

    /**
     * Limits getTimeline to one call per instance; it is set as soon as the request is queued, not
     * when it completes.
     */
    private boolean newEventsChecked;

    /**
     * Ids of timeline entries treated as new, filled from eventIds after the profile comparison
     * and searched by findBadgeId.
     */
    public static ArrayList<String> listNewBadges;
    /**
     * Left null by onCreate, so addToAnimatedBadges does nothing until some other code assigns a
     * list.
     */
    public static ArrayList<String> listAnimatedBadges;
    private ArrayList<String> eventIds;

    public static boolean newEventsConfirmed;

    /**
     * Runs its work through runOnUiThread, so it can be called from a network or service thread.
     * It expands or collapses the noInternetLayout view and does nothing when the current layout
     * has no such view.
     */
    public void createNoConnexionIndicator(final boolean visible){
        if (RootActivity.this != null) {
            RootActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    View toggle = findViewById(R.id.noInternetLayout);
                    if (toggle != null){
                        if (visible) {
                            Utility.expandView(toggle);
                        }
                        else {
                            Utility.collapseView(toggle);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets up the pager and tabs, registers the sync receiver, ensures the telemetry service is
     * running and resets the static badge state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything reading the static context during
        // creation already sees this activity's base context.
        context = getBaseContext();

        super.onCreate(savedInstanceState);

        mainActivityRunningInstance = this;
        long debut = System.nanoTime();

        setContentView(R.layout.root);

        // UIUpdater gets the root view and content resolver here; later refresh calls reuse this
        // single instance.
        UiUpdater = new UIUpdater(this,getWindow().getDecorView().getRootView(),getContentResolver());

        contentPager = (ViewPager) findViewById(R.id.MainViewPager);
        MainPageAdapter contentAdapter = new MainPageAdapter(getSupportFragmentManager());
        contentPager.setAdapter(contentAdapter);
        // A limit of 5 pages on each side keeps all five tab fragments alive, so switching tabs
        // does not recreate them.
        contentPager.setOffscreenPageLimit(5);

        tabLayout = (TabLayout) findViewById(R.id.root_tablayout);
        tabLayout.setupWithViewPager(contentPager);

        // Fixed tab order: 0 parameters, 1 home (selected at start), 2 trip, 3 challenge, 4
        // activity. onBackPressed treats page 1 as home and the event counter writes to tab 4.
        // getTabAt returns null if the adapter supplies fewer than five pages.
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab_parameter).setIcon(R.drawable.tabselector0);
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab_home).setIcon(R.drawable.tabselector1).select();
        tabLayout.getTabAt(2).setCustomView(R.layout.custom_tab_trip).setIcon(R.drawable.tabselector2);
        tabLayout.getTabAt(3).setCustomView(R.layout.custom_tab_challenge).setIcon(R.drawable.tabselector3);
        tabLayout.getTabAt(4).setCustomView(R.layout.custom_tab_activity).setIcon(R.drawable.tabselector4);

        // A zero-height indicator hides the underline, so selection is shown only by the selector
        // drawables.
        tabLayout.setSelectedTabIndicatorHeight(0);

        this.registerReceiver(syncFinishedBroadcastReceiver, syncFinishedIntentFilter);

        filterNotification = new IntentFilter();
        filterNotification.addAction("stop");

        // 45 days in milliseconds
        long delay = 1000L*60*60*24*45;
        // Called on every creation, with the delay computed just above and the application
        // context.
        Utility.scheduleNotification(Utility.getUnactiveUserNotification(getApplicationContext()), delay, 1, getApplicationContext(), getContentResolver());

        // When the service is not yet running it is only started, and no user id is pushed here.
        // When it is already running, the logged user's id is handed to its controller, provided
        // the user, the id, the service instance and the controller are all non-null.
        if (!Utility.isLocationServiceRunning(getApplicationContext(), TelemetryService.class)) {
            Intent startIntent = new Intent(context, TelemetryService.class);
            startService(startIntent);
        }
        else {
            BaselineUser user = SGDriveContentHelper.getLoggedUser(getContentResolver());
            if (user != null) {
                if (user.getUserId() != null) {
                    if ((TelemetryService.getInstance() != null) && (TelemetryService.getInstance().getController() != null))
                        TelemetryService.getInstance().getController().setUserId(user.getUserId());
                }
            }
        }

        // nanoTime difference divided by 1e9 gives seconds, for example 250,000,000 ns is logged
        // as 0.25.
        long fin = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "RootActivity.onCreate =>" + ((fin-debut) / 1000000000.) + "seconds");

        // These fields are static, so creating a new instance also resets the values seen by any
        // other code reading them.
        newEvents = 0;
        oldEvents = 0;
        diffEvents = 0;
        newEventsChecked = false;
        newEventsConfirmed = true;
        listNewBadges = new ArrayList<String>();
        listAnimatedBadges = null;
        eventIds = new ArrayList<String>();

    }

    public static RootActivity getInstance(){
        return mainActivityRunningInstance;
    }

    /**
     * The timing covers only super.onStart; the notification cancel afterwards is not included in
     * it.
     */
    @Override
    protected void onStart() {
        long debut = System.nanoTime();
        super.onStart();
        long fin = System.nanoTime();

        // Any exception from the notification service is swallowed, so a failure here never stops
        // the activity from starting.
        try {
            Crashlytics.log(Log.DEBUG, "onStartRoot", "controller is null");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1003);
            Crashlytics.log(Log.DEBUG, "onStartRoot", "notification killed");
        }
        catch (Exception e) {

        }

        Crashlytics.log(Log.DEBUG, "SGDriveTime", "RootActivity.onStart =>" + ((fin-debut) / 1000000000.) + "seconds");
    }

    /**
     * Both receivers are unregistered together; unregistering one that is not registered throws
     * IllegalArgumentException. If the first call throws, the second is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(syncFinishedBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTripStatus);
        }
        catch (Exception e) {
        }
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Trip events only reach receiverTripStatus while the activity is resumed. Any change missed
     * while paused is recovered further down by reading the controller status directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quatador.intent.telemetry_trip_auto_started");
        filter.addAction("com.quatador.intent.telemetry_trip_auto_stopped");

        this.registerReceiver(syncFinishedBroadcastReceiver, syncFinishedIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverTripStatus,filter);

        // Refreshes the points area from the current root view, guarding each step of the view
        // chain against null.
        if (getWindow() != null)
            if (getWindow().getDecorView() != null)
                if (getWindow().getDecorView().getRootView() != null)
                    UiUpdater.updatePointLayout(getWindow().getDecorView().getRootView());

        TelemetryService telemetryService = TelemetryService.getInstance();
        if (telemetryService != null)
        {
            ITripController controller = telemetryService.getController();
            if (controller != null)
            {
                // STARTED shows the driving text on blue and any other status shows the go text on
                // red. This matches the look that startTrip and stopTrip give the button, but
                // without the vibration or the logging they perform.
                if (controller.getStatus() == ITripController.ControllerStatus.STARTED) {

                    View view = getWindow().getDecorView().getRootView();
                    Button startDrivingButton = (Button) findViewById(R.id.startTrip);
                    if (startDrivingButton != null) {
                        startDrivingButton.setText(getString(R.string.home_drinving));
                        startDrivingButton.setBackgroundColor(getResources().getColor(R.color.blue));
                    }
                    Crashlytics.log(Log.INFO, "Root", "Start recording");
                }
                else
                {
                    View view = getWindow().getDecorView().getRootView();
                    Button startDrivingButton = (Button) view.findViewById(R.id.startTrip);
                    if (startDrivingButton != null) {
                        startDrivingButton.setText(context.getString(R.string.home_go));
                        startDrivingButton.setBackgroundColor(context.getResources().getColor(R.color.red));
                        startDrivingButton.invalidate();
                    }
                }
            }
        }

        Utility.initialize();

        if (!newEventsChecked) {
            // Runs only on the first resume after onCreate, because getTimeline sets
            // newEventsChecked.
            getTimeline();
        }

    }

    /**
     * A result code of 1, which startTrip expects from DrivingActivity (started with request code
     * 1), ends the trip. stopTrip runs and a manual-stop action is broadcast locally. The request
     * code itself is not checked.
     */
    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            stopTrip();
            Intent intentStop = new Intent("com.quatador.intent.telemetry_trip_manual_stopped");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentStop);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Page 0 hands back to the listener, pages 2 to 4 return to home, and home finishes the
     * activity. Example: on page 3 the first back goes to page 1 and the second one finishes.
     */
    @Override
    public void onBackPressed() {

        if (contentPager.getCurrentItem() == 0) {
            if (onBackPressedListener != null) {
                onBackPressedListener.backPressed();
            }
        } else if (contentPager.getCurrentItem() > 1) {
            contentPager.setCurrentItem(1);
        } else {
            finish();
        }
    }

    /**
     * Manual starts open DrivingActivity for a result that comes back to onActivityResult.
     * Automatic starts from receiverTripStatus pass false and only restyle the button and log. Any
     * exception is caught and its message logged, so the caller never sees a failure.
     */
    public void startTrip(boolean isManual) {
        try {
            isManuallyStarted = isManual;

            if (isManual) {
                Intent intentDriving = new Intent(this, DrivingActivity.class);
                startActivityForResult(intentDriving, 1);
            }

            Button startDrivingButton = (Button) findViewById(R.id.startTrip);
            if (startDrivingButton != null) {
                startDrivingButton.setText(getString(R.string.home_drinving));
                startDrivingButton.setBackgroundColor(getResources().getColor(R.color.blue));
            }


            Answers.getInstance().logLevelStart(new LevelStartEvent()
                    .putLevelName("Conduite"));

            Crashlytics.log(Log.INFO, "Root", "Start recording");
        }
        catch (Exception e) {
            Crashlytics.log(Log.ERROR, "start trip", e.getMessage());
        }
    }

    /**
     * Resets the button to its go state, vibrates for 500 ms and clears the manual flag. It is
     * called both from onActivityResult and for automatic stops.
     */
    public void stopTrip() {

        View view = getWindow().getDecorView().getRootView();

        Button startDrivingButton = (Button) view.findViewById(R.id.startTrip);
        if (startDrivingButton != null) {
            startDrivingButton.setText(context.getString(R.string.home_go));
            startDrivingButton.setBackgroundColor(context.getResources().getColor(R.color.red));
            startDrivingButton.invalidate();
        }

        // The vibrator service is taken from the static context assigned in onCreate.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        isManuallyStarted = false;

        Crashlytics.log(Log.INFO, "Root", "Stop recording");
    }

    @Override
    public void ReceiveSyncAdapterBroadcast(Uri uri) {
        long debut = System.nanoTime();
        String type = "";

        if (uri.equals(SGDriveContract.ScoreEntry.CONTENT_URI)) {
            type = "score";
            UiUpdater.updateScore();
        }
        if (uri.equals(SGDriveContract.UserEntry.CONTENT_URI)) {
            type = "user";
            UiUpdater.updateUser();
        }
        if (uri.equals(SGDriveContract.TripEntry.CONTENT_URI)){
            type = "trip";
            UiUpdater.updateTrip();
        }
        if (uri.equals(SGDriveContract.TimelineEntry.CONTENT_URI)){
            type = "timeline";
            UiUpdater.updateTimeline();
        }
        if (uri.equals(SGDriveContract.AchievementEntry.CONTENT_URI)){
            type = "achievement";
            UiUpdater.updateAchievement();
        }
        if (uri.equals(SGDriveContract.ContestEntry.CONTENT_URI)){
            type = "contest";
            UiUpdater.updateUserLeague();
        }

        if (!type.isEmpty()) {
            long fin = System.nanoTime();
            Crashlytics.log(Log.INFO, "RootActivity", "RootActivity.ReceiveSyncAdapterBroadcast(type: " + type + ") =>" + ((fin-debut) / 1000000000.) + "seconds");
        }
    }

    /**
     * Only the two automatic trip actions are registered for it in onResume. Any other action
     * falls through both checks and is only logged.
     */
    private final BroadcastReceiver receiverTripStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Received action " + action);
            if (action.equals("com.quatador.intent.telemetry_trip_auto_started"))
                startTrip(false);
            else
            if (action.equals("com.quatador.intent.telemetry_trip_auto_stopped"))
                stopTrip();
        }
    };

    /**
     * An index outside 0 to 4 makes getTabAt return null; nothing happens before onCreate has set
     * tabLayout.
     */
    public void setTab(int tabNumber) {
        if (tabLayout != null) {
            tabLayout.getTabAt(tabNumber).select();
        }
    }

    /**
     * Clears the number on tab 4 and zeroes diffEvents, but only when there was a positive count
     * to clear.
     */
    public void clearEvents() {
        if (tabLayout != null) {
            if (diffEvents > 0) {
                tabLayout.getTabAt(4).setText("");
                diffEvents = 0;
            }
        }
    }

    /**
     * Hiding the tabs also turns off swipe paging, so the user cannot leave the current page until
     * the tabs are shown again.
     */
    public void showTabLayout(boolean show) {
        if (tabLayout != null) {
            if (show) {
                tabLayout.setVisibility(View.VISIBLE);
                ((SmoothViewPager) contentPager).setPagingEnabled(true);
            }
            else {
                tabLayout.setVisibility(View.GONE);
                ((SmoothViewPager) contentPager).setPagingEnabled(false);
            }
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    public interface OnBackPressedListener {
        void backPressed();
    }

    /**
     * Runs a chain of calls, each started from the previous one's success callback. First it
     * fetches the history, then replaces and upserts the logged user's timeline rows while
     * counting inserts into newEvents. Next it reads the profile and either compares that count
     * with the stored badgeCount or, if no metadata exists, saves the count as the new baseline.
     */
    private void getTimeline(){

        // The start date is a constant, so every call asks for the whole history from that date
        // onward.
        final String dateToSend = "2015-01-01";
        BaselineUserHistoryRequest request = new BaselineUserHistoryRequest();
        request.setStartDate(dateToSend);

        BaselineClientHolder.getService().getUserHistory(request, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // Without a logged user nothing is deleted or stored, and the profile step never
                // runs.
                BaselineUser user = SGDriveContentHelper.getLoggedUser(context.getContentResolver());
                if (user != null) {
                    String[] args = {user.getUserId()};
                    // The logged user's rows are removed before the loop upserts the rows from the
                    // response.
                    context.getContentResolver().delete(SGDriveContract.TimelineEntry.CONTENT_URI, "user_id = ?", args);

                    JsonArray mainArray = null;
                    try {
                        // The callback type is Object, so the parsed body is serialized back to
                        // JSON and read again as a JsonArray. If the body is not an array, the
                        // exception is swallowed, mainArray stays null and the chain stops here.
                        String json = new Gson().toJson(object);
                        mainArray = new Gson().fromJson(json, JsonArray.class);
                    } catch (Exception e) {

                    }

                    if (mainArray != null) {
                        String id, date, time, userId, category, points;
                        JsonObject element;

                        boolean validElement;
                        String[] argsQuery;
                        String[] projection = {"id"};
                        String sortOrder = "";

                        for (int i = 0; i < mainArray.size(); i++) {
                            validElement = false;
                            element = mainArray.get(i).getAsJsonObject();
                            // These five fields are read without null checks, while
                            // points_obtained falls back to "0" when absent.
                            id = element.get("id").getAsString();
                            date = element.get("date").getAsString();
                            time = element.get("time").getAsString();
                            userId = element.get("user_id").getAsString();
                            category = element.get("category").getAsString();
                            points = "0";
                            if (element.get("points_obtained") != null) {
                                points = element.get("points_obtained").getAsString();
                            }

                            ContentValues values = new ContentValues();
                            values.put("id", id);
                            values.put("date", date);
                            values.put("time", time);
                            values.put("user_id", userId);
                            values.put("category", category);
                            values.put("points_obtained", points);

                            JsonObject informationObject = new JsonObject();
                            String achievementTag = "";
                            int level = 0;
                            String shareOn = "";
                            String sharedData = "";

                            // Four categories are stored. won_badge adds achievement_tag,
                            // level_upgraded adds the integer level_obtained, and the two share
                            // categories add shared_on (as share_on) and shared_data.
                            if ("won_badge".equals(category)) {
                                validElement = true;

                                informationObject = element.get("information").getAsJsonObject();
                                achievementTag = informationObject.get("achievement_tag").getAsString();

                                values.put("achievement_tag", achievementTag);
                            } else if ("level_upgraded".equals(category)) {
                                validElement = true;

                                informationObject = element.get("information").getAsJsonObject();
                                level = informationObject.get("level_obtained").getAsInt();
                                values.put("level_obtained", level);
                            } else if ("trip_share".equals(category)) {
                                // A trip_share entry with no information object is skipped by
                                // continue, so it is neither stored, counted nor added to
                                // eventIds.
                                if (element.get("information") == null) {
                                    continue;
                                }
                                validElement = true;

                                informationObject = element.get("information").getAsJsonObject();
                                shareOn = informationObject.get("shared_on").getAsString();
                                sharedData = informationObject.get("shared_data").getAsString();

                                values.put("shared_data", sharedData);
                                values.put("share_on", shareOn);
                            } else if ("home_share".equals(category)) {

                                validElement = true;

                                informationObject = element.get("information").getAsJsonObject();
                                shareOn = informationObject.get("shared_on").getAsString();
                                sharedData = informationObject.get("shared_data").getAsString();

                                values.put("shared_data", sharedData);
                                values.put("share_on", shareOn);
                            }
                            else {
                                // Entries of any other category are only logged; they are not
                                // stored, counted or added to eventIds.
                                Crashlytics.log(Log.INFO, "getTimeline", "No matching category :" + category);
                            }

                            if (validElement) {

                                Cursor cursor = null;
                                // eventIds keeps the ids of valid entries in response order. The first
                                // diffEvents ids are later copied into listNewBadges.
                                eventIds.add(id);
                                try {
                                    argsQuery = new String[]{id};
                                    cursor = context.getContentResolver().query(SGDriveContract.TimelineEntry.CONTENT_URI,
                                            projection,
                                            "id = ?",
                                            argsQuery,
                                            sortOrder);
                                    // An existing row with the same id is updated and not counted;
                                    // otherwise the row is inserted and newEvents grows. Example:
                                    // 10 valid entries with no matching rows raise newEvents by
                                    // 10.
                                    if (cursor != null && cursor.getCount() != 0) {
                                        context.getContentResolver().update(SGDriveContract.TimelineEntry.CONTENT_URI, values, "id = ?", argsQuery);
                                    } else {
                                        context.getContentResolver().insert(SGDriveContract.TimelineEntry.CONTENT_URI, values);
                                        newEvents += 1;
                                    }
                                } catch (Exception e) {
                                    // A failing query, update or insert is printed and the loop
                                    // goes on with the next entry; its id has already been added
                                    // to eventIds.
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                        // Called only after the loop, so newEvents already includes the inserts
                        // from this response.
                        BaselineClientHolder.getService().getGeneralProfile(new Callback<BaselineGetGeneraleProfileSuccessResponse>() {
                            @Override
                            public void success(BaselineGetGeneraleProfileSuccessResponse baselineGetGeneraleProfileSuccessResponse, Response response) {
                                // Metadata holds JSON such as {"badgeCount":12}. With newEvents =
                                // 15 the difference is 3, tab 4 shows "3", and the first three ids
                                // in eventIds become new badges. A difference of zero or less leaves
                                // the tab text unchanged.
                                if (baselineGetGeneraleProfileSuccessResponse.getUser().getMetadata() != null && !baselineGetGeneraleProfileSuccessResponse.getUser().getMetadata().equals("")) {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonElement jsonElement = jsonParser.parse(baselineGetGeneraleProfileSuccessResponse.getUser().getMetadata());
                                    oldEvents = jsonElement.getAsJsonObject().get("badgeCount").getAsInt();

                                    diffEvents = newEvents - oldEvents;
                                    if (diffEvents > 0) {
                                        tabLayout.getTabAt(4).setText(String.valueOf(diffEvents));
                                        for (int i = 0; i < diffEvents; i++) {
                                            if (eventIds.size() > 0) {
                                                listNewBadges.add(new String(eventIds.get(i)));
                                            }
                                        }
                                        // eventIds is emptied only when the difference is
                                        // positive; otherwise its ids stay and later calls append
                                        // to them.
                                        eventIds.clear();
                                    }

                                } else {
                                    // With no stored metadata the current count becomes the
                                    // baseline, for example newEvents 7 saves {"badgeCount":7}.
                                    // The tab text is left untouched in this case.
                                    BaselineSaveProfileRequest saveProfileRequest = new BaselineSaveProfileRequest();
                                    saveProfileRequest.setParam("{\"badgeCount\":" + newEvents + "}");
                                    BaselineClientHolder.getService().saveProfile(saveProfileRequest, new Callback<Object>() {
                                        @Override
                                        public void success(Object object, Response response) {

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // On a save failure, the error body is parsed as
                                            // BaselineFailureResponse and its error id, API code
                                            // and message are logged when parsing succeeds.
                                            if (error != null) {
                                                if (error.getResponse() != null) {
                                                    final BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                                    if (response != null) {
                                                        Crashlytics.log(Log.ERROR, TAG, "saveProfile:" + response.getErrorId() + " => " + response.getApiErrorCode() + " - " + response.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            // A failed profile request leaves diffEvents, the tab text and
                            // listNewBadges unchanged.
                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }

            }

            // A failed history request stores nothing. Because newEventsChecked is already true,
            // onResume will not retry it for this instance.
            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    if (error.getResponse() != null) {
                        final BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    }
                }
            }
        });

        // Runs right after the request is queued, before any callback, so the flag is set whether
        // the request later succeeds or fails.
        newEventsChecked = true;
    }

    /**
     * Linear search using String.equals; returns false when the list is null or holds no equal id.
     */
    public static boolean findBadgeId(String badgeId){
        boolean find = false;

        if (listNewBadges != null) {
            for (int i = 0; i < listNewBadges.size(); i++)
                if (listNewBadges.get(i).equals(badgeId)) {
                    find = true;
                    break;
                }
        }

        return find;
    }

    /**
     * Appends without checking for duplicates, and does nothing while the list is null.
     */
    public static void addToAnimatedBadges(String badgeId) {
        if (listAnimatedBadges != null) {
            listAnimatedBadges.add(badgeId);
        }
    }

    /**
     * Same linear search as findBadgeId, but over the animated list; it returns false while that
     * list is null.
     */
    public static boolean findAnimatedBadgeId(String badgeId){
        boolean find = false;

        if (listAnimatedBadges != null) {
            for (int i = 0; i < listAnimatedBadges.size(); i++)
                if (listAnimatedBadges.get(i).equals(badgeId)) {
                    find = true;
                    break;
                }
        }

        return find;
    }

}
