/*
 * Gson model of one activity comment: four string fields mapped from the reply keys, each read
 * only through a getter.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.SerializedName;

/**
 * 活动评论：评论者、内容、时间，以及被回复者的名字（不是回复时为空）
 */
public class SoldatoActCommentInfo {
    @SerializedName("username")
    private String userName;

    @SerializedName("content")
    private String content;

    @SerializedName("time")
    private String time;

    /**
     * A reply that lacks this key leaves the field null.
     */
    @SerializedName("to_username")
    private String toUserName;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getToUserName() {
        return toUserName;
    }
}
