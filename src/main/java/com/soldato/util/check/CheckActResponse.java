/*
 * Gson response body for an activity existence check: the base response fields come from
 * SoldatoHttpResponse, and the JSON "act" object maps onto the inner ActInfo, whose "exists"
 * integer callers treat as zero for absent and nonzero for present.
 */
package com.soldato.util.check;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

public class CheckActResponse extends SoldatoHttpResponse {

    @SerializedName("act")
    private ActInfo act;

    public CheckActResponse(Integer error, String msg, String version, ActInfo act) {
        super(error, msg, version);
        this.act = act;
    }

    public ActInfo getAct() {
        return act;
    }

    public void setAct(ActInfo act) {
        this.act = act;
    }

    public class ActInfo {
        /**
         * Boxed Integer, so this is null when the JSON lacks "exists", and any caller that unboxes
         * it then throws NullPointerException.
         */
        @SerializedName("exists")
        private Integer exists;

        public ActInfo() {

        }

        public ActInfo(Integer exists) {
            this.exists = exists;
        }

        public Integer getExists() {
            return exists;
        }

        public void setExists(Integer exists) {
            this.exists = exists;
        }
    }

}
