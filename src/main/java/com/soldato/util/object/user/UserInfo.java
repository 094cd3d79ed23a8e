package com.soldato.util.object.user;

import com.google.gson.annotations.SerializedName;

/**
 * Soldato 用户信息（登录用户的资料，也是活动成员信息的父类）
 *
 * Name:UserInfo
 */
public class UserInfo {

    @SerializedName("uid")
    private String uid;

    @SerializedName("username")
    private String userName;

    @SerializedName("realname")
    private String realName;

    @SerializedName("email")
    private String email;

    /**
     * "0" 表示没有填写学号
     */
    @SerializedName("studentnum")
    private String studentNumber;

    /**
     * 头像，完整的URL或站内路径
     */
    @SerializedName("photo")
    private String photo;

    @SerializedName("phone")
    private String phone;

    @SerializedName("school")
    private School school;

    /**
     * Constructor
     */
    public UserInfo() {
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
     */
    public UserInfo(String uid, String userName, String realName, String email, String studentNumber, String photo, String phone, School school) {
        this.uid = uid;
        this.userName = userName;
        this.realName = realName;
        this.email = email;
        this.studentNumber = studentNumber;
        this.photo = photo;
        this.phone = phone;
        this.school = school;
    }

    // Getter and Setter
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getEmail() {
        return email;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 用户的学校; the app keeps it and reads nothing from it.
     */
    public static class School {
    }
}
