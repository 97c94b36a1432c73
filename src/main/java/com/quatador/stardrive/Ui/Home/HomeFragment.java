/*
 * Builds and drives the home screen of the driving app. onCreateView inflates the layout, asks the
 * telemetry controller to upload pending trips, and calls loadUI, which fills level, score, points
 * and total distance from the content provider. Only after that does it attach the start-trip and
 * share listeners, because loadUI is what assigns those fields. The start button's action depends
 * on the trip controller's status and on whether the GPS provider is on. onActivityResult passes
 * share-dialog results to the Facebook callback manager and shows a rating prompt after the
 * feedback screen returns OK. Most steps log their elapsed time to Crashlytics in seconds.
 */
package com.quatador.stardrive.Ui.Home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.telemetry.api.ITripController;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineSocialShare;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.Score;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Ui.Driving.DrivingActivity;
import com.quatador.stardrive.Ui.Feedback.FeedbackActivity_;
import com.quatador.stardrive.Ui.Misc.StatsView;
import com.quatador.stardrive.Ui.Misc.StatviewCircular;
import com.quatador.stardrive.Ui.Parameters.ParameterActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment {
    private static boolean alreadyAnimated = false;
    /**
     * Root view from onCreateView; every findViewById in loadUI reads from it, so it must be
     * assigned before loadUI runs.
     */
    View v;
    Button startTrip;
    StatviewCircular statView;
    TextView totalDistance, totalPoints, progressBarText, level, totalPointsUnit, share, feedback;
    ProgressBar progressBar;
    FrameLayout  statBlock, overlay, bottomOverlay;
    RelativeLayout mainContent, statOverlay;
    LinearLayout statOverlayPoints;
    LinearLayout pointsLayout;
    /**
     * Created with this fragment as host, so the share result comes back through this fragment's
     * onActivityResult.
     */
    private ShareDialog shareDialog;

    /**
     * Receives the results that onActivityResult forwards and routes them to the FacebookCallback
     * registered on shareDialog; it is created anew each time the view is built.
     */
    private CallbackManager callbackManager;

    /**
     * Request code for the feedback screen, checked in onActivityResult; the driving screen uses
     * request code 1, so the two results can be told apart.
     */
    private static int RESULTFEEDBACKCODE = 9;


    /**
     * Starts the logcat command as a separate process that writes to a timestamped file in the
     * external cache directory. Runtime.exec returns once the process is launched without waiting
     * for it, so the "Log saved" toast only means the command started; an IOException from exec
     * shows the failure toast instead.
     */
    public static void saveLogcatToFile(Context context)
    {
        // The name carries the current epoch milliseconds, e.g. 12345 gives "logcat_12345.txt", so
        // repeated saves do not overwrite each other.
        String fileName = "logcat_" + System.currentTimeMillis() + ".txt";
        File outputFile = new File(context.getExternalCacheDir(), fileName);
        try
        {
            Runtime.getRuntime().exec("logcat -f " + outputFile.getAbsolutePath());
            Toast.makeText(context, "Log saved", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(context, "FAIL TO SAVE LOG", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        long tstart = System.nanoTime();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.home, container, false);
        long tend = System.nanoTime();
        // Elapsed nanoseconds divided by 1e9 give seconds, e.g. 250,000,000 ns is logged as 0.25
        // seconds; the same pattern is used for every timing log in this class.
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.inflater =>" + (tend - tstart) / 1000000000.0 + "seconds");

        tstart = System.nanoTime();
        // Send the pending trips each time the home screen is created
        try {
            // Both the service singleton and its controller can be null; any exception from the
            // upload is caught and logged, so a failed send does not stop the screen from being
            // built.
            if (TelemetryService.getInstance() != null && TelemetryService.getInstance().getController() != null) {
                TelemetryService.getInstance().getController().sendTrips();
                Log.d("sendTrips", "sendTrips() called.");
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "home", "Cannot use sendTrips because " + e.getMessage());
        }
        tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.sendTrips =>" + (tend - tstart) / 1000000000.0 + "seconds");

        tstart = System.nanoTime();
        // Must run before the listeners below: it assigns startTrip, share and feedback, which
        // they dereference.
        loadUI();
        tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadUI =>" + (tend - tstart) / 1000000000.0 + "seconds");

        tstart = System.nanoTime();

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.MainViewPager);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbarHome);
        // Assumes the host activity is an AppCompatActivity; the toolbar becomes the action bar
        // and its title is cleared.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle("");
        // On click
        startTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller status is read again for each test. STARTED opens the driving
                // screen and STOPPED tries to start a trip; any other status, such as PAUSED,
                // makes the click do nothing.
                if (TelemetryService.getInstance() != null && TelemetryService.getInstance().getController() != null) {
                    if (TelemetryService.getInstance().getController().getStatus() == ITripController.ControllerStatus.STARTED) {
                        Intent intentDriving = new Intent(getActivity(), DrivingActivity.class);
                        startActivityForResult(intentDriving, 1);

                      Log.d("DRIVING",  "DRIVING BUTTON");
                    }
                    // This branch runs only when the status is STOPPED, because a STOPPED status
                    // already satisfies the not-PAUSED clause.
                    if (TelemetryService.getInstance().getController().getStatus() != ITripController.ControllerStatus.PAUSED
                            && TelemetryService.getInstance().getController().getStatus() == ITripController.ControllerStatus.STOPPED)
                    {

                        // A trip is started only when the GPS provider is enabled; otherwise the
                        // user gets the settings alert instead.
                        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean gps_enabled = false;
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if(gps_enabled)
                        {

                            ((RootActivity) getActivity()).startTrip(true);
                            // After RootActivity starts the trip in manual mode, a local broadcast
                            // announces the manual start. LocalBroadcastManager delivers it only
                            // to receivers inside this app's process.
                            Intent intent = new Intent("com.quatador.intent.telemetry_trip_manual_started");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }
                        else
                        {
                             showGPSDisabledAlertToUser();
                        }
                    }
                }

            }
        });

        new AlertDialog.Builder(getActivity());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Partager");

        // set dialog message
        alertDialogBuilder
                .setMessage("En cours de developpement.")
                .setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        callbackManager =CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // All three outcomes re-enable the share button, which the click handler disables while
        // the dialog is open. Whichever callback fires therefore restores it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("facebookShare","success share");
                Crashlytics.log(Log.INFO,"share ","success share");
                // On success a record of the share is posted to the backend: the platform, a fixed
                // category and the date and time. Both the date and the time are formatted from
                // the same Date, so they refer to one instant.
                BaselineSocialShare baselineSocialShare = new BaselineSocialShare();
                baselineSocialShare.setSharedOn("facebook");
                baselineSocialShare.setCategory("home_share");
                baselineSocialShare.setSharedData("null");
                Date date = new Date();
                String dateToSend = SGDriveUtils.DateFormaterDays2.format(date);
                String timeToSend = SGDriveUtils.DateFormaterHours.format(date);
                baselineSocialShare.setTime(timeToSend);
                baselineSocialShare.setDate(dateToSend);
                // Asynchronous Retrofit call whose outcome is only logged; the toast below appears
                // whether or not the backend accepts the record.
                BaselineClientHolder.getService().socialShare(baselineSocialShare, new Callback<BaselineContestsResponse>() {
                    @Override
                    public void success(BaselineContestsResponse baselineContestsResponses, Response response) {
                        Crashlytics.log(Log.INFO, "share ", "BTI social share succeed");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.log(Log.ERROR, "share ", "BTI social share failed");


                    }
                });
                share.setEnabled(true);
                Toast.makeText(getActivity(),"partagé",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel() {
                Crashlytics.log(Log.INFO,"share ","cancel share");
                share.setEnabled(true);
                Toast.makeText(getActivity(),"partage annulé", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Crashlytics.log(Log.INFO,"share ","error share");
                share.setEnabled(true);
                Toast.makeText(getActivity(),"Erreur lors de partage", Toast.LENGTH_SHORT).show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Captures the fragment's root view as a bitmap; getView() is null when no
                    // view exists, and screenShot then returns null.
                    Bitmap bm = screenShot(getView());
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bm)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    // The dialog is shown and the button disabled only when canShow is true;
                    // otherwise the click does nothing and the button stays enabled.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                        share.setEnabled(false);
                    }
            }
        });


        tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.listerner =>" + (tend - tstart) / 1000000000.0 + "seconds");

        // Records a content-view event named "Home" each time the view is created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Home")
                .putContentType("view"));
        // Simple query we only want the count
        SGDriveContentHelper.count(getActivity().getContentResolver(),SGDriveContract.TRIPS_CONTENT_URI, null, null);
        return v;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps_enabled)
        {
            showGPSDisabledAlertToUser();
        }
        animateFeedback();
    }
    private void showGPSDisabledAlertToUser(){
        // Non-cancelable, so neither back nor an outside touch dismisses it. The positive button
        // opens the system location settings and the negative one only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Le GPS est désactivé")
                .setCancelable(false)
                .setPositiveButton("Aller dans les paramètres",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Annuler",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        // Button colours are applied in the show listener because AlertDialog buttons exist only
        // once the dialog is being shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });
        alert.show();
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view's current layout, at 4 bytes
     * per pixel; a 1080x1920 view needs about 8.3 MB. A null view gives a null bitmap, and a view
     * with zero width or height makes createBitmap throw IllegalArgumentException.
     */
    private Bitmap screenShot(View v) {
            Bitmap bitmap;
        if(v == null)
        {
            bitmap = null;
        }
        else
        {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas= new Canvas(bitmap);
        v.draw(canvas);
        }
    return bitmap;

    }

    /**
     * Binds the views, shows zero placeholders, then fills level, the score or its placeholder,
     * and the points and distance. It then wires the feedback link and colours the start button by
     * controller status. Only some lookups are null-checked; the rest assume the ids exist in the
     * home layout.
     */
    private void loadUI() {
        long tstart = System.nanoTime();
        startTrip = (Button) v.findViewById(R.id.startTrip);
        overlay = (FrameLayout) v.findViewById(R.id.home_overlay);
        statOverlay = (RelativeLayout) v.findViewById(R.id.home_statOverlay);
        mainContent = (RelativeLayout) v.findViewById(R.id.home_mainContent);
        bottomOverlay = (FrameLayout) v.findViewById(R.id.home_bottomOverlay);
        statBlock = (FrameLayout) v.findViewById(R.id.home_statBlock);
        totalPoints = (TextView) v.findViewById(R.id.home_totalPoints);
        totalDistance = (TextView) v.findViewById(R.id.home_totalDistanceTv);
        statView = (StatviewCircular) v.findViewById(R.id.home_statView);
        progressBar = (ProgressBar) v.findViewById(R.id.home_progressBar);
        progressBarText = (TextView) v.findViewById(R.id.home_progressBarText);
        // The font is loaded from assets on every call, so each view creation builds a new
        // Typeface.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
        if (progressBarText != null) {
            progressBarText.setTypeface(font);
        }
        level = (TextView) v.findViewById(R.id.home_level);
        totalPointsUnit = (TextView) v.findViewById(R.id.home_totalPointsUnit);
        statOverlayPoints = (LinearLayout) v.findViewById(R.id.home_statOverlayPoints);
        pointsLayout = (LinearLayout) v.findViewById(R.id.home_pointsLayout);
        share = (TextView) v.findViewById(R.id.home_share);
        feedback = (TextView) v.findViewById(R.id.home_feedback);
        // Called as soon as feedback is bound, since the animation needs that view.
        animateFeedback();
        long tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadUI.getUiView =>" + (tend - tstart) / 1000000000.0 + "seconds");

        // Load UI with empty values for visual feedback
        startTrip.setText(getString(R.string.home_go));
        totalPoints.setText("0");
        // The distance view's tag supplies the unit suffix, so a tag of "x" shows "0 x" until
        // loadBottomStats replaces it.
        totalDistance.setText("0 " + totalDistance.getTag());

        // Level and score
        tstart = System.nanoTime();
        loadLevel();
        // Sets the non-placeholder look first; the branch below may switch to the placeholder
        // again, and the last call wins.
        this.showPlaceholderStatsview(false);
        long tstartScore = System.nanoTime();
        Score score = SGDriveContentHelper.getScore(getActivity().getContentResolver());
        long tendScore = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadUI.getScoreFromContentProvider =>" + (tendScore - tstartScore) / 1000000000.0 + "seconds");

        // getScore must return a non-null Score. A global score of 0 is treated as "no score yet"
        // and shows the dimmed placeholder; any other value shows the circular view and animates
        // the stored sub-scores.
        if (score.getGlobal() != 0) {
            this.showPlaceholderStatsview(false);
            this.loadScore();
        } else {
            this.showPlaceholderStatsview(true);
        }
        // Get stats
        loadBottomStats();

        // Opens the feedback screen for a result; an OK result makes onActivityResult show the
        // rating prompt.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity_.class);
                startActivityForResult(intent, RESULTFEEDBACKCODE );
            }
        });
        tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadUI.scoreAndLevel =>" + (tend - tstart) / 1000000000.0 + "seconds");

        // TelemetryService status
        tstart = System.nanoTime();
        // STARTED gives the driving label on blue and STOPPED gives the go label on red. Any other
        // status keeps the go label set above and the layout's background. The timing is logged
        // only when a controller exists.
        if (TelemetryService.getInstance() != null && TelemetryService.getInstance().getController() != null) {
            if (TelemetryService.getInstance().getController().getStatus() == ITripController.ControllerStatus.STARTED) {
                startTrip.setText(getString(R.string.home_drinving));
                startTrip.setBackgroundColor(getResources().getColor(R.color.blue));
            } else if (TelemetryService.getInstance().getController().getStatus() == ITripController.ControllerStatus.STOPPED) {
                startTrip.setText(getString(R.string.home_go));
                startTrip.setBackgroundColor(getResources().getColor(R.color.red));
            }

            tend = System.nanoTime();
            Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadUI.telemetryService =>" + (tend - tstart) / 1000000000.0 + "seconds");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the callback manager first, so share-dialog outcomes reach
        // the FacebookCallback whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULTFEEDBACKCODE && resultCode== Activity.RESULT_OK)
        {
            showratingPopUp();
        }
    }
    private void showratingPopUp()
    {
        // The neutral button only dismisses the dialog. The positive one first tries the store
        // app's market URI and falls back to the web page when no activity can handle it, which
        // raises ActivityNotFoundException.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
        helpBuilder.setMessage("Vous appréciez l'application Star Drive by Quatador ? \n\nDonnez-lui une note.");
        helpBuilder.setNeutralButton(Html.fromHtml("Non merci"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}});
        helpBuilder.setPositiveButton(Html.fromHtml("Notez Maintenant"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        {
                            final String appPackageName = getContext().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    } });
        // create alert dialog
        AlertDialog rateDialog = helpBuilder.create();
        // Colours are set after show() because the dialog's buttons are created when it is shown.
        rateDialog.show();
        // button colors
        Button ratebutton = rateDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        ratebutton.setTextColor(Color.parseColor("#696969"));
        ratebutton = rateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ratebutton.setTextColor(Color.BLUE);

    }
    // Load level info
    private void loadLevel() {
        long tstart = System.nanoTime();

        // Reads level data only for the logged-in user and uses the first matching row; when there
        // is no user nothing is shown and no timing is logged.
        BaselineUser me = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
        if (me != null) {
            Cursor data = getActivity().getContentResolver().query(SGDriveContract.UserEntry.CONTENT_URI, new String[]{"level_name", "level", "experience"}, "user_id = ?", new String[]{me.getUserId()}, null);

            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                String level_nameTag = data.getString(0);
                String level = data.getString(1);
                int experience = data.getInt(2);
                data.close();

                // A missing level name or level, or an experience of -1, leaves the level views at
                // their layout defaults.
                if (level_nameTag == null || level == null || experience == -1) {
                    return;
                }

                // The stored name is a key; getLocale resolves it to the display text used in the
                // level label.
                String level_name = SGDriveContentHelper.getLocale(getActivity().getContentResolver(), level_nameTag);

                if (progressBar != null) {
                    // Experience is shown as a percentage of a fixed maximum of 100. A value of 45
                    // fills the bar to 45/100, and its text is 45 formatted with no decimals
                    // inside the common_percentage string.
                    progressBar.setProgress(experience);
                    progressBar.setMax(100);
                }

                if (this.level != null && level != null && !"".equals(level)) {
                    // The home_level format receives the level first and the resolved level name
                    // second.
                    this.level.setText(String.format(getResources().getString(R.string.home_level), level, level_name));
                }

                if (progressBarText != null) {
                    progressBarText.setText(getString(R.string.common_percentage, SGDriveUtils.doulbeNoDecimalFormater.format(experience)));
                }
            } else if (data != null) {
                data.close();
            }

            long tend = System.nanoTime();
            Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadLevel() =>" + (tend - tstart) / 1000000000.0 + "seconds");
        }
    }

    // Load score info
    private void loadScore() {
        long tstart = System.nanoTime();

        BaselineUser me = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
        // Only called when the global score is non-zero, and it needs a logged-in user because
        // getUserId is called on the result without a check.
        Cursor data = getActivity().getContentResolver().query(SGDriveContract.ScoreEntry.CONTENT_URI, new String[]{"acceleration", "break", "turn", "speed", "global"}, "user_id = ?", new String[]{me.getUserId()}, null);


        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            int acceleration = data.getInt(0);
            int breakScore = data.getInt(1);
            int turn = data.getInt(2);
            int speed = data.getInt(3);
            int global = data.getInt(4);
            data.close();

            if (statView != null) {

                // animateTo takes speed, acceleration, global, turn and brake in that order, which
                // differs from the column order of the query, so the indexes above must match
                // these names.
                statView.animateTo(speed, acceleration, global, turn, breakScore);
            }
        } else if (data != null) {
            data.close();
        }

        long tend = System.nanoTime();

        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadScore() =>" + (tend - tstart) / 1000000000.0 + "seconds");
    }

    // Load user points and total trip distance
    private void loadBottomStats() {
        long tstart = System.nanoTime();

        double totalMetersDriven = 0;

        // Needs an attached activity and a logged-in user; otherwise points and distance keep the
        // zero placeholders from loadUI.
        if (this.getActivity() != null && SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver()) != null) {
            if (!SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver()).isChallengeParticipation()) {
               totalPointsUnit.setVisibility(View.GONE);
                totalPoints.setVisibility(View.VISIBLE);
                totalPoints.setTextColor(getResources().getColor(R.color.blue));
                totalPoints.setText(getResources().getString(R.string.home_noChallengePlaceHolder));

                // For users not in the challenge, the points area becomes a link. On ACTION_UP it
                // sets the static gotoChallenge flag and switches RootActivity to tab 0. Returning
                // true consumes every touch event, including the down event, so the up event
                // reaches this listener.
                pointsLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ParameterActivity.gotoChallenge = true;
                            RootActivity.getInstance().setTab(0);
                        }
                        return true;
                    }
                });
            } else {
                BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
                if (user.getPoints() == null)
                {
                    totalPointsUnit.setText( " point ");
                }
                else if(Double.valueOf(user.getPoints()) <= 1)
                {
                    totalPointsUnit.setText("point");
                }
                else {
                    totalPointsUnit.setText("points");
                }
                totalPointsUnit.setVisibility(View.VISIBLE);
                totalPoints.setVisibility(View.VISIBLE);
                totalPoints.setTextColor(getResources().getColor(R.color.blue));
                Double points = user.getPoints() == null ? 0.0 : Double.valueOf(user.getPoints());
                totalPoints.setText(String.valueOf(SGDriveUtils.doulbeNoDecimalFormater.format(points)));
            }


            long tstartTrip = System.nanoTime();
            List<Trip> trips = SGDriveContentHelper.getTripsLight(getActivity().getContentResolver());
            long tendTrip = System.nanoTime();
            Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.getTrips() =>" + (tendTrip - tstartTrip) / 1000000000.0 + "seconds");

            // Sums getDistance over every trip from getTripsLight; e.g. trips of 1200.0 and 350.5
            // give 1550.5, which is formatted with one decimal before the tag.
            for (Trip trip : trips) {
                totalMetersDriven += trip.getDistance();
            }

            if (totalMetersDriven == 0) {
                totalDistance.setText("0 " + totalDistance.getTag());
            } else {
                totalDistance.setText(SGDriveUtils.doulbeOneDecimalFormater.format(totalMetersDriven) + " " + totalDistance.getTag());
            }

            totalDistance.setTextColor(getResources().getColor(R.color.blue));

            long tend = System.nanoTime();
            Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.loadBottomStats() =>" + (tend - tstart) / 1000000000.0 + "seconds");
        }
    }

    // Show or not placeholder (opaque grey overlay)
    private void showPlaceholderStatsview(Boolean show) {
        long tstart = System.nanoTime();

        if (show) {
            if (statView != null) {
                statView.setVisibility(View.VISIBLE);
                statView.setType(StatviewCircular.Statsview2Type.PLACEHOLDER.ordinal());
                statView.init();
                statView.invalidate();
            }

            if (statOverlayPoints != null) {
                statOverlayPoints.setAlpha(0.65f);
            }

            // MainStatFrag visibility
            if (mainContent != null) {
                // Inside this block statOverlay, statBlock and overlay are used without null
                // checks, so they must exist whenever mainContent does.
                mainContent.setVisibility(View.VISIBLE);

                statOverlay.setAlpha(0.65f);

                statBlock.setVisibility(View.VISIBLE);

                if (bottomOverlay != null) {
                    bottomOverlay.setAlpha(0.1f);
                    bottomOverlay.setVisibility(View.VISIBLE);
                }

                overlay.setVisibility(View.VISIBLE);
            }
        } else {
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }

            if (statOverlay != null) {
                statOverlay.setAlpha(1.0f);

            }

            if (bottomOverlay != null) {
                bottomOverlay.setVisibility(View.GONE);
            }

            if (statOverlayPoints != null) {
                statOverlayPoints.setAlpha(1.0f);
            }

            if (statView != null) {
                // The static flag on StatsView is cleared before init() each time the real chart
                // is set up.
                StatsView.runOnlyOnce = false;
                statView.setVisibility(View.VISIBLE);
                statView.setType(StatviewCircular.Statsview2Type.CIRCULAR.ordinal());
                statView.init();
                statView.invalidate();
            }

            // MainStatFrag visibility
            mainContent.setVisibility(View.VISIBLE);
            statBlock.setVisibility(View.VISIBLE);
        }

        long tend = System.nanoTime();
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "HomeFragment.showPlaceholderStatsview =>" + (tend - tstart) / 1000000000.0 + "seconds");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The ViewPager can deliver this hint before onCreateView has bound the views, which is
        // why feedback is checked for null before animating.
        if (isVisibleToUser)
        {

            if (feedback != null)
            {
                animateFeedback();
            }
        }
    }

    private void animateFeedback()
    {
        // Posted through the activity so it runs on the UI thread, and it needs the fragment to be
        // attached. With a repeat count of 2 the fade plays three times in all, which makes the
        // feedback link blink.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from invisible to fully visible
                animation.setDuration(500); // duration - half a second
                animation.setStartOffset(500); // start animation after half a second
                animation.setRepeatMode(Animation.RESTART); // Restarts animation on repeat
                animation.setRepeatCount(2); // repeat animation twice
                feedback.startAnimation(animation);
                Log.d("ANIMATION","ANIMATION");
            }
        });
    }
}
