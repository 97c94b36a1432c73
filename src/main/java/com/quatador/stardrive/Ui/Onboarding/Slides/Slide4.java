/*
 * Shows the last onboarding slide, whose button ends onboarding. Depending on the flag the host
 * activity read from its launch intent, it either closes onboarding or opens sign-in first.
 */
package com.quatador.stardrive.Ui.Onboarding.Slides;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Ui.Onboarding.OnboardingBackgroundActivity;
import com.quatador.stardrive.Ui.SignIn.SigninActivity;

public class Slide4 extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(
                R.layout.onboarding_slide4,
                container,
                false
        );

        Button startApp = (Button) v.findViewById(R.id.onboarding_slide5_startApp);
        startApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is OnboardingBackgroundActivity, and any other host
                // throws ClassCastException. The Boolean is unboxed below, so it must not be null.
                Boolean fromParam = ((OnboardingBackgroundActivity) getActivity()).getFromParameter();
                if (fromParam) {
                    // Finishing alone returns to whichever screen started onboarding.
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), SigninActivity.class);
                    startActivity(intent);
                    // Finishing after starting sign-in removes onboarding from the back stack, so
                    // Back from sign-in does not return here.
                    getActivity().finish();
                }
            }
        });


        return v;
    }

}
