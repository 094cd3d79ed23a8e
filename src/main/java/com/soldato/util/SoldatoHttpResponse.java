package com.soldato.util;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server reply: error (0 = ok), msg and version. Replies with more keys
 * extend it.
 */
public class SoldatoHttpResponse<T> {
    @SerializedName("error")
    private Integer error;

    @SerializedName("msg")
    private String msg;

    @SerializedName("version")
    private String version;

    public SoldatoHttpResponse() {
    }

    public SoldatoHttpResponse(Integer error, String msg, String version) {
        this.error = error;
        this.msg = msg;
        this.version = version;
    }

    public Integer getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
