/*
 * Carries the base activity details plus an alarm ring time kept as raw text. With only a
 * no-argument constructor, the ring time is filled through setRingTime.
 */
package com.soldato.util.object.act;

/**
 * Soldato 活动闹铃所需要的数据
 *
 * Name:SoldatoActAlarmInfo
 */
public class SoldatoActAlarmInfo extends SoldatoActivityInfo {

    /**
     * 闹钟设定时间
     */
    private String ringTime;

    /**
     * Constructor
     */
    public SoldatoActAlarmInfo() {
    }



    // Getter and Setter
    public String getRingTime() {
        return ringTime;
    }

    public void setRingTime(String ringTime) {
        this.ringTime = ringTime;
    }
}
