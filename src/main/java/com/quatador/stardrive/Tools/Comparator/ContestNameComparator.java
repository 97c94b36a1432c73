/*
 * Orders contests by the contest name as stored, before any localisation, using the name's natural
 * compareTo ordering.
 */
package com.quatador.stardrive.Tools.Comparator;

import com.quatador.stardrive.Data.Model.BaselineContestsResponse;

import java.util.Comparator;

public class ContestNameComparator implements Comparator<BaselineContestsResponse> {
    @Override
    public int compare(BaselineContestsResponse o1, BaselineContestsResponse o2) {
            return o1.getContestName().compareTo(o2.getContestName());
    }
}
