/*
 * Extends the user profile with a member's link to one activity: a member number, join time and
 * attendance status, mapped from JSON by Gson. Different responses name the member number
 * actmemberid or member_id, so both fields are kept and getActMemberId merges them. The inner
 * AnswerInfo holds the value of an answer given as a JSON object.
 */
package com.soldato.util.object.user;

import com.google.gson.annotations.SerializedName;

/**
 * Soldato 参加活动者返回的简单内容（用于当前活动部分成员的显示）
 *
 * Name:SoldatoActMemberInfo
 */
public class SoldatoActMemberInfo extends UserInfo {

    /**
     * 活动成员编号，有的接口给的是actmemberid，有的是member_id，取值时优先用这个。
     */
    @SerializedName("actmemberid")
    private Integer actMemberId;

    /**
     * Filled from member_id; read it through getActMemberId unless the raw value is needed.
     */
    @SerializedName("member_id")
    private Integer memberId;

    /**
     * 加入的时间
     */
    @SerializedName("create_time")
    private String createTime;

    /**
     * 现在的参与状态
     */
    @SerializedName("attend_status")
    private String attendStatus;

    /**
     * Constructor
     */
    public SoldatoActMemberInfo() {
    }

    /**
     * Constructor
     * @param uid           用户id
     * @param userName      用户的名字（英文）
     * @param realName      用户的真实姓名（中文）
     * @param email         用户邮箱
     * @param studentNumber 用户学号
     * @param photo         用户头像
     * @param phone         用户手机号
     * @param school        用户学校信息
     * @param actMemberId   参加活动者的ID
     * @param memberId      参加活动者的ID（actMemberId为空时使用）
     * @param createTime    加入的时间
     * @param attendStatus  参与状态
     */
    public SoldatoActMemberInfo(String uid, String userName, String realName
            , String email, String studentNumber, String photo, String phone, UserInfo.School school, Integer actMemberId, Integer memberId, String createTime, String attendStatus) {
        super(uid, userName, realName, email, studentNumber, photo, phone, school);
        this.actMemberId = actMemberId;
        this.memberId = memberId;
        this.createTime = createTime;
        this.attendStatus = attendStatus;
    }

    // Setter and Getter
    public Integer getActMemberId() {
        // Returns actMemberId when set, otherwise memberId, otherwise null. Example: JSON with
        // only member_id 42 gives 42; with actmemberid 7 and member_id 42 it gives 7.
        if (actMemberId != null) {
            return actMemberId;
        } else if (memberId != null) {
            return memberId;
        } else {
            return null;
        }
    }

    public void setActMemberId(Integer actMemberId) {
        this.actMemberId = actMemberId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(String attendStatus) {
        this.attendStatus = attendStatus;
    }

    /**
     * Returns the raw member_id only, without the actmemberid fallback, so it is null for
     * responses that used actmemberid.
     */
    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }


        /**
         * JSON对象形式的答案
         */
    public class AnswerInfo{
        /**
         * The detail subclass parses any answer starting with { into this class and shows only
         * this value; for example, {"value":"Yes"} becomes Yes.
         */
        @SerializedName("value")
        private String value;

        /**
         * Constructor
         */
        public AnswerInfo() {
        }

        /**
         * Constructor
         * @param value 答案的值
         */
        public AnswerInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
