/*
 * Orders timeline entries oldest first by date; updateTimeline then reverses the sorted list to
 * show newest entries first.
 */
package com.quatador.stardrive.Tools.Comparator;

import com.quatador.stardrive.Data.Model.Timeline;

import java.util.Comparator;

public class CustomDateTimeline implements Comparator<Timeline> {
    @Override
    public int compare(Timeline o1, Timeline o2) {
        return o1.getDate().compareTo(o2.getDate());
    }
}
