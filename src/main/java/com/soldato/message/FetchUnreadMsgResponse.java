package com.soldato.message;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

import java.util.List;

/**
 * Gson-mapped reply for unread messages. "message.unread" is a list of entries, each with a "num"
 * count.
 */
public class FetchUnreadMsgResponse extends SoldatoHttpResponse {

	/**
	 * 获取未读消息返回的消息详情
	 */
	@SerializedName("message")
	private LocalMsgInfo messageInfo;

	public FetchUnreadMsgResponse(Integer error, String msg,
			String serverTime, LocalMsgInfo message) {
		super(error, msg, serverTime);
		this.messageInfo = message;
	}

	public FetchUnreadMsgResponse() {
		super();
	}

	public LocalMsgInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(LocalMsgInfo message) {
		this.messageInfo = message;
	}

	/**
	 * The unread list is null when the server omits "unread".
	 */
	public class LocalMsgInfo {
		@SerializedName("unread")
		private List<LocalUnreadMsgInfo> messages;

		public LocalMsgInfo(List<LocalUnreadMsgInfo> messages) {
			super();
			this.messages = messages;
		}

		public List<LocalUnreadMsgInfo> getMessages() {
			return messages;
		}

		public void setMessages(List<LocalUnreadMsgInfo> messages) {
			this.messages = messages;
		}
	}

	/**
	 * One unread entry; number is a boxed Integer and may be null.
	 */
	public class LocalUnreadMsgInfo {
		@SerializedName("num")
		private Integer number;

		public LocalUnreadMsgInfo(Integer num) {
			super();
			this.number = num;
		}

		public Integer getNumber() {
			return number;
		}

		public void setNumber(Integer num) {
			this.number = num;
		}
	}

}
