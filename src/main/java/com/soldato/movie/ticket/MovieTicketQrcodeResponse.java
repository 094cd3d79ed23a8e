/*
 * Response of the QR code request. data holds the ticket's QR image as a base64 data URI string.
 */
package com.soldato.movie.ticket;

import com.soldato.util.SoldatoHttpResponse;

public class MovieTicketQrcodeResponse extends SoldatoHttpResponse {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
