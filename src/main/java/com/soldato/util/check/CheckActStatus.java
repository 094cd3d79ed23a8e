/*
 * Asks the server whether an activity exists and what its sign-up status is. Each URL is the
 * WebServerHost string resource, then a path resource, then the activity id. checkStatus blocks
 * the calling thread through doBackground and SoldatoHttpClient, and shows a toast when the answer
 * is zero. checkActStatus and checkSigned instead queue a Volley GsonRequest and hand the parsed
 * result to the caller's listeners. The url field is overwritten by every check call.
 */
package com.soldato.util.check;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.soldato.R;
import com.soldato.list.model.ActStatusResponse;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.network.GsonRequest;
import com.soldato.util.network.VolleyClient;

public class CheckActStatus {

    private String TAG = "CheckActStatus";
    private String url;
    private Context context;
    /**
     * Holds the exists value from the most recent checkStatus call; it starts at 0.
     */
    private int status = 0;

    public CheckActStatus(Context context) {
        this.context = context;
    }

    @Deprecated
    public Boolean checkStatus(String actId) {
        // Runs the HTTP call synchronously on the calling thread; any nonzero exists value counts
        // as present, so 2 returns true just as 1 does.
        status = doBackground(actId);
        if (0 == status) {
            Toast.makeText(context, context.getResources().getString(R.string.soldato_act_status_noexists), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public void checkActStatus(String actId, Response.Listener<Boolean> onResponse, Response.ErrorListener onError) {
        url = context.getResources().getString(R.string.WebServerHost) + context.getResources().getString(R.string.soldato_act_status_check) + actId;
        GsonRequest<CheckActResponse> checkActRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                CheckActResponse.class,
                new Response.Listener<CheckActResponse>() {
                    @Override
                    public void onResponse(CheckActResponse checkActResponse) {
                        // Converts the integer flag to the Boolean the caller's listener expects:
                        // 0 gives false, and any other value gives true.
                        onResponse.onResponse(checkActResponse.getAct().getExists() != 0);
                    }
                },
                onError
        );
        // Each check is built with useCache(false), so the queue does not answer it from a cached
        // response.
        checkActRequest.useCache(false);
        VolleyClient.getInstance().addRequest(checkActRequest);
    }

    private int doBackground(String actId) {
        url = context.getResources().getString(R.string.WebServerHost) + context.getResources().getString(R.string.soldato_act_status_check) + actId;
        SoldatoHttpClient client = new SoldatoHttpClient(url, null);
        CheckActResponse jsonResult = client.get(false, CheckActResponse.class);

        return jsonResult.getAct().getExists();
    }

    public void checkSigned(String actId, Response.Listener<ActStatusResponse> listener, Response.ErrorListener errorListener) {
        String url = context.getString(R.string.WebServerHost) + context.getString(R.string.url_sign_status) + actId;
        GsonRequest<ActStatusResponse> checkSignRequest = new GsonRequest<>(Request.Method.GET, url, ActStatusResponse.class,
                listener, errorListener);
        // Unlike checkActStatus, this request also calls useSession(), and it delivers the whole
        // ActStatusResponse to the listener unchanged.
        checkSignRequest.useCache(false).useSession();
        VolleyClient.getInstance().addRequest(checkSignRequest);
    }
}
