/*
 * Shows an information screen for one leaderboard league. onCreate inflates the layout, binds the
 * title, the HTML description WebView, the league icon and a close button that finishes the
 * activity. It then reads the optional "league" string extra from the launching intent and passes
 * it to setTitleAndDescription. That method fills all three views for four known league keys. Any
 * other key leaves them as the layout defines them.
 */
package com.quatador.stardrive.Ui.Leaderboard.ChallengeInformation;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Ui.Misc.AutoResizeTextView;

public class Information extends AppCompatActivity {

    private AutoResizeTextView title;
    private WebView description;
    private ImageView leagueIcon;
    private ImageButton close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_information);

        title = (AutoResizeTextView)findViewById(R.id.leaderboard_information_title);
        description = (WebView)findViewById(R.id.leaderboard_information_description);
        leagueIcon = (ImageView)findViewById(R.id.leaderboard_information_icon);

        close = (ImageButton)findViewById(R.id.leaderboard_information_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Information.this.finish();
            }
        });

        // The extra may be absent, for example when the activity is started without it; the null
        // check then skips setTitleAndDescription and the views keep their layout content.
        String league = getIntent().getStringExtra("league");
        if(league != null)
            setTitleAndDescription(league);
    }

    /**
     * Matches the key by exact, case-sensitive equality against four fixed strings ("Gold_league"
     * matches nothing). Each branch runs the same three steps, with its own string and drawable
     * resources.
     */
    private void setTitleAndDescription(String league)
    {
        if("bronze_league".equals(league))
        {
            // A color of 0 is fully transparent in ARGB, so whatever lies behind the WebView shows
            // through the HTML instead of a white page.
            description.setBackgroundColor(0);
            description.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // The description string resource is passed as HTML markup, not as a URL, with UTF-8
            // encoding and no base URL, so it is rendered as page content.
            description.loadDataWithBaseURL(null, getString(R.string.leaderboard_information_bronze_description), "text/html", "utf-8", null);

            title.setText(getString(R.string.leaderboard_information_bronze_title));

            this.leagueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.league_bronze));
        }
        else if("silver_league".equals(league))
        {
            description.setBackgroundColor(0);
            description.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            description.loadDataWithBaseURL(null, getString(R.string.leaderboard_information_silver_description), "text/html", "utf-8", null);

            title.setText(getString(R.string.leaderboard_information_silver_title));

            this.leagueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.league_silver));
        }
        else if("gold_league".equals(league))
        {
            description.setBackgroundColor(0);
            description.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            description.loadDataWithBaseURL(null, getString(R.string.leaderboard_information_gold_description), "text/html", "utf-8", null);

            title.setText(getString(R.string.leaderboard_information_gold_title));

            this.leagueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.league_gold));
        }
        else if("hof_league".equals(league))
        {
            description.setBackgroundColor(0);
            description.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            description.loadDataWithBaseURL(null, getString(R.string.leaderboard_information_hof_description), "text/html", "utf-8", null);

            title.setText(getString(R.string.leaderboard_information_hof_title));

            this.leagueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.league_hof));
        }
    }
}
