/*
 * Extends activity detail data with QR-code fields, a status code, a type label and team identity,
 * so one object can show them together. Gson fills the annotated fields from JSON keys. The full
 * constructor chains all detail values up to the parent and stores the six extra ones here.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 活动详情加上二维码、分类和队伍信息
 *
 * Name:SoldatoActCenterInfo
 */
public class SoldatoActCenterInfo extends SoldatoActDetailInfo{

    @Expose
    @SerializedName("qr_source")
    private String QRSource;

    @Expose
    @SerializedName("qr_url")
    private String QRCodeUrl;

    //活动状态
    @SerializedName("status")
    private Integer status;

    private String typeStr;

    private String teamId;

    private String teamName;

    /**
     * Constructor
     */
    public SoldatoActCenterInfo() {
    }

    /**
     * Passes the first 21 arguments to the detail constructor in the same order, so swapping two
     * same-typed String parameters still compiles but stores data in the wrong fields; link is
     * never set here.
     */
    public SoldatoActCenterInfo(String actId, String name, String location, String startTime, String endTime, String smallImg, String bigImg, String memberCount, String maxMember, String attendState, String attendStateName, String source, String typeId, String typeName, String signEndTime, String signStartTime, String viewCount, String commentCount, Boolean canSignUp, Boolean isAttended, String desc, String QRCodeUrl, String QRSource, String typeStr, String teamId, String teamName, Integer status) {
        super(actId, name, location, startTime, endTime, smallImg, bigImg, memberCount, maxMember, attendState, attendStateName, source, typeId, typeName, signEndTime, signStartTime, viewCount, commentCount, canSignUp, isAttended, desc);
        this.QRCodeUrl = QRCodeUrl;
        this.QRSource = QRSource;
        this.typeStr = typeStr;
        this.teamId = teamId;
        this.teamName = teamName;
        this.status = status;
    }

    // getter and setter
    public String getTeamName() {
        return teamName;
    }
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamId() {
        return teamId;
    }
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTypeStr() {
        return typeStr;
    }
    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getQRSource() {
        return QRSource;
    }

    public void setQRSource(String QRSource) {
        this.QRSource = QRSource;
    }

    public String getQRCodeUrl() {
        return QRCodeUrl;
    }

    public void setQRCodeUrl(String QRCodeUrl) {
        this.QRCodeUrl = QRCodeUrl;
    }



    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
}
