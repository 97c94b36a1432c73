/*
 * Holds the views of one trip-history row and fills them from a Trip, or sets the date text of a
 * header row. bindItemTrip formats score and distance with the no-decimal formatter, replaces
 * unknown or empty addresses with a shared message, and picks a weather icon from the trip's
 * weather code. The Context given at construction supplies the strings and drawables.
 */
package com.quatador.stardrive.Ui.TripHistory;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatador.stardrive.Data.Model.Trip;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;

public class TripHistoryViewHolder extends RecyclerView.ViewHolder
{
    private ImageView weather;
    private TextView score;
    private TextView adresseDebut;
    private TextView adresseFin;
    private TextView header;
    private TextView distance;
    private View view;

    private Context context;

    /**
     * Looks up every child view once here, so later binds reuse them without searching the layout
     * again; the context is kept for resources.
     */
    public TripHistoryViewHolder(View itemView,Context context)
    {
        super(itemView);

        this.weather = (ImageView) itemView.findViewById(R.id.triphistory_row_weather);
        this.score = (TextView) itemView.findViewById(R.id.triphistory_row_score);
        this.adresseDebut = (TextView) itemView.findViewById(R.id.triphistory_row_adresseDebut);
        this.adresseFin = (TextView) itemView.findViewById(R.id.triphistory_row_adresseFin);
        this.header = (TextView) itemView.findViewById(R.id.triphistory_header_date);
        this.distance = (TextView) itemView.findViewById(R.id.triphistory_row_distance);

        this.context = context;
    }

    public void bindItemTrip(Trip trip)
    {
        score.setText(SGDriveUtils.doulbeNoDecimalFormater.format(trip.getScore()));
        // Lower-casing makes "Unknown" and "UNKNOWN" count as unknown; an empty or unknown address
        // shows common_noAdressMessage instead, and the end address follows the same rule.
        adresseDebut.setText(!trip.getAdresseDebut().toLowerCase().equals("unknown") && !trip.getAdresseDebut().toLowerCase().equals("")? trip.getAdresseDebut() : context.getString(R.string.common_noAdressMessage));
        adresseFin.setText(!trip.getAdresseFin().toLowerCase().equals("unknown") && !trip.getAdresseFin().toLowerCase().equals("")?trip.getAdresseFin() : context.getString(R.string.common_noAdressMessage));
        // Distance is rounded by the no-decimal formatter and the resulting text is placed into
        // the triphistory_distance format string.
        distance.setText(String.format(context.getResources().getString(R.string.triphistory_distance), SGDriveUtils.doulbeNoDecimalFormater.format(trip.getDistance())));

        // A null or empty weather value shows the sun icon, as a new row does, so a recycled
        // row does not keep another trip's icon.
        if(trip.getWeather()!=null && !trip.getWeather().equals(""))
        {
            // Codes "1" to "10" each pick one drawable by string equality; any other string falls
            // through to the default sun icon.
            switch (trip.getWeather())
            {
                case "1":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_sun));
                    break;
                case "2":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_rain_light));
                    break;
                case "3":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_rain));
                    break;
                case "4":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_rain_heavy));
                    break;
                case "5":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_snow_light));
                    break;
                case "6":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_snow));
                    break;
                case "7":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_snow_heavy));
                    break;
                case "8":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_brouillard));
                    break;
                case "9":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_hail));
                    break;
                case "10":
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_storm));
                    break;
                default:
                    weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_sun));
                    break;
            }
        }
        else
            weather.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meteo_sun));
    }

    /**
     * Used for header rows; sets only the date text and leaves the trip views untouched.
     */
    public void bindItemHeader(String title)
    {
        header.setText(title);
    }

    public ImageView getWeather() {
        return weather;
    }

    /**
     * Setters replace the view that later binds write into; text already in the old view is not
     * carried over.
     */
    public void setWeather(ImageView weather) {
        this.weather = weather;
    }

    public TextView getScore() {
        return score;
    }

    public void setScore(TextView score) {
        this.score = score;
    }

    public TextView getAdresseDebut() {
        return adresseDebut;
    }

    public void setAdresseDebut(TextView adresseDebut) {
        this.adresseDebut = adresseDebut;
    }

    public TextView getAdresseFin() {
        return adresseFin;
    }

    public void setAdresseFin(TextView adresseFin) {
        this.adresseFin = adresseFin;
    }
}
