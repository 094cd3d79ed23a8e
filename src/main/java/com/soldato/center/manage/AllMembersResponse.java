package com.soldato.center.manage;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.user.SoldatoActMemberInfo;

import java.util.List;

/**
 * A Gson reply whose "members" array maps to the member list. error, msg and version come from
 * SoldatoHttpResponse.
 */
public class AllMembersResponse extends SoldatoHttpResponse {
    @SerializedName("members")
    private List<SoldatoActMemberInfo> members;

    public AllMembersResponse(Integer error, String msg, String version, List<SoldatoActMemberInfo> members) {
        super(error, msg, version);
        this.members = members;
    }

    /**
     * This stays null when the reply has no "members" field.
     */
    public List<SoldatoActMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<SoldatoActMemberInfo> members) {
        this.members = members;
    }
}
