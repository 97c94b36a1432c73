/*
 * Orders contests by end date through its natural compareTo, so updateUserLeague finds the
 * earliest-ending contest at index 0.
 */
package com.quatador.stardrive.Tools.Comparator;

import com.quatador.stardrive.Data.Model.BaselineContestsResponse;

import java.util.Comparator;

public class ContestDateComparator implements Comparator<BaselineContestsResponse> {
    @Override
    public int compare(BaselineContestsResponse o1, BaselineContestsResponse o2) {
        return o1.getEndDate().compareTo(o2.getEndDate());
    }
}
