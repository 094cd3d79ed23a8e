/*
 * Carries the push-registration reply; SoldatoPushService has SoldatoHttpClient.get fill it by
 * class and then reads the SoldatoPushInsInfo payload through the getter.
 */
package com.soldato.message.push;

import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.push.SoldatoPushInsInfo;

/**
 * Server reply to push registration: the base response fields plus the SoldatoPushInsInfo payload.
 */
public class PushInsResponse extends SoldatoHttpResponse {
    private SoldatoPushInsInfo pushInsInfo;
    public PushInsResponse(){
        super();
    }
    public PushInsResponse(Integer error, String msg, String version,SoldatoPushInsInfo pushInsInfo){
        // Unboxes error, so a null error throws NullPointerException before the base fields are
        // set.
        super(error.intValue(),msg,version);
        this.pushInsInfo = pushInsInfo;
    }

    public SoldatoPushInsInfo getPushInsInfo() {
        return pushInsInfo;
    }

    public void setPushInsInfo(SoldatoPushInsInfo pushInsInfo) {
        this.pushInsInfo = pushInsInfo;
    }
}
