/*
 * Response of the single-ticket request. Gson fills info from the JSON "ticket" key, next to the
 * inherited error fields.
 */
package com.soldato.movie.ticket;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

public class MovieTicketItemResponse extends SoldatoHttpResponse {
    @SerializedName("ticket")
    MovieTicketInfo info;

    public MovieTicketInfo getInfo() {
        return info;
    }

    public void setInfo(MovieTicketInfo info) {
        this.info = info;
    }
}
