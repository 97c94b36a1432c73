/*
 * Orders trips by start date (getDateDebut), earliest first; updateTrip then reverses the result
 * for newest first.
 */
package com.quatador.stardrive.Tools.Comparator;

import com.quatador.stardrive.Data.Model.Trip;

import java.util.Comparator;

public class TripDateComparator implements Comparator<Trip> {
    @Override
    public int compare(Trip o1, Trip o2) {
        return o1.getDateDebut().compareTo(o2.getDateDebut());
    }
}
