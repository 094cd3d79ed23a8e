/*
 * Fetches one activity's detail and comments from the web server, building each URL from the host,
 * a path resource and the activity id. The deprecated methods block on SoldatoHttpClient and
 * return the parsed result, while the other two queue Volley GsonRequests and hand the result to
 * the caller's listeners. Only the blocking detail fetch records failTag and errorMsg, which
 * isFailed and getErrorMsg then report.
 */
package com.soldato.detail;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.network.GsonRequest;
import com.soldato.util.network.VolleyClient;
import com.soldato.util.object.act.SoldatoActCommentInfo;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.util.List;

public class SoldatoActDetailProvider {
	@SuppressWarnings("unused")
	private String TAG = "SoldatoActDetailProvider";
	private Context context;
	private String actId;
	private String errorMsg;
	/**
	 * Start as no failure and an empty message until the blocking detail fetch sets them.
	 */
	private boolean failTag;


	public SoldatoActDetailProvider(Context context, String actId) {
		this.context = context;
		this.actId = actId;
		this.errorMsg = "";
		this.failTag = false;
	}

	@Deprecated
	public SoldatoActDetailInfo getSoldatoActDetailInfo() {
		String mainUrl = context.getString(R.string.WebServerHost)
				+ context.getResources().getString(R.string.url_act_detail)
				+ actId;
		SoldatoHttpClient client = new SoldatoHttpClient(mainUrl, null);
		ActDetailResponse actDetailResponse = client.get(true,
				ActDetailResponse.class);
		SoldatoActDetailInfo soldatoActDetailInfo = actDetailResponse
				.getActDetailInfo();
		// The description comes in the separate "body" field, so it is copied into the detail
		// object. An error response may carry no detail object at all.
		if (soldatoActDetailInfo != null) {
			soldatoActDetailInfo.setDesc(actDetailResponse.getDesc());
		}
		// A non-zero error code marks failure; the server's message is kept either way.
		failTag = actDetailResponse.getError() != 0;
		errorMsg = actDetailResponse.getMsg();
		return soldatoActDetailInfo;
	}

	public void getSoldatoActDetailInfo(Response.Listener<ActDetailResponse> listener,
			Response.ErrorListener errorListener, boolean useCache) {
		String mainUrl = context.getString(R.string.WebServerHost)
				+ context.getResources().getString(R.string.url_act_detail)
				+ actId;
		// The caller decides on caching, and the session is attached to every detail request made
		// here.
		Request<ActDetailResponse> request = new GsonRequest<ActDetailResponse>(Request.Method.GET, mainUrl, ActDetailResponse.class, listener, errorListener).useCache(useCache).useSession();
		VolleyClient.getInstance().addRequest(request);
	}
	
	@Deprecated
	public List<SoldatoActCommentInfo> getSoldatoActCommentInfos() {
		String cmtUrl = context.getString(R.string.WebServerHost)
				+ context.getResources().getString(R.string.url_get_comment)
				+ actId;
		SoldatoHttpClient client = new SoldatoHttpClient(cmtUrl, null);
		ActCommentResponse commentResponse = client.get(false,
				ActCommentResponse.class);
		return commentResponse.getComments();
	}
	
	public void getActCommentInfos(
			final Response.Listener<List<SoldatoActCommentInfo>> listener,
			Response.ErrorListener errorListener) {
		String cmtUrl = context.getString(R.string.WebServerHost)
				+ context.getResources().getString(R.string.url_get_comment)
				+ actId;
		// This request skips the cache; the wrapping listener unwraps the response so the caller
		// receives only the comment list.
		VolleyClient
				.getInstance()
				.addRequest(
						new GsonRequest<ActCommentResponse>(
								Request.Method.GET,
								cmtUrl,
								ActCommentResponse.class,
								new Response.Listener<ActCommentResponse>() {

									@Override
									public void onResponse(
											ActCommentResponse actCommentResponse) {
										listener.onResponse(actCommentResponse.getComments());
									}
								}, errorListener).useCache(false));
	}

	public boolean isFailed() {
		return failTag;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
