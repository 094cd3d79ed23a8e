/*
 * Shows the user's comment notifications in a pull-to-refresh list. Each page of notices comes
 * from UserInfoProvider.getNotification and is filtered down to types 1 and 2; refresh restarts at
 * page 1 and replaces the adapter, while load-more appends the next page to cmtInfos. messagePage
 * always holds the page the next load will request. Tapping an item marks it read locally and on
 * the server, then opens the comment list of its act.
 */
package com.soldato.message.CmtMessage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldato.R;
import com.soldato.detail.comment.SoldatoCmtListActivity;
import com.soldato.message.SoldatoCenterMessageAdapter;
import com.soldato.message.SoldatoMessageProvider;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.pullToRefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论消息: 别人回复了你(1)和你的活动有了新评论(2)
 */
public class CmtMessageActivity extends AppCompatActivity {

    /**
     * Notice type codes kept by filter; every other type is dropped.
     */
    private final int CMT_CODE = 1;
    private final int CMT_ACT_CODE = 2;

    private SoldatoCenterMessageAdapter messageAdapter;
    private List<SoldatoNoticeInfo> cmtInfos;
    private PullRefreshLayout pullRefreshLayout;
    private ListView listView;
    private UserInfoProvider userInfoProvider;
    /**
     * Refresh sets this back to 1 and each non-empty response advances it.
     */
    private int messagePage = 1;
    private SoldatoMessageProvider messageProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置已读是阻塞请求, 在主线程进行
        if (Build.VERSION.SDK_INT > 7) {
            // The only penalty is a log entry, so once this policy replaces the thread's own, disk
            // and network use on the main thread, such as the blocking setMessageRead in the click
            // handler, is logged instead of stopped; it is set before super.onCreate.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmsg);
        initActionBar();

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.plaSysmsgList);

        userInfoProvider = new UserInfoProvider(this);
        messageProvider = new SoldatoMessageProvider(this);

        initListener();

        // Posting defers the first load until the view's message queue runs it, after onCreate
        // returns, with the spinner shown meanwhile.
        pullRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(true);
                refreshMessage();
            }
        });
    }

    /**
     * 只留下评论类的通知
     */
    private List<SoldatoNoticeInfo> filter(List<SoldatoNoticeInfo> noticeInfos) {
        List<SoldatoNoticeInfo> list = new ArrayList<SoldatoNoticeInfo>();
        for (SoldatoNoticeInfo info : noticeInfos) {
            // Type strings are parsed as integers, so a non-numeric type throws
            // NumberFormatException.
            int type = Integer.parseInt(info.getType());
            if (type == CMT_CODE || type == CMT_ACT_CODE) {
                list.add(info);
            }
        }
        return list;
    }

    private void refreshMessage() {
        messagePage = 1;
        userInfoProvider.getNotification("0", "" + messagePage, "0",
                new Response.Listener<List<SoldatoNoticeInfo>>() {
                    @Override
                    public void onResponse(List<SoldatoNoticeInfo> soldatoNoticeInfos) {
                        // Filtering can shrink a page, but paging still counts the unfiltered
                        // page.
                        cmtInfos = filter(soldatoNoticeInfos);
                        messageAdapter = new SoldatoCenterMessageAdapter(CmtMessageActivity.this, R.layout.item_cmt_message, cmtInfos);
                        listView.setAdapter(messageAdapter);
                        pullRefreshLayout.setRefreshing(false);
                        // Fewer than 5 raw notices is taken as the last page; for example, a page
                        // of 3 disables load-more whether or not any of the 3 passed the filter.
                        pullRefreshLayout.setLoadComplete(soldatoNoticeInfos.size() < 5);
                        // After a successful refresh the next load-more asks for page 2.
                        messagePage++;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pullRefreshLayout.setRefreshing(false);
                        pullRefreshLayout.setNetworkError();
                    }
                });
    }

    private void loadMoreMessage() {
        userInfoProvider.getNotification("0", "" + messagePage, "0",
                new Response.Listener<List<SoldatoNoticeInfo>>() {
                    @Override
                    public void onResponse(List<SoldatoNoticeInfo> soldatoNoticeInfos) {
                        // An empty page ends paging without advancing messagePage, so only a
                        // refresh can turn loading back on.
                        if (soldatoNoticeInfos.size() == 0) {
                            pullRefreshLayout.setLoadComplete(true);
                        } else {
                            messagePage++;
                            // Covers load-more succeeding before any refresh has built the
                            // adapter.
                            if (messageAdapter == null) {
                                cmtInfos = filter(soldatoNoticeInfos);
                                messageAdapter = new SoldatoCenterMessageAdapter(CmtMessageActivity.this, R.layout.item_cmt_message, cmtInfos);
                                listView.setAdapter(messageAdapter);
                            } else {
                                // The adapter was built on cmtInfos itself, so appending to that
                                // list and notifying is enough to show the new rows.
                                cmtInfos.addAll(filter(soldatoNoticeInfos));
                                messageAdapter.notifyDataSetChanged();
                            }
                            pullRefreshLayout.setLoadComplete(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Load-more is switched off on error; a successful refresh sets it again
                        // from its page size.
                        pullRefreshLayout.setLoadComplete(true);
                        pullRefreshLayout.setNetworkError();
                    }
                });
    }

    private void initListener() {
        pullRefreshLayout.setOnRefreshLoadListener(new PullRefreshLayout.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                refreshMessage();
            }

            @Override
            public void onLoad() {
                loadMoreMessage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                SoldatoNoticeInfo soldatoNoticeInfo = (SoldatoNoticeInfo) adapterView.getItemAtPosition(position);
                // 该评论已读
                if (!soldatoNoticeInfo.getStatus().equals("2")) {
                    soldatoNoticeInfo.setStatus("2");
                    messageProvider.setMessageRead(soldatoNoticeInfo.getId());
                    messageAdapter.notifyDataSetChanged();
                }
                // 查看该活动的评论
                Intent intent = new Intent(CmtMessageActivity.this, SoldatoCmtListActivity.class);
                // The act id and name from the notice's meta become the id and title extras that
                // SoldatoCmtListActivity reads.
                intent.putExtra("id", soldatoNoticeInfo.getMeta().getActId());
                intent.putExtra("title", soldatoNoticeInfo.getMeta().getActName());
                startActivity(intent);
            }
        });
    }

    void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("评论消息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
