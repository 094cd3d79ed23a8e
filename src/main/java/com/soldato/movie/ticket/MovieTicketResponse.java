/*
 * Response of the ticket list request. Gson maps the JSON "tickets" array to ticketInfos and count
 * to count, next to the error fields inherited from SoldatoHttpResponse.
 */
package com.soldato.movie.ticket;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

import java.util.List;

public class MovieTicketResponse extends SoldatoHttpResponse {
    int count;
    @SerializedName("tickets")
    List<MovieTicketInfo> ticketInfos;

    public void setCount(int count) {
        this.count = count;
    }

    public void setTicketInfos(List<MovieTicketInfo> ticketInfos) {
        this.ticketInfos = ticketInfos;
    }

    public int getCount() {
        return count;
    }

    public List<MovieTicketInfo> getTicketInfos() {
        return ticketInfos;
    }
}
