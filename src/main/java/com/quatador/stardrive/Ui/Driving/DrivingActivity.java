/*
 * Shows the running trip's elapsed time and distance, read from the TelemetryService controller. A
 * background thread wakes each second and posts refreshUi to the UI thread, and refreshUi closes
 * the screen itself once the controller reports STOPPED. The stop button asks for confirmation,
 * then finishes with result code 1, while the close button finishes with RESULT_CANCELED.
 * Interrupting the thread, in the confirm handler and in onDestroy, ends the refresh loop.
 */
package com.quatador.stardrive.Ui.Driving;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordatix.telemetry.api.ITripController;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity showing the running trip's duration and distance.
 * 
 */
public class DrivingActivity extends ActionBarActivity {

    TextView chrono;
    Button stop;
    TextView totalDistance;
    ImageButton close;
    Thread updatingUiThread;
    /**
     * Built once in onCreate and reused each time the stop button is pressed.
     */
    private AlertDialog confirmStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driving);

        chrono = (TextView) findViewById(R.id.driving_chronometer);
        stop = (Button) findViewById(R.id.driving_stop);
        totalDistance = (TextView) findViewById(R.id.driving_totalDistance);
        close = (ImageButton) findViewById(R.id.driving_close);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation");
        // Not cancelable, so pressing back or touching outside cannot dismiss it; only the two
        // buttons close it.
        alertDialogBuilder
                .setMessage("Avez-vous fini de conduire ?")
                .setCancelable(false)
                .setPositiveButton("Oui, j'ai fini", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Result code 1 marks a confirmed stop, distinct from RESULT_CANCELED,
                        // which the close button sets.
                        DrivingActivity.this.setResult(1, null);
                        updatingUiThread.interrupt();
                        DrivingActivity.this.finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        confirmStop = alertDialogBuilder.create();
        // Button colors are set on show because AlertDialog creates its buttons only when the
        // dialog is shown; before that, getButton returns null.
        confirmStop.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                confirmStop.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
                confirmStop.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrivingActivity.this.setResult(RESULT_CANCELED, null);
                DrivingActivity.this.finish();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmStop.show();
            }
        });

        // An interrupt during sleep throws InterruptedException, which leaves the loop, while an
        // interrupt between sleeps sets the flag that the loop checks. Either way no further
        // refreshUi is posted, though one already posted may still run.
        updatingUiThread = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        DrivingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUi();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        // Called once before the thread starts, so values appear at once rather than after the
        // first one-second sleep.
        refreshUi();
        updatingUiThread.start();

        BaselineUser user = SGDriveContentHelper.getLoggedUser(getContentResolver());
        // The driving notification is shown only for a logged-in user who has notifications
        // enabled.
        if (user != null && user.isNotifications()) {
            Utility.showDrivingNotification(this);
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Driving")
                .putContentType("view"));
    }

    /**
     * Method to refresh display data.
     */
    private void refreshUi() {
        Log.d("DrivingActivity", "refreshing UI");
        // Until the service and its controller exist, the previous text stays on screen.
        if (TelemetryService.getInstance() == null || TelemetryService.getInstance().getController() == null) {
            Log.d("DrivingActivity", "TelemetryService or controller null");
            return;
        }
        totalDistance.setText(SGDriveUtils.doulbeOneDecimalFormater.format(TelemetryService.getInstance().getController().getDistance()));

        // The trip time is treated as seconds, multiplied into milliseconds and split back out.
        // For example, 3725 s gives 3,725,000 ms, which is 5 s, 2 min and 1 h, shown as 01, 02 and
        // 05. Hours wrap at 24, so 90,000 s shows hour 01.
        long ms = TelemetryService.getInstance().getController().getTripTime() * 1000;
        int seconds = (int) (ms / (1000)) % 60 ;
        int minutes = (int) ((ms / (1000 * 60)) % 60);
        int hours   = (int) ((ms / (1000 * 60 * 60)) % 24);

        String hoursText = String.format("%02d", hours);
        String minutesText = String.format("%02d", minutes);
        String secondsText = String.format("%02d", seconds);

        chrono.setText(String.format(getString(R.string.driving_chorno), hoursText, minutesText, secondsText));

        ITripController.ControllerStatus status = TelemetryService.getInstance().getController().getStatus();
        if (status == ITripController.ControllerStatus.STOPPED) {
            // Closes the screen without setting a result once the trip controller reports STOPPED.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        updatingUiThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
