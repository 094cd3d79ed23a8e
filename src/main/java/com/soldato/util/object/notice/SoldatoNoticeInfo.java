/*
 * Gson model of one notification: the reply's fields, a nested meta with the sender and the
 * related activity, and two fields the client fills in itself. Only status and the client fields
 * have setters, so marking a notice read locally means changing status.
 */
package com.soldato.util.object.notice;

import com.google.gson.annotations.SerializedName;

/**
 * 消息通知。type: 1 评论回复, 2 活动评论, 3 私信, 4 参加活动, -1 系统消息, 8 邀请；
 * status 为 "2" 表示已读。meta 里是发送者和相关活动。
 */
public class SoldatoNoticeInfo {
    @SerializedName("id")
    private String id;

    /**
     * Kept as a String, so codes such as "-1" are compared as text.
     */
    @SerializedName("type")
    private String type;

    /**
     * setStatus lets the client mark a notice read locally without parsing it again.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("time")
    private String time;

    @SerializedName("content")
    private String content;

    @SerializedName("to")
    private String to;

    @SerializedName("meta")
    private NoticeMeta meta;

    // 当前用户的名字和头像，由客户端填入
    private String username;
    private String userAvatar;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getTo() {
        return to;
    }

    public NoticeMeta getMeta() {
        return meta;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * The nested meta object: sender, participant name, activity name and id, and a link.
     */
    public static class NoticeMeta {
        @SerializedName("sender")
        private Sender sender;

        @SerializedName("participant_name")
        private String participantName;

        @SerializedName("act_name")
        private String actName;

        @SerializedName("act_id")
        private String actId;

        @SerializedName("href")
        private String href;

        public Sender getSender() {
            return sender;
        }

        public String getParticipantName() {
            return participantName;
        }

        public String getActName() {
            return actName;
        }

        public String getActId() {
            return actId;
        }

        public String getHref() {
            return href;
        }
    }

    /**
     * The sender's name and avatar, from meta.sender.
     */
    public static class Sender {
        @SerializedName("name")
        private String name;

        @SerializedName("avatar")
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
