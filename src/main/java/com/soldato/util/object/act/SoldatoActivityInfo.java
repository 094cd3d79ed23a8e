/*
 * Holds the base activity fields shared by the detail, center and alarm subclasses, mapped from
 * JSON by Gson. The two image fields have setters but no direct getters. Callers read them through
 * getIcon and getPoster, which each prefer one image, fall back to the other and never return
 * null.
 */
package com.soldato.util.object.act;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 该类属于最基础活动信息的显示
 *
 * Name:SoldatoActivityInfo
 */
public class SoldatoActivityInfo implements Serializable{

    @SerializedName("actid")
    private String actId;

    @SerializedName("name")
    private String name;

    @SerializedName("location")
    private String location;

    /**
     * Start and end times are stored as the received text; nothing parses them or checks their
     * order, so endTime may precede startTime.
     */
    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    //活动icon
    @Expose
    @SerializedName("small")
    private String smallImg;

    //活动poster
    @Expose
    @SerializedName("poster")
    private String bigImg;

    /**
     * Constructor
     */
    public SoldatoActivityInfo() {
    }

    /**
     * Constructor
     * @param actId        活动编号
     * @param name          活动名称
     * @param location      活动地点
     * @param startTime     活动开始时间
     * @param endTime       活动结束时间
     * @param smallImg           活动icon
     * @param bigImg        活动poster
     */
    public SoldatoActivityInfo(String actId, String name, String location, String startTime, String endTime
            , String smallImg, String bigImg) {
        this.actId = actId;
        this.name = name;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.smallImg = smallImg;
        this.bigImg = bigImg;
    }

    // Setter and Getter
    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIcon() {
        // Prefers the small image, treating a null or empty value as absent. Example: smallImg ""
        // and bigImg "p.jpg" give "p.jpg"; if both are missing the result is "".
        if(smallImg != null && !smallImg.isEmpty()){
            return smallImg;
        }else if(bigImg != null && !bigImg.isEmpty()){
            return bigImg;
        }else {
            return "";
        }
    }



    public String getPoster(){
        // Mirrors getIcon with the order reversed: bigImg first, then smallImg, then "". An
        // activity with only an icon therefore still yields that icon as its poster.
        if(bigImg != null && !bigImg.isEmpty()){
            return bigImg;
        }else if(smallImg != null && !smallImg.isEmpty()){
            return smallImg;
        }else {
            return "";
        }
    }
}
