package com.soldato.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.soldato.R;
import com.soldato.message.CmtMessage.CmtMessageActivity;
import com.soldato.message.SysMessage.SysmsgActivity;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.check.CheckLoginStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.message.ChatManager;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.photoview.BadgeView;
import com.soldato.util.photoview.LazyFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息的导航界面
 */
public class AllMessageFragment extends LazyFragment {

	private ProgressBar progressBar;
	View rootView;
	private SoldatoMessageProvider soldatoMessageProvider;

	/**
	 * Notice type codes as returned by getType(): 1 and 2 are comment notices, 3 is a private
	 * message, and -1, 4 and 8 all count as system messages.
	 */
	private final int CMT_CODE = 1;
	private final int CMT_ACT_CODE = 2;
	private final int SIXIN_CODE = 3;
	private final int ATTEND_CODE = 4;
	private final int SYS_CODE = -1;
	private final int INVITE_CODE = 8;
	private Map<String, String> userInfo;
	/**
	 * Request codes for startActivityForResult; they are a separate space from the type codes even
	 * where the numbers coincide.
	 */
	private final int CMT_REQ_CODE = 1;
	private final int SIXIN_REQ_CODE = 2;
	private final int SYSMSG_REQ_CODE = 3;
	private BadgeView bvSixinCount, bvSysmsgCount, bvCmtCount;
	private int actionBarTimes = 0;

	Activity activity;
	Context context;
	private ChatHandler sixinChatHandler;
	private LinearLayout llCmt, llSixin, llSysmsg;
	// for init Sixing Client
	private String selfId;
	private UserInfoProvider userInfoProvider;

	// 消息的Info
	private List<SoldatoNoticeInfo> cmtInfos, sixinInfos, sysmsgInfos;

	/**
	 * Network state is read once in onCreate, so it does not change for the life of this fragment
	 * instance.
	 */
	boolean connected;

	public static AllMessageFragment newInstance() {

		AllMessageFragment allMessageFragment = new AllMessageFragment();
		Bundle args = new Bundle();
		allMessageFragment.setArguments(args);
		return allMessageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		CheckNetwork checkNetwork = new CheckNetwork(context);

		// 连接类型为 0 表示没有网络
		if (checkNetwork.getConnectionType() != 0) {
			connected = true;
		} else {
			connected = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_all_message, container,
				false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views and listeners are rebuilt on every resume. Setting isPrepared here ensures
		// lazyload only proceeds once rootView exists.
		isPrepared = true;
		initView();
		initListener();
		lazyload();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The chat manager must not keep this fragment's handler, and so its views, once it is gone.
		ChatManager.MessageHandler.setActivityMessageHander(null);
	}

	boolean isPrepared = false;
	boolean isLoginChecking;

	@Override
	protected void lazyload() {
		// The login check runs only when the views are ready, the fragment is visible, and the
		// network was up at creation.
		if (isPrepared && isVisible) {

			if (connected == true) {
				checkLogin();
			}
		}
	}

	/**
	 * A success response opens the chat client and refreshes the counts. An error code sends the
	 * user to login. A network error only clears the flag.
	 */
	void checkLogin() {
		isLoginChecking = true;
		CheckLoginStatus.checkLogin(context,
				new Response.Listener<SoldatoHttpResponse>() {
					@Override
					public void onResponse(SoldatoHttpResponse soldatoResponse) {
						isLoginChecking = false;
						if (soldatoResponse.getError() == 0) {
							// 已经登陆
							initSixinClient();
							refreshMessage();
							// 刷新
						} else {
							// 需要登陆
							CheckLoginStatus.goToLogin(activity);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						isLoginChecking = false;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 查看系统消息如果进行了处理则消息的个数减小
		// 查看评论消息
		// 查看私信消息
		if (requestCode == SYSMSG_REQ_CODE) {
			// The badge is cleared at once, then refreshMessage recounts from the server, so it
			// shows again if notices remain.
			bvSysmsgCount.setBadgeNum(0);
		} else if (requestCode == CMT_REQ_CODE) {
			bvCmtCount.setBadgeNum(0);
		} else if (requestCode == SIXIN_REQ_CODE) {
			bvSixinCount.setBadgeNum(0);
		}
		refreshMessage();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		llCmt = (LinearLayout) rootView.findViewById(R.id.llCmtMessage);
		llSixin = (LinearLayout) rootView.findViewById(R.id.llSixinMessage);
		llSysmsg = (LinearLayout) rootView.findViewById(R.id.llSystemMessage);
		bvSixinCount = (BadgeView) rootView.findViewById(R.id.bvSixinCount);
		bvSysmsgCount = (BadgeView) rootView.findViewById(R.id.bvSysmsgCount);
		bvCmtCount = (BadgeView) rootView.findViewById(R.id.bvCmtCount);
		progressBar = (ProgressBar) rootView.findViewById(R.id.imageViewProgress);
		// 获得信息
		userInfoProvider = new UserInfoProvider(context);

		soldatoMessageProvider = new SoldatoMessageProvider(context);
	}

	/**
	 * 初始化私信客户端
	 */
	private void initSixinClient() {
		// Without a client id, the private-message client is not opened and no handler is
		// registered.
		selfId = DataUtil.getClientId();
		if (selfId != null) {
			openClient(selfId);
			sixinChatHandler = new ChatHandler();
			ChatManager.MessageHandler
					.setActivityMessageHander(sixinChatHandler);
		}
	}

	/**
	 * 开启客户端
	 * 
	 * @param selfId
	 */
	private void openClient(String selfId) {

		// 设置ChatUtils数据库
		ChatManager.getInstance().setupDatabaseWithSelfId(selfId);

		ChatManager.getInstance().openClientWithSelfId(selfId,
				new AVIMClientCallback() {
					@Override
					public void done(AVIMClient client, AVException e) {
					}

				});
	}

	/**
	 * Any incoming typed message sets the private badge to 100, not to a real count.
	 */
	public class ChatHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
		@Override
		public void onMessage(AVIMTypedMessage message,
				AVIMConversation conversation, final AVIMClient client) {
			super.onMessage(message, conversation, client);
			bvSixinCount.setBadgeNum(100);
		}
	}

	private void refreshMessage() {
		// since is always 0, so each refresh asks for the notice list from the start.
		int since = 0;
		// 获取消息中心的消息
		userInfoProvider.getNotification("1", since + "", "0",
				new Response.Listener<List<SoldatoNoticeInfo>>() {
					@Override
					public void onResponse(List<SoldatoNoticeInfo> response) {
						// 刷新显示消息的个体
						sixinInfos = new ArrayList<SoldatoNoticeInfo>();
						sysmsgInfos = new ArrayList<SoldatoNoticeInfo>();
						cmtInfos = new ArrayList<SoldatoNoticeInfo>();
						// Each type string is parsed as an int, so a non-numeric type throws here.
						// Types not listed above go to no badge.
						for (SoldatoNoticeInfo tmp : response) {
							// 分类显示
							if ((Integer.parseInt(tmp.getType()) == CMT_CODE)
									|| (Integer.parseInt(tmp.getType()) == CMT_ACT_CODE)) {
								cmtInfos.add(tmp);
							} else if (Integer.parseInt(tmp.getType()) == SIXIN_CODE) {
								sixinInfos.add(tmp);
							} else if (Integer.parseInt(tmp.getType()) == SYS_CODE) {
								sysmsgInfos.add(tmp);
							} else if (Integer.parseInt(tmp.getType()) == ATTEND_CODE) {
								sysmsgInfos.add(tmp);
							} else if (Integer.parseInt(tmp.getType()) == INVITE_CODE) {
								sysmsgInfos.add(tmp);
							}
						}
						// Each badge is set to the count from this response, replacing the earlier
						// number.
						bvSysmsgCount.setBadgeNum(sysmsgInfos.size());
						bvCmtCount.setBadgeNum(cmtInfos.size());
						bvSixinCount.setBadgeNum(sixinInfos.size());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
	}

	/**
	 * 配置监听者
	 */
	private void initListener() {
		llCmt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CmtMessageActivity.class);
				startActivityForResult(intent, CMT_REQ_CODE);
			}
		});

		llSixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 私信功能开发中，只提示
				Toast.makeText(context, R.string.developing, Toast.LENGTH_SHORT).show();
			}
		});

		llSysmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SysmsgActivity.class);
				startActivityForResult(intent, SYSMSG_REQ_CODE);
			}
		});
	}
}
