/*
 * Stand-in for the LeanCloud SDK's AVIMMessage: a chat message. Sending it through a conversation
 * stamps the sender's client id and the time.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    protected String content;
    private String from;
    private long timestamp;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    void stamp(String from, long timestamp) {
        this.from = from;
        this.timestamp = timestamp;
    }
}
