/*
 * Carries a server reply that adds a list of SoldatoActCenterInfo records to the error code,
 * message and version passed to the SoldatoHttpResponse constructor. The no-argument constructor
 * leaves the list null until setAttendActs is called.
 */
package com.soldato.center;

import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import java.util.List;

public class AttendedActResponse extends SoldatoHttpResponse {

    private List<SoldatoActCenterInfo> attendActs;

    public AttendedActResponse() {
        super();
    }

    public AttendedActResponse(Integer error, String msg, String version, List<SoldatoActCenterInfo> attendActs) {
        super(error, msg, version);
        this.attendActs = attendActs;
    }

    public List<SoldatoActCenterInfo> getAttendActs() {
        return attendActs;
    }

    public void setAttendActs(List<SoldatoActCenterInfo> attendActs) {
        this.attendActs = attendActs;
    }
}
