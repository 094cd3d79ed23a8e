/*
 * Adds sign-up, count, type and description data on top of the base activity fields, mapped from
 * JSON keys through Gson's @SerializedName. Values arrive either by Gson deserialization or by the
 * long constructor, which hands the seven base fields to the parent. Because the parent is also
 * Serializable, whole instances, parent fields included, can be written with Java serialization.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 活动详情，在基础活动信息之上加上报名、浏览和描述等内容
 *
 * Name:SoldatoActDetailInfo
 */
public class SoldatoActDetailInfo extends SoldatoActivityInfo  implements Serializable {

    /**
     * Filled only from the JSON key photolink or by setLink; neither constructor sets it, so it
     * stays null after construction.
     */
    @SerializedName("photolink")
    private String link;

    //报名人数
    @SerializedName("member_count")
    private String memberCount;

    //最大报名人数
    @SerializedName("max_member")
    private String maxMember;

    //活动的时间状态
    @SerializedName("time_status")
    private String attendState;

    //活动状态的名称
    @SerializedName("time_status_str")
    private String attendStateName;

    //活动来源
    @SerializedName("source")
    private String source;

    //活动类型Id
    @SerializedName("type")
    private String typeId;

    //活动类型名称
    @SerializedName("typename")
    private String typeName;

    //报名截止时间
    @SerializedName("sign_end_time")
    private String signEndTime;

    //报名开始时间
    @SerializedName("sign_start_time")
    private String signStartTime;

    //浏览数
    @SerializedName("view_count")
    private String viewCount;

    //评论数
    @SerializedName("comment_count")
    private String commentCount;

    //是否在报名时间段
    @SerializedName("can_sign_up")
    private Boolean canSignUp;

    //用户是否参加了该活动
    @SerializedName("is_attend")
    private Boolean isAttended;

    /**
     * The description comes from the JSON key body, not desc.
     */
    @SerializedName("body")
    private String desc;

    /**
     * Constructor
     */
    public SoldatoActDetailInfo() {
    }

    /**
     * Constructor
     * @param actId     活动编号
     * @param name      活动名称
     * @param location  活动地点
     * @param startTime 活动开始时间
     * @param endTime   活动结束时间
     * @param smallImg       活动icon
     * @param bigImg    活动poster
     * @param memberCount   报名人数
     * @param maxMember     最大人数
     * @param attendState   活动状态
     * @param attendStateName   活动状态名称
     * @param source        活动来源
     * @param typeId
     * @param typeName
     * @param signEndTime
     * @param signStartTime
     * @param viewCount
     * @param commentCount
     * @param canSignUp
     * @param isAttended
     * @param desc
     */
    public SoldatoActDetailInfo(String actId, String name, String location, String startTime, String endTime, String smallImg, String bigImg, String memberCount, String maxMember, String attendState, String attendStateName, String source, String typeId, String typeName, String signEndTime, String signStartTime, String viewCount, String commentCount, Boolean canSignUp, Boolean isAttended, String desc) {
        // The parent stores actId, name, location, both times and both images; every other field
        // is assigned below, and link is left null.
        super(actId, name, location, startTime, endTime, smallImg, bigImg);
        this.memberCount = memberCount;
        this.maxMember = maxMember;
        this.attendState = attendState;
        this.attendStateName = attendStateName;
        this.source = source;
        this.typeId = typeId;
        this.typeName = typeName;
        this.signEndTime = signEndTime;
        this.signStartTime = signStartTime;
        this.viewCount = viewCount;
        this.commentCount = commentCount;
        this.canSignUp = canSignUp;
        this.isAttended = isAttended;
        this.desc = desc;
    }

    // Setter and Getter
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Counts are held as text exactly as received, so they must be parsed before any arithmetic; a
     * null or non-numeric value makes Integer.parseInt throw.
     */
    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public String getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(String signStartTime) {
        this.signStartTime = signStartTime;
    }

    public String getAttendStateName() {
        return attendStateName;
    }

    public void setAttendStateName(String attendStateName) {
        this.attendStateName = attendStateName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Comparing memberCount with maxMember as strings orders them by characters, not by value:
     * "9".compareTo("10") is positive although 9 < 10.
     */
    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(String maxMember) {
        this.maxMember = maxMember;
    }

    /**
     * attendState holds the raw time_status code and attendStateName its display text; the two are
     * set independently, so nothing keeps them consistent.
     */
    public String getAttendState() {
        return attendState;
    }

    public void setAttendState(String attendState) {
        this.attendState = attendState;
    }

    /**
     * If can_sign_up was never set, as after the no-argument constructor or with JSON lacking that
     * key, this returns false.
     */
    public boolean getCanSignUp() {
        return Boolean.TRUE.equals(canSignUp);
    }

    /**
     * Takes a primitive, so after any call here the field is non-null and getCanSignUp reflects it
     * directly.
     */
    public void setCanSignUp(boolean canSignUp) {
        this.canSignUp = canSignUp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the boxed value, which is null when is_attend was missing. Using it directly in a
     * condition would unbox it and throw NullPointerException, unlike getCanSignUp.
     */
    public Boolean isAttended() {
        return isAttended;
    }

    public void setIsAttended(Boolean isAttended) {
        this.isAttended = isAttended;
    }
}
