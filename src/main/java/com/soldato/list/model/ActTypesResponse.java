/*
 * Reply that carries a list of activity types beside the base error, msg and version fields.
 */
package com.soldato.list.model;

import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActTypeInfo;

import java.util.List;

public class ActTypesResponse extends SoldatoHttpResponse {
    private List<SoldatoActTypeInfo> types;

    public ActTypesResponse() {
        super();
    }

    public ActTypesResponse(Integer error, String msg, String version, List<SoldatoActTypeInfo> types) {
        super(error, msg, version);
        this.types = types;
    }

    public List<SoldatoActTypeInfo> getTypes() {
        return types;
    }

    public void setTypes(List<SoldatoActTypeInfo> types) {
        this.types = types;
    }
}
