/*
 * Inflates parameters_main in a bare AppCompatActivity and checks that each settings row shows the
 * text, arrow visibility and text colour given by its XML attributes. It also checks the label and
 * sub-label of the detailed switch row. Each row is found first and its inner views are looked up
 * inside it, because the rows share the same inner ids.
 */
package com.quatador.stardrive.Ui.Misc;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatador.stardrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The settings rows read their XML attributes through their styleables: a label, whether to show
 * the arrow, a text colour, and for the detailed switch a sub-label.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterRowsLayoutTest {

    @Test
    public void settingsRowsShowTheirLayoutAttributes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // Inflated with no parent, so nothing is attached; the views are found directly in the
        // returned tree.
        View v = LayoutInflater.from(activity).inflate(R.layout.parameters_main, null);

        View logout = v.findViewById(R.id.parameters_logout);
        assertEquals("Se déconnecter", text(logout, R.id.parameters_row_text).getText().toString());
        assertEquals(View.GONE, logout.findViewById(R.id.parameters_row_arrow).getVisibility());
        // The colour resource is resolved to an int and compared with the colour the TextView
        // actually uses.
        assertEquals(activity.getResources().getColor(R.color.blue), text(logout, R.id.parameters_row_text).getCurrentTextColor());
        View faq = v.findViewById(R.id.parameter_faq);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.parameters_row_arrow).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.black), text(faq, R.id.parameters_row_text).getCurrentTextColor());

        assertEquals("Recevoir les notifications", text(v.findViewById(R.id.parameters_notification), R.id.parameters_switch_text).getText().toString());
        View challenge = v.findViewById(R.id.parameters_challengeParticipation);
        assertEquals("Participer au challenge", text(challenge, R.id.parameters_switch_detail_text).getText().toString());
        assertEquals("Vos points comptent pour le classement", text(challenge, R.id.parameters_switch_detail_subtext).getText().toString());
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }
}
