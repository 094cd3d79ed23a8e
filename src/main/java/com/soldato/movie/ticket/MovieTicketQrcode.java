/*
 * Shows the QR code image of one movie ticket. onCreate binds the views, reads the ticket id from
 * the launching Intent and starts GetTicketQrcodeTask. That task fetches the base64 image string
 * off the main thread and stores it in its base64 field. On success the string is passed to
 * decodeImage on the main thread; on failure a toast is shown.
 */
package com.soldato.movie.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.check.Result;

public class MovieTicketQrcode extends ActionBarActivity {
    /**
     * Intent extra key under which callers pass the ticket id.
     */
    public static final String TICKET_ID = "tid";

    String ticketId;

    @InjectView(R.id.ivQrcode)
    ImageView ivQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_ticket_qrcode);
        // Must follow setContentView, so that ivQrcode exists when it is bound.
        ButterKnife.inject(this);

        initData();

        new GetTicketQrcodeTask().execute();
    }

    private void initData() {
        Intent intent = getIntent();//获取Intent

        if (intent != null) {
            ticketId = intent.getStringExtra(TICKET_ID);
        } else {
            // Without an Intent, "0" is used as the ticket id.
            ticketId = "0";
        }
    }


    private void decodeImage(String data) {
        try {
            // A null string, or one shorter than 22 characters, throws here and is swallowed by
            // the catch, which leaves the image view empty.
            String base64Image = data.substring(22); // 此处要删掉data:image/png;base64，
            byte[] imageByte = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0,
                    imageByte.length);
            ivQrcode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 访问网络获取二维码的base64
    class GetTicketQrcodeTask extends AsyncTask<Void, Void, Result> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        String base64;

        @Override
        protected Result doInBackground(Void... voids) {
            String url = getString(R.string.WebServerHost)
                    + getString(R.string.movie_ticket) + "/" + ticketId + "/qrcode";
            Log.i("yj", url);
            try {
                SoldatoHttpClient soldatoHttpClient = new SoldatoHttpClient(url, null);
                MovieTicketQrcodeResponse movieTicketQrcodeResponse =
                        soldatoHttpClient.get(true, MovieTicketQrcodeResponse.class);

                base64 = movieTicketQrcodeResponse.getData();
                Log.i("yj", base64);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the one from a null response reaching getData, becomes
                // a failed Result carrying the get_fail text.
                return new Result(false, getString(R.string.get_fail));
            }
            return new Result(true, null);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                decodeImage(base64);

            } else {
                Toast.makeText(MovieTicketQrcode.this, result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
