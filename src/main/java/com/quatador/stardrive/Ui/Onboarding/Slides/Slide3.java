/*
 * A pager fragment whose whole view is the inflated onboarding_slide3 layout; it keeps no state.
 */
package com.quatador.stardrive.Ui.Onboarding.Slides;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatador.stardrive.R;

/**
 * Third onboarding slide: the recorded trips.
 */
public class Slide3 extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot stays false because attaching here as well as in the fragment manager would
        // add the view to its parent twice.
        return inflater.inflate(
                R.layout.onboarding_slide3,
                container,
                false
        );
    }

}
