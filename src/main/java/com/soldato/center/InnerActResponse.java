/*
 * Wraps a server reply holding a list of SoldatoActCenterInfo records, alongside the error code,
 * message and version forwarded to SoldatoHttpResponse.
 */
package com.soldato.center;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import java.util.List;

public class InnerActResponse extends SoldatoHttpResponse {

    /**
     * The annotation pins the JSON key to acts, so renaming the field keeps the key unchanged.
     */
    @SerializedName("acts")
    private List<SoldatoActCenterInfo> acts;

    public InnerActResponse(Integer error, String msg, String version, List<SoldatoActCenterInfo> acts) {
        super(error, msg, version);
        this.acts = acts;
    }

    public List<SoldatoActCenterInfo> getActs() {
        return acts;
    }

    public void setActs(List<SoldatoActCenterInfo> acts) {
        this.acts = acts;
    }
}
