/*
 * Binds one Badge to a row item: the label and description keys are translated through getLocale,
 * and the BadgeView's duration, animation and value are set before init is called. The translated
 * description is stored as the item view's tag, where BadgeAdapter's click listener reads it. A
 * null badge leaves the view as it was.
 */
package com.quatador.stardrive.Ui.Activite.Badge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Misc.BadgeView;

public class BadgeViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private BadgeView badgeview;
    private String description;
    private Context context;
    private View itemView;

    /**
     * Looks up the title and badge views once, so each later bind reuses them.
     */
    public BadgeViewHolder(View itemView, Context context) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.activite_badges_badge_title);
        badgeview = (BadgeView) itemView.findViewById(R.id.activite_badges_badge_badgeview);
        this.context = context;
        this.itemView = itemView;

    }

    public void bindItemBadge(Badge badge){
        if (badge != null){
            // The badge's description and label are locale keys, resolved here through the content
            // resolver.
            description = SGDriveContentHelper.getLocale(context.getContentResolver(),badge.getDescription());
            title.setText(SGDriveContentHelper.getLocale(context.getContentResolver(),badge.getLabel()));

            // Duration, auto-animation, value and Utility.setBadgeValues are all applied before
            // init, which is called last on each bind.
            badgeview.setFullLengthDuration(Const.BADGEDURATION);
            badgeview.setAutoAnimation(true);
            badgeview.setValue(badge.getValue());

            Utility.setBadgeValues(badgeview,badge,context);

            badgeview.init(context, null, false);

            // Holders are recycled, so each bind overwrites the tag left by the previous badge.
            itemView.setTag(description);
            // Logs the icon ids and the value for every bind, under the "badges" tag.
            Crashlytics.log(Log.DEBUG, "badges", "empty id : " + badge.getIconEmpty());
            Crashlytics.log(Log.DEBUG, "badges", "filled id : " + badge.getIconFilled());
            Crashlytics.log(Log.DEBUG, "badges", "value : " + badge.getValue());
        }

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
