/*
 * Shows the signed-in user's personal center: a profile header, a row of five category selectors,
 * and a list of the user's activities for the chosen category, with a per-row menu of actions.
 * Loading starts in lazyload once the fragment is resumed and visible. It passes through a login
 * check, then refresh fetches the profile and the list for the category held in actType. A
 * connectivity receiver, registered in onCreate and removed in onDestroy, keeps the connected flag
 * current and refreshes when a network comes up. Row actions index myActivities by list position
 * minus the two header rows, and the reminder flow shares the times array between the picker
 * callbacks and addAlarm.
 */
package com.soldato.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldato.R;
import com.soldato.center.manage.ManageCreateActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.movie.ticket.MovieTicketActivity;
import com.soldato.qrcode.displayqrcode.QRmapDisplay;
import com.soldato.qrcode.scanqrcode.QRCaptureActivity;
import com.soldato.util.DataUtil;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.TimeConvertUtil;
import com.soldato.util.ToastUtils;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.alarm_collection.SoldatoAlarm;
import com.soldato.util.alarm_collection.SoldatoAlarmProvider;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.check.CheckActStatus;
import com.soldato.util.check.CheckLoginStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.network.OnFinishListener;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;
import com.soldato.util.object.act.SoldatoActAlarmInfo;
import com.soldato.util.object.act.SoldatoActCenterInfo;
import com.soldato.util.object.user.UserInfo;
import com.soldato.util.photoview.LazyFragment;
import com.soldato.util.pullToRefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extends LazyFragment; lazyload checks the inherited isVisible flag together with this class's
 * own isPrepared and isLoaded flags.
 */
public class SoldatoCenterFragment extends LazyFragment {

    private TextView textViewAttend;
    private TextView textViewCreate;
    private TextView textViewCollect;
    private TextView textViewInner;
    private TextView textViewTicket;
    /**
     * Category labels in the order of actType values 0 to 4 (attend, create, collect, inner,
     * ticket). setTypeColor indexes this list by actType, so the order must match the values the
     * click listeners set.
     */
    private List<TextView> textViewType;
    /**
     * Backing list for the adapter. Each loaded result replaces it, and the row dialog indexes it
     * with the list position minus the two header rows.
     */
    private List<SoldatoActCenterInfo> myActivities;
    private ListView listView;

    private AlertDialog alertDialog;
    private TextView textViewUserName;
    private TextView textViewUserEmail;
    private TextView textViewUserNum;
    private TextView textViewUserPhone;
    private ImageView imageViewUserImg;
    private ImageButton imageButtonAttend;
    private ImageButton imageButtonCreate;
    private ImageButton imageButtonCollect;
    private ImageButton imageButtonInner;
    private ImageButton imageButtonTicket;

    private PullRefreshLayout pullRefreshLayout;

    private SoldatoCenterListAdapter centerListAdapter;

    /**
     * Selected category: 0 attend, 1 create, 2 collect, 3 inner, 4 ticket. It picks the loader in
     * refresh, the highlighted label and the row menu. In refresh, any value outside 0 to 4 falls
     * to the attend loader.
     */
    private int actType = 0;

    private View infoView;
    private View typeView;
    private String studentNumber;
    private String phone;

    /**
     * isPrepared turns true in onResume and isLoaded on the first lazyload pass, so the login
     * check and first load run at most once per fragment instance.
     */
    private boolean isPrepared = false;
    private boolean isLoaded = false;

    boolean isLoginChecking;

    /**
     * Network state, first computed in onCreateView and then rewritten by the receiver. It is read
     * before the first load and before opening the row dialog.
     */
    boolean connected;

    private UserInfo userInfo;

    private UserInfoProvider userInfoProvider;

    /**
     * Rebuilds connected from scratch on each connectivity broadcast: it starts false and becomes
     * true if Wi-Fi or mobile is connected. When both are connected, refresh runs once for each.
     */
    private BroadcastReceiver CheckNetWorkReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            connected = false;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  //获取wifi连接状态
            if (NetworkInfo.State.CONNECTED == wifi) {
                connected = true;
                refresh();
            }

            // A device without a mobile radio has no mobile network info.
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();   //获取移动网络连接状态
            if (NetworkInfo.State.CONNECTED == mobile) {
                connected = true;
                refresh();
            }

        }
    };

    /**
     * Static factory that attaches an empty arguments bundle.
     */
    public static SoldatoCenterFragment newInstance() {
        Bundle args = new Bundle();
        SoldatoCenterFragment fragment = new SoldatoCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the hosting activity here and unregistered in onDestroy. The pair
        // must stay in these two callbacks so registration and removal match one to one.
        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(CheckNetWorkReceive, netWorkFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header rows and listeners need listView and pullRefreshLayout, so both are looked up
        // before initHeadView and initListener run.
        View view = inflater.inflate(R.layout.activity_soldato_center, container, false);

        userInfoProvider = new UserInfoProvider(getActivity());

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (ListView) view.findViewById(R.id.listViewActs);
        registerForContextMenu(listView);
        initHeadView();
        initListener();

        // Starting connection state; a connection type of 0 counts as no connection.
        connected = new CheckNetwork().getConnectionType() != 0;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the view as ready, then calls lazyload, which still waits for visibility and does
        // nothing after its first pass.
        isPrepared = true;
        lazyload();
    }

    /**
     * Verifies the session. On error code 0 it loads the profile and list; on any other code it
     * sends the user to the login screen. A failed request only reports through the error handler
     * and loads nothing.
     */
    void checkLogin() {
        isLoginChecking = true;
        addSubscription(CheckLoginStatus.checkLogin().subscribe(new Action1<SoldatoHttpResponse>() {
            @Override
            public void call(SoldatoHttpResponse response) {
                isLoginChecking = false;
                if (response.getError() == 0) {
                    refresh();
                } else {
                    CheckLoginStatus.goToLogin(getActivity());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetworkErrorHandler.onError(throwable);
                isLoginChecking = false;
            }
        }));
    }

    @Override
    protected void lazyload() {
        // isLoaded is set before the connection check, so if the device is offline at this moment
        // lazyload will not try again. A later connectivity broadcast calls refresh directly
        // instead.
        if (isPrepared && isVisible && !isLoaded) {
            isLoaded = true;
            if (connected) {
                checkLogin();
            }
        }
    }

    /**
     * Inflates the two header rows, wires the category selectors and installs an empty adapter.
     * onActivityResult calls it again, and each call creates fresh header views, a fresh label
     * list and a fresh empty myActivities.
     */
    private void initHeadView() {
        //个人资料
        infoView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_soldato_center_personal_info, null);
        imageViewUserImg = (ImageView) infoView.findViewById(R.id.imageViewUserImg);
        textViewUserName = (TextView) infoView.findViewById(R.id.textViewUserName);
        textViewUserEmail = (TextView) infoView.findViewById(R.id.textViewUserEmail);
        textViewUserNum = (TextView) infoView.findViewById(R.id.textViewUserNum);
        textViewUserPhone = (TextView) infoView.findViewById(R.id.textViewUserPhone);
        //活动类别
        typeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_soldato_center_type_select, null);

        imageButtonAttend = (ImageButton) typeView.findViewById(R.id.imageButtonAttend);
        imageButtonCreate = (ImageButton) typeView.findViewById(R.id.imageButtonCreate);
        imageButtonCollect = (ImageButton) typeView.findViewById(R.id.imageButtonCollect);
        imageButtonInner = (ImageButton) typeView.findViewById(R.id.imageButtonInner);
        imageButtonTicket = (ImageButton) typeView.findViewById(R.id.imageButtonTicket);

        textViewAttend = (TextView) typeView.findViewById(R.id.textViewAttend);
        textViewCreate = (TextView) typeView.findViewById(R.id.textViewCreate);
        textViewCollect = (TextView) typeView.findViewById(R.id.textViewCollect);
        textViewInner = (TextView) typeView.findViewById(R.id.textViewInner);
        textViewTicket = (TextView) typeView.findViewById(R.id.textViewTicket);
        // The order of these adds must match the actType value each listener below sets.
        textViewType = new ArrayList<>();
        textViewType.add(textViewAttend);
        textViewType.add(textViewCreate);
        textViewType.add(textViewCollect);
        textViewType.add(textViewInner);
        textViewType.add(textViewTicket);
        // Each selector sets actType, recolors the labels and reloads. The image button and its
        // label share one listener, so both respond the same way.
        View.OnClickListener attendClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actType = 0;
                setTypeColor();

                refresh();
            }
        };
        imageButtonAttend.setOnClickListener(attendClickListener);
        textViewAttend.setOnClickListener(attendClickListener);

        View.OnClickListener createClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actType = 1;
                setTypeColor();
                refresh();

            }
        };
        imageButtonCreate.setOnClickListener(createClickListener);
        textViewCreate.setOnClickListener(createClickListener);
        View.OnClickListener collectClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actType = 2;
                setTypeColor();
                refresh();

            }
        };
        imageButtonCollect.setOnClickListener(collectClickListener);
        textViewCollect.setOnClickListener(collectClickListener);
        View.OnClickListener innerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actType = 3;
                setTypeColor();
                refresh();

            }
        };
        imageButtonInner.setOnClickListener(innerClickListener);
        textViewInner.setOnClickListener(innerClickListener);
        // After refresh, which loads no list for case 4, the ticket selector also opens the ticket
        // screen.
        View.OnClickListener ticketClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actType = 4;
                setTypeColor();
                refresh();

                // 电影票
                startActivity(new Intent(getActivity(), MovieTicketActivity.class));
            }
        };
        imageButtonTicket.setOnClickListener(ticketClickListener);
        textViewTicket.setOnClickListener(ticketClickListener);
        // Header order fixes list positions: 0 is the profile row and 1 the category row, so
        // activity k sits at position k + 2.
        listView.addHeaderView(infoView);
        listView.addHeaderView(typeView);

        try {
            myActivities = new ArrayList<>();
            centerListAdapter = new SoldatoCenterListAdapter(getActivity(), R.layout.item_soldato_act_list, myActivities);
            listView.setAdapter(centerListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pullRefreshLayout.setLoadComplete(true);
    }

    private void updatePersonalInfoView() {
        textViewUserName.setText(userInfo.getUserName());
        textViewUserEmail.setText(String.format("Email:%s", userInfo.getEmail()));
        // A student number of "0" shows as not provided. So does a phone that is null or shorter
        // than seven characters; for example, "123456" has length 6 and is replaced.
        if (userInfo.getStudentNumber().equals("0")) {
            studentNumber = "未提供";
        } else {
            studentNumber = userInfo.getStudentNumber();
        }
        if (userInfo.getPhone() == null || userInfo.getPhone().length() < 7) {
            phone = "未提供";
        } else {
            phone = userInfo.getPhone();
        }
        textViewUserNum.setText(String.format("%s%s", getString(R.string.center_info_student_number), studentNumber));
        textViewUserPhone.setText(String.format("%s%s", getString(R.string.center_info_phone), phone));
    }

    /**
     * Grays every label, then colors the one at index actType. actType must stay within 0 to 4, or
     * the get call throws.
     */
    private void setTypeColor() {
        int index;
        for (index = 0; index < textViewType.size(); index++) {
            textViewType.get(index).setTextColor(Color.GRAY);
        }
        textViewType.get(actType).setTextColor(getResources().getColor(R.color.tab_main_selected));
    }

    private void refresh() {
        // Fetches the profile on the io scheduler. doOnNext stores it in DataUtil on that thread
        // before the main-thread subscriber copies it into userInfo and updates the header.
        addSubscription(RetrofitClient.getSoldatoApi().getProfile(DataUtil.getSession())
                .doOnNext(new Action1<UserProfileResponse>() {
                    @Override
                    public void call(UserProfileResponse userProfileResponse) {
                        DataUtil.setUserInfo(userProfileResponse.getUserProfile());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserProfileResponse>() {
                    @Override
                    public void call(UserProfileResponse userProfileResponse) {
                        userInfo = userProfileResponse.getUserProfile();
                        try {
                            String picUrl;
                            // A photo value containing "http" is used as is. Any other value is
                            // treated as a path and prefixed with the fixed host.
                            if (userInfo.getPhoto().contains("http")) {
                                picUrl = userInfo.getPhoto();
                            } else {
                                picUrl = "http://campus-events.example" + userInfo.getPhoto();
                            }
                            displayAvatar(picUrl);
                            updatePersonalInfoView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, NetworkErrorHandler.basicErrorHandler));

        // The list load starts alongside the profile request, not after it. Each call gets a new
        // helper that records the current actType.
        try {
            switch (actType) {
                case 0:
                    userInfoProvider.getAttendAct(new SoldatoCenterActViewHelper());
                    break;
                case 1:
                    userInfoProvider.getCreateAct(new SoldatoCenterActViewHelper());
                    break;
                case 2:
                    userInfoProvider.getCollectAct(new SoldatoCenterActViewHelper());
                    break;
                case 3:
                    userInfoProvider.getInnerAct(new SoldatoCenterActViewHelper());
                    break;
                // The ticket category loads no list; its screen opens from its own click only, not
                // on every refresh. The list keeps showing whatever it last held.
                case 4:
                    break;
                default:
                    userInfoProvider.getAttendAct(new SoldatoCenterActViewHelper());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the loaded activities for the category selected when the load started. A reply that
     * comes after another category was selected is dropped, so the list shows the selected one.
     */
    private class SoldatoCenterActViewHelper implements OnFinishListener<List<SoldatoActCenterInfo>> {

        /**
         * Captured when the helper is constructed in refresh, which is why each load needs its own
         * instance; onFinish compares it with the current actType.
         */
        private final int type = actType;

        /**
         * Rebuilds the adapter around the list just assigned to myActivities, then stops the
         * refresh indicator and marks loading complete.
         */
        private void postGetActs() {
            try {
                centerListAdapter = new SoldatoCenterListAdapter(getActivity(), R.layout.item_soldato_act_list, myActivities);
                listView.setAdapter(centerListAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setLoadComplete(true);
        }

        @Override
        public void onFinish(List<SoldatoActCenterInfo> infos) {
            // Example: an attend load starts with type 0, then the user taps create and actType
            // becomes 1. When the attend result arrives, 0 != 1, so it is discarded and the
            // spinner is left for the create load to stop.
            if (type != actType) {
                return;
            }
            myActivities = infos;
            postGetActs();
        }
    }

    /**
     * Round-corner options with a 16-pixel radius, cached in memory and on disc. If the display
     * call throws, the image loader is initialized from the activity and the call is retried once,
     * with no further catch.
     */
    private void displayAvatar(String picUrl) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(16))
                .build();
        //显示图片
        try {
            ImageLoader.getInstance().
                    displayImage(picUrl, this.imageViewUserImg, options);
        } catch (Exception e) {
            e.printStackTrace();
            InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(getActivity());
            initImageLoaderUtil.initImageLoader();
            ImageLoader.getInstance().
                    displayImage(picUrl, this.imageViewUserImg, options);
        }

    }

    /**
     * The only request started for a result here is the profile editor, with code 0. On RESULT_OK
     * the cached user info is cleared and the headers are rebuilt. The old header views are
     * removed first; otherwise four headers would shift the i - 2 index used by the row dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            listView.removeHeaderView(infoView);
            listView.removeHeaderView(typeView);
            DataUtil.clearUserInfo();
            initHeadView();
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onCreate.
        getActivity().unregisterReceiver(CheckNetWorkReceive);
    }

    /**
     * Reminder date and time as year, zero-based month from DatePicker, day, hour and minute. The
     * pickers fill it in that order and addAlarm reads it, so all five entries must be set before
     * addAlarm runs.
     */
    private int[] times = new int[5];
    private String resume;

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Position 0 is the profile header. It opens the profile editor for a result,
                // which onActivityResult handles.
                if (i == 0) {
                    Intent intent = new Intent(getActivity(), SoldatoInfoEditActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    if (!connected) {
                        ToastUtils.showShort(R.string.network_disconnected);
                    } else {
                        // Example: tapping position 2 gives ii 0, the first loaded activity.
                        // Position 1 is the category row and gives -1, handled just below.
                        final int ii = i - 2;
                        // the second header row (type selector) has no activity behind it
                        if (ii < 0) {
                            return;
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(myActivities.get(ii).getName());
                        // The alarm check decides both the label of menu item 2 and whether
                        // choosing it adds or deletes the reminder.
                        boolean alarmExist = false;   //alarm is exist?
                        String alarmText;
                        SoldatoAlarmProvider soldatoAlarmProvider = new SoldatoAlarmProvider(getActivity());
                        if (soldatoAlarmProvider.ifExist(myActivities.get(ii).getActId())) {
                            alarmExist = true;
                            alarmText = String.format("%s(已设置提醒时间为:%s)", getString(R.string.center_dialog_del_ring), soldatoAlarmProvider.getRing(myActivities.get(ii).getActId()).getRingTime());
                        } else {
                            alarmText = getString(R.string.center_dialog_add_ring);
                        }
                        // Menu contents by category: 0 and 3 share one menu, while 1 and 2 each
                        // have their own. For 4 no items are set, and the dialog shows only the
                        // title. In every menu, entry 2 is overwritten with the reminder text, so
                        // the string arrays must keep that slot at index 2.
                        switch (actType) {
                            case 0:
                            case 3:    //参加的和站内活动
                                CharSequence[] charSequences = getResources().getStringArray(R.array.my_acts);
                                charSequences[2] = alarmText;
                                // Copied into a final local because alarmExist is reassigned above
                                // and so cannot be captured by the anonymous listener.
                                final boolean finalAlarmExist = alarmExist;
                                alertDialogBuilder.setItems(charSequences, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                viewActivityDetail(ii);
                                                break;
                                            case 1:
                                                exitActivity(ii);
                                                break;
                                            case 2:
                                                addActivityAlarm(ii, finalAlarmExist);
                                                break;
                                            case 3:
                                                viewQRCode(ii);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                break;
                            case 1:    //创建的活动
                                charSequences = getResources().getStringArray(R.array.my_created_acts);
                                charSequences[2] = alarmText;
                                final boolean finalAlarmExist1 = alarmExist;
                                alertDialogBuilder.setItems(charSequences, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                viewActivityDetail(ii);
                                                break;
                                            case 1:
                                                manageActivity(ii);
                                                break;
                                            case 2:
                                                addActivityAlarm(ii, finalAlarmExist1);
                                                break;
                                            case 3:
                                                scanQRCode();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                break;
                            case 2:   //收藏夹
                                charSequences = getResources().getStringArray(R.array.my_favorite_acts);
                                charSequences[2] = alarmText;
                                final boolean finalAlarmExist2 = alarmExist;
                                alertDialogBuilder.setItems(charSequences, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                viewActivityDetail(ii);
                                                break;
                                            case 1:
                                                deleteCollection(ii);
                                                break;
                                            case 2:
                                                addActivityAlarm(ii, finalAlarmExist2);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        // Kept in a field because each action method dismisses this dialog itself.
                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        });
        // Pull-to-refresh reloads both the profile and the current category list; onLoad is empty,
        // so load-more does nothing.
        pullRefreshLayout.setOnRefreshLoadListener(new PullRefreshLayout.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                //update activity list
                refresh();
            }

            @Override
            public void onLoad() {

            }
        });
    }

    /**
     * Checks the network again instead of using the connected flag. It then asks the server
     * whether the activity still exists and opens the detail only on true; an error reply is
     * ignored. The menu closes right away, before any reply arrives.
     */
    private void viewActivityDetail(final int ii) {

        CheckNetwork checkNetwork = new CheckNetwork();
        if (checkNetwork.getConnectionType() == 0) {
            ToastUtils.showShort(R.string.network_disconnected);
        } else {
            CheckActStatus checkActStatus = new CheckActStatus(getActivity());
            checkActStatus.checkActStatus(myActivities.get(ii).getActId(), new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {
                    if (aBoolean) {
                        //activity exist, display activity
                        SoldatoDetailActivity.startActivity(getActivity(), myActivities.get(ii).getActId(), myActivities.get(ii).getAttendState());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        }
        alertDialog.dismiss();
    }

    /**
     * Item 2 toggles. If an alarm exists it is deleted; otherwise a date picker and then a time
     * picker run, both preset from the activity start time.
     */
    private void addActivityAlarm(final int ii, final boolean alarmExist) {

        if (alarmExist) {
            deleteActivityAlarm(ii);
        } else {
            Calendar c = TimeConvertUtil.getCalendarTime(myActivities.get(ii).getStartTime());
            MyDatePickerDialog mydatePickerDialog = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    times[0] = year;
                    times[1] = monthOfYear;
                    times[2] = dayOfMonth;
                    MyTimePickerDialog mytimePickerDialog = new MyTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            times[3] = hourOfDay;
                            times[4] = minute;
                            // A negative distance from the chosen time to the start means the
                            // reminder falls after the start, so the user must confirm. Otherwise,
                            // a negative distance from now means the time has already passed, and
                            // no alarm is set.
                            if (TimeConvertUtil.getTimeDistance(TimeConvertUtil.getTimeInString(times), myActivities.get(ii).getStartTime()) < 0) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("提醒时间晚于活动开始时间哦，是否继续")
                                        .setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                addAlarm(myActivities.get(ii));
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        })
                                        .show();
                            } else {
                                if (TimeConvertUtil.getTimeDistance(TimeConvertUtil.getTimeInString(times)) < 0) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("提醒时间已经过去了哦")
                                            .show();
                                } else {
                                    addAlarm(myActivities.get(ii));
                                }
                            }
                        }
                    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                    mytimePickerDialog.setTitle("设置提醒时间");
                    mytimePickerDialog.setMessage(String.format("活动开始时间:%s", myActivities.get(ii).getStartTime()));
                    // The dialog is passed as its own button listener, so the relabeled button
                    // goes through the dialog's own click handling and reaches onTimeSet.
                    mytimePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE, "加入提醒", mytimePickerDialog);
                    mytimePickerDialog.show();
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            mydatePickerDialog.setTitle("设置提醒日期");
            mydatePickerDialog.setMessage(String.format("活动开始时间:%s", myActivities.get(ii).getStartTime()));
            mydatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "下一步", mydatePickerDialog);
            mydatePickerDialog.show();
            // The row menu closes only after the date picker has been shown.
            alertDialog.dismiss();
        }
    }

    /**
     * Copies the activity's fields into an alarm record whose ring time is built from times. It
     * hands the record to SoldatoAlarm and reports the time left before the start in a long toast.
     */
    private void addAlarm(SoldatoActCenterInfo actAlarmInfo) {
        SoldatoAlarm actsAlarm = new SoldatoAlarm(getActivity());
        SoldatoActAlarmInfo soldatoActAlarm = new SoldatoActAlarmInfo();
        soldatoActAlarm.setActId(actAlarmInfo.getActId());
        soldatoActAlarm.setName(actAlarmInfo.getName());
        soldatoActAlarm.setLocation(actAlarmInfo.getLocation());
        soldatoActAlarm.setSmallImg(actAlarmInfo.getIcon());
        soldatoActAlarm.setStartTime(actAlarmInfo.getStartTime());
        soldatoActAlarm.setEndTime(actAlarmInfo.getEndTime());
        soldatoActAlarm.setRingTime(TimeConvertUtil.getTimeInString(times));
        actsAlarm.setAlarm(soldatoActAlarm);
        Toast.makeText(getActivity(), "距活动开始时间:" + TimeConvertUtil.countDateDistance(TimeConvertUtil.getTimeInString(times), actAlarmInfo.getStartTime()) + "时提醒", Toast.LENGTH_LONG).show();
    }

    /**
     * Removes the reminder by activity id; no new time is asked for.
     */
    private void deleteActivityAlarm(int ii) {
        SoldatoAlarm actsAlarm = new SoldatoAlarm(getActivity());
        actsAlarm.deleteAlarm(myActivities.get(ii).getActId());
        alertDialog.dismiss();
    }

    /**
     * Closes the row menu first, then asks for confirmation before sending the exit request.
     */
    private void exitActivity(final int ii) {
        alertDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.center_dialog_exit_confirm));
        alertDialogBuilder.setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The server message is shown and the list reloads after any response body; a
                // failed request is shown by the error handler.
                addSubscription(RetrofitClient.getSoldatoApi()
                        .exitAct(DataUtil.getSession(), myActivities.get(ii).getActId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SoldatoHttpResponse>() {
                            @Override
                            public void call(SoldatoHttpResponse soldatoHttpResponse) {
                                ToastUtils.showShort(soldatoHttpResponse.getMsg());
                                refresh();
                            }
                        }, NetworkErrorHandler.basicErrorHandler));
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.create().show();
    }

    /**
     * Passes the activity's QR source string to the display screen under the key QRsource.
     */
    private void viewQRCode(final int ii) {
        String QRsource = myActivities.get(ii).getQRSource();
        Intent intent = new Intent(getActivity(), QRmapDisplay.class);
        intent.putExtra("QRsource", QRsource);
        startActivity(intent);
        alertDialog.dismiss();
    }

    /**
     * Opens the scanner without passing the selected activity.
     */
    private void scanQRCode() {
        //scan QR code
        Intent startQRreco = new Intent();
        startQRreco.setClass(getActivity(), QRCaptureActivity.class);
        startActivity(startQRreco);
        alertDialog.dismiss();
    }

    /**
     * Hands the activity's id, team id, name, start time and location to the manage screen as
     * extras. The manage screen must read them under these same key names.
     */
    private void manageActivity(final int ii) {
        Intent intent = new Intent(getActivity(), ManageCreateActivity.class);
        intent.putExtra("actId", myActivities.get(ii).getActId());
        intent.putExtra("team_id", myActivities.get(ii).getTeamId());
        intent.putExtra("act_name", myActivities.get(ii).getName());
        intent.putExtra("start_time", myActivities.get(ii).getStartTime());
        intent.putExtra("location", myActivities.get(ii).getLocation());
        startActivity(intent);
        alertDialog.dismiss();
    }

    /**
     * Deletes the favorite through the local provider by activity id, shows a toast, then reloads.
     * With actType still 2, the reload fetches the collection list.
     */
    private void deleteCollection(final int ii) {
        SoldatoCollectionProvider actsProvider = new SoldatoCollectionProvider(getActivity());
        actsProvider.delete(myActivities.get(ii).getActId());
        ToastUtils.showShort(R.string.collect_success_delete);
        refresh();
        alertDialog.dismiss();
    }
}
