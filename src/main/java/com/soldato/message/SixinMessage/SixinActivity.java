/*
 * Lists private messages. Notifications come page by page from UserInfoProvider.getNotification
 * and are kept in noticeInfos, and only those of type "3" go into sixinInfos, the list shown on
 * screen. refreshMessage starts again from page 1 with new lists and a new adapter, while
 * loadMoreMessage fetches the next page and appends it. Tapping a row marks it read and opens a
 * dialog to delete it, view the linked activity or reply, and every close of that dialog triggers
 * a full refresh. Fetches run in AsyncTask background work, and both lists are changed only in
 * onPostExecute on the main thread.
 */
package com.soldato.message.SixinMessage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.detail.comment.SoldatoCommentActivity;
import com.soldato.message.SoldatoMessageProvider;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.check.CheckActStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SixinActivity extends Activity {

	/**
	 * Every notification fetched since the last refresh; addPage uses its size to find where the
	 * newest page starts.
	 */
	private List<SoldatoNoticeInfo> noticeInfos;
	/**
	 * The type "3" subset of noticeInfos in fetch order; it is given to the adapter, and the click
	 * handler indexes into it.
	 */
	private List<SoldatoNoticeInfo> sixinInfos;
	private SoldatoMessageProvider messageProvider;
	private SixinMsgAdapter messageAdapter;
	private PullToRefreshListView listView;
	/**
	 * Last page number loaded; set to 1 by a refresh and raised by one only when a load-more
	 * result arrives.
	 */
	private int messagePage;
	private ProgressBar progressBar;
	private UserInfoProvider userInfoProvider;

	private Dialog dialog;

	private final int SIXIN_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This policy only logs disk and network access on the main thread; penaltyLog does not
		// stop it.
		if (Build.VERSION.SDK_INT > 7) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);

		// Must run before refreshMessage, because onPreExecute shows progressBar, which is looked
		// up from the action bar view.
		initActionBar();

		listView = (PullToRefreshListView) findViewById(R.id.plaSysmsgList);

		userInfoProvider = new UserInfoProvider(this);
		messageProvider = new SoldatoMessageProvider(this);
		// A single Dialog serves every row tap; its content view and button listeners are set anew
		// on each tap.
		dialog = new Dialog(this);
		refreshMessage();

		initListener();
	}

	private void refreshMessage() {
		new AsyncTask<Void, Void, List<SoldatoNoticeInfo>>() {

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected List<SoldatoNoticeInfo> doInBackground(Void... params) {
				// Always asks for page 1 in the second argument; loadMoreMessage passes later page
				// numbers in the same place.
				return userInfoProvider.getNotification("0", "1", "0");
			}

			@Override
			protected void onPostExecute(List<SoldatoNoticeInfo> result) {
				// Both lists are new objects, so a refresh drops earlier pages instead of merging
				// them, and a new adapter is built on the new sixinInfos below.
				messagePage = 1;
				noticeInfos = new ArrayList<SoldatoNoticeInfo>();
				sixinInfos = new ArrayList<SoldatoNoticeInfo>();
				addPage(result);
				progressBar.setVisibility(View.GONE);
				try {
					messageAdapter = new SixinMsgAdapter(SixinActivity.this,
							R.layout.item_message_sysmsg, sixinInfos);
					listView.setAdapter(messageAdapter);
				} catch (Exception e) {
				}
				// Runs even when building the adapter threw, since that exception is caught and
				// ignored.
				listView.onRefreshComplete();
			}
		}.execute();

	}

	private void loadMoreMessage() {
		new AsyncTask<Void, Void, List<SoldatoNoticeInfo>>() {

			@Override
			protected List<SoldatoNoticeInfo> doInBackground(Void... params) {
				// Requests page messagePage + 1 without changing messagePage; the counter moves
				// only in onPostExecute.
				return userInfoProvider.getNotification("0", (messagePage + 1) + "", "0");
			}

			@Override
			protected void onPostExecute(List<SoldatoNoticeInfo> result) {
				messagePage += 1;
                addPage(result);
				try{
					// Uses the adapter created by the last refresh, which was built on the current
					// sixinInfos list.
					messageAdapter.notifyDataSetChanged();
					listView.onLoadMoreComplete(false);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}

    /**
     * Runs in onPostExecute, on the main thread, because the adapter and the click handler read
     * these lists there; the blocking getNotification fetch of the page stays in doInBackground.
     */
    private void addPage(List<SoldatoNoticeInfo> page){
        // Only entries from oldsize onward are new, so earlier ones aren't copied again. Example:
        // with 10 stored and a page of 10 added, indices 10 to 19 are checked.
        int oldsize = noticeInfos.size();
        noticeInfos.addAll(page);
        for(int i = oldsize; i < noticeInfos.size(); i++){
            // Notices of any other type stay only in noticeInfos and are never shown.
            if(noticeInfos.get(i).getType().equals("3")){
                sixinInfos.add(noticeInfos.get(i));
            }
        }
    }

	private void initListener() {
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				refreshMessage();
			}

			@Override
			public void onLoadMore() {
				loadMoreMessage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// 当数据集是空，不进行任何操作
				if (sixinInfos.size() == 0) {
					return;
				} else {
					// Setting the layout again gives fresh button views, so listeners from an
					// earlier tap don't carry over.
					dialog.setContentView(R.layout.dialog_list_text_button);
					// 该评论已读
					final int ii = i - 1;
					// ii is the tapped position minus one, so row position 1 reads sixinInfos
					// element 0; the message is marked read as soon as the dialog opens, before
					// any button is pressed.
					messageProvider.setMessageRead(sixinInfos.get(ii).getId());

					Button button1 = (Button) dialog
							.findViewById(R.id.button1);
					Button button2 = (Button) dialog
							.findViewById(R.id.button2);
					Button button3 = (Button) dialog
							.findViewById(R.id.button3);

					// 弹出一个对话框，对话框里有删除、活动信息、回复该评论 的选项
					button1.setVisibility(View.VISIBLE);
					button1.setText(getString(R.string.delete));
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing afterwards fires the dismiss listener, so the list is
							// reloaded from page 1.
							messageProvider.setMessageDeleted(sixinInfos
									.get(ii).getId());
							dialog.dismiss();
						}
					});

					dialog.setTitle(getString(R.string.comment_act));

					button2.setVisibility(View.VISIBLE);
					button2.setText(getString(R.string.center_dialog_view_info));
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckActStatus checkActStatus = new CheckActStatus(
									SixinActivity.this);
							// When checkStatus on the linked activity id returns false, nothing
							// opens and the dialog just closes.
							if (checkActStatus.checkStatus(sixinInfos.get(ii)
									.getMeta().getActId())) {
								CheckNetwork checkNetwork=new CheckNetwork(SixinActivity.this);
								// A connection type of 0 brings the network-disconnected toast
								// instead of the detail screen; the dialog closes in both cases.
								if(checkNetwork.getConnectionType()==0){
									 Toast.makeText(SixinActivity.this, getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
								}else{
									SoldatoDetailActivity.startActivity(
											SixinActivity.this,
											sixinInfos.get(ii).getMeta()
											.getActId());
								}
								
								dialog.dismiss();
							} else {
								dialog.dismiss();
							}
						}
					});

					button3.setVisibility(View.VISIBLE);
					button3.setText(getString(R.string.comment_reply));
					button3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckActStatus checkActStatus = new CheckActStatus(
									SixinActivity.this);
							if (checkActStatus.checkStatus(sixinInfos.get(ii)
									.getMeta().getActId())) {
								Intent intent = new Intent(SixinActivity.this,
										SoldatoCommentActivity.class);
								// These extras are what SoldatoCommentActivity reads to open a
								// reply to this message.
								intent.putExtra("cmtType", 1);
								intent.putExtra("toSomebody", sixinInfos.get(ii)
										.getTo());
								intent.putExtra("actId", sixinInfos.get(ii)
										.getMeta().getActId());
								intent.putExtra("cmtId", sixinInfos.get(ii)
										.getId());
								startActivity(intent);
								dialog.dismiss();
							} else {
								dialog.dismiss();
							}
						}
					});

					dialog.show();
				}
			}
		});

		// Set once on the shared dialog, so any close, whether by button, back key or touch
		// outside, runs refreshMessage and resets to page 1.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshMessage();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Returns true for every item, including ones not handled above.
		return true;
	}

	void initActionBar() {
		ActionBar bar = getActionBar();
		// The custom view replaces the title and home icon, so going back works through llback
		// below.
		bar.setCustomView(R.layout.actionbar_simple_text);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayUseLogoEnabled(false);

		LinearLayout llback = (LinearLayout) bar.getCustomView()
				.findViewById(R.id.llActionBarBack);
		TextView tvback = (TextView) bar.getCustomView().findViewById(
				R.id.tvActionBackName);
		tvback.setVisibility(View.GONE);
		llback.setVisibility(View.VISIBLE);
		llback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// progressBar lives in the action bar's custom view; refreshMessage depends on this lookup
		// having been done.
		progressBar = (ProgressBar) bar.getCustomView().findViewById(
				R.id.imageViewProgress);

		TextView tvTitle = (TextView) bar.getCustomView().findViewById(
				R.id.tvSimpleActionbarTitle);
		tvTitle.setText(R.string.message_sixin_title);
	}
}
