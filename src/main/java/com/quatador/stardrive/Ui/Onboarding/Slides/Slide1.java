/*
 * A fragment for one page of the onboarding pager; its view is just the onboarding_slide1 layout,
 * inflated with no state or listeners.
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
 * First onboarding slide: the driving score.
 */
public class Slide1 extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still applies the layout's params.
        return inflater.inflate(
                R.layout.onboarding_slide1,
                container,
                false
        );
    }

}
