/*
 * Shows the signed-in user's movie tickets in a pull-to-refresh list that first fills from the
 * local database and then reloads from the network. refresh asks for the first page (offset 0,
 * ONE_QUERY_SIZE rows) and loadMore asks from currentCount. Each starts an AsyncTask that calls
 * background, which fetches a page, merges it into movieTicketInfoList on the UI thread and saves
 * it to the database. The list, the adapter and currentCount are shared by all these paths.
 * getDataFromDB must run before refresh, because it creates the adapter that background notifies.
 * Tapping a row opens MovieTicketDetailActivity with that ticket's id.
 */
package com.soldato.movie.ticket;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.check.Result;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.databases.MovieTicketDBManager;
import com.soldato.util.object.adapter.UniversalAdapter;
import com.soldato.util.object.adapter.UniversalViewHolder;
import com.soldato.util.pullToRefresh.PullToRefreshListViewAutoMore;

import java.util.ArrayList;
import java.util.List;

public class MovieTicketActivity extends Activity {

    @InjectView(R.id.lvMovieTicket)
    PullToRefreshListViewAutoMore lvMovieTicket;

    /**
     * Backing list of the adapter. After getDataFromDB builds the adapter around it, the list is
     * only cleared or appended to, always on the UI thread, so the adapter keeps seeing the same
     * instance.
     */
    List<MovieTicketInfo> movieTicketInfoList;
    UniversalAdapter<MovieTicketInfo> adapter;
    /**
     * currentCount is the number of rows loaded so far and serves as the offset for the next
     * loadMore. Both tasks' onPostExecute set it to the list size, and background resets it to 0
     * when the offset is 0.
     */
    int totalCount, currentCount;

    /**
     * Page size sent with every network request, from both refresh and loadMore.
     */
    private final int ONE_QUERY_SIZE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_ticket);

        // Must come before any code that touches lvMovieTicket, since the field is null until
        // injection.
        ButterKnife.inject(this);

        initData();
        initActionBar();
        getDataFromDB();

        initListener();
        refresh();
    }

    private void initData() {
        totalCount = 0;
        currentCount = 0;
        movieTicketInfoList = new ArrayList<MovieTicketInfo>();
    }

    private void initListener() {
        lvMovieTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skip the list header row
                position = position - 1;
                Intent intent = new Intent(MovieTicketActivity.this, MovieTicketDetailActivity.class);
                // For example, a tap on the first ticket arrives as position 1 and reads index 0
                // of movieTicketInfoList.
                intent.putExtra(MovieTicketDetailActivity.TICKET_ID, movieTicketInfoList.get(position).getId());
                startActivity(intent);
            }
        });

        // A pull reloads from offset 0, replacing the rows. Reaching the end fetches the next page
        // from currentCount and appends it.
        lvMovieTicket.setOnRefreshListener(new PullToRefreshListViewAutoMore.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void getDataFromDB() {
        MovieTicketDBManager movieTicketDBManager = new MovieTicketDBManager(this);
        // A fresh list replaces the one from initData. The adapter created below wraps this exact
        // instance.
        movieTicketInfoList = new ArrayList<MovieTicketInfo>();
        // Cached tickets are looked up by the uid of the user returned by DataUtil.getUserInfo().
        movieTicketInfoList.addAll(movieTicketDBManager.getTicketList(DataUtil.getUserInfo().getUid()));
        lvMovieTicket.setAdapter(
                adapter = new UniversalAdapter<MovieTicketInfo>(this, movieTicketInfoList, R.layout.movie_ticket_cell) {
                    @Override
                    public void convert(UniversalViewHolder viewHolder, MovieTicketInfo item, int position) {
                        TextView tvName = (TextView) viewHolder.getView(R.id.tvMovieTicketName);
                        TextView tvPrice = (TextView) viewHolder.getView(R.id.tvMovieTicketPrice);
                        TextView tvPlace = (TextView) viewHolder.getView(R.id.tvMovieTicketPlace);
                        TextView tvDate = (TextView) viewHolder.getView(R.id.tvMovieTicketDate);
                        TextView tvSeat = (TextView) viewHolder.getView(R.id.tvTicketSeat);

                        tvName.setText(item.getData().getShow().getName());
                        tvPrice.setText(item.getPrice());
                        tvPlace.setText(item.getData().getShow().getArea().getName());
                        // Joined as "date start_time-end_time".
                        tvDate.setText(item.getData().getShow().getDate() + " " + item.getData().getShow().getStart_time() + "-" + item.getData().getShow().getEnd_time());
                        // Seat coordinates are stored as 0-based strings and shown 1-based. For
                        // example, seat_y "0" and seat_x "4" give "1排5座". Integer.parseInt throws
                        // NumberFormatException if either string is null or not a number.
                        tvSeat.setText((Integer.parseInt(item.getSeat_y()) + 1) + "排" + (Integer.parseInt(item.getSeat_x()) + 1) + "座");
                    }
                }
        );
        adapter.notifyDataSetChanged();
    }

    private boolean checkNetwork() {
        // Connection type 0 counts as offline. Every other value counts as connected.
        if (CheckNetwork.getInstance(this).getConnectionType() == 0) {

            return false;
        }
        return true;
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_simple_text);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvSimpleActionbarTitle);
        tvTitle.setText(R.string.center_ticket);
    }

    private void refresh() {
        if (checkNetwork()) {
            // Offset 0 is what makes background clear the list before adding the page.
            new RefreshTicketTask().execute(0, ONE_QUERY_SIZE);
        }
    }

    private void loadMore() {
        if (checkNetwork()) {
            // For example, after 10 rows are loaded, the next request is offset 10, size 10.
            new LoadMoreTicketTask().execute(currentCount, ONE_QUERY_SIZE);
        }
    }

    /**
     * Runs on the worker thread with params {offset, size}. The shown rows change on the UI thread,
     * ahead of the task's onPostExecute: with offset 0 the list is cleared first, so a refresh
     * replaces rows rather than appending. The new page is written to the database. When
     * addTicket returns false, updateTicket is used instead.
     */
    private void background(final Integer... params) throws Exception {
        MovieTicketInfoProvider provider = new MovieTicketInfoProvider(this);
        MovieTicketResponse movieTicketResponse;
        // If either value is null, the provider's no-argument query is used instead of a paged
        // one.
        if (params[0] != null && params[1] != null) {
            movieTicketResponse = provider.getMovieTicket(params[0], params[1]);
        } else {
            movieTicketResponse = provider.getMovieTicket();
        }

        // Taken from the response but not read anywhere in this class.
        totalCount = movieTicketResponse.getCount();
        final List<MovieTicketInfo> tmpList = movieTicketResponse.getTicketInfos();
        // A null page leaves the list and the database untouched, and the task still reports
        // success.
        if (tmpList != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (params[0] == 0) {
                        movieTicketInfoList.clear();
                        currentCount = 0;
                    }
                    movieTicketInfoList.addAll(tmpList);
                    adapter.notifyDataSetChanged();
                }
            });

            // These database writes run on the worker thread and may finish before or after the
            // posted UI update runs.
            MovieTicketDBManager movieTicketDBManager = new MovieTicketDBManager(this);
            for (MovieTicketInfo info : tmpList) {
                if (!movieTicketDBManager.addTicket(info)) {
                    movieTicketDBManager.updateTicket(info);
                }
            }
        }
    }

    /**
     * Fetches the next page for the auto-more footer. oldsize records currentCount before the
     * fetch, so onPostExecute can tell whether any rows were added.
     */
    private class LoadMoreTicketTask extends AsyncTask<Integer, Void, Result> {
        int oldsize;

        @Override
        protected Result doInBackground(Integer... params) {
            Result result;
            // Connectivity is checked again on the worker thread. When it fails, background is
            // skipped and the failure Result carries the network_disconnected text for the toast.
            if (!checkNetwork()) {
                result = new Result(false, getResources().getString(R.string.network_disconnected));
            } else {
                oldsize = currentCount;
                try {
                    background(params);
                } catch (Exception e) {
                    // The exception's message becomes the toast text in onPostExecute.
                    return new Result(false, e.getMessage());
                }
                result = new Result(true, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                currentCount = movieTicketInfoList.size();
                // Passes true when the page added nothing (for example oldsize 20 and the list
                // still 20) and false when rows were added. Failures also pass true.
                if (oldsize == currentCount) {
                    lvMovieTicket.onLoadMoreComplete(true);
                } else {
                    lvMovieTicket.onLoadMoreComplete(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                lvMovieTicket.onLoadMoreComplete(true);
                Toast.makeText(MovieTicketActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the first page. Its onPostExecute builds the adapter if none exists yet; otherwise
     * it only notifies the existing one.
     */
    private class RefreshTicketTask extends AsyncTask<Integer, Void, Result> {
        @Override
        protected Result doInBackground(Integer... params) {
            Result result;
            if (!checkNetwork()) {
                result = new Result(false, getResources().getString(R.string.network_disconnected));
            } else {
                try {
                    background(params);
                } catch (Exception e) {
                    return new Result(false, e.getMessage());
                }
                result = new Result(true, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Runs whether the fetch succeeded or failed. It resets the load-more footer with
            // false and ends the pull indicator.
            lvMovieTicket.onLoadMoreComplete(false);
            lvMovieTicket.onRefreshComplete();
            if (result.isSuccess()) {
                // Resyncs currentCount with the refreshed list, so the next loadMore starts right
                // after the first page.
                currentCount = movieTicketInfoList.size();
                if (adapter == null) {
                    lvMovieTicket.setAdapter(
                            adapter = new UniversalAdapter<MovieTicketInfo>(MovieTicketActivity.this, movieTicketInfoList, R.layout.movie_ticket_cell) {
                                @Override
                                public void convert(UniversalViewHolder viewHolder, MovieTicketInfo item, int position) {
                                    TextView tvName = (TextView) viewHolder.getView(R.id.tvMovieTicketName);
                                    TextView tvPrice = (TextView) viewHolder.getView(R.id.tvMovieTicketPrice);
                                    TextView tvPlace = (TextView) viewHolder.getView(R.id.tvMovieTicketPlace);
                                    TextView tvDate = (TextView) viewHolder.getView(R.id.tvMovieTicketDate);
                                    TextView tvSeat = (TextView) viewHolder.getView(R.id.tvTicketSeat);

                                    tvName.setText(item.getData().getShow().getName());
                                    tvPrice.setText(item.getPrice());
                                    tvPlace.setText(item.getData().getShow().getArea().getName());
                                    tvDate.setText(item.getData().getShow().getDate() + " " + item.getData().getShow().getStart_time() + "-" + item.getData().getShow().getEnd_time());
                                    tvSeat.setText((Integer.parseInt(item.getSeat_y()) + 1) + "排" + (Integer.parseInt(item.getSeat_x()) + 1) + "座");
                                }
                            }
                    );
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(MovieTicketActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
