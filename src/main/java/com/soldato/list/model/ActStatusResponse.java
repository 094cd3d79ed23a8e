package com.soldato.list.model;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

/**
 * Reply of the sign status check: "result" holds status (-1 = not signed up) and msg.
 */
public class ActStatusResponse extends SoldatoHttpResponse {
    @SerializedName("result")
    private StatusInfo result;

    public StatusInfo getResult() {
        return result;
    }

    public static class StatusInfo {
        @SerializedName("status")
        private Integer status;

        @SerializedName("msg")
        private String msg;

        public Integer getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
