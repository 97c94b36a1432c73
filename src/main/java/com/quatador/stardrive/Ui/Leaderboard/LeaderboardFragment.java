/*
 * Shows a ranked leaderboard for the contests stored by the local content provider, paging ranks
 * in from a web service as the list scrolls. initUI loads the contests, fills the spinner, selects
 * the user's league and shows the running, not-yet-started or no-challenge layout. Each spinner
 * selection goes to onSelection, which resets paging through clearPodium and requests a first rank
 * range. Scrolling calls loadMoreUsers, which extends the bottom range
 * (currentStartRange/currentEndRange) or the top range (scrollTopStartRange/scrollTopEndRange) by
 * pages of up to 15 ranks and merges them into the adapter. data mirrors the adapter's rows and
 * feeds the podium and the search for the user's row.
 */
package com.quatador.stardrive.Ui.Leaderboard;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.BaselineContestRankingRequest;
import com.quatador.stardrive.Data.Model.BaselineContestRankingResponse;
import com.quatador.stardrive.Data.Model.BaselineContestsResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.LeaderboardUser;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;
import com.quatador.stardrive.Tools.Ui.DividerItemDecoration;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Leaderboard.ChallengeInformation.Information;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Challenge fragment
 */
public class LeaderboardFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. Filled in initUI; its index order matches the
     * spinner entries and contestsName, and onSelection and loadMoreUsers index it by spinner
     * position.
     */
    public static List<BaselineContestsResponse> contestsList;
    /**
     * Localized contest names in the same order as contestsList; they are the spinner entries, and
     * getContestByName and selectLeague match against them.
     */
    public static ArrayList<String> contestsName = new ArrayList<>();
    /** Infos / Data parts fields **/
    TextView totalDistance;
    TextView challengeEndDate;
    TextView challengeBeginDate;
    /**
     * Shows the selected contest's active user count.
     */
    TextView noDriver;
    /**
     * Speciall fields
     **/
    TextView leaguePlaceholder;
    /**
     * Shows the number of days before a league starts, filled by showChallengeNotYet.
     */
    TextView challengeNotYetStartedLayoutTextview;
    /**
     * Made visible while a ranking request is pending, with the list hidden; every callback hides
     * it again.
     */
    ProgressBar loader;
    /**
     * Leaderboard fields
     **/
    RecyclerView listLeaderboard;
    /**
     * The list last returned by the adapter's animateTo or clearData; updatePodium reads its first
     * three rows and findUserRank searches it.
     */
    ArrayList<LeaderboardUser> data = new ArrayList<>();
    /**
     * Snapshot of the adapter's rows taken just before a page load empties the adapter.
     */
    ArrayList<LeaderboardUser> tempData;
    /**
     * Opens the league information screen for currentLeagueName.
     */
    ImageView leagueInfo;
    /**
     * Tapping it opens the league spinner.
     */
    ImageView leagueIndicator;
    /**
     * Vertical layout manager whose smooth scroll uses a fixed duration; the scroll listener also
     * reads positions from it.
     */
    LinearLayoutManager mLayoutManager;
    // current range of loaded leaderboard ranks (bottom part)
    private int currentStartRange;
    /**
     * Last rank loaded at the bottom; the next downward page starts at currentEndRange + 1 and
     * never passes currentLeagueActiveUsers.
     */
    private int currentEndRange;
    // current range of loaded leaderboard ranks (top part)
    private int scrollTopStartRange;
    /**
     * Last rank of the next upward page is derived from scrollTopStartRange, so both top fields
     * start equal after an initial load.
     */
    private int scrollTopEndRange;
    // current league nb active user
    private int currentLeagueActiveUsers;
    // true when ranks above the loaded ones can still be fetched
    private boolean upPossible;
    // Number of max loaded users for current league
    private int maxLeaderboardUser;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Scroll metrics, refreshed on every onScrolled call.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private TextView pseudoFirst, pseudoSecond, pseudoThird;
    private TextView pointsFirst, pointsSecond, pointsThird;
    private ImageView iconFirst, iconSecond, iconThird;
    private TextView pseudo;
    private TextView points;
    private TextView position;
    /**
     * Index of the league being shown; each ranking callback compares the index it was requested
     * for against this one.
     */
    private int currentSpinnerPosition;
    /**
     * Static adapter shared by all instances; initUI replaces it with a new one each time a view
     * is created.
     */
    private static LeaderboardAdapter adapter;

    /**
     * These four layouts are switched between by showNoChallenge, showChallengeRunning and
     * showChallengeNotYet.
     */
    LinearLayout challengeOffLayout;
    LinearLayout challengeOnLayout;
    LinearLayout challengeNotYetStartedLayout;
    LinearLayout challengeHeader;

    // header
    ImageView leagueIcon;
    Spinner spinner;

    /**
     * Raw (not localized) contest name of the selected league, passed to the information screen.
     */
    String currentLeagueName;
    /**
     * Root view; updateLeaderboardContestInfo looks header views up on it again.
     */
    View v;

    /**
     * Returns whichever adapter was created most recently by any instance, since the field is
     * static.
     */
    public static LeaderboardAdapter getAdapter() {
        return adapter;
    }

    public static void setAdapter(LeaderboardAdapter adapter) {
        LeaderboardFragment.adapter = adapter;
    }

    public List<BaselineContestsResponse> getContestsList() {
        return contestsList;
    }

    /**
     * Writes the static field, so the list changes for every instance.
     */
    public void setContestsList(List<BaselineContestsResponse> contestsList) {
        this.contestsList = contestsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.leaderboard, container, false);
        // initUI runs before the podium TextViews below are assigned, which is why showPodium and
        // clearPodium test them for null.
        initUI(v);
        pseudoFirst = (TextView) v.findViewById(R.id.leaderboard_podium1_name);
        pointsFirst = (TextView) v.findViewById(R.id.leaderboard_podium1_points);
        pseudoSecond = (TextView) v.findViewById(R.id.leaderboard_podium2_name);
        pointsSecond = (TextView) v.findViewById(R.id.leaderboard_podium2_points);
        pseudoThird = (TextView) v.findViewById(R.id.leaderboard_podium3_name);
        pointsThird = (TextView) v.findViewById(R.id.leaderboard_podium3_points);
        // Log Answers
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Challenge").putContentType("view"));
        return v;
    }

    /**
     * Binds views, wires the click, scroll and spinner listeners, sets the starting paging state,
     * creates the adapter and fills the spinner and header from the stored contests.
     */
    private void initUI(View v) {
        totalDistance = (TextView) v.findViewById(R.id.leaderboard_totalDistance);
        challengeEndDate = (TextView) v.findViewById(R.id.leaderboard_challengeEndDate);
        challengeBeginDate = (TextView) v.findViewById(R.id.leaderboard_challengeBeginDate);
        noDriver = (TextView) v.findViewById(R.id.leaderboard_noDriver);
        challengeNotYetStartedLayoutTextview = (TextView) v.findViewById(R.id.challengeNotYetStartedLayout_text);
        leagueIcon = (ImageView) v.findViewById(R.id.leaderboard_leagueIcon);
        leagueInfo = (ImageView) v.findViewById(R.id.leaderboard_leagueInfo);
        leagueIndicator = (ImageView) v.findViewById(R.id.leaderboard_leagueindicator);
        challengeOffLayout = (LinearLayout) v.findViewById(R.id.challengeOffLayout);
        challengeOnLayout = (LinearLayout) v.findViewById(R.id.challengeOnLayout);
        challengeNotYetStartedLayout = (LinearLayout) v.findViewById(R.id.challengeNotYetStartedLayout);
        challengeHeader = (LinearLayout) v.findViewById(R.id.leaderboard_challengeHeader);
        leaguePlaceholder = (TextView) v.findViewById(R.id.leaderboard_leaguePlaceholder);
        listLeaderboard = (RecyclerView) v.findViewById(R.id.leaderboard_list);
        loader = (ProgressBar) v.findViewById(R.id.leaderboard_loader);
        spinner = (Spinner) v.findViewById(R.id.leaderboard_league);

        leagueInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Information.class);
                // currentLeagueName stays null until onSelection has run for a league.
                i.putExtra("league", currentLeagueName);
                startActivity(i);
            }
        });

        leagueIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });

        // First load covers ranks 1 to 31; the loaded row count is capped at 5000 by
        // loadMoreUsers.
        currentStartRange = 1;
        currentEndRange = 31;
        currentSpinnerPosition = 0;
        currentLeagueActiveUsers = 0;
        upPossible = false;
        maxLeaderboardUser = 5000;
        // A fresh adapter replaces the static one, so rows from a previous view are not carried
        // over.
        adapter = new LeaderboardAdapter();

        // Only smoothScrollToPosition is overridden; scrollToPosition calls elsewhere jump without
        // animation.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Each call reports the time of a 1000-pixel scroll whatever dx is, so the
                        // scroll speed does not follow the distance.
                        return super.calculateTimeForScrolling(1000);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Direction comes from the outer layout manager, which knows the current
                        // layout.
                        return mLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        // load more users while scrolling down or up
        listLeaderboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                totalItemCount = mLayoutManager.getItemCount();
                visibleItemCount = listLeaderboard.getChildCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();


                // loading stays true until the item count grows past previousTotal, meaning a load
                // has added rows. Example: previousTotal 0 and a first page of 31 rows gives
                // loading false and previousTotal 31.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                if (!loading) {
                    // With visibleThreshold 0 a downward load starts once the last row is on
                    // screen. Example: 31 rows, 10 visible, first visible 21 gives 31 - 10 = 21 <=
                    // 21, so the next page is requested.
                    if (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                        loading = true;
                        loadMoreUsers(false);
                    }
                    // An upward load needs the second row as the first visible one, a scroll
                    // upward (dy < 0) and upPossible, which only the window-around-rank case in
                    // onSelection sets.
                    if (firstVisibleItem == 1) {
                        if (upPossible && dy < 0) {
                            loading = true;
                            loadMoreUsers(true);
                        }
                    }
                }
            }
        });
        listLeaderboard.setLayoutManager(mLayoutManager);
        listLeaderboard.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        listLeaderboard.setAdapter(adapter);

        // Every selection, including one made in code by selectLeague, goes to onSelection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onSelection(position, loader);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //get contests list
        contestsList = SGDriveContentHelper.getContests(getActivity().getContentResolver(), true);
        if (contestsList != null && contestsList.size() > 0) {
            // Rebuilt in contestsList order so that spinner position i names contest i.
            contestsName = new ArrayList<>();
            for (BaselineContestsResponse contestsResponse : contestsList) {
                String name = SGDriveContentHelper.getLocale(getActivity().getContentResolver(), contestsResponse.getContestName());
                contestsName.add(name);
            }
            if (contestsName == null) {
                Crashlytics.log(Log.INFO, "LeaderboardFragment", "No contest available");
            }
            if (contestsName != null && contestsName.size() > 0) {
                String[] arr = new String[contestsName.size()];
                arr = contestsName.toArray(arr);
                // Row layout for the closed spinner; the dropdown uses a separate layout.
                ArrayAdapter<String> lleagueList = new ArrayAdapter<>(getActivity(), R.layout.leaderboard_spinner_row, arr);
                lleagueList.setDropDownViewResource(R.layout.leaderboard_spinner);
                spinner.setAdapter(lleagueList);

                // Selects the user's league before the header is filled.
                selectLeague();
                // Update contest datas;
                BaselineContestsResponse contest = getContestByName(contestsName.get(0));
                if (contest != null) {
                    // update total distance
                    totalDistance.setText(SGDriveUtils.doulbeNoDecimalFormater.format(contest.getTotalKms()));
                    // update challenge begin date
                    Date date = null;
                    try {
                        date = SGDriveUtils.DateFormaterTripResponse.parse(contest.getStartDate());
                    } catch (ParseException e) {
                        Crashlytics.log(Log.ERROR, "LeaderboardFragment", "unparsable contest start date");
                    }
                    Date endate = null;
                    try {
                        endate = SGDriveUtils.DateFormaterTripResponse.parse(contest.getEndDate());
                    } catch (ParseException e) {
                        Crashlytics.log(Log.ERROR, "LeaderboardFragment", "unparsable contest end date");
                    }
                    challengeBeginDate.setText(String.format(getString(R.string.leaderboard_challengeBeginDate), String.valueOf(SGDriveUtils.DateFormaterDays.format(date))));
                    challengeEndDate.setText(String.format(getString(R.string.leaderboard_challengeEndDate), String.valueOf(SGDriveUtils.DateFormaterDays.format(endate))));
                    // update number of user
                    noDriver.setText(String.valueOf(contest.getActiveUsers()));
                    // update league icon
                    if (Utility.getLeagueIcon(contest.getContestName()) != -1) {
                        leagueIcon.setImageResource(Utility.getLeagueIcon(contest.getContestName()));
                    } else {
                        leagueIcon.setImageResource(R.drawable.league_hof);
                    }
                }
                // The layout choice looks at the earliest start date across all contests, not only
                // the selected one.
                int nextChallenge = nextLeagueStartIn(contestsList);
                if (nextChallenge >= 0) { // There is a future challenge not started yet
                    showChallengeNotYet(nextChallenge);
                } else {
                    showChallengeRunning();
                }
                BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
                if (user != null) {
                    // A missing rank counts as 0. The rank itself is used as the adapter position
                    // here, while scrollToUser searches data for the user's row instead.
                    int position = Integer.valueOf(user.getLeagueRank() == null ? "0" : user.getLeagueRank());
                    // Scroll to user
                    if (position > 3) {
                        if (listLeaderboard != null)
                            listLeaderboard.scrollToPosition(position);
                    } else {
                        if (listLeaderboard != null)
                            listLeaderboard.scrollToPosition(1);
                    }
                }
            }
        } else {
            // No stored contests: the spinner is hidden and the placeholder and off layout are
            // shown.
            showNoChallenge();
        }
    }

    /**
     * Resets the list and podium and fills the header for the chosen league, then picks how to
     * load. The user's own league is loaded around their rank. Any other league, or the user's
     * league when the rank is 0 or missing or there is no league name, loads from ranks 1 to 31.
     * Nothing is loaded when the league has not started or no user is logged in.
     */
    private void onSelection(int position, final ProgressBar loader) {
        // Set first so that callbacks of requests for an earlier selection see a different index
        // and drop their answer.
        currentSpinnerPosition = position;
        // Resets paging to ranks 1 to 31 and 0 active users; the branches below rely on that
        // reset.
        clearPodium();

        if (contestsName == null) {
            scrollToUser();
            return;
        }
        if (position >= contestsList.size()) {
            Crashlytics.log(Log.ERROR, "Leaderboard onItemSelected", "Index of spinner adapter out of range vs ContestList size");
            return;
        }
        currentLeagueName = contestsList.get(position).getContestName();
        // update contest data;
        updateLeaderboardContestInfo(position);

        // leagueStartIn gives a positive day count only when the start is at least a full day
        // ahead. Example: a start 36 hours ahead gives 1 and the not-started layout; 20 hours
        // ahead gives -1 and the running layout.
        int willStartIn = leagueStartIn(contestsList.get(position));
        if (willStartIn >= 0) {
            showChallengeNotYet(willStartIn);
            return;
        } else {
            showChallengeRunning();
            BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
            if (user == null) {
                return;
            }
            // Without a league name or rank the league is loaded from the top, as for any other
            // league.
            if (user.getLeagueName() == null || user.getLeagueRank() == null) {
                fetchOtherLeague(position, loader);
            } else {
                // Raw contest names are compared here, not the localized spinner texts.
                if (user.getLeagueName().equals(contestsList.get(position).getContestName())) {
                    // user in the podium -> fetch from the top of the leaderboard
                    if (Double.valueOf(user.getLeagueRank()) <= 3 && Double.valueOf(user.getLeagueRank()) != 0) {
                        // Rank 1 to 3: one request for ranks currentStartRange to currentEndRange,
                        // which are 1 to 31 after clearPodium, so the podium is the first three
                        // rows.
                        final BaselineContestRankingRequest requestPodium = new BaselineContestRankingRequest();
                        requestPodium.setContestId(contestsList.get(position).getId());
                        requestPodium.setStartRange(currentStartRange);
                        requestPodium.setEndRange(currentEndRange);
                        // Top range set to 1 so an upward load never finds ranks above 4 to fetch.
                        scrollTopStartRange = 1;
                        scrollTopEndRange = 1;
                        requestPodium.setVisibilityOption(true);
                        // The adapter is emptied and the list hidden until the answer arrives.
                        data = getAdapter().animateTo(new ArrayList<LeaderboardUser>());
                        updatePodium();
                        listLeaderboard.setVisibility(View.GONE);
                        if (loader != null) {
                            loader.setVisibility(View.VISIBLE);
                        }

                        BaselineClientHolder.getService().getContestRanking(requestPodium, new Callback<ArrayList<BaselineContestRankingResponse>>() {
                            @Override
                            public void success(ArrayList<BaselineContestRankingResponse> baselineContestRankingResponses, Response response) {
                                // An answer for a league no longer selected is dropped.
                                if (position != currentSpinnerPosition) return;
                                final ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();
                                for (BaselineContestRankingResponse responseRanking : baselineContestRankingResponses) {
                                    leaderboardUsers.add(new LeaderboardUser(responseRanking.getUserContest().getUserPoints(), responseRanking.getUserContest().getRank(), responseRanking.getUser().getDisplayName()));
                                }
                                data = getAdapter().animateTo(leaderboardUsers);
                                updatePodium();
                                scrollToUser();
                                listLeaderboard.setVisibility(View.VISIBLE);
                                if (loader != null) {
                                    loader.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                listLeaderboard.setVisibility(View.VISIBLE);
                                if (loader != null) {
                                    loader.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (Double.valueOf(user.getLeagueRank()) > 3) {
                        // user out of the podium, get the podium infos
                        final BaselineContestRankingRequest requestPodium = new BaselineContestRankingRequest();
                        requestPodium.setContestId(contestsList.get(position).getId());
                        // get User rank to request the podium in a first step
                        final int rank = Integer.valueOf(user.getLeagueRank());

                        requestPodium.setStartRange(1);
                        requestPodium.setEndRange(3);
                        requestPodium.setVisibilityOption(true);
                        // Captured copy of the position for the nested callbacks.
                        final int positionTemp = position;
                        data = getAdapter().animateTo(new ArrayList<LeaderboardUser>());
                        updatePodium();
                        listLeaderboard.setVisibility(View.GONE);
                        if (loader != null) {
                            loader.setVisibility(View.VISIBLE);
                        }
                        BaselineClientHolder.getService().getContestRanking(requestPodium, new Callback<ArrayList<BaselineContestRankingResponse>>() {
                            @Override
                            public void success(final ArrayList<BaselineContestRankingResponse> baselineContestRankingResponsesTemp, Response response) {
                                if (positionTemp != currentSpinnerPosition) return;
                                final ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();
                                BaselineContestRankingRequest requestList = new BaselineContestRankingRequest();
                                requestList.setContestId(contestsList.get(positionTemp).getId());
                                // Window of 32 ranks from rank - 15 to rank + 16. Example: rank
                                // 100 requests 85 to 116 and allows upward loads. Rank 10 gives
                                // -5, so it becomes 4 to 31 with no upward loads, since ranks 4
                                // onward join the podium.
                                currentStartRange = rank - 15;
                                currentEndRange = rank + 16;
                                upPossible = true;
                                if (currentStartRange <= 4) {
                                    currentStartRange = 4;
                                    currentEndRange = 31;
                                    upPossible = false;
                                }
                                // Clamped to the active user count. Example: 20 active users turn
                                // 4 to 31 into 4 to 20.
                                if (currentEndRange > currentLeagueActiveUsers) {
                                    currentEndRange = currentLeagueActiveUsers;
                                }
                                // Both top fields set to the window start, so the first upward
                                // page ends one rank above it.
                                scrollTopStartRange = currentStartRange;
                                scrollTopEndRange = currentStartRange;
                                requestList.setStartRange(currentStartRange);
                                requestList.setEndRange(currentEndRange);
                                requestList.setVisibilityOption(true);
                                BaselineClientHolder.getService().getContestRanking(requestList, new Callback<ArrayList<BaselineContestRankingResponse>>() {
                                    @Override
                                    public void success(ArrayList<BaselineContestRankingResponse> baselineContestRankingResponses, Response response) {
                                        if (positionTemp != currentSpinnerPosition) return;
                                        // Podium rows go first and the window after them, so
                                        // data[0..2] is the podium that updatePodium shows and
                                        // upward pages are inserted at index 3.
                                        for (BaselineContestRankingResponse responsetmp : baselineContestRankingResponsesTemp) {
                                            double point = responsetmp.getUserContest().getUserPoints();
                                            leaderboardUsers.add(new LeaderboardUser(point, responsetmp.getUserContest().getRank(), responsetmp.getUser().getDisplayName()));
                                        }

                                        for (BaselineContestRankingResponse responseRanking : baselineContestRankingResponses) {
                                            double point = responseRanking.getUserContest().getUserPoints();
                                            leaderboardUsers.add(new LeaderboardUser(point, responseRanking.getUserContest().getRank(), responseRanking.getUser().getDisplayName()));
                                        }
                                        data = getAdapter().animateTo(leaderboardUsers);
                                        updatePodium();
                                        scrollToUser();
                                        listLeaderboard.setVisibility(View.VISIBLE);
                                        if (loader != null) {
                                            loader.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        listLeaderboard.setVisibility(View.VISIBLE);
                                        if (loader != null) {
                                            loader.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                listLeaderboard.setVisibility(View.VISIBLE);
                                if (loader != null) {
                                    loader.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (Integer.valueOf(user.getLeagueRank()) == 0) {
                        fetchOtherLeague(position, loader);
                    }
                } else {
                    fetchOtherLeague(position, loader);
                }
            }
        }
        // Runs before any answer has arrived; the success callbacks call scrollToUser again once
        // data holds the new rows.
        scrollToUser();
    }


    /**
     * Shown when no contest is stored: spinner and indicator hidden, placeholder shown.
     */
    private void showNoChallenge() {
        leagueIndicator.setVisibility(View.GONE);
        challengeOnLayout.setVisibility(View.GONE);
        challengeOffLayout.setVisibility(View.VISIBLE);
        challengeNotYetStartedLayout.setVisibility(View.GONE);
        challengeHeader.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        leaguePlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list layout and header and hides the not-started and off layouts.
     */
    private void showChallengeRunning() {
        leagueIndicator.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        leaguePlaceholder.setVisibility(View.GONE);
        challengeOnLayout.setVisibility(View.VISIBLE);
        challengeNotYetStartedLayout.setVisibility(View.GONE);
        challengeHeader.setVisibility(View.VISIBLE);
        challengeOffLayout.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Callers pass only values of 1 or more, since the day helpers return -1 or a positive count
     * and callers test >= 0, so the first branch covers one day.
     */
    private void showChallengeNotYet(int nextChallenge) {
        leagueIndicator.setVisibility(View.VISIBLE);
        challengeOnLayout.setVisibility(View.GONE);
        challengeOffLayout.setVisibility(View.GONE);
        challengeNotYetStartedLayout.setVisibility(View.VISIBLE);
        challengeHeader.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        leaguePlaceholder.setVisibility(View.GONE);
        if (nextChallenge <= 1) {
            challengeNotYetStartedLayoutTextview.setText(String.format(getString(R.string.leaderboard_challenge_not_started_yet_1_day), nextChallenge));
        } else {
            challengeNotYetStartedLayoutTextview.setText(String.format(getString(R.string.leaderboard_challenge_not_started_yet), nextChallenge));
        }
    }

    /**
     * Number of days before the earliest league start
     *
     * @param leagueList to be checked
     * @return days until the earliest start date, or -1 if it is not in the future
     */
    public static int nextLeagueStartIn(List<BaselineContestsResponse> leagueList) {
        Date firstStart = null;
        Date currentDate = null;
        // The first contest seeds firstStart; each later start date replaces it when earlier.
        for (BaselineContestsResponse contest : leagueList) {
            // find the lower start Date
            if (firstStart == null) {
                try {
                    firstStart = SGDriveUtils.DateFormaterTripResponse.parse(contest.getStartDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            try {
                currentDate = SGDriveUtils.DateFormaterTripResponse.parse(contest.getStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (firstStart.getTime() > currentDate.getTime()) {
                firstStart = currentDate;
            }
        }
        // Returns -1 for an empty list, since daysBetween gives -1 for a null date.
        return daysBetween(new Date(), firstStart) > 0 ? daysBetween(new Date(), firstStart) : -1;
    }

    /**
     * Days until this contest's start, or -1 when the start is less than a day ahead, in the past
     * or unparsable, since a null date gives -1 from daysBetween.
     */
    public static int leagueStartIn(BaselineContestsResponse contest) {
        Date firstStart = null;

        try {
            firstStart = SGDriveUtils.DateFormaterTripResponse.parse(contest.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return daysBetween(new Date(), firstStart) > 0 ? daysBetween(new Date(), firstStart) : -1;
    }

    /**
     * Whole days from d1 to d2, with the long millisecond difference divided by 86,400,000 and
     * truncated toward zero. Example: 1.9 days gives 1, and half a day in the past gives 0.
     * Returns -1 when either date is null.
     */
    public static int daysBetween(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return -1;
        }
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Select league according to the user leagueName
     */
    private void selectLeague() {

        boolean contestFound = false;
        // The user's league name is localized and compared with each entry; when several entries
        // match, the last one stays selected.
        for (int i = 0; i < contestsName.size(); i++) {
            if (SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver()) != null) {
                if (SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver()).getLeagueName() != null) {
                    if (SGDriveContentHelper.getLocale(getActivity().getContentResolver(), (SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver()).getLeagueName())).equals(contestsName.get(i))) {
                        spinner.setSelection(i);
                        contestFound = true;
                    }
                }
            }
        }
        // No match, or no logged user or league name, falls back to the first league.
        if (!contestFound) {
            spinner.setSelection(0);
        }
    }

    /**
     * Scroll the list to the logged user
     */

    private void scrollToUser() {
        if (getActivity() == null) {
            return;
        }
        BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
        if (user == null) {
            return;
        }
        // A missing rank counts as 0; ranks 1 to 3 are on the podium, so the list goes to the top.
        int position = Integer.valueOf(user.getLeagueRank() == null ? "0" : user.getLeagueRank());
        // Scroll to user
        if (position > 3) {
            if (listLeaderboard != null)
                listLeaderboard.scrollToPosition(findUserRank(user.getPseudo()));
        } else {
            if (listLeaderboard != null)
                listLeaderboard.scrollToPosition(0);
        }
    }

    /**
     * Returns the index in data of the first row whose pseudo equals s, or 0 when s is null,
     * nothing matches or the search throws.
     */
    private int findUserRank(String s) {
        if (s == null) {
            return 0;
        }
        try {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getPseudo() != null && data.get(i).getPseudo().equals(s)) {
                    return i;
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Each visibility change resets paging to the starting values, the same ones clearPodium
        // sets.
        currentStartRange = 1;
        currentEndRange = 31;
        previousTotal = 0;
        currentLeagueActiveUsers = 0;
        upPossible = false;
        loading = true;
        maxLeaderboardUser = 5000;

        try {
            // The league the spinner shows is loaded again, since the paging state was reset.
            if (visible) {
                if (contestsName.size() > 0) {
                    onSelection(spinner.getSelectedItemPosition(), loader);
                }
                // If this changes the spinner selection, the selection listener runs onSelection
                // again for the new league.
                selectLeague();
                scrollToUser();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * LoadMore
     * <p/>
     * Get Users out of the view port by loading range data download
     */

    private void loadMoreUsers(final boolean up) {
        // Set only when a new range has been computed; no request is sent otherwise.
        boolean checkLimits = false;
        int startIndex = 0;
        int endIndex = 0;
        if (up) {
            // Example: a top start of 85 gives the page 70 to 84. A start of 10 gives -5, raised
            // to 4, so the page is 4 to 9; ranks 1 to 3 come only from the podium request.
            if (scrollTopStartRange > 4) {
                scrollTopEndRange = scrollTopStartRange - 1;
                scrollTopStartRange = scrollTopStartRange - 15;
                if (scrollTopStartRange < 4) {
                    scrollTopStartRange = 4;
                }
                checkLimits = true;
                startIndex = scrollTopStartRange;
                endIndex = scrollTopEndRange;
            } else {
                // Nothing above to fetch; loading is cleared so a later scroll is checked again.
                loading = false;
            }
        } else {
            // Example: last rank 116 with 200 active users gives the page 117 to 131; with 120
            // active users it gives 117 to 120. Once the last rank reaches the user count nothing
            // is requested.
            if (currentEndRange < currentLeagueActiveUsers) {
                currentStartRange = currentEndRange + 1;
                currentEndRange = currentEndRange + 15;
                if (currentEndRange > currentLeagueActiveUsers) {
                    currentEndRange = currentLeagueActiveUsers;
                }
                checkLimits = true;
                startIndex = currentStartRange;
                endIndex = currentEndRange;
            } else {
                loading = false;
            }
        }
        // protection for constant load loop;
        if (data != null && data.size() > maxLeaderboardUser) {
            checkLimits = false;
        }
        if (checkLimits) {
            // The league index and page bounds are captured for the callback, which checks the
            // league and undoes the range on failure.
            final int league = currentSpinnerPosition, first = startIndex, last = endIndex;
            final BaselineContestRankingRequest request = new BaselineContestRankingRequest();
            request.setContestId(contestsList.get(currentSpinnerPosition).getId());
            request.setStartRange(startIndex);
            request.setEndRange(endIndex);
            request.setVisibilityOption(true);
            // The current entries are kept in tempData before the adapter is emptied, because the
            // new page is merged with them when the response arrives, and they are shown again
            // when the page is empty or fails.
            tempData = getAdapter().getData();
            // Emptying the adapter drops the item count to 0, so the scroll listener's
            // previousTotal check waits for the merged list.
            data = getAdapter().animateTo(new ArrayList<LeaderboardUser>());
            updatePodium();
            listLeaderboard.setVisibility(View.GONE);
            if (loader != null) {
                loader.setVisibility(View.VISIBLE);
            }
            BaselineClientHolder.getService().getContestRanking(request, new Callback<ArrayList<BaselineContestRankingResponse>>() {
                @Override
                public void success(ArrayList<BaselineContestRankingResponse> baselineContestRankingResponses, final Response response) {
                    if (league != currentSpinnerPosition) return;
                    // An empty page puts the saved rows back and clears loading without moving the
                    // ranges back.
                    if (baselineContestRankingResponses.size() > 0) {
                        ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();
                        // A downward page is appended after the saved rows.
                        if (!up) {
                            leaderboardUsers.addAll(tempData);
                        }
                        for (BaselineContestRankingResponse responseRanking : baselineContestRankingResponses) {
                            double point = responseRanking.getUserContest().getUserPoints();
                            leaderboardUsers.add(new LeaderboardUser(point, responseRanking.getUserContest().getRank(), responseRanking.getUser().getDisplayName()));
                        }
                        if (up) {
                            // An upward page goes after the three podium rows. Example:
                            // [1,2,3,85..116] with page 70..84 becomes [1,2,3,70..84,85..116].
                            tempData.addAll(3, leaderboardUsers);
                            leaderboardUsers = tempData;
                        }
                        listLeaderboard.setVisibility(View.VISIBLE);
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                        data = getAdapter().animateTo(leaderboardUsers, up);
                        updatePodium();
                        if (up) {
                            // After an upward insert the list is put back at the top row.
                            mLayoutManager.scrollToPositionWithOffset(0, -1);
                        }
                    } else {
                        loading = false;
                        data = getAdapter().animateTo(tempData);
                        listLeaderboard.setVisibility(View.VISIBLE);
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Crashlytics.log(Log.ERROR, "LeaderboardFragment", "Cant get ranking response");
                    if (league != currentSpinnerPosition) return;
                    // The page is asked for again by the next scroll.
                    if (up) scrollTopStartRange = last + 1; else currentEndRange = first - 1;
                    loading = false;
                    data = getAdapter().animateTo(tempData);
                    listLeaderboard.setVisibility(View.VISIBLE);
                    if (loader != null) {
                        loader.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Loads ranks currentStartRange to currentEndRange, 1 to 31 after clearPodium, as one list
     * whose first three rows form the podium. The top range is set to 1 so no upward loads follow.
     */
    private void fetchOtherLeague(final int position, final ProgressBar loader) {
        final BaselineContestRankingRequest requestPodium = new BaselineContestRankingRequest();
        requestPodium.setContestId(contestsList.get(position).getId());
        requestPodium.setStartRange(currentStartRange);
        requestPodium.setEndRange(currentEndRange);
        scrollTopStartRange = 1;
        scrollTopEndRange = 1;
        requestPodium.setVisibilityOption(true);
        data = getAdapter().animateTo(new ArrayList<LeaderboardUser>());
        updatePodium();
        listLeaderboard.setVisibility(View.GONE);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }

        BaselineClientHolder.getService().getContestRanking(requestPodium, new Callback<ArrayList<BaselineContestRankingResponse>>() {
            @Override
            public void success(ArrayList<BaselineContestRankingResponse> baselineContestRankingResponses, Response response) {
                // An answer for a league no longer selected is dropped.
                if (position != currentSpinnerPosition) return;
                final ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();
                for (BaselineContestRankingResponse responseRanking : baselineContestRankingResponses) {
                    double point = responseRanking.getUserContest().getUserPoints();
                    leaderboardUsers.add(new LeaderboardUser(point, responseRanking.getUserContest().getRank(), responseRanking.getUser().getDisplayName()));
                }
                listLeaderboard.setVisibility(View.VISIBLE);
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                data = getAdapter().animateTo(leaderboardUsers);
                updatePodium();
                scrollToUser();

            }

            @Override
            public void failure(RetrofitError error) {
                Crashlytics.log(Log.ERROR, "LeaderboardFragment", "Cant get ranking response");
                listLeaderboard.setVisibility(View.VISIBLE);
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The argument is a spinner index; it is mapped to a contest through the localized name.
     * Header views are looked up again on v, and the method also sets currentLeagueActiveUsers,
     * which bounds all paging.
     */
    private void updateLeaderboardContestInfo(int contest) {
        TextView totalDistance = (TextView) v.findViewById(R.id.leaderboard_totalDistance);
        TextView challengeBeginDate = (TextView) v.findViewById(R.id.leaderboard_challengeBeginDate);
        TextView noDriver = (TextView) v.findViewById(R.id.leaderboard_noDriver);
        ImageView leagueIcon = (ImageView) v.findViewById(R.id.leaderboard_leagueIcon);
        if (totalDistance != null && challengeBeginDate != null && noDriver != null && leagueIcon != null) {
            if (contestsName == null) {
                return;
            }

            if (contestsName.size() <= 0) {
                return;
            }
            // The index is read from contestsName, so it must be within the spinner's range;
            // onSelection checks it against contestsList first.
            BaselineContestsResponse contestSelected = getContestByName(contestsName.get(contest));
            if (contestSelected != null) {
                // update total distance
                totalDistance.setText(String.format(getString(R.string.leaderboard_totalDistance), SGDriveUtils.doulbeNoDecimalFormater.format(contestSelected.getTotalKms())));
                // update challenge begin date
                Date date = null;
                try {
                    date = SGDriveUtils.DateFormaterTripResponse.parse(contestSelected.getStartDate());
                } catch (ParseException e) {
                    Crashlytics.log(Log.ERROR, "LeaderboardFragment", "unparsable contest start date");
                }
                challengeBeginDate.setText(String.format(getString(R.string.leaderboard_challengeBeginDate), String.valueOf(SGDriveUtils.DateFormaterDays.format(date))));
                // update challenge end date
                Date endDate = null;
                try {
                    endDate = SGDriveUtils.DateFormaterTripResponse.parse(contestSelected.getEndDate());
                } catch (ParseException e) {
                    Crashlytics.log(Log.ERROR, "LeaderboardFragment", "unparsable contest end date");
                }
                challengeEndDate.setText(String.format(getString(R.string.leaderboard_challengeEndDate), String.valueOf(SGDriveUtils.DateFormaterDays.format(endDate))));
                // update number of user
                noDriver.setText(String.valueOf(contestSelected.getActiveUsers()));
                // If no contest matches, this stays 0 from clearPodium, and the downward check
                // currentEndRange < 0 never passes, so no further pages load.
                currentLeagueActiveUsers = contestSelected.getActiveUsers();
                // update league icon
                if (Utility.getLeagueIcon(contestSelected.getContestName()) != -1) {

                    leagueIcon.setImageResource(Utility.getLeagueIcon(contestSelected.getContestName()));
                } else {
                    leagueIcon.setImageResource(R.drawable.league_hof);
                }
            }
        }
    }

    /**
     * Returns the first contest whose localized name equals contestName, or null when none does;
     * with duplicate localized names the first contest wins.
     */
    private BaselineContestsResponse getContestByName(String contestName) {
        BaselineContestsResponse contestSelected = null;
        for (BaselineContestsResponse contest : contestsList) {
            if (SGDriveContentHelper.getLocale(getActivity().getContentResolver(), contest.getContestName()).equals(contestName)) {
                contestSelected = contest;
                break;
            }
        }
        return contestSelected;
    }

    /**
     * update podium data
     */
    private void updatePodium() {
        // Shows up to the first three rows of data; with empty data the podium keeps its current
        // texts, which clearPodium has set to dashes.
        if (data.size() >= 3) {
            showPodium(data.get(0), data.get(1), data.get(2));
        } else if (data.size() >= 2) {
            showPodium(data.get(0), data.get(1), null);
        } else if (data.size() >= 1) {
            showPodium(data.get(0), null, null);
        }
    }

    /**
     * Podium design update
     */
    private void showPodium(LeaderboardUser firstUser, LeaderboardUser secondUser, LeaderboardUser thirdUser) {
        // A null user is shown as " - " in both its name and points fields.
        if (firstUser != null) {
            if (pseudoFirst != null && pointsFirst != null) {
                pseudoFirst.setText(firstUser.getPseudo());
                pointsFirst.setText(SGDriveUtils.doulbeNoDecimalFormater.format(firstUser.getPoints()));
            }
        } else {
            if (pseudoFirst != null && pointsFirst != null) {
                pseudoFirst.setText(" - ");
                pointsFirst.setText(" - ");
            }
        }
        if (secondUser != null) {
            if (pseudoSecond != null && pointsSecond != null) {
                pseudoSecond.setText(secondUser.getPseudo());
                pointsSecond.setText(SGDriveUtils.doulbeNoDecimalFormater.format(secondUser.getPoints()));
            }
        } else {
            if (pseudoSecond != null && pointsSecond != null) {
                pseudoSecond.setText(" - ");
                pointsSecond.setText(" - ");
            }
        }
        if (thirdUser != null) {
            if (pseudoThird != null && pointsThird != null) {
                pseudoThird.setText(thirdUser.getPseudo());
                pointsThird.setText(SGDriveUtils.doulbeNoDecimalFormater.format(thirdUser.getPoints()));
            }
        } else {
            if (pseudoThird != null && pointsThird != null) {
                pseudoThird.setText(" - ");
                pointsThird.setText(" - ");
            }
        }
    }

    /**
     * The adapter is emptied and paging reset only when data is non-null, while the podium texts
     * are set to dashes in either case.
     */
    private void clearPodium() {
        if (data != null) {
            data = getAdapter().clearData();
            // reset loaded ranks range
            currentStartRange = 1;
            currentEndRange = 31;
            previousTotal = 0;
            // current league nb active user
            currentLeagueActiveUsers = 0;
            upPossible = false;
            // To trigger new loadmore
            loading = true;
            // Number of max loaded users for current league
            maxLeaderboardUser = 5000;
        }
        if (pseudoFirst != null && pointsFirst != null) {
            pseudoFirst.setText(" - ");
            pointsFirst.setText(" - ");
        }
        if (pseudoSecond != null && pointsSecond != null) {
            pseudoSecond.setText(" - ");
            pointsSecond.setText(" - ");
        }
        if (pseudoThird != null && pointsThird != null) {
            pseudoThird.setText(" - ");
            pointsThird.setText(" - ");
        }
    }
}
