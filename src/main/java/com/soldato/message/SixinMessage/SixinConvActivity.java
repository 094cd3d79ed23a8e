/*
 * Shows the current user's conversation list and lets the user open a one-to-one chat by typing
 * another client id. Each onResume rebuilds the screen's state: initData checks for a client id
 * and a live IM client, finishing if either is missing, and registers a ChatHandler with
 * ChatManager; initView then wires the button and the list. GetRoomListTask loads the rooms off
 * the main thread and installs a fresh RoomListAdapter. Incoming messages reach the registered
 * handler and rerun that task, and onPause unregisters the handler so a hidden screen stops
 * refreshing.
 */
package com.soldato.message.SixinMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.check.Result;
import com.soldato.util.object.adapter.UniversalAdapter;
import com.soldato.util.object.adapter.UniversalViewHolder;
import com.soldato.util.object.message.CacheService;
import com.soldato.util.object.message.ChatManager;
import com.soldato.util.object.message.ConversationHelper;
import com.soldato.util.object.message.ConversationManager;
import com.soldato.util.object.message.ConversationType;
import com.soldato.util.object.message.Room;
import com.soldato.util.object.message.RoomsTable;
import com.soldato.util.object.user.UserInfo;
import com.soldato.util.photoview.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 显示private message列表
 */
public class SixinConvActivity extends Activity {
	@InjectView(R.id.lvConv)
	ListView lvConv;
	@InjectView(R.id.etChatWith)
	EditText etChatWith;
	@InjectView(R.id.tvMyClientId)
	TextView tvMyClientId;
	@InjectView(R.id.btnChat)
	Button btnChat;
	/**
	 * Recreated and registered with ChatManager on every resume, replacing the previous instance.
	 */
	private ChatHandler handler;
	private ConversationManager conversationManager;
	/**
	 * Replaced by the background task on each load; the adapter built afterwards wraps this same
	 * list.
	 */
	private List<Room> roomList;
	private String selfId;
	/**
	 * Stays null until the first successful load, so the list has no rows to click before then.
	 */
	private UniversalAdapter<Room> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sixin_conv);
		// Injection must happen here, before onResume, because initData writes into tvMyClientId.
		ButterKnife.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化
		initData();
		// finish() inside initData does not stop this method. Returning here skips the listeners
		// and the load when there is no client id or IM client.
		if (isFinishing()) return;
		// 设置监听
		initView();
		// A new task runs on every resume, so returning from a chat reloads the rooms and their
		// unread counts.
		new GetRoomListTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开本页时注销消息处理器, onResume 会重新注册
		ChatManager.MessageHandler.setActivityMessageHander(null);
	}

	private void initData() {
		selfId = DataUtil.getClientId();
		// Both the stored client id and a logged-in IM client are required before anything is
		// shown.
		if (selfId == null || ChatManager.getInstance().getImClient() == null) {
			finish();
			return;
		}
		// 将本页的消息处理器注册到ChatManager
		handler = new ChatHandler();
		ChatManager.MessageHandler.setActivityMessageHander(handler);
		showClientInfo(ChatManager.getInstance().getImClient());
		roomList = new ArrayList<>();
		conversationManager = ConversationManager.getInstance();
	}

	private void initView() {
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taken as typed, without trimming, so input made only of spaces passes the empty
				// check.
				String dstId = etChatWith.getText().toString();// 输入框中取到的是对方clientId
				if (!dstId.equals("")) {// 如果输入框不为空
					/**
					 * 获取与对方的单聊会话，成功后开启ChatActivity。
					 ****/
					conversationManager.fetchConversationWithClientIds(Arrays
							.asList(dstId), ConversationType.Single,
							new AVIMConversationCreatedCallback() {
								@Override
								public void done(AVIMConversation conversation,
												 AVException e) {
									// If fetching the conversation fails, nothing happens and no
									// message is shown.
									if (e == null) {
										ChatActivity.startActivity(
												SixinConvActivity.this, conversation.getConversationId());
									}
								}
							});
				}
			}
		});

		/**
		 * 列表项点击事件
		 ***/
		lvConv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored unread count is cleared first, then the in-memory room, and the list
				// is redrawn so the badge reads 0 when the user comes back.
				RoomsTable.getCurrentUserInstance().clearUnread(adapter.getItem(position).getConversationId());
				adapter.getItem(position).setUnreadCount(0);
				adapter.notifyDataSetChanged();
				ChatActivity.startActivity(SixinConvActivity.this, adapter.getItem(position).getConversationId());
			}
		});
	}

	private void showClientInfo(AVIMClient imClient) {
		tvMyClientId.setText(imClient.getClientId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; this screen handles no results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 接收到新消息时刷新会话列表。
	 */
	public class ChatHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

		@Override
		public void onMessage(AVIMTypedMessage message,
							  AVIMConversation conversation, AVIMClient client) {
			super.onMessage(message, conversation, client);
			// Each incoming message reloads the whole room list rather than updating one row.
			new GetRoomListTask().execute();
		}
	}

	private class GetRoomListTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			try {
				// This runs on a background thread and assigns the shared field, which
				// onPostExecute then reads on the main thread.
				roomList = conversationManager.findAndCacheRooms();
			} catch (AVException e) {
				e.printStackTrace();
				// A server error and an interruption give the same failure message.
				return new Result(false, getString(R.string.get_fail));
			} catch (InterruptedException e) {
				e.printStackTrace();
				return new Result(false, getString(R.string.get_fail));
			}
			return new Result(true, "");
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				// Each successful load builds a new adapter over the freshly loaded list instead
				// of updating the old one.
				adapter = new RoomListAdapter(SixinConvActivity.this,
						roomList, R.layout.item_conversation);
				lvConv.setAdapter(adapter);
			} else {
				Toast.makeText(SixinConvActivity.this,
						result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}


	private class RoomListAdapter extends UniversalAdapter<Room> {
		List<Room> roomList;
		Context context;

		public RoomListAdapter(Context ct, List<Room> rooms,
							   int roomListItemResourceId) {
			super(ct, rooms, roomListItemResourceId);
			roomList = rooms;
			context = ct;
		}

		@Override
		public void convert(UniversalViewHolder holder, Room item, int position) {
			// The room is read by position from the list handed to the constructor, not from the
			// item parameter.
			Room room = roomList.get(position);
			AVIMTypedMessage lastMessage = room.getLastMessage();
			ImageView ivAvatar = (ImageView) holder
					.getView(R.id.iv_conv_avatar);
			TextView title = (TextView) holder.getView(R.id.tv_conv_title);
			TextView content = (TextView) holder.getView(R.id.tv_conv_content);
			BadgeView bvUnreadCount = (BadgeView) holder.getView(R.id.bvUnreadCount);
			// Single chats show the other member's cached photo; every other type gets an icon
			// generated by ConversationManager.
			if (ConversationHelper.typeOfConversation(room.getConversation()) == ConversationType.Single) {
				UserInfo member = CacheService.lookupUser(ConversationHelper
						.otherIdOfConversation(room.getConversation()));
				// If displayImage throws, for example because the loader is not initialized, the
				// loader is initialized with this context and the call is retried once; a second
				// failure propagates.
				try {
					ImageLoader.getInstance().displayImage(member.getPhoto(),
							ivAvatar);
				} catch (Exception e) {
					e.printStackTrace();
					InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(context);
					initImageLoaderUtil.initImageLoader();
					ImageLoader.getInstance().displayImage(member.getPhoto(),
							ivAvatar);
				}
			} else {
				ivAvatar.setImageBitmap(ConversationManager.getConversationIcon(room.getConversation()));
			}
			title.setText(ConversationHelper.nameOfConversation(room.getConversation()));
			int count = room.getUnreadCount();
			bvUnreadCount.setBadgeNum(count);

			// Content is set only when a last message exists: text messages show their text, other
			// types their raw content string.
			if (lastMessage != null) {
				if (lastMessage instanceof AVIMTextMessage) {
					AVIMTextMessage textMessage = (AVIMTextMessage) lastMessage;
					content.setText(textMessage.getText());
				} else {
					content.setText(lastMessage.getContent());
				}
			}
		}
	}
}
