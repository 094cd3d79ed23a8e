/*
 * Wraps the movie ticket web endpoints: a paged ticket list, a single ticket's details and its QR
 * code. Each method builds its URL from the WebServerHost and movie_ticket string resources and
 * issues a GET through SoldatoHttpClient into a response type. A missing response or a nonzero
 * error code is turned into a thrown Exception, so callers get either the data or an exception
 * carrying a message.
 */
package com.soldato.movie.ticket;

import android.content.Context;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;

public class MovieTicketInfoProvider {

    /**
     * Used only to read the string resources for URLs and error texts.
     */
    Context context;

    public MovieTicketInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Passing 0, 0 sends the request with no paging parameters.
     */
    public MovieTicketResponse getMovieTicket() throws Exception {
        return getMovieTicket(0, 0);
    }

    public MovieTicketResponse getMovieTicket(int offset, int number) throws Exception {
        String url = context.getResources().getString(R.string.WebServerHost)
                + context.getResources().getString(R.string.movie_ticket);
        // Paging is sent only when both values are nonzero: offset 20 with number 10 appends
        // "?offset=20&number=10", while offset 0 with number 10 sends the bare URL.
        if (offset != 0 && number != 0) {
            url += "?offset=" + offset + "&number=" + number;
        }

        SoldatoHttpClient httpClient = new SoldatoHttpClient(url, null);

        MovieTicketResponse response =
                httpClient.get(true, MovieTicketResponse.class);

        /*  对于response的错误处理  */
        if (response == null) {
            throw new Exception(context.getResources().getString(R.string.get_fail));
        } else if (response.getError() != 0) {
            throw new Exception(response.getMsg());
        }

        return response;
    }

    public MovieTicketInfo getMovieTicketInfo(String ticket_id) throws Exception {
        String url = context.getResources().getString(R.string.WebServerHost)
                + context.getResources().getString(R.string.movie_ticket) + "/" + ticket_id;
        SoldatoHttpClient soldatoHttpClient = new SoldatoHttpClient(url, null);

        MovieTicketItemResponse movieTicketItemResponse =
                soldatoHttpClient.get(true, MovieTicketItemResponse.class);

        MovieTicketInfo movieTicketInfo = movieTicketItemResponse == null ? null : movieTicketItemResponse.getInfo();

        /* 对于response的错误处理  */
        if (movieTicketItemResponse != null && movieTicketItemResponse.getError() != 0) {
            throw new Exception(movieTicketItemResponse.getMsg());
        } else if (movieTicketInfo == null) {
            throw new Exception(context.getResources().getString(R.string.get_fail));
        }

        return movieTicketInfo;
    }

    public String getQRCode(String ticketId) throws Exception {
        String url = context.getResources().getString(R.string.WebServerHost)
                + context.getResources().getString(R.string.movie_ticket) + "/" + ticketId + "/qrcode";

        SoldatoHttpClient httpClient = new SoldatoHttpClient(url, null);
        MovieTicketQrcodeResponse response = httpClient.get(true, MovieTicketQrcodeResponse.class);

        if(response == null) {
            throw new Exception(context.getResources().getString(R.string.get_fail));
        } else if (response.getError() != 0) {
            throw new Exception(response.getMsg());
        }

        return response.getData();
    }
}
