/*
 * Wraps a server reply holding a list of SoldatoActCenterInfo records, alongside the error code,
 * message and version forwarded to SoldatoHttpResponse.
 */
package com.soldato.center;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import java.util.List;

public class CreatedActResponse extends SoldatoHttpResponse {

    /**
     * Gson reads and writes this list under the JSON key createActs, so the field name differs
     * from the key on the wire.
     */
    @SerializedName("createActs")
    private List<SoldatoActCenterInfo> createdActs;

    public CreatedActResponse(Integer error, String msg, String version, List<SoldatoActCenterInfo> createdActs) {
        super(error, msg, version);
        this.createdActs = createdActs;
    }

    public List<SoldatoActCenterInfo> getCreatedActs() {
        return createdActs;
    }

    public void setCreatedActs(List<SoldatoActCenterInfo> createdActs) {
        this.createdActs = createdActs;
    }
}
