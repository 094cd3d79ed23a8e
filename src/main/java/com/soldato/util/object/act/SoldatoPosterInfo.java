/*
 * Gson model of a home-page poster: three string fields mapped from the reply, read only through
 * getters.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.SerializedName;

/**
 * 首页海报：normal 为图片路径，url 为点击后的链接，actid 为对应的活动
 */
public class SoldatoPosterInfo {
    @SerializedName("normal")
    private String normal;

    @SerializedName("url")
    private String url;

    /**
     * Held as a String even though it names an activity.
     */
    @SerializedName("actid")
    private String actId;

    public String getNormal() {
        return normal;
    }

    public String getUrl() {
        return url;
    }

    public String getActId() {
        return actId;
    }
}
