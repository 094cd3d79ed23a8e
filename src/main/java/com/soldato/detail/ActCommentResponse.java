/*
 * Response body for an activity's comment list: Gson fills the inherited error, message and
 * version and maps the comment_info array into comments. The empty constructor serves Gson, and
 * the full one builds a response by hand.
 */
package com.soldato.detail;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActCommentInfo;

import java.util.List;

public class ActCommentResponse extends SoldatoHttpResponse {
	@SerializedName("comment_info")
	private List<SoldatoActCommentInfo> comments;
	
	public ActCommentResponse() {}
	
	public ActCommentResponse(Integer error, String msg, String version,
			List<SoldatoActCommentInfo> comments) {
		super(error, msg, version);
		this.comments = comments;
	}

	public List<SoldatoActCommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<SoldatoActCommentInfo> comments) {
		this.comments = comments;
	}
	
}
