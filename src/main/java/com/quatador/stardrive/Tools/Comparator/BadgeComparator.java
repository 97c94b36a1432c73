/*
 * Orders badges in ascending order of the integer returned by getOrder, so lower order values come
 * first.
 */
package com.quatador.stardrive.Tools.Comparator;

import com.quatador.stardrive.Data.Model.Badge;

import java.util.Comparator;

public class BadgeComparator implements Comparator<Badge> {
    @Override
    public int compare(Badge o1, Badge o2) {
        return o1.getOrder() - o2.getOrder();
    }
}
