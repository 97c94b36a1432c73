/*
 * Feeds one horizontal row of badges. Each item view gets a BadgeViewHolder, and bindItemBadge
 * stores the badge's translated description as the view's tag. All item views share one click
 * listener, which shows the tag in an AlertDialog with a single OK button; a view without a tag
 * does nothing. updateBadges swaps in a new list and redraws every row.
 */
package com.quatador.stardrive.Ui.Activite.Badge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatador.stardrive.Data.Model.Badge;
import com.quatador.stardrive.R;

import java.util.ArrayList;

public class BadgeAdapter extends RecyclerView.Adapter<BadgeViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until updateBadges runs.
     */
    ArrayList<Badge> badges;
    Context context;
    /**
     * The most recently built dialog, kept in a field so that its OnShowListener can reach the
     * dialog's button.
     */
    AlertDialog dialog;

    public BadgeAdapter(Context _context) {
        badges = new ArrayList<>();
        context = _context;

    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activite_badges_badge, parent, false);
        // One listener serves every item. It reads the description from the clicked view's tag
        // rather than from an adapter position.
        itemView.setOnClickListener(clickListener);

        return new BadgeViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int position) {
        holder.bindItemBadge(badges.get(position));

    }

    public void updateBadges(ArrayList<Badge> newBadges) {
        // The list is stored as given, and notifyDataSetChanged rebinds every visible row.
        badges = newBadges;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag comes from BadgeViewHolder.bindItemBadge. A view that has never been bound
            // has no tag and ignores the click.
            if (v.getTag() != null) {
                try {
                    // The view's context is cast to Activity. Any exception while building or
                    // showing the dialog is caught below and logged under the "dialog" tag.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Activity) v.getContext(), R.style.dialog);
                    alertDialogBuilder.setTitle("Description");
                    alertDialogBuilder
                            .setCancelable(true)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = alertDialogBuilder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // The color is set in onShow because the dialog's buttons are
                            // available only once it is shown.
                            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.blue));
                        }
                    });
                    dialog.setMessage(v.getTag().toString());
                    dialog.show();
                } catch (Exception e) {
                    Log.e("dialog", e.getMessage());
                }
            }

        }
    };
}
