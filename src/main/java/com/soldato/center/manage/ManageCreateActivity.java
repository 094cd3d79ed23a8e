/*
 * Shows the members of one activity, lets the organizer select some of them, and opens
 * SendShortMsgActivity with the selected phone numbers. The activity id, team id, name, start time
 * and location arrive as intent extras in initData, which must run before showMembers because the
 * member request is built from actId. showMembers fetches the list through ManageCreateProvider in
 * an AsyncTask and installs a new ManageMemberListAdapter on each load and each pull-to-refresh.
 * Selection lives in the adapter's static map, keyed by row index, together with its checked
 * count. Row changes come back through onListCheckChange, select-all writes the map directly, and
 * both paths end in selectedDataChanged.
 */
package com.soldato.center.manage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.object.user.SoldatoActMemberInfo;
import com.soldato.util.pullToRefresh.PullToRefreshListViewAutoMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示活动所有成员
 */
public class ManageCreateActivity extends AppCompatActivity implements ManageMemberListAdapter.OnListCheckChangeListener {

    /**
     * Read from the "actId" extra. It goes into the member URL and is parsed to an int for the SMS
     * payload, so it must hold digits for sending to work.
     */
    private String actId;
    /**
     * Replaced by each load result; row indexes in this list match the keys of the adapter's
     * selection map.
     */
    private List<SoldatoActMemberInfo> memberInfoList;
    private ManageCreateProvider manageCreateProvider;
    private ManageMemberListAdapter listAdapter;    //成员列表adapter
    private PullToRefreshListViewAutoMore listView;
    private CheckBox checkboxSelectAll;
    private TextView textViewEditSelected;  //编辑按钮
    private LinearLayout layoutEditMenu;//编辑菜单

    private TextView textViewMenu1;
    private TextView textViewMenu2;
    private TextView textViewMenu3;

    private TextView textViewShowSelectedNum; //显示所选数量数字
    private TextView textViewShowTotalNum;  //显示总人数数字
    private LinearLayout linearLayoutSendShortMsg;  //批量发送短信按钮

    private String TAG = "ManageCreateActivity";
    /**
     * The value "0" blocks bulk SMS with a no-permission toast.
     */
    private String team_id;
    /**
     * This copies the adapter's checked count. It changes only in selectedDataChanged, and the SMS
     * button depends on it.
     */
    private int checkNum;
    private String act_name;
    private String start_time;
    private String location;
    /**
     * Both are rebuilt by gatherUserPhones just before the SMS screen starts, and both are passed
     * to it as JSON text.
     */
    private JSONObject jsonObjectActItem;
    private JSONArray jsonArrayUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_create);
        initActionBar();
        initData();
        // initView must come before showMembers, since the AsyncTask callbacks use listView and
        // the total label.
        initView();//初始化view
        showMembers();//数据显示
        initListener();
    }

    private void initData() {
        //获取活动ID
        Intent intent = getIntent();
        actId = intent.getStringExtra("actId");
        //获得小马甲Id
        team_id = intent.getStringExtra("team_id");
        act_name = intent.getStringExtra("act_name");
        start_time = intent.getStringExtra("start_time");
        location = intent.getStringExtra("location");


    }

    private void initView() {
        listView = (PullToRefreshListViewAutoMore) findViewById(R.id.listViewMembers);
        checkboxSelectAll = (CheckBox) findViewById(R.id.checkboxSelectAll);
        textViewEditSelected = (TextView) findViewById(R.id.textViewEditSelected);
        layoutEditMenu = (LinearLayout) findViewById(R.id.layoutEditMenu);
        textViewMenu1 = (TextView) findViewById(R.id.textViewMenu1);
        textViewMenu2 = (TextView) findViewById(R.id.textViewMenu2);
        textViewMenu3 = (TextView) findViewById(R.id.textViewMenu3);
        textViewShowSelectedNum = (TextView) findViewById(R.id.textViewShowSelectedNum);
        textViewShowTotalNum = (TextView) findViewById(R.id.textViewShowTotalNum);
        linearLayoutSendShortMsg = (LinearLayout) findViewById(R.id.linearLayoutSendShortMsg);
    }

    //显示活动成员
    private void showMembers() {
        manageCreateProvider = new ManageCreateProvider(this);
        // The list starts empty and is replaced by the provider's result on the main thread, so a
        // reload keeps the shown rows for the handlers until the new ones arrive.
        if (memberInfoList == null) {
            memberInfoList = new ArrayList<SoldatoActMemberInfo>();
        }
        new AsyncTask<Void, Void, List<SoldatoActMemberInfo>>() {
            @Override
            protected void onPreExecute() {
                //载入提示信息
                listView.onLoadMoreComplete(false);
                super.onPreExecute();
            }

            @Override
            protected List<SoldatoActMemberInfo> doInBackground(Void... params) {
                // Runs on a background thread; the provider's request returns its parsed result
                // directly.
                return manageCreateProvider.getAllMembers(actId);    //成员列表
            }

            @Override
            protected void onPostExecute(List<SoldatoActMemberInfo> result) {
                memberInfoList = result;
                // Any exception while building the adapter or the label, for example from a null
                // result, is caught so that the two completion calls below still run.
                try {
                    // A fresh adapter is made on each load, so this activity is registered again
                    // as its check listener every time.
                    listAdapter = new ManageMemberListAdapter(ManageCreateActivity.this, R.layout.item_soldato_manage_member, memberInfoList, actId);
                    listAdapter.setOnListCheckChangeListener(ManageCreateActivity.this);
                    listView.setAdapter(listAdapter);
                    // Example: 12 members gives the total_num text formatted with 12, followed by
                    // a space.
                    textViewShowTotalNum.setText(String.format(getResources().getString(R.string.total_num), memberInfoList.size()) + " ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listView.onRefreshComplete();
                listView.onLoadMoreComplete(true);
            }
        }.execute();
    }

    private void initListener() {
        listView.setOnRefreshListener(new PullToRefreshListViewAutoMore.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the full load; onLoadMore does nothing because the
                // provider returns the whole list in one call.
                showMembers();
            }

            @Override
            public void onLoadMore() {
            }
        });

        checkboxSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the members have loaded there is no list to select from.
                if (listAdapter == null) {
                    checkboxSelectAll.setChecked(false);
                    return;
                }
                // Example: with 5 members, checking marks keys 0 to 4 true and sets the count to
                // 5, and unchecking marks them false and sets 0. The count is set directly instead
                // of being counted from the map.
                if (checkboxSelectAll.isChecked()) {
                    for (int i = 0; i < memberInfoList.size(); i++) {
                        ManageMemberListAdapter.getIsSelected().put(i, true);
                    }
                    listAdapter.setCheckedCount(memberInfoList.size());
                    selectedDataChanged();
                } else {
                    for (int i = 0; i < memberInfoList.size(); i++) {
                        ManageMemberListAdapter.getIsSelected().put(i, false);
                    }
                    listAdapter.setCheckedCount(0);
                    selectedDataChanged();
                }
            }
        });

        textViewEditSelected.setOnClickListener(new View.OnClickListener() {
            // postOnAnimationDelayed needs API 16, hence the annotation.
            @TargetApi(16)
            @Override
            public void onClick(View view) {
                if (layoutEditMenu.getVisibility() == View.GONE) {
                    layoutEditMenu.setVisibility(View.VISIBLE);
                    layoutEditMenu.startAnimation(AnimationUtils.loadAnimation(ManageCreateActivity.this, R.anim.abc_slide_in_top));
                } else {
                    layoutEditMenu.startAnimation(AnimationUtils.loadAnimation(ManageCreateActivity.this, R.anim.abc_slide_out_top));
                    // Hiding waits for config_mediumAnimTime so that the slide-out animation plays
                    // before the layout becomes GONE.
                    layoutEditMenu.postOnAnimationDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutEditMenu.setVisibility(View.GONE);
                        }
                    }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
                }
            }
        });

        //批量发送短信
        linearLayoutSendShortMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: no team first, then no selection according to checkNum;
                // only then is the payload gathered and the SMS screen started.
                if (team_id.equals("0")) {
//                    显示无权限页面
                    Toast.makeText(ManageCreateActivity.this, R.string.manage_activity_no_right, Toast.LENGTH_SHORT).show();
                } else if (checkNum == 0) {
//                    显示未选定成员页面
                    Toast.makeText(ManageCreateActivity.this, R.string.receiver_list_empty, Toast.LENGTH_SHORT).show();
                } else {
//                    获得手机号
                    gatherUserPhones();
//                    跳转短信页面
                    Intent intent = new Intent();
                    intent.setClass(ManageCreateActivity.this, SendShortMsgActivity.class);
                    intent.putExtra("teamId", team_id);
                    // gatherUserPhones must run first, since these two fields stay null until it
                    // does.
                    intent.putExtra("act", jsonObjectActItem.toString());
                    intent.putExtra("users", jsonArrayUser.toString());
                    startActivity(intent);
                }
            }
        });
    }

    //    将用户手机号信息放到jsonObject中
    private void gatherUserPhones() {
        jsonObjectActItem = new JSONObject();
        jsonArrayUser = new JSONArray();
        JSONObject jsonObjectUserInfo;
        try {
            // actid is sent as a number, while the other activity fields stay as the strings read
            // from the extras.
            jsonObjectActItem.put("actid", Integer.parseInt(actId));
            jsonObjectActItem.put("name", act_name);
            jsonObjectActItem.put("start_time", start_time);
            jsonObjectActItem.put("location", location);
            // Example: with 3 members and rows 0 and 2 selected, the users array gets two objects,
            // each holding that member's mobile and attend_time, in list order.
            HashMap<Integer, Boolean> hashMap = ManageMemberListAdapter.getIsSelected();
            for (int i = 0; i < memberInfoList.size(); i++) {
                if (hashMap.get(i).toString().equals("true")) {
                    jsonObjectUserInfo = new JSONObject();
                    jsonObjectUserInfo.put("mobile", memberInfoList.get(i).getPhone());
                    jsonObjectUserInfo.put("attend_time", memberInfoList.get(i).getCreateTime());
                    Log.i(TAG, "memberInfoList.get(i).getPhone() == " + memberInfoList.get(i).getPhone());
                    jsonArrayUser.put(jsonObjectUserInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.manage_create_activity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void selectedDataChanged() {
        // Refreshes the rows first, then copies the adapter's count into checkNum, which the SMS
        // button checks, and shows that count in the selected label.
        listAdapter.notifyDataSetChanged();
        checkNum = listAdapter.getCheckedCount();
        textViewShowSelectedNum.setText(String.format(getResources().getString(R.string.select_num), checkNum));
    }

    @Override
    public void onListCheckChange(boolean action) {
        // A row being unchecked clears select-all. setChecked does not fire the checkbox's
        // OnClickListener, so the select-all loops do not run again.
        if (action == false) {
            checkboxSelectAll.setChecked(false);
        }
        selectedDataChanged();
    }
}
