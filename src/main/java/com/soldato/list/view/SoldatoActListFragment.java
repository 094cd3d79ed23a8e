/*
 * Shows a pull-to-refresh list of activities, with a poster carousel, a ranking picker and a type
 * filter in the list header, and a swipe menu for quick entry. The fragment never loads data
 * itself: each request goes through SoldatoActListPresenter, is registered with addSubscription,
 * and its result comes back through the ISoldatoActList callbacks (onRefresh, onMore, onPictures,
 * onActTypeList, onSignResult). The order is fixed: onCreateView builds the adapters, views and
 * header, then lazyload wires listeners and fires the first requests once per view. The filter
 * state (typeId, rankingType) is shared by refresh and loadMore, so every page request uses the
 * current selection. While resumed, a background scheduler ticks every five seconds and a
 * main-thread handler advances the carousel.
 */
package com.soldato.list.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.detail.entryform.EntryFormActivity;
import com.soldato.list.presenter.SoldatoActListPresenter;
import com.soldato.list.presenter.SoldatoActListPresenterImpl;
import com.soldato.util.API_URL;
import com.soldato.util.ToastUtils;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.act.SoldatoActDetailInfo;
import com.soldato.util.object.act.SoldatoActTypeInfo;
import com.soldato.util.object.act.SoldatoPosterInfo;
import com.soldato.util.photoview.LazyFragment;
import com.soldato.util.pullToRefresh.OptimizedListView;
import com.soldato.util.pullToRefresh.PullRefreshLayout;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenu;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuCreator;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuItem;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuLayout;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuListViewPTRAutoMore;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoldatoActListFragment extends LazyFragment implements View.OnClickListener,
        ISoldatoActList {


    public static SoldatoActListFragment newInstance() {
        return new SoldatoActListFragment();
    }

    private PullRefreshLayout pullRefreshLayout;
    private SoldatoActListAdapter actsAdapter;
    private GridViewTypeAdapter gridViewTypeAdapter;
    private ListViewPagerAdapter listViewPagerAdapter;
    private LinearLayout layoutChooseRanking;
    private LinearLayout layoutSelectType;
    private LinearLayout llTypeShadow;
    private GridView gridViewSelectType;
    private OptimizedListView listView;
    private ViewPager viewPager;
    private View pagerView;
    private TextView tvRanking;
    private TextView tvActType;
    private TextView fastSignTextView;

    /**
     * Built in baseInit with this fragment as its view, so the presenter reports back through the
     * ISoldatoActList methods below.
     */
    private SoldatoActListPresenter soldatoActListPresenter;
    // 标志位，标志已经初始化完成。
    boolean isPrepared = false;
    //是否已被加载过一次，第二次就不再去请求数据了
    boolean isLoaded = false;
    /**
     * Id of the selected activity type. 0 is the all-types entry that onActTypeList appends, and
     * the carousel is shown only while typeId is 0.
     */
    private int typeId = 0;
    private String typeName = "全部活动";
    /**
     * Set true just before the delayed first refresh in initRefreshWithAnimation and cleared in
     * setBallToTop.
     */
    private boolean isFirstRefresh;
    /**
     * initHeadView adds exactly one header (the carousel view), so list position 1 maps to adapter
     * item 0.
     */
    private int firstIndex = 1;  //ListView中列表项之前的头部数量

    /**
     * The fold and unfold helpers do not both keep this flag in step, so their callers also assign
     * it.
     */
    private boolean isTypeMenuFolded = true;
    /**
     * Index into API_URL.RANKING: 0 hot, 1 sign-up, 2 start time, 3 creation time, as set by the
     * ranking popup.
     */
    private int rankingType;

    /**
     * A shut-down executor cannot be restarted, so a fresh one is created on every onResume and
     * shut down on onPause.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private final MyHandler handler = new MyHandler(this);

    /**
     * Static, with only a weak reference, so queued carousel messages do not hold the fragment in
     * memory. The no-argument Handler constructor binds it to the looper of the thread that
     * creates the fragment.
     */
    private static final class MyHandler extends Handler {
        private WeakReference<SoldatoActListFragment> reference;

        public MyHandler(SoldatoActListFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ListViewPagerAdapter adapter = reference.get().listViewPagerAdapter;
            ViewPager viewPager = reference.get().viewPager;
            if (viewPager != null) {
                // Skips the tick while no posters are loaded, which also keeps the modulo below
                // from dividing by zero.
                if (adapter.getCount() != 0) {
                    // Advances one page and wraps. With 3 posters on page 2, (2 + 1) % 3 = 0, so
                    // it scrolls back to the first.
                    int currentPagerItem = (viewPager.getCurrentItem() + 1) % adapter.getCount();
                    viewPager.setCurrentItem(currentPagerItem, true);
                }
            }
        }
    }

    /**
     * Runs on the executor thread, where views must not be touched, so it only posts an empty
     * message for MyHandler to handle on the main thread.
     */
    class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause can arrive before any executor exists or after it has already stopped, so both
        // cases are checked first.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first page turn comes 5 seconds after resuming, then one every 5 seconds until
        // onPause.
        scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.activity_soldato_act_list, container, false);
        // Order matters here. The adapters must exist before initView attaches them, and
        // initHeadView needs listView from initView. isPrepared is set before lazyload so the
        // first visible load can run from here. A new view has new, empty adapters, so it is not
        // loaded yet.
        baseInit();
        initView(mainView);
        initHeadView();
        isPrepared = true;
        isLoaded = false;
        lazyload();
        return mainView;
    }

    @Override
    protected void lazyload() {
        // isLoaded is set before any request, so later calls do nothing until onCreateView builds
        // a new view and clears it.
        if (isPrepared && isVisible && !isLoaded) {
            isLoaded = true;
            initListener();
            // When CheckNetwork says images should not be shown, the poster request is skipped and
            // the carousel is hidden instead.
            if (new CheckNetwork().ifShowImage()) {
                getHeaderData();
            } else {
                viewPager.setVisibility(View.GONE);
            }
            refresh();
            initTypeSelector();
        }
    }

    /**
     * Converts using the screen density. For example, on a density-2.0 screen, 230 dp gives 460
     * px, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Moves the refresh indicator 230 dp down, below the header, and starts it spinning on the
     * next frame. It then runs the real refresh 800 ms later, with isFirstRefresh marked.
     */
    private void initRefreshWithAnimation() {
        pullRefreshLayout.setProgressViewOffset(true,
                dp2px(230), dp2px(230));
        pullRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(true);
            }
        });
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstRefresh = true;
                refresh();
            }
        }, 800);
    }

    /**
     * Restores the indicator to its normal range (-20 dp to 30 dp) after a 500 ms delay.
     */
    private void setBallToTop() {
        isFirstRefresh = false;
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setProgressViewOffset(true,
                        dp2px(-20), dp2px(30));
            }
        }, 500);
    }

    /**
     * Starts each adapter on an empty list so views can be bound before any data arrives. The
     * ranking starts at hot (index 0).
     */
    private void baseInit() {
        soldatoActListPresenter = new SoldatoActListPresenterImpl(this);
        actsAdapter = new SoldatoActListAdapter(getActivity(), R.layout.item_soldato_act_list, new ArrayList<SoldatoActDetailInfo>());
        gridViewTypeAdapter = new GridViewTypeAdapter(getActivity(), R.layout.item_soldato_gridview_list_type, new ArrayList<SoldatoActTypeInfo>());
        listViewPagerAdapter = new ListViewPagerAdapter(getActivity(), new ArrayList<SoldatoPosterInfo>());
        rankingType = 0;
    }

    private void initView(View mainView) {
        listView = (OptimizedListView) mainView.findViewById(R.id.listViewActHotAll);
        listView.setAdapter(actsAdapter);
        // Registers the list for a context menu on long press.
        registerForContextMenu(listView);
        pullRefreshLayout = (PullRefreshLayout) mainView
                .findViewById(R.id.swipe_container);
        gridViewSelectType = (GridView) mainView.findViewById(R.id.gridViewType);
        gridViewSelectType.setAdapter(gridViewTypeAdapter);
        layoutSelectType = (LinearLayout) mainView.findViewById(R.id.layoutSelectType);
        llTypeShadow = (LinearLayout) mainView.findViewById(R.id.llTypeShadow);
    }

    private void refresh() {
        // rankingType indexes API_URL.RANKING and is only set to 0 through 3 by the ranking menu
        // and the type selector.
        addSubscription(soldatoActListPresenter.refresh(typeId,
                API_URL.RANKING[rankingType]));
    }

    /**
     * Sends the number of acts already in the adapter, together with the same type and ranking
     * that refresh uses, so the next page stays on the current filter.
     */
    private void loadMore() {
        addSubscription(soldatoActListPresenter.loadMore(typeId, actsAdapter.getCount(),
                API_URL.RANKING[rankingType]));
    }

    /**
     * The header is inflated with listView as parent only to get layout params. addHeaderView then
     * places it at list position 0, and the ranking button and type label scroll with the list.
     */
    private void initHeadView() {
        pagerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_soldato_hot_viewpager, listView, false);
        viewPager = (ViewPager) pagerView.findViewById(R.id.viewPagerHot);
        viewPager.setAdapter(listViewPagerAdapter);
        layoutChooseRanking = (LinearLayout) pagerView.findViewById(R.id.btnChooseRanking);
        layoutChooseRanking.setOnClickListener(this);
        tvRanking = (TextView) pagerView.findViewById(R.id.tvChooseRanking);
        tvActType = (TextView) pagerView.findViewById(R.id.tvActType);
        listView.addHeaderView(pagerView);
    }

    private void getHeaderData() {
        addSubscription(soldatoActListPresenter.getPictures());
    }

    /**
     * Called from onRefresh after each reload, so the single swipe action (index 0) is set up
     * again for the new data.
     */
    private void initSwipeMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "报名" item
                SwipeMenuItem joinItem = new SwipeMenuItem(getActivity());
                // set item background
                joinItem.setBackground(R.color.tab_main_selected);
                // set item width
                joinItem.setWidth(220);
                // set item title      
                joinItem.setTitle(getResources().getString(R.string.entry_wo_yao_qu));
                // set item title fontsize
                joinItem.setTitleSize(18);
                // set item title font color
                joinItem.setTitleColor(Color.WHITE);
                // add to menu    
                menu.addMenuItem(joinItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListViewPTRAutoMore.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (actsAdapter.getCount() != 0) {
                    switch (index) {
                        case 0:
                            SoldatoActDetailInfo act = actsAdapter.getItem(position);
                            // Asks the presenter whether the user has already signed up only when
                            // the attend state is "1". The answer arrives in onSignResult.
                            if (act.getAttendState().equals("1")) {
                                addSubscription(soldatoActListPresenter.checkSigned(act.getActId()));
                            }
                            break;
                    }
                }
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListViewPTRAutoMore.OnSwipeListener() {
            int posInList;

            @Override
            public void onSwipeStart(int position) {
                // Pull-to-refresh stays off for the whole swipe so the vertical refresh gesture
                // cannot take over; onSwipeEnd turns it back on.
                pullRefreshLayout.setEnabled(false);
                //set the fast action title according to the attend state
                if (actsAdapter.getCount() != 0) {
                    try {
                        // getChildAt counts only visible rows, so the first visible position is
                        // subtracted. For position 7 with row 5 on top, child 2 is used.
                        SwipeMenuLayout layout = (SwipeMenuLayout) listView
                                .getChildAt(position - listView.getFirstVisiblePosition());
                        SwipeMenuView child = layout.getMenuView();
                        fastSignTextView = child.findTextViewById(0);
                        //getting the position of current list item
                        posInList = child.getPosition();
                        SoldatoActDetailInfo act = actsAdapter.getItem(posInList);
                        String attend_state = act.getAttendState();
                        String actStatus = act.getAttendStateName();
                        // The first case shows the state name on grey when entry is not open. The
                        // second shows a grey full label: a max of 0 means no limit, and with max
                        // 30 and 30 members the act is full. Otherwise the active entry title is
                        // restored.
                        if (!attend_state.equals("1")) {
                            fastSignTextView.setBackgroundColor(Color.GRAY);
                            fastSignTextView.setTextSize(15);
                            fastSignTextView.setText(actStatus);
                        } else if (Integer.valueOf(act.getMaxMember()) != 0
                                && Integer.valueOf(act.getMemberCount()) >= Integer.valueOf(act.getMaxMember())) {
                            fastSignTextView.setBackgroundColor(Color.GRAY);
                            fastSignTextView.setTextSize(15);
                            fastSignTextView.setText("报名人数已满");
                        } else {
                            fastSignTextView.setBackgroundColor(getResources().getColor(R.color.tab_main_selected));
                            fastSignTextView.setTextSize(18);
                            fastSignTextView.setText(R.string.entry_wo_yao_qu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                pullRefreshLayout.setEnabled(true);
            }
        });
    }

    private void initTypeSelector() {
        addSubscription(soldatoActListPresenter.getActTypeList());
    }

    /**
     * Only the ranking changes; the selected type is kept for the reload.
     */
    private void setRanking(int type) {
        rankingType = type;
        refresh();
    }

    /**
     * Called once per view from lazyload, after initView and initHeadView have created every view
     * it touches.
     */
    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (actsAdapter.getCount() != 0) {
                    // Position 0 is the carousel header and is ignored. Position 3 opens adapter
                    // item 2.
                    if (i >= firstIndex) {
                        SoldatoActDetailInfo act = actsAdapter.getItem(i - firstIndex);
                        SoldatoDetailActivity.startActivity(getActivity(), act.getActId(), act.getAttendState(), act);
                    }
                }
            }
        });

        pullRefreshLayout.setOnRefreshLoadListener(new PullRefreshLayout
                .OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoad() {
                loadMore();
            }
        });

        // Dragging the carousel disables pull-to-refresh until the finger lifts or the gesture is
        // cancelled. Returning false lets the ViewPager still handle the touch.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        pullRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pullRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        gridViewSelectType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking any type closes the selector and resets the ranking to hot, both in
                // state and on the label.
                isTypeMenuFolded = true;
                foldTypeSelector();
                rankingType = 0;
                tvRanking.setText(R.string.list_hot_ranking);
                //Same type as the current one
                if (gridViewTypeAdapter.getItem(position).getId().equals(typeId)) {
                    // refresh
                    refresh();
                } else {
                    //set CurrentType
                    typeName = gridViewTypeAdapter.getItem(position).getName();
                    tvActType.setText(typeName);
                    typeId = gridViewTypeAdapter.getItem(position).getId();
                    // The carousel is shown only for the all-types entry (id 0).
                    if (typeId == 0) {
                        viewPager.setVisibility(View.VISIBLE);
                    } else {
                        viewPager.setVisibility(View.GONE);
                    }
                    refresh();
                }
            }
        });

        // The dimmed shadow behind the open selector closes it when tapped.
        llTypeShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldTypeSelector();
                isTypeMenuFolded = true;
            }
        });
        layoutChooseRanking.setOnClickListener(this);
    }

    /**
     * While open, the shadow takes taps and the ranking button is disabled, so the two menus
     * cannot be open at once.
     */
    private void unfoldTypeSelector() {
        isTypeMenuFolded = false;
        llTypeShadow.setClickable(true);
        layoutChooseRanking.setClickable(false);
        layoutSelectType.setVisibility(View.VISIBLE);
        llTypeShadow.setVisibility(View.VISIBLE);
        gridViewSelectType.startAnimation(
                AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top));
        llTypeShadow.startAnimation(
                AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)
        );
    }

    /**
     * Both views play their exit animations first. From API 16 on, the type panel is hidden only
     * after the medium animation time so the slide-out stays visible; older versions hide it at
     * once, since postOnAnimationDelayed needs API 16.
     */
    private void foldTypeSelector() {
        layoutChooseRanking.setClickable(true);
        llTypeShadow.setClickable(false);
        llTypeShadow.startAnimation(
                AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out)
        );
        gridViewSelectType.startAnimation(
                AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutSelectType.setVisibility(View.GONE);
            llTypeShadow.setVisibility(View.GONE);
        } else {
            gridViewSelectType.postOnAnimationDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSelectType.setVisibility(View.GONE);
                }
            }, getResources()
                    .getInteger(android.R.integer.config_mediumAnimTime));
            llTypeShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ranking button is handled. Each popup item sets the matching API_URL.RANKING
        // index and updates the label.
        switch (v.getId()
                ) {
            case R.id.btnChooseRanking:
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.menu_ranking, menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.rank_hot:
                                setRanking(0);
                                tvRanking.setText(R.string.list_hot_ranking);
                                break;
                            case R.id.rank_sign:
                                setRanking(1);
                                tvRanking.setText(R.string.list_sign_ranking);
                                break;
                            case R.id.rank_start:
                                setRanking(2);
                                tvRanking.setText(R.string.list_start_ranking);
                                break;
                            case R.id.rank_create:
                                setRanking(3);
                                tvRanking.setText(R.string.list_create_ranking);
                                break;
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popupMenu.show();
                break;
        }
    }

    /**
     * Opens the type selector when folded and closes it otherwise, keeping isTypeMenuFolded in
     * step.
     */
    public void toggleTypeSelector() {
        if (isTypeMenuFolded) {
            unfoldTypeSelector();
            isTypeMenuFolded = false;
        } else {
            foldTypeSelector();
            isTypeMenuFolded = true;
        }
    }

    /**
     * Replaces the whole list, rebuilds the swipe menu for the new rows, and stops the refresh
     * spinner.
     */
    @Override
    public void onRefresh(List<SoldatoActDetailInfo> result) {
        actsAdapter.setActs(result);
        initSwipeMenuListView();
        pullRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends the next page and then resets the load-more state.
     */
    @Override
    public void onMore(List<SoldatoActDetailInfo> result) {
        actsAdapter.addActs(result);
        pullRefreshLayout.setLoadComplete(false);
    }

    /**
     * Stops both the refresh spinner and the load-more state.
     */
    @Override
    public void onLoadComplete() {
        pullRefreshLayout.setRefreshing(false);
        pullRefreshLayout.setLoadComplete(false);
    }

    @Override
    public void onPictures(List<SoldatoPosterInfo> pictures) {
        listViewPagerAdapter.setPosterList(pictures);
    }

    @Override
    public void onActTypeList(List<SoldatoActTypeInfo> typeInfoList) {
        // Appends the all-types entry (id 0) to the end of a received list. A null list is passed
        // on unchanged.
        if (typeInfoList != null) {
            typeInfoList.add(new SoldatoActTypeInfo(0, "全部活动"));
        }
        gridViewTypeAdapter.setTypes(typeInfoList);
    }

    @Override
    public void onSignResult(String actId, boolean isSigned, String message) {
        // If the user has not signed up, opens the entry form for this act with request code 1. If
        // they have, shows the presenter's message as a toast.
        if (!isSigned) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), EntryFormActivity.class);
            intent.putExtra("activityId", actId);   //传递活动ID
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showShort(message);
        }
    }
}
