/*
 * Shows one ticket picked from the ticket list. onCreate reads the ticket id from the intent,
 * fills the views from the local database if the ticket is cached, and then starts
 * GetTicketDetailTask to fetch the same ticket from the network and redraw it. showData copies the
 * token and user uid into fields read by the click handlers. One handler opens the film's detail
 * screen; the other opens a QR code dialog built from the ticket id, uid and token.
 */
package com.soldato.movie.ticket;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.soldato.R;
import com.soldato.movie.MovieDetailActivity;
import com.soldato.util.check.Result;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.databases.MovieTicketDBManager;

public class MovieTicketDetailActivity extends Activity {

    /**
     * Intent extra key. It is read with getStringExtra, which matches the String id that
     * MovieTicketActivity puts under it.
     */
    public final static String TICKET_ID = "tid";

    @InjectView(R.id.tvMovieTicketName)
    TextView tvName;
    @InjectView(R.id.tvMovieTicketPlace)
    TextView tvPlace;
    @InjectView(R.id.tvMovieTicketPrice)
    TextView tvPrice;
    @InjectView(R.id.tvMovieTicketDate)
    TextView tvDate;
    @InjectView(R.id.tvToMovieDetail)
    TextView tvToDetail;
    @InjectView(R.id.tvShowTicketQrcode)
    TextView tvQrcode;

    String ticketId;

    MovieTicketInfo ticketInfo;
    MovieTicketInfo.MovieTicketData dataInfo;
    /**
     * token and userId are set only by showData. Until then, the QR click handler would see null.
     */
    String token;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_ticket_detail);

        ButterKnife.inject(this);

        initData();
        initActionBar();
        getDataFromDB();
        // Runs after the cached display, so the network result overwrites the views when it
        // succeeds.
        new GetTicketDetailTask().execute();
    }

    private boolean checkNetwork() {
        if (CheckNetwork.getInstance(this).getConnectionType() == 0) {
            return false;
        }
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        // With no intent, ticketId stays null and is passed as is to the database lookup and the
        // provider.
        if (intent != null) {
            ticketId = intent.getStringExtra(TICKET_ID);
        }
    }

    private void getDataFromDB() {
        MovieTicketDBManager movieTicketDBManager = new MovieTicketDBManager(this);
        ticketInfo = movieTicketDBManager.getTicketById(ticketId);

        // If the ticket is not cached, the views stay empty until the network task succeeds.
        if (ticketInfo != null) showData();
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

    private void showData() {
        // Requires ticketInfo to be non-null, along with its data, show, area and user objects.
        token = ticketInfo.getToken();
        dataInfo = ticketInfo.getData();
        userId = dataInfo.getUser().getUid();
        tvName.setText(dataInfo.getShow().getName());
        tvPrice.setText(ticketInfo.getPrice());
        tvPlace.setText(dataInfo.getShow().getArea().getName());
        tvDate.setText(dataInfo.getShow().getDate());

        tvToDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieTicketDetailActivity.this, MovieDetailActivity.class);
                // movie_id is stored as a String and parsed here. A non-numeric value throws
                // NumberFormatException on click.
                intent.putExtra(MovieDetailActivity.MOVIE_ID, Integer.parseInt(dataInfo.getShow().getMovie_id()));
                startActivity(intent);
            }
        });

        tvQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null and empty are checked because a token parsed from JSON may be null,
                // while setToken turns null into an empty string.
                if (token == null || token.equals("")) {
                    Toast.makeText(MovieTicketDetailActivity.this, R.string.get_qrcode_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                TicketQrcodeDialogFragment ticketQrcodeDialog =
                        TicketQrcodeDialogFragment.newInstance(ticketId, userId, token);
                ticketQrcodeDialog.show(getFragmentManager(), "qrcode");
            }
        });
    }

    private class GetTicketDetailTask extends AsyncTask<Void, Void, Result> {
        @Override
        protected Result doInBackground(Void... params) {
            Result result;
            if (!checkNetwork()) {
                result = new Result(false, getResources().getString(R.string.network_disconnected));
            } else {
                MovieTicketInfoProvider provider = new MovieTicketInfoProvider(MovieTicketDetailActivity.this);
                try {
                    // Assigned on the worker thread and read by showData in onPostExecute on the
                    // UI thread.
                    ticketInfo = provider.getMovieTicketInfo(ticketId);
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

            if (result.isSuccess()) {
                showData();
            } else {
                Toast.makeText(MovieTicketDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
