/*
 * Shows a paged list of notifications fetched through UserInfoProvider.getNotification and opens
 * whatever a tapped notice points to. Paging state lives in messagePage: refreshMessage resets it
 * and replaces the adapter, and loadMoreMessage appends the next page. Both are driven by the
 * PullRefreshLayout listener, and the first refresh is posted from onCreate. A tap marks the row
 * read, both locally and through SoldatoMessageProvider, then routes by type: system notices go to
 * dealWithSysmsg, which parses an anchor's href, while attend and invite notices open the activity
 * detail once CheckActStatus confirms it. Leaving by back, the home item or the toolbar icon marks
 * all three types read.
 */
package com.soldato.message.SysMessage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldato.R;
import com.soldato.detail.OtherDetailActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.message.SoldatoMessageProvider;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.check.CheckActStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.pullToRefresh.PullRefreshLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysmsgActivity extends AppCompatActivity {

    /**
     * Type codes compared against SoldatoNoticeInfo.getType() parsed as an int; SysmsgAdapter
     * repeats the same three values, so both must change together for rows to render and route
     * alike.
     */
    private final int ATTEND_CODE = 4;
    private final int SYS_CODE = -1;
    private final int INVITE_CODE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The policy only logs violations through penaltyLog, so disk or network work on the main
        // thread is reported, not blocked.
        if (Build.VERSION.SDK_INT > 7) {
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

        initListViewListener();
        initListener();

        // Posting defers the first refresh until the layout is attached, so the spinner can be
        // shown before the request goes out.
        pullRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(true);
                refreshMessage();
            }
        });
    }

    //下拉刷新所使用的函数
    private void refreshMessage() {
        //页面page等于1
        messagePage = 1;
        // Always asks for page 1 and, on success, builds a fresh adapter instead of appending, so
        // pages loaded earlier are dropped.
        userInfoProvider.getNotification("0", "" + messagePage, "-1",
                new Response.Listener<List<SoldatoNoticeInfo>>() {
                    @Override
                    public void onResponse(List<SoldatoNoticeInfo> soldatoNoticeInfos) {
                        messageAdapter = new SysmsgAdapter(SysmsgActivity.this, R.layout.item_message_sysmsg, soldatoNoticeInfos);
                        listView.setAdapter(messageAdapter);
                        pullRefreshLayout.setRefreshing(false);
                        // A reply with fewer than 5 notices is taken as the last page: 3 results
                        // disable load-more, 5 leave it on, and messagePage then becomes 2 for the
                        // next load.
                        if (soldatoNoticeInfos.size() < 5) {
                            pullRefreshLayout.setLoadComplete(true);
                        } else {
                            pullRefreshLayout.setLoadComplete(false);
                        }
                        messagePage++;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pullRefreshLayout.setRefreshing(false);
                        pullRefreshLayout.setNetworkError();
                    }
                }
        );
    }

    private void loadMoreMessage() {
        // Asks for the current messagePage, which already points past the last loaded page.
        userInfoProvider.getNotification("0", "" + messagePage, "-1",
                new Response.Listener<List<SoldatoNoticeInfo>>() {
                    @Override
                    public void onResponse(List<SoldatoNoticeInfo> soldatoNoticeInfos) {
                        // The counter advances only on a non-empty reply, so an empty or failed
                        // load leaves the same page to request again.
                        if (soldatoNoticeInfos.size() == 0) {
                            pullRefreshLayout.setLoadComplete(true);
                        } else {
                            messagePage++;
                            // The adapter can still be null if the first refresh failed, so the
                            // first successful load creates and attaches it.
                            if (messageAdapter == null) {
                                messageAdapter = new SysmsgAdapter(SysmsgActivity.this, R.layout.item_message_sysmsg, soldatoNoticeInfos);
                                listView.setAdapter(messageAdapter);
                            } else {
                                messageAdapter.add(soldatoNoticeInfos);
                            }
                            pullRefreshLayout.setLoadComplete(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike the refresh error path, this also marks loading complete besides
                        // flagging the network error.
                        pullRefreshLayout.setLoadComplete(true);
                        pullRefreshLayout.setNetworkError();
                    }
                }
        );

    }

    private void background() {

    }

    private Dialog dialog;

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
    }

    private SysmsgAdapter messageAdapter;
    private PullRefreshLayout pullRefreshLayout;
    private ListView listView;
    private UserInfoProvider userInfoProvider;
    private int messagePage = 1;
    private SoldatoMessageProvider messageProvider;

    private void initListViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long rowId) {

                // Clicks on an empty adapter do nothing.
                if (messageAdapter.getCount() != 0) {
                    SoldatoNoticeInfo soldatoNoticeInfo = messageAdapter.get(position);
                    // Status "2" means read here and in the adapter; an unread notice is set read
                    // in memory, reported through setMessageRead, and its icon is hidden on the
                    // clicked view at once.
                    if (!soldatoNoticeInfo.getStatus().equals("2")) {
                        soldatoNoticeInfo.setStatus("2");
                        messageProvider.setMessageRead(soldatoNoticeInfo.getId());
                        messageAdapter.setRead(view);
                        messageAdapter.notifyDataSetChanged();
                    }
                    // Types other than the three codes fall to default, so the tap only marks them
                    // read.
                    switch (Integer.parseInt(messageAdapter.get(position).getType())) {
                        case SYS_CODE:
                            dealWithSysmsg(messageAdapter.get(position).getContent());
                            break;
                        case ATTEND_CODE:
                        case INVITE_CODE:
                            // 参加和邀请通知都打开对应活动详情
                            CheckNetwork checkNetwork = new CheckNetwork(SysmsgActivity.this);
                            // A connection type of 0 is treated as offline: a toast is shown and
                            // no status check is made.
                            if (checkNetwork.getConnectionType() == 0) {
                                Toast.makeText(SysmsgActivity.this,
                                        getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
                            } else {
                                CheckActStatus csa = new CheckActStatus(SysmsgActivity.this);
                                // The detail screen opens only when the check answers true; a
                                // false answer or an error does nothing visible.
                                csa.checkActStatus(messageAdapter.get(position).getMeta().getActId(), new Response.Listener<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean aBoolean) {
                                        if (aBoolean) {
                                            SoldatoDetailActivity.startActivity(SysmsgActivity.this, messageAdapter.get(position).getMeta().getActId());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });
                            }
                            break;
                        default:
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a started activity, whatever its codes, reloads from page 1.
        refreshMessage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks all three types read after the default back handling has run.
        setRead();
    }

    private void setRead() {
        // Each code is sent as its decimal string, e.g. "-1", "4" and "8".
        messageProvider.setMessageTypeRead("" + SYS_CODE);
        messageProvider.setMessageTypeRead("" + ATTEND_CODE);
        messageProvider.setMessageTypeRead("" + INVITE_CODE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                setRead();
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    void initActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.message_sysmsg_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRead();
                finish();
            }
        });
    }

    /**
     * Takes the first anchor's single-quoted href. Content with no match opens nothing.
     */
    void dealWithSysmsg(String temp){
        String reg = "<a.*?href='(.*?)'.*?>";
        Pattern pattern = Pattern.compile(reg);// 匹配的模式
        Matcher matcher = pattern.matcher(temp);
        if (matcher.find()) {
            final String url = matcher.group(1);
            // A href containing "/index.php/act/" is resolved in-app as an activity link; any
            // other href is passed to OtherDetailActivity under the "otherDetailUrl" extra.
            if (url.contains("/index.php/act/")) {
                // 取"/index.php/act/"后路径中的第一串数字作为活动id
                String findId = "/index\\.php/act/[^0-9?#]*([0-9]+)";
                Pattern p = Pattern.compile(findId);
                Matcher m = p.matcher(url);
                // A link with no number in its path after "/index.php/act/" opens nothing.
                if (m.find()) {
                    final String id = m.group(1);
                    CheckNetwork checkNetwork = new CheckNetwork(this);
                    if (checkNetwork.getConnectionType() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
                    } else {
                        CheckActStatus csa = new CheckActStatus(this);
                        csa.checkActStatus(id, new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean aBoolean) {
                                if (aBoolean) {
                                    SoldatoDetailActivity.startActivity(SysmsgActivity.this, id);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        });
                    }
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, OtherDetailActivity.class);
                intent.putExtra("otherDetailUrl", url);
                startActivity(intent);
            }
        }
    }
}
