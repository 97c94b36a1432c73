package com.quatador.stardrive.Ui.Feedback;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quatador.stardrive.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Asks whether the user likes the app. A positive answer finishes with RESULT_OK, upon which the
 * home screen offers to rate the app; a negative one (or back) finishes with RESULT_CANCELED.
 */
@EActivity(R.layout.feedback)
public class FeedbackActivity extends AppCompatActivity {

    @Click(R.id.feedback_positive)
    void positive() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Click(R.id.feedback_negative)
    void negative() {
        Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
