/*
 * Extends the support-library ViewPager with both standard constructors and an override of
 * canScroll, which the pager consults to decide whether a child under a drag scrolls first; the
 * override returns the base result.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewpagerCustom extends ViewPager{



    public ViewpagerCustom(Context context) {
        super(context);
    }

    public ViewpagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x,
                                int y) {
        String tag = "";
        if(v != null && v.getTag() != null) tag = v.getTag().toString();
        if("badgescroll".equals(tag)){
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

}
