/*
 * Shares one Gson instance and a set of preconfigured date and number formatters as static fields.
 * SimpleDateFormat and DecimalFormat keep internal state and are not synchronized, so each shared
 * instance is meant for use by one thread at a time.
 */
package com.quatador.stardrive.Tools;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SGDriveUtils {

    private static Gson gson;
    static {
        gson = new Gson();
    }

    public static Gson getGson() {
        return gson;
    }

    public static final SimpleDateFormat DateFormater           = new SimpleDateFormat("EEEE d MMM", Locale.getDefault());

    public static final SimpleDateFormat DateFormaterTest           = new SimpleDateFormat("MMM d, yyyy K:mm:ss a", Locale.CANADA);
    /**
     * Formatters built without a Locale use the device's default locale, and those not given a
     * zone in the static block use the default time zone.
     */
    public static final SimpleDateFormat DateFormaterTripResponse   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 'Z' is a literal letter, not a zone; UTC is applied in the static block.
     */
    public static final SimpleDateFormat TripHistory   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
    public static final SimpleDateFormat DateFormaterTripResponse2   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz", Locale.FRANCE);
    public static final SimpleDateFormat DateNotification   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    public static final SimpleDateFormat DateFormaterDays           = new SimpleDateFormat("dd MMM", Locale.getDefault());
    public static final SimpleDateFormat DateFormaterDays2           = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The literal h separates hours and minutes: 14:05 formats as "14h05", in CET because of the
     * static block below.
     */
    public static final SimpleDateFormat DateFormaterHours          = new SimpleDateFormat("HH'h'mm", Locale.getDefault());

    /**
     * Pattern #0 prints at least one digit and no decimals, rounding half-even: 12.5 gives "12"
     * and 13.5 gives "14".
     */
    public static final NumberFormat KmVitesseFormatter = new DecimalFormat("#0");

    public static final NumberFormat doulbeNoDecimalFormater = new DecimalFormat("#0");

    /**
     * Always one decimal: 3.14 gives "3.1" and 2 gives "2.0".
     */
    public static final NumberFormat doulbeOneDecimalFormater = new DecimalFormat("#0.0");

    static {
        // These zones are set once, when the class loads, and hold for every later use of the two
        // shared formatters.
        DateFormaterHours.setTimeZone(TimeZone.getTimeZone("CET"));
        TripHistory.setTimeZone(TimeZone.getTimeZone("UTC"));

    }




}
