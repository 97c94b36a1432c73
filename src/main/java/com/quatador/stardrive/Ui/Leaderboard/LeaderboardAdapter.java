package com.quatador.stardrive.Ui.Leaderboard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatador.stardrive.Data.Model.LeaderboardUser;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking list: one row (rank, pseudo, points) per LeaderboardUser, in the order given.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    private ArrayList<LeaderboardUser> data = new ArrayList<>();

    /**
     * Shows these rows instead of the current ones. The adapter keeps its own new list, which it
     * returns, so a list got earlier from getData is left as it was.
     */
    public ArrayList<LeaderboardUser> animateTo(List<LeaderboardUser> users) {
        return animateTo(users, false);
    }

    /**
     * As animateTo(users); up tells that the new rows came from above, which shows the same.
     */
    public ArrayList<LeaderboardUser> animateTo(List<LeaderboardUser> users, boolean up) {
        data = new ArrayList<>(users);
        notifyDataSetChanged();
        return data;
    }

    public ArrayList<LeaderboardUser> getData() {
        return data;
    }

    public ArrayList<LeaderboardUser> clearData() {
        return animateTo(new ArrayList<LeaderboardUser>());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaderboardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        LeaderboardUser user = data.get(position);
        holder.rank.setText(String.valueOf(user.getRank()));
        holder.pseudo.setText(user.getPseudo());
        holder.points.setText(SGDriveUtils.doulbeNoDecimalFormater.format(user.getPoints()));
    }

    static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView pseudo;
        final TextView points;

        LeaderboardViewHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.leaderboard_row_rank);
            pseudo = (TextView) itemView.findViewById(R.id.leaderboard_row_pseudo);
            points = (TextView) itemView.findViewById(R.id.leaderboard_row_points);
        }
    }
}
