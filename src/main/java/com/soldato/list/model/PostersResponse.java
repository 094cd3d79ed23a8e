/*
 * Reply that carries the poster list for the list screen's pager, beside the base response fields.
 */
package com.soldato.list.model;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoPosterInfo;

import java.util.List;

public class PostersResponse extends SoldatoHttpResponse {
    /**
     * Read from the JSON key "pic"; the presenter's getPictures casts to this type and passes this
     * list to onPictures.
     */
    @SerializedName("pic")
    private List<SoldatoPosterInfo> posters;

    public PostersResponse() {
        super();
    }

    public PostersResponse(Integer error, String msg, String version, List<SoldatoPosterInfo> posters) {
        super(error, msg, version);
        this.posters = posters;
    }

    public List<SoldatoPosterInfo> getPosters() {
        return posters;
    }

    public void setPosters(List<SoldatoPosterInfo> posters) {
        this.posters = posters;
    }
}
