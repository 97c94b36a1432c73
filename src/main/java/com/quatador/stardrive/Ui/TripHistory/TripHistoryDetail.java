/*
 * Shows one recorded driving trip. It reads a trip id from the launching intent's extras, loads
 * the Trip through SGDriveContentHelper, fills the text views, the stats view and the weather
 * icon, and draws the decoded route and its event pins on a mapsforge map of OpenStreetMap tiles.
 * onCreate runs setUpActivity, which sets up the Facebook share callback and then calls loadUi
 * before initUi, because initUi uses the views that loadUi looks up; initUi ends by calling
 * setUpMap. The options spinner either shares a screenshot of the window as a photo, reporting a
 * successful share to the backend, or deletes the trip by asking the backend to anonymise it and
 * only then removing the local row. Setup timings are logged to Crashlytics in whole milliseconds.
 */
package com.quatador.stardrive.Ui.TripHistory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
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
import com.quatador.stardrive.Data.Model.BaselineTripAnonymiserRequest;
import com.quatador.stardrive.Data.Model.TimeElapsed;
import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Ui.MapsForgeUtils;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Misc.StatsviewLinear;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity
public class TripHistoryDetail extends AppCompatActivity {
    /**
     * Loaded once in setUpActivity. initUi, setUpMap, deleteTrip and the share callback all read
     * it, and they run only on the branch where the intent carried a trip id.
     */
    private Trip trip;

    private TextView dureeDistance;
    private TextView score;
    private TextView time;
    private TextView adresseDebut;
    private TextView adresseFin;
    private TextView prevention;
    private TextView mainTitle;
    private TextView backLabel;
    private LinearLayout backArrow;
    /**
     * Empty host layout that receives mapViewObject, but only inside the first global-layout
     * callback in setUpMap.
     */
    private LinearLayout mapView;
    /**
     * Its measured size sets the map's starting zoom, and its layout height is what the expand
     * animation changes.
     */
    private RelativeLayout mapViewContainer;
    private ImageView expand;
    private ImageView weather;
    private LinearLayout mainLayout;
    private StatsviewLinear statsView;

    //map elements
    private BoundingBox boundingBox;
    /**
     * Makes the global-layout listener in setUpMap act on its first callback only. The listener
     * stays registered and does nothing on later layouts.
     */
    private Boolean onlyOnce = true;
    /**
     * Created in setUpMap and released in onDestroy. It stays null if setup stopped before
     * setUpMap.
     */
    private MapView mapViewObject;
    private LatLong position;
    /**
     * Downloads OpenStreetMap Mapnik tiles into tileCache. It is started right after it is added
     * to the map's layers.
     */
    private TileDownloadLayer tileDownloadLayer;
    private TileCache tileCache;

    //facebook
    private CallbackManager callbackManager;
    /**
     * Its results come back through onActivityResult, which passes them to callbackManager, which
     * then calls the callback registered in setUpActivity.
     */
    private ShareDialog shareDialog;

    //drawables
    Drawable startDrawable;
    /**
     * Pin images scaled to 80x115 pixels in initUi and read by setUpMap. The suffixes match the
     * POI type prefixes hac, hbr, osp and hco.
     */
    Drawable stopDrawable;
    Drawable HACDrawable;
    Drawable HBRDrawable;
    Drawable OSPDrawable;
    Drawable HCODrawable;

    /**
     * Reset to false in setUpActivity.
     */
    private boolean isExpanded;
    /**
     * Layout-param height of the map container, read in initUi before any expand or collapse
     * animation runs.
     */
    private int initialHeight;
    private Animation expandAnimation;
    private Animation collapseAnimation;
    /**
     * Entry 0 is the "Options" prompt, 1 shares and 2 asks to delete.
     */
    private Spinner options;
    private AlertDialog alertDialogShare;
    private AlertDialog alertDialogDelete;

    /**
     * setContentView runs before setup because loadUi's findViewById lookups need the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get start time to calculate activity creation duration
        long startTime = System.nanoTime();

        Crashlytics.log(Log.INFO, "TripHistoryDetail", "starting tripHistory detail view creation");

        setContentView(R.layout.triphistory_detail);

        // Any exception during setup is logged, then finishes this instance and starts a new
        // TripHistoryDetail_. The relaunch intent carries no extras, so the new instance takes the
        // no-trip branch in setUpActivity and only shows the error toast.
        try {
            setUpActivity(startTime);
        }
        catch (Exception e) {
            Crashlytics.log(Log.ERROR, "TripHistoryDetail", "setup failed: " + e);
            finish();
            Intent relaunch = new Intent(this, TripHistoryDetail_.class);
            startActivity(relaunch);
        }

    }

    /**
     * Reads the trip id, loads the trip, registers the Facebook share callback, then builds the
     * screen through loadUi and initUi. Anything thrown here or in those calls goes to onCreate's
     * catch.
     */
    public void setUpActivity(long startTime) throws Exception {

        isExpanded = false;

        String tripId = null;

        // A missing intent or missing extras both leave tripId null and lead to the toast-only
        // branch.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                tripId = getIntent().getExtras().getString("trip", null);
            }
        }

        // Without an id only the toast appears. The views keep their layout defaults and
        // callbackManager stays null.
        if (tripId == null) {
            Toast.makeText(this, "Erreur interne", Toast.LENGTH_SHORT).show();
        }
        else {
            // The next log line reads the POI list size, so a trip without a POI list throws here,
            // and onCreate's catch handles it.
            trip = SGDriveContentHelper.getTrip(getContentResolver(), tripId);
            long elapsedTime3 = System.nanoTime() - startTime;
            // The division by 1,000,000 is done in long arithmetic before the cast, so 2,750,000
            // ns is logged as "2.0ms".
            Crashlytics.log(Log.INFO, "TripHistoryDetail", "elapsed time tripHistory detail view creation only retrieve trip " + (double) (elapsedTime3 / 1000000) + "ms");
            Log.i("POI", "trip poi: " + trip.getMapPoi().size() +" length");

            //facebook manager
            callbackManager = CallbackManager.Factory.create();
            // The callback is registered right after the dialog is created, so every share started
            // from the spinner reports to it.
            shareDialog = new ShareDialog(this);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    // On a completed share, a BaselineSocialShare record is sent with platform
                    // "facebook", category "trip_share", the trip's server id, and the current
                    // date and time formatted separately.
                    Log.i("facebookShare", "success share");
                    Crashlytics.log(Log.INFO, "share ", "success share");


                    BaselineSocialShare baselineSocialShare = new BaselineSocialShare();
                    baselineSocialShare.setSharedOn("facebook");

                    baselineSocialShare.setCategory("trip_share");

                    baselineSocialShare.setSharedData(trip.getServerTripId());

                    Date date=new Date();
                    String dateString = SGDriveUtils.DateFormaterDays2.format(date);
                    String timeString = SGDriveUtils.DateFormaterHours.format(date);

                    baselineSocialShare.setTime(timeString);
                    baselineSocialShare.setDate(dateString);

                    //share on BTI
                    BaselineClientHolder.getService().socialShare(baselineSocialShare , new Callback<BaselineContestsResponse>() {
                        @Override
                        public void success(BaselineContestsResponse baselineContestsResponses, Response response) {
                            Crashlytics.log(Log.INFO, "share ", "BTI social share succeed");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Crashlytics.log(Log.ERROR, "share ", "BTI social share failed");
                        }
                    });

                    Toast.makeText(TripHistoryDetail.this, "Trajet partag\u00e9", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancel() {
                    Crashlytics.log(Log.INFO, "share ", "cancel share");
                    Toast.makeText(TripHistoryDetail.this, "partage annul\u00e9", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Crashlytics.log(Log.INFO, "share ", "error share");
                    Toast.makeText(TripHistoryDetail.this, "Erreur lors de partage", Toast.LENGTH_SHORT).show();
                }
            });

            long elapsedTime2 = System.nanoTime() - startTime;
            Crashlytics.log(Log.INFO, "TripHistoryDetail", "elapsed time tripHistory detail view creation before load and init " + (double) (elapsedTime2 / 1000000) + "ms");
            loadUi();
            initUi();
            long elapsedTime = System.nanoTime() - startTime;
            Crashlytics.log(Log.INFO, "TripHistoryDetail", "elapsed time tripHistory detail view creation " + (double) (elapsedTime / 1000000) + "ms");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK never delivers the share dialog's outcome to
        // the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only looks up view references. It must run after setContentView and before initUi, which
     * reads every one of these fields.
     */
    private void loadUi() {
        long startTime = System.nanoTime();

        //loadind layout ref
        backArrow = (LinearLayout) findViewById(R.id.triphistory_detail_backArrow);
        backLabel = (TextView) findViewById(R.id.triphistory_detail_backLabel);
        dureeDistance = (TextView) findViewById(R.id.triphistory_detail_dureeDistance);
        time = (TextView) findViewById(R.id.triphistory_detail_time);
        score = (TextView) findViewById(R.id.triphistory_detail_score);
        adresseDebut = (TextView) findViewById(R.id.triphistory_detail_adresseDebut);
        adresseFin = (TextView) findViewById(R.id.triphistory_detail_adresseFin);
        prevention = (TextView) findViewById(R.id.triphistory_detail_prevention);
        statsView = (StatsviewLinear) findViewById(R.id.triphistory_detail_statsview);
        weather = (ImageView) findViewById(R.id.triphistory_detail__weather);
        mapView = (LinearLayout) findViewById(R.id.triphistory_detail_mapview);
        mapViewContainer = (RelativeLayout) findViewById(R.id.triphistory_detail_mapview_container);
        expand = (ImageView) findViewById(R.id.triphistory_detail_expand);
        mainLayout = (LinearLayout) findViewById(R.id.triphistory_detail_mainlayout);

        options = (Spinner) findViewById(R.id.triphistory_detail__options);

        long elapsedTime = System.nanoTime() - startTime;
        Crashlytics.log(Log.INFO, "TripHistoryDetail loadUi", "elapsed time tripHistory detail view creation " + (double) (elapsedTime / 1000000) + "ms");
    }

    /**
     * Builds the two dialogs and the options spinner, fills the trip texts, the duration and
     * distance, the stats view and the weather icon, prepares the scaled pin drawables, and
     * finally calls setUpMap, which needs those drawables.
     */
    public void initUi() {
        long startTime = System.nanoTime();

        //building alert dialog share
        AlertDialog.Builder alertDialogShareBuilder=new AlertDialog.Builder(this);
        // One-button informational dialog. Its button is recoloured in onShow because the dialog's
        // buttons are only reliably available once it is shown.
        alertDialogShareBuilder=new AlertDialog.Builder(this);
        alertDialogShareBuilder.setTitle("Partager");
        alertDialogShareBuilder.setMessage("En cours de developpement.");
        alertDialogShareBuilder.setCancelable(true);
        alertDialogShareBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogShare = alertDialogShareBuilder.create();
        alertDialogShare.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialogShare.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        });
        //end alertdialog share

        //building alert dialog delete
        AlertDialog.Builder alertDialogDeleteBuilder=new AlertDialog.Builder(this);
        // Confirmation dialog. "Ok" runs deleteTrip and "Non" just cancels, leaving the trip
        // untouched.
        alertDialogDeleteBuilder=new AlertDialog.Builder(this);
        alertDialogDeleteBuilder.setTitle("Supprimer");
        alertDialogDeleteBuilder.setMessage("Etes-vous sur de vouloir supprimer ce trajet");
        alertDialogDeleteBuilder.setCancelable(true);
        alertDialogDeleteBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTrip();
                    }
                });
        alertDialogDeleteBuilder.setNegativeButton("Non",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogDelete = alertDialogDeleteBuilder.create();
        alertDialogDelete.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialogDelete.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                alertDialogDelete.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });
        //end alertdialog delete

        //list of options
        String[] optionsText = new String[] {"Options", "Partager", "Supprimer"};

        // Adapter over the three labels. Index 0 is the prompt, not an action.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, optionsText);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        options.setAdapter(spinnerArrayAdapter);

        //set selection to 0 ==> prompt// 1 ==> share//2 ==> delete
        options.setSelection(0);

        // The selection is reset to 0 before acting. A spinner does not report a re-selection of
        // the item already selected, so without the reset the same option could not be picked
        // twice in a row.
        options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if(position==1) {
                    options.setSelection(0);

                    // Captures the whole decor view at the moment of the tap. The photo content
                    // built from it is shown only if canShow for link content returns true;
                    // otherwise nothing happens.
                    Bitmap bm = screenShot(getWindow().getDecorView());
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bm).build();


                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .build();
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                    }
                }

                // Only opens the confirmation dialog. The actual deletion happens in deleteTrip
                // when "Ok" is pressed.
                if(position==2) {
                    options.setSelection(0);
                    alertDialogDelete.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        //end list of options

        backLabel.setText(getString(R.string.common_backLabel));
        // Utility builds the trip date and time text from the trip and the application context.
        time.setText(Utility.ParseDateThenAddUtcForTripDetail(trip, getApplicationContext()));
        // The formatter already returns a String, so String.valueOf passes it through unchanged.
        score.setText(String.valueOf(SGDriveUtils.doulbeNoDecimalFormater.format((trip.getScore()))) );
        adresseDebut.setText(trip.getAdresseDebut());
        adresseFin.setText(trip.getAdresseFin());
        // The trip's advice value is used as a key, and the content provider resolves it to the
        // localized text shown.
        prevention.setText(SGDriveContentHelper.getLocale(getContentResolver(), trip.getAdvice()));

        // Taken from layout params rather than from a measurement, so it holds the XML value,
        // which can be a constant such as match_parent, and not pixels.
        initialHeight = mapViewContainer.getLayoutParams().height;

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAnimation();
            }
        });

        // Whole hours and minutes come from TimeElapsed. For 0 h 25 min the minutes-only format
        // gets "25"; for 1 h 5 min the hour format gets "1" and "5". Distance is given with one
        // decimal in both cases.
        TimeElapsed duration = trip.getDuration();
        String hour = String.valueOf(duration.getHours());

        String min = String.valueOf(duration.getMinutes());

        if(duration.getHours() < 1) {
            String dureeDistanceString = String.format(getString(R.string.triphistory_detail_dureeMinOnly), min, SGDriveUtils.doulbeOneDecimalFormater.format(((trip.getDistance()))));
            dureeDistance.setText(dureeDistanceString);
        }
        else {
            String dureeDistanceString = String.format(getString(R.string.triphistory_detail_dureeMinHour), hour, min, SGDriveUtils.doulbeOneDecimalFormater.format(((trip.getDistance()))));
            dureeDistance.setText(dureeDistanceString);
        }

        //START POI drawable
        Log.i("POI", "start handling bitmap");

        // The six map pin resources: one per POI type handled in setUpMap, plus start and stop.
        Drawable accel = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_acceleration, null);
        Drawable speed = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_speed, null);
        Drawable brake = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_braking, null);
        Drawable turn = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_turn, null);
        Drawable start = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_start, null);
        Drawable stop = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_stop, null);

        // These null checks only log. The casts and scaling below still run, and a null at that
        // point throws into onCreate's catch.
        if(accel == null || speed == null ||brake == null || turn == null || start == null || stop == null)
            Log.e("POI", "fail to get POI ressource");
        else
            Log.i("POI", "ressources successfully getted");


        // The casts require each pin resource to be a bitmap image; any other drawable type throws
        // a ClassCastException here.
        Bitmap accelBitmap = ((BitmapDrawable) accel).getBitmap();
        Bitmap speedBitmap = ((BitmapDrawable) speed).getBitmap();
        Bitmap brakeBitmap = ((BitmapDrawable) brake).getBitmap();
        Bitmap turnBitmap = ((BitmapDrawable) turn).getBitmap();
        Bitmap startBitmap = ((BitmapDrawable) start).getBitmap();
        Bitmap stopBitmap = ((BitmapDrawable) stop).getBitmap();

        if(accelBitmap == null || speedBitmap == null ||brakeBitmap == null || turnBitmap == null || startBitmap == null || stopBitmap == null)
            Log.e("POI", "fail to get bitmap from drawable");
        else
            Log.i("POI", "success to get bitmap from drawable");


        // Fixed pixel size regardless of screen density. The pairing with POI types is: start
        // "sta", stop "sto", acceleration "hac", braking "hbr", speed "osp", turn "hco".
        startDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(startBitmap, 80, 115, true));
        stopDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(stopBitmap, 80, 115, true));
        HACDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(accelBitmap, 80, 115, true));
        HBRDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(brakeBitmap, 80, 115, true));
        OSPDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(speedBitmap, 80, 115, true));
        HCODrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(turnBitmap, 80, 115, true));

        if(startDrawable == null || stopDrawable == null ||HACDrawable == null || HBRDrawable == null || OSPDrawable == null || HCODrawable == null) {
            Log.e("POI", "fail to get scalable drawable");
        } else
        Log.i("POI", "success to get scalable drawable");

        //END POI drawable

        statsView = (StatsviewLinear) findViewById(R.id.triphistory_detail_statsview);

        // All four bars are set to 0 first, so animateTo always starts from zero.
        statsView.setAcceleration(0);
        statsView.setBraking(0);
        statsView.setTurn(0);
        statsView.setSpeed(0);

        // Arguments are passed in the order speed, acceleration, a fixed 0.0, turning, braking.
        statsView.animateTo((int) trip.getScoreSpeed(), (int) trip.getScoreAcceleration(), (double) 0, (int) trip.getScoreTurning(), (int) trip.getScoreBraking());

        weather = (ImageView) findViewById(R.id.triphistory_detail__weather);
        //playing with the weather icon
        String weatherNumber = trip.getWeather();
        // Codes "1" to "10" each select an icon; any other string falls back to the sun icon, the
        // same as "1".
        switch (weatherNumber) {
            case "1":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_sun));
                break;
            case "2":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_rain_light));
                break;
            case "3":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_rain));
                break;
            case "4":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_rain_heavy));
                break;
            case "5":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_snow_light));
                break;
            case "6":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_snow));
                break;
            case "7":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_snow_heavy));
                break;
            case "8":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_brouillard));
                break;
            case "9":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_hail));
                break;
            case "10":
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_storm));
                break;
            default:
                weather.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.meteo_sun));
                break;
        }

        // Called last because it uses the scaled pin drawables built above.
        setUpMap();

        long elapsedTime = System.nanoTime() - startTime;
        Crashlytics.log(Log.INFO, "TripHistoryDetail initUi", "elapsed time tripHistory detail view creation " + (double) (elapsedTime / 1000000) + "ms");
    }

    /**
     * Decodes the trip's encoded path, creates the MapView with Mapnik zoom limits and a
     * downloading tile layer, fits the route's bounds once layout is known, draws the route as a
     * blue line, and adds one marker per POI of a recognised type.
     */
    public void setUpMap() {
        // Utility.decodePoly turns the stored encoded path string into the list of points that is
        // drawn.
        List<LatLong> geopoints = Utility.decodePoly(trip.getEncodedPath());

        // Must come before any mapsforge view or graphic is created, since they all go through
        // AndroidGraphicFactory.INSTANCE.
        AndroidGraphicFactory.createInstance(getApplication());
        mapViewObject = new MapView(mapView.getContext());
        mapViewObject.setClickable(true);
        mapViewObject.getMapScaleBar().setVisible(true);
        mapViewObject.setBuiltInZoomControls(true);
        // The zoom range is applied to both the position model and the zoom buttons, so neither
        // can go past what the Mapnik tile source serves.
        mapViewObject.getModel().mapViewPosition.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
        mapViewObject.getModel().mapViewPosition.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());

        mapViewObject.getMapZoomControls().setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
        mapViewObject.getMapZoomControls().setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());

        // The cache is named after the trip's server id, so each trip uses its own cache name. It
        // uses a screen ratio of 1 and the map's overdraw factor.
        tileCache = AndroidUtil.createTileCache(this, trip.getServerTripId(),
                mapViewObject.getModel().displayModel.getTileSize(), 1f,
                mapViewObject.getModel().frameBufferModel.getOverdrawFactor());

        // Added before the route and the markers. mapsforge draws layers in list order, so the
        // overlays appear on top of the tiles.
        tileDownloadLayer = new TileDownloadLayer(tileCache, mapViewObject.getModel().mapViewPosition,
                OpenStreetMapMapnik.INSTANCE, AndroidGraphicFactory.INSTANCE);
        mapViewObject.getLayerManager().getLayers().add(tileDownloadLayer);
        tileDownloadLayer.start();

        // create bounding box with gps points
        double north = 9999;
        // Sentinels outside any valid coordinate. "north" keeps the smallest latitude and "south"
        // the largest, which matches mapsforge's BoundingBox(minLat, minLon, maxLat, maxLon). For
        // points at latitudes 48.80 and 48.90, north ends as 48.80 and south as 48.90.
        double south = -9999;
        double west = 9999;
        double east = -9999;

        if (geopoints.size() > 0) {
            for (int y = 0; y < geopoints.size(); y++) {
                LatLong point = geopoints.get(y);
                north = Math.min(point.latitude, north);
                west = Math.min(point.longitude, west);
                south = Math.max(point.latitude, south);
                east = Math.max(point.longitude, east);
            }

            // Midpoint of the box: with latitudes 48.80 and 48.90 the centre latitude is (48.90 -
            // 48.80) / 2 + 48.80 = 48.85, and longitude is worked out the same way.
            position = new LatLong((south - north) / 2 + north, (east - west) / 2 + west);
            boundingBox = new BoundingBox(north, west, south, east);

            // The zoom needs the container's measured size, which only exists after layout, so the
            // fit is deferred to the first layout callback. An empty path skips this whole block,
            // so no map view is ever attached.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (onlyOnce) {
                        // fit the trip bounds into the measured container
                        int width = mapViewContainer.getMeasuredWidth();
                        // zoomForBounds picks the deepest zoom at which the box fits into width x
                        // height; a negative result is replaced by 1.
                        int height = mapViewContainer.getMeasuredHeight();
                        byte zoom = LatLongUtils.zoomForBounds(new Dimension(width, height), boundingBox, mapViewObject.getModel().displayModel.getTileSize());
                        if (zoom < 0) {
                            zoom = 1;
                        }
                        mapViewObject.getModel().mapViewPosition.setMapPosition(new MapPosition(position, zoom));

                        // clear the animation flag
                        mapViewContainer.clearAnimation();

                        // The child check keeps the MapView from being added a second time.
                        if (mapView.getChildCount() == 0) {
                            mapView.addView(mapViewObject);
                            mapView.requestLayout();
                        }

                        onlyOnce = false;
                    }
                }
            });


            // A blue stroke 8 wide. The route points are copied into the polyline's own list, and
            // the line is added after the tile layer so it is drawn above it.
            Paint paintStroke = MapsForgeUtils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(Color.BLUE), 8, Style.STROKE);
            Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);

            List<LatLong> latLongs = line.getLatLongs();
            for (int z = 0; z < geopoints.size(); z++) {
                latLongs.add(geopoints.get(z));
            }

            mapViewObject.getLayerManager().getLayers().add(line);
        }

        //START ADD POI
        if(trip.getMapPoi() != null && trip.getMapPoi().size() > 0) {

            // The POI list may be non-empty even when the path is empty; markers are still added
            // to the layers in that case.
            Log.i("POI", "there is " + trip.getMapPoi().size() +" POIs");
            for(int POI = 0; POI < trip.getMapPoi().size(); POI++ ) {
                //save POI location
                LatLong poiPosition = new LatLong( Double.valueOf(trip.getMapPoi().get(POI).getLatitude()) ,Double.valueOf(trip.getMapPoi().get(POI).getLongitude()));

                //save POI drawable
                String POIType = trip.getMapPoi().get(POI).getType();
                // Only the first three letters, lowercased, are compared: a type "Start" becomes
                // "sta". Unrecognised prefixes add no marker, and a type shorter than three
                // characters makes substring throw.
                POIType = POIType.substring(0, 3).toLowerCase();
                if("sta".equals(POIType))
                    addPOI(mapViewObject, poiPosition, startDrawable);
                if("sto".equals(POIType))
                    addPOI(mapViewObject, poiPosition, stopDrawable);
                if("hac".equals(POIType))
                    addPOI(mapViewObject, poiPosition, HACDrawable);
                if("hbr".equals(POIType))
                    addPOI(mapViewObject, poiPosition, HBRDrawable);
                if("osp".equals(POIType))
                    addPOI(mapViewObject, poiPosition, OSPDrawable);
                if("hco".equals(POIType))
                    addPOI(mapViewObject, poiPosition, HCODrawable);
            }
        } else
            Log.e("POI", "no POI");
        //END ADD POI
    }

    /**
     * overridePendingTransition must follow finish directly so the exit slide replaces the default
     * closing animation.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
    }

    /**
     * Converts the drawable to a mapsforge bitmap and adds it as the top layer. The -30 vertical
     * offset draws the image 30 pixels higher than centred on the point.
     */
    private void addPOI(MapView mapView, LatLong position, Drawable poiImage) {

        Log.i("POI", "start add POI on map");
        Marker poiMarker = new Marker(
                position,
                AndroidGraphicFactory.convertToBitmap(poiImage),
                0,
                -30);
        mapView.getLayerManager().getLayers().add(poiMarker);
        Log.i("POI", "POI added");

    }

    /**
     * Asks the backend to anonymise the trip by its server id, and deletes the local row only if
     * that call succeeds. The screen stays open when the call fails.
     */
    private void deleteTrip() {

        final String tripId = trip.getServerTripId();

        BaselineTripAnonymiserRequest baselineTripAnonymiserRequest = new BaselineTripAnonymiserRequest();
        baselineTripAnonymiserRequest.setTrip(tripId);

        // The server request comes first, so a failed request leaves both the server copy and the
        // local copy in place.
        BaselineClientHolder.getService().tripAnonymiser(baselineTripAnonymiserRequest, new Callback<Object>() {

            @Override
            public void success(Object result, Response response) {
                //delete the local trip
                if(SGDriveContentHelper.deleteTrip(getContentResolver(), tripId) == 1)
                    Toast.makeText(TripHistoryDetail.this, "Trajet supprim\u00e9", Toast.LENGTH_SHORT).show();
                // The screen closes after any server success. The toast appears only when exactly
                // one local row was removed.
                finishWithAnimation();
                Crashlytics.log(Log.ERROR, "tripHistory", "delete single trip done");
            }

            @Override
            public void failure(RetrofitError error) {
                // Each link of the error chain is null-checked before the body is parsed as a
                // BaselineFailureResponse; a network error without a response skips straight to
                // the toast.
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    BaselineFailureResponse baselineFailureResponse = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                    if (baselineFailureResponse != null)
                        baselineFailureResponse.getApiErrorCode();
                }
                Toast.makeText(TripHistoryDetail.this, "Probl\u00e8me : trajet non supprim\u00e9", Toast.LENGTH_SHORT).show();
                Crashlytics.log(Log.ERROR, "tripHistory", "delete single trip (" + trip.getServerTripId() + ") error");
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's own size. A null view returns null,
     * and the view must already be laid out, because createBitmap rejects a zero width or height.
     */
    private Bitmap screenShot(View view) {
        Bitmap bitmap = null;
        if(view!=null) {
            bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into a Screenshots folder at the external storage root, creating
     * the folder if needed. PNG ignores the quality value of 90. Errors are only printed, and the
     * File is returned whether or not it was written.
     */
    private static File saveBitmap(Bitmap bm, String fileName){
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots" ;
        File dir = new File(path);
        if(!dir.exists())
            dir.mkdirs();

        File file = new File(dir, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Each call builds and shows a new one-button informational dialog.
     */
    private void animate() {

        //building alert dialog expand
        AlertDialog.Builder alertDialogExpand=new AlertDialog.Builder(this);
        alertDialogExpand=new AlertDialog.Builder(this);
        alertDialogExpand.setTitle("Agrandissement");
        alertDialogExpand.setMessage("En cours de developpement");
        alertDialogExpand.setCancelable(true);
        alertDialogExpand.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialogExpand = alertDialogExpand.create();
        dialogExpand.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialogExpand.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });
        //end alertdialog expand

        dialogExpand.show();


    }

    /**
     * Grows mapViewContainer from 1 pixel up to mainLayout's current height. The animation is
     * started on v, but the height it writes is the container's.
     */
    private void expand(View v) {
        final int targetHeight = mainLayout.getHeight();

        v.getLayoutParams().height = 1;
        expandAnimation =  new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the exact target is used, because truncating the product could
                // stop short, for example 0.999 x 900 = 899.
                mapViewContainer.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int)(targetHeight * interpolatedTime);
                mapViewContainer.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        expandAnimation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(expandAnimation);
    }

    public void collapse(final View v) {
        // Starts from v's measured height and shrinks its layout height to 0 at the last frame,
        // with the duration worked out the same way as in expand.
        final int targetHeight = v.getMeasuredHeight();

        collapseAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? 0
                        : targetHeight - (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        collapseAnimation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(collapseAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapViewObject != null) {
            mapViewObject.destroyAll();
        }
    }



}
