package com.soldato.message;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.notice.SoldatoNoticeInfo;

import java.util.List;

/**
 * Gson-mapped reply for fetching all messages. The "message" key holds the notice page, and the
 * no-arg constructor is used for deserialisation.
 */
public class FetchAllMsgResponse extends SoldatoHttpResponse {

	/**
	 * 获取所有消息返回的消息结果
	 */
	@SerializedName("message")
	private MsgListInfo message;

	public FetchAllMsgResponse(Integer error, String msg, String serverTime,
			MsgListInfo message) {
		super(error, msg, serverTime);
		this.message = message;
	}
	public FetchAllMsgResponse() {
		super();
	}
	
	public MsgListInfo getMessage() {
		return message;
	}

	public void setMessage(MsgListInfo message) {
		this.message = message;
	}

	/**
	 * Maps "more" and "data" (the notice list); either stays null when its key is absent from the
	 * JSON.
	 */
	public class MsgListInfo {
		@SerializedName("more")
		private Integer more;
		@SerializedName("data")
		private List<SoldatoNoticeInfo> noticeList;

		public MsgListInfo(Integer more, List<SoldatoNoticeInfo> noticeList) {
			super();
			this.more = more;
			this.noticeList = noticeList;
		}
		
		public MsgListInfo() {
			super();
		}

		/**
		 * Boxed Integer; it may be null, so unboxing needs a check.
		 */
		public Integer getMore() {
			return more;
		}

		public void setMore(Integer more) {
			this.more = more;
		}

		public List<SoldatoNoticeInfo> getNoticeList() {
			return noticeList;
		}

		public void setNoticeList(List<SoldatoNoticeInfo> noticeList) {
			this.noticeList = noticeList;
		}

	}

}
