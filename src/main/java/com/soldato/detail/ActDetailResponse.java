/*
 * Response body for one activity's detail: the main_info object and the separate body text arrive
 * side by side, and setDesc copies the text into the detail object as well. Gson sets the fields
 * directly when parsing, so that copy happens only through setDesc or when a caller makes it.
 */
package com.soldato.detail;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActDetailInfo;

public class ActDetailResponse extends SoldatoHttpResponse {
	@SerializedName("main_info")
	private SoldatoActDetailInfo actDetailInfo;
	@SerializedName("body")
	private String desc;
	
	public ActDetailResponse() {}
	
	public ActDetailResponse(Integer error, String msg, String version,
			SoldatoActDetailInfo actDetailInfo, String desc) {
		super(error, msg, version);
		this.actDetailInfo = actDetailInfo;
		this.desc = desc;
	}
	
	public SoldatoActDetailInfo getActDetailInfo() {
		return actDetailInfo;
	}
	
	public void setActDetailInfo(SoldatoActDetailInfo actDetailInfo) {
		this.actDetailInfo = actDetailInfo;
	}

	public void setDesc(String desc) {
		this.desc = desc;
		actDetailInfo.setDesc(desc);
	}

	public String getDesc() {
		return desc;
	}

}
