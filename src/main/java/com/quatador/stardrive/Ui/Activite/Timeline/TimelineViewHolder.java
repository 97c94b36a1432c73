/*
 * Fills one timeline row or one date header from a Timeline entry. bindItemTimeline chooses the
 * icon, title, subtitle and experience text from the entry's category, looking up badges and
 * localized labels through the content provider for badge wins. It then shows a new marker whose
 * fade animation runs once per entry id, tracked in RootActivity's static animated-badges list.
 * bindItemHeader only sets the header's date text.
 */
package com.quatador.stardrive.Ui.Activite.Timeline;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.Data.Model.Timeline;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;

import java.util.ArrayList;

/**
 * Timeline row's viewholder for RecyclerView Adapter.
 * 
 */
public class TimelineViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView subtitle;
    private TextView exp;
    private TextView date;
    private ImageView icon;
    private TextView newText;
    private Context context;
    ArrayList<Badge> badges;
    /**
     * Loaded from the assets of the RootActivity instance for each holder created, and applied to
     * the new marker.
     */
    Typeface font = Typeface.createFromAsset(RootActivity.getInstance().getAssets(), "Roboto-Bold.ttf");

    /**
     * Default constructor.
     *
     * @param itemView
     * @param context
     */
    public TimelineViewHolder(View itemView, Context context) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.activite_timeline_list_title);
        subtitle = (TextView) itemView.findViewById(R.id.activite_timeline_list_subtitle);
        exp = (TextView) itemView.findViewById(R.id.activite_timeline_list_exp);
        date = (TextView) itemView.findViewById(R.id.activite_timeline_list_header);
        icon = (ImageView) itemView.findViewById(R.id.activite_timeline_list_icon);
        newText = (TextView) itemView.findViewById(R.id.activite_timeline_new);
        this.context = context;

    }

    /**
     * Method to show timeline data in table's row.
     *
     * @param timeline
     * @param isNew
     */
    public void bindItemTimeline(Timeline timeline, boolean isNew) {
        // Reset on each bind because a recycled row may have been a level-up row, which hides this
        // view.
        exp.setVisibility(View.VISIBLE);

        if ("won_badge".equals(timeline.getCategory())) {
            // Parsed as a number, then formatted without decimals into the timeline_xp string.
            Double points = Double.valueOf(timeline.getExp());
            exp.setText(String.format(context.getResources().getString(R.string.timeline_xp), SGDriveUtils.doulbeNoDecimalFormater.format(points)));
            // Read on every bind, so rows bound after the achievements sync find its badges.
            badges = SGDriveContentHelper.getBadges(context.getContentResolver());
            // Cleared first, so a tag that matches no badge shows nothing of the recycled row.
            title.setText("");
            subtitle.setText("");
            icon.setImageDrawable(null);
            for (Badge badge : badges) {
                String tag = badge.getLabel();
                // Drops the last five characters of the label before comparing, so the first 7
                // characters of a 12-character label are matched against the achievement tag.
                tag = tag.substring(0, tag.length() - 5);
                // Every badge is checked, so if several match, the last one sets the subtitle and
                // icon.
                if (tag.equals(timeline.getAchievementTag())) {
                    subtitle.setText(SGDriveContentHelper.getLocale(context.getContentResolver(), badge.getLabel()));
                    // A result of -1 leaves the icon cleared.
                    if (Utility.getBadgeFull(badge.getLabel()) != -1) {
                        icon.setImageResource(Utility.getBadgeFull(badge.getLabel()));
                    }
                    title.setText(context.getString(R.string.activite_timeline_won_badge));
                }
            }
        } else if ("level_upgraded".equals(timeline.getCategory())) {
            exp.setVisibility(View.INVISIBLE);
            title.setText(context.getString(R.string.activite_timeline_level_up));
            // The level number is inserted into the level-up subtitle format.
            subtitle.setText(String.format(context.getString(R.string.activite_timeline_level_up_subtitle), timeline.getLevelObtained()));
            icon.setImageResource(R.drawable.medaille_empty);

        } else if ("trip_share".equals(timeline.getCategory())) {
            double points = 0.;
            // A null or blank exp is shown as 0 points.
            if (timeline.getExp() != null && !timeline.getExp().trim().equals("")) {
                points = Double.valueOf(timeline.getExp());
            }
            exp.setText(String.format(context.getResources().getString(R.string.timeline_xp), SGDriveUtils.doulbeNoDecimalFormater.format(points)));
            title.setText(context.getString(R.string.activite_timeline_share));
            subtitle.setText(context.getString(R.string.activite_timeline_share_trip));
            icon.setImageResource(R.drawable.partage_empty);
        } else if ("home_share".equals(timeline.getCategory())) {
            Double points = Double.valueOf(timeline.getExp());
            exp.setText(String.format(context.getResources().getString(R.string.timeline_xp), SGDriveUtils.doulbeNoDecimalFormater.format(points)));
            title.setText(context.getString(R.string.activite_timeline_share));
            subtitle.setText(context.getString(R.string.activite_timeline_share_home));
            icon.setImageResource(R.drawable.partage_empty);
        }

        if (isNew) {
            newText.setText(context.getString(R.string.activite_timeline_new));
            newText.setTypeface(font);
            // The marker text shows on every bind while the entry is new, but the animation starts
            // only the first time an id is bound. The id is recorded before animating so later
            // binds skip it.
            if (!RootActivity.findAnimatedBadgeId(timeline.getId())) {
                RootActivity.addToAnimatedBadges(timeline.getId());
                animateNew();
            }
        } else {
            newText.setText("");
        }
    }

    /**
     * Method to show timeline data for section's header.
     *
     * @param timeline
     */
    public void bindItemHeader(Timeline timeline) {
        // With no entry or no date, a recycled header keeps its previous text.
        if (timeline != null && timeline.getDate() != null) {
            date.setText(SGDriveUtils.DateFormater.format(timeline.getDate()));
        }
    }

    /**
     * Method to execute animation for new event.
     */
    private void animateNew() {
        // Posted to the RootActivity UI thread because the animation touches a view.
        RootActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500); //You can manage the blinking time with this parameter
                anim.setStartOffset(500);
                anim.setRepeatMode(Animation.RESTART);
                // Two repeats give three fade-ins in all, each from invisible to opaque.
                anim.setRepeatCount(2);
                newText.startAnimation(anim);
            }
        });
    }
}
