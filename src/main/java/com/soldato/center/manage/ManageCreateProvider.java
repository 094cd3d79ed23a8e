/*
 * Builds member URLs under the server host from an activity id and fetches them with
 * SoldatoHttpClient.get, returning either the member list or one member's detail. Results are
 * returned directly, so ManageCreateActivity calls getAllMembers from an AsyncTask's background
 * step.
 */
package com.soldato.center.manage;

import android.content.Context;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.object.user.SoldatoActMemberDetailInfo;
import com.soldato.util.object.user.SoldatoActMemberInfo;

import java.util.List;

public class ManageCreateProvider {
    private String TAG = "ManageCreateProvider";
    private Context context;

    public ManageCreateProvider(Context con) {
        this.context = con;
    }

    /**
     * Example: actId 42 gives the host followed by /api/v1/act/42/member, and the reply's members
     * list is returned as it is.
     */
    public List<SoldatoActMemberInfo> getAllMembers(String actId) {
        SoldatoHttpClient client = new SoldatoHttpClient(
                context.getString(R.string.WebServerHost) + "/api/v1/act/" + actId + "/member",
                null
        );
        // resolve response
        AllMembersResponse allMembersResponse = client.get(true, AllMembersResponse.class);
        return allMembersResponse.getMembers();
    }

    public SoldatoActMemberDetailInfo getMember(String actId, String actmemberid) {
        SoldatoHttpClient client = new SoldatoHttpClient(
                context.getString(R.string.WebServerHost) + "/api/v1/act/" + actId + "/member/" + actmemberid,
                null
        );
        // resolve response
        SoldatoActMemberDetailInfo detailInfo = client.get(true, SoldatoActMemberDetailInfo.class);
        detailInfo.getDetail();
        return detailInfo;
    }
}
