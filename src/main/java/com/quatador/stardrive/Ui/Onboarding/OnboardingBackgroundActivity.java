/*
 * Runs the onboarding screen. It inflates the layout, fills a paging view with slides from
 * OnboardingBackgroundAdapter and ties a dot indicator to that pager. When isSamsungDevice reports
 * true, it first shows a dialog that points the user to the battery optimisation settings. It also
 * records whether the launching intent's "from" extra was "parameter". The last slide reads that
 * flag through getFromParameter to decide where to go next.
 */
package com.quatador.stardrive.Ui.Onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Ui.SmoothViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class OnboardingBackgroundActivity extends AppCompatActivity {

    SmoothViewPager backPager;
    /**
     * This is true only when the launch intent carried a "from" extra equal to "parameter". Every
     * other case leaves it false.
     */
    Boolean fromParameter = false;

    public SmoothViewPager getBackPager() {
        return backPager;
    }

    public void setBackPager(SmoothViewPager backPager) {
        this.backPager = backPager;
    }

    public Boolean getFromParameter() {
        return fromParameter;
    }

    public void setFromParameter(Boolean fromParameter) {
        this.fromParameter = fromParameter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        if (isSamsungDevice()) {
            showAlertSamsungMemoryManagement();
        }


        backPager = (SmoothViewPager) findViewById(R.id.onboarding_background_viewpager);
        backPager.setAdapter(new OnboardingBackgroundAdapter(getSupportFragmentManager()));

        // The extra must be a String when present, because it is cast directly. A missing intent,
        // missing extras or a missing key all set the flag to false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String from = (String) getIntent().getExtras().get("from");
            if (from != null)
                fromParameter = "parameter".equals(from);
            else fromParameter = false;
        } else {
            fromParameter = false;
        }

        // The pager must already have its adapter here, because the indicator reads the page count
        // from it when attached.
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
        titleIndicator.setViewPager(backPager);
    }


    /**
     * Builds a dialog whose positive button tries to launch a fixed app by package name and whose
     * negative button only closes the dialog.
     */
    private void showAlertSamsungMemoryManagement() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Téléphone samsung");

        // set dialog message
        alertDialogBuilder
                .setMessage("Sur votre téléphone Samsung, vous devez desactiver la fonctionnalité 'Optimisation d'application' pour Star Drive " +
                        "\n Paramètre > Batterie > Optimisation d'application")
                .setCancelable(true)
                .setPositiveButton("Aller dans les paramètres", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getLaunchIntentForPackage returns null when that package is not
                        // installed or has no launchable entry. In that case a toast is shown
                        // instead of starting a null intent.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                        if (intent == null) {
                            Toast.makeText(OnboardingBackgroundActivity.this, "Smart manager not installed on this device", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(intent);
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });


        final AlertDialog alert = alertDialogBuilder.create();
        // Button colours are set in the show listener because getButton only returns the buttons
        // once the dialog's views are built, which happens when it is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });
        alert.show();
    }

    private boolean isSamsungDevice() {

        // The manufacturer string is lower-cased first, so any capitalisation of the same name
        // matches.
        if ("samsung".equals(Build.MANUFACTURER.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }
}
