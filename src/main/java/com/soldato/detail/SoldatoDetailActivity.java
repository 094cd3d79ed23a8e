/*
 * Shows the detail page of one activity, identified by an id taken from the launching intent, with
 * an optional cached detail object and attend state. The cached object is rendered at once, then
 * fresh detail is loaded through SoldatoActDetailProvider and rendered again. refresh stores the
 * loaded info in soldatoActDetailInfo and derives canSignUp, attend_state and the status label,
 * which inflateViewWithInfo, the options menu and signActivity all read. A separate asynchronous
 * login check fills loginStatus, and signing up or quitting both end in another refresh. The
 * description HTML is split at img tags into a column of text, image and GIF views.
 */
package com.soldato.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.detail.comment.SoldatoCmtListActivity;
import com.soldato.detail.entryform.EntryFormActivity;
import com.soldato.util.DataUtil;
import com.soldato.util.Logger;
import com.soldato.util.ToastUtils;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.check.CheckLoginStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;
import com.soldato.util.object.act.SoldatoActCenterInfo;
import com.soldato.util.object.act.SoldatoActDetailInfo;
import com.soldato.util.photoview.BadgeView;
import com.soldato.util.photoview.ImageActivity;
import com.soldato.util.photoview.MyGifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for the status button and the poster; the favorite, share and comment buttons get
 * their own listeners in initView.
 */
public class SoldatoDetailActivity extends SubscribeActivity implements View
        .OnClickListener {

    final String TAG = SoldatoDetailActivity.class.getSimpleName();

    /**
     * EXTRA_ID is also the key under which the id is passed on to the comment list.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_ATTEND_STATE = "attend_state";
    public static final String EXTRA_RETURN_ID = "return_id";

    private TextView tvDetailTitle, tvDetailDate, tvDetailLocation,
            tvDetailMemberNumber;
    private LinearLayout actDetailLayout;
    private Button btDetailActStatus;
    private BadgeView bvDetailComment;
    private ProgressBar pbDetailMemberNum;
    private ImageView ivPoster;
    /**
     * Handed to the share dialog as its image path; set in initView under the external cache
     * directory.
     */
    private File tmpPosterFile;

    /**
     * Detail object passed by the caller, rendered before the network load; signActivity falls
     * back to its id while the load has not finished.
     */
    private SoldatoActDetailInfo oldInfo = null;

    /**
     * Request code that onActivityResult matches for the entry form.
     */
    private final int SIGN_REQUEST_CODE = 1;

    private String actId = "";

    /**
     * Stays "1" when the intent has no attend state; refresh overwrites it from the server. Only
     * "1" lets signActivity open the form or send an exit request.
     */
    private String attend_state = "1";
    private String actStatus = "";
    /**
     * Picks between the two menu resources and between sign-up and exit in signActivity. Starts
     * true, then is set by refresh, by a successful entry form and by a successful exit.
     */
    private boolean canSignUp = true;

    /**
     * Null until the first successful refresh; the favorite, share and comment buttons rely on
     * catching the resulting NullPointerException.
     */
    private SoldatoActDetailInfo soldatoActDetailInfo;
    private TextViewLinkHandler textViewLinkHandler;
    private SoldatoActDetailProvider soldatoActDetailProvider;
    private boolean loadfail;

    private Toolbar toolbar;

    private boolean loginStatus = false;
    private boolean isLoginChecking = false;

    /**
     * The overloads differ only in which extras they set: without an attend state the default "1"
     * applies, and without an info object the page stays empty until the load returns.
     */
    public static void startActivity(Context context, String id, String
            attendState, SoldatoActDetailInfo oldDetailInfo) {
        Intent intent = new Intent(context, SoldatoDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_ATTEND_STATE, attendState);
        intent.putExtra(EXTRA_INFO, oldDetailInfo);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String id, String
            attendState) {
        Intent intent = new Intent(context, SoldatoDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_ATTEND_STATE, attendState);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, SoldatoDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    /**
     * Order matters: the toolbar and views must exist before inflateViewWithInfo sets the title
     * and fills them, and actId must be read before initData builds the provider.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_detail);

        initToolbar();
        Intent messageIntent = getIntent();
        this.actId = messageIntent.getStringExtra(EXTRA_ID);
        if (messageIntent.hasExtra(EXTRA_ATTEND_STATE)) {
            this.attend_state = messageIntent.getStringExtra(EXTRA_ATTEND_STATE);
        }
        if (messageIntent.hasExtra(EXTRA_INFO)) {
            oldInfo = (SoldatoActDetailInfo) messageIntent.getSerializableExtra
                    (EXTRA_INFO);
        }
        loadfail = false;
        // The check is asynchronous, and loginStatus stays false until it succeeds. A sign tap
        // before the reply, or after a failed check, goes to the login screen. onRestart checks
        // again, so a user back from logging in can sign up.
        checkLogin();
        initView();
        if (oldInfo != null) {
            inflateViewWithInfo(oldInfo);
        }
        initData();
        addListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkLogin();
    }

    /**
     * Asks the server whether the stored session is valid, working on the io scheduler and
     * delivering on the main thread; error code 0 means logged in. The subscription is registered
     * through addSubscription.
     */
    void checkLogin() {
        isLoginChecking = true;
        addSubscription(
                RetrofitClient.getSoldatoApi().checkLogin(DataUtil.getSession())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SoldatoHttpResponse>() {
                            @Override
                            public void call(SoldatoHttpResponse response) {
                                isLoginChecking = false;
                                loginStatus = response.getError() == 0;
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                NetworkErrorHandler.onError(throwable);
                                isLoginChecking = false;
                                loginStatus = false;
                            }
                        })
        );
    }

    /**
     * Called with the cached object from onCreate and again after each successful refresh. Setting
     * the action bar again and calling onCreateOptionsMenu rebuilds the menu so it follows the
     * current canSignUp.
     */
    void inflateViewWithInfo(SoldatoActDetailInfo info) {
        toolbar.setTitle(info.getName());
        setSupportActionBar(toolbar);
        onCreateOptionsMenu(toolbar.getMenu());
        // The poster uses link when present, otherwise icon; the current drawable stays visible
        // while loading and on failure.
        if (!TextUtils.isEmpty(info.getLink())) {
            ImageLoader.getInstance().displayImage(info.getLink(), ivPoster,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(ivPoster.getDrawable())
                            .showImageOnFail(ivPoster.getDrawable())
                            .build());
        } else {
            ImageLoader.getInstance().displayImage(info.getIcon(), ivPoster,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(ivPoster.getDrawable())
                            .showImageOnFail(ivPoster.getDrawable())
                            .build());
        }
        String actTime = info.getStartTime() + "   " + info.getEndTime();
        // A max of "0" is shown as unlimited: count "12" with max "0" displays 12/∞.
        String memberNum = info.getMemberCount() + "/" + (info.getMaxMember()
                .equals("0") ? "∞" : info.getMaxMember());
        tvDetailTitle.setText(info.getName());
        tvDetailLocation.setText(info.getLocation());
        tvDetailDate.setText(actTime);
        tvDetailMemberNumber.setText(memberNum);
        // A zero comment count leaves the badge as it was.
        if (!info.getCommentCount().equals("0")) {
            bvDetailComment.setBadgeNum(Integer.parseInt(info.getCommentCount
                    ()));
        }
        // If the max is not a number, the bar uses the member count as both max and progress, so
        // it shows full. A max of "0" parses and sets a max of 0.
        try {
            pbDetailMemberNum.setMax(Integer.parseInt(info.getMaxMember()));
            pbDetailMemberNum.setProgress(Integer.parseInt(info
                    .getMemberCount()));
        } catch (NumberFormatException e) {
            pbDetailMemberNum.setMax(Integer.parseInt(info.getMemberCount()));
            pbDetailMemberNum.setProgress(Integer.parseInt(info
                    .getMemberCount()));
            e.printStackTrace();
        }
        // actStatus is still empty when the cached object is rendered, since only refresh fills
        // it.
        btDetailActStatus.setText(actStatus);

        // Old description views are removed first so that repeated renders do not stack
        // duplicates.
        if (!TextUtils.isEmpty(info.getDesc())) {
            Logger.startTimer("start parsing");
            actDetailLayout.removeAllViews();
            setContentWithPic(info.getDesc(), actDetailLayout);
            Logger.pin("finish parsing");
        }
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Clears before inflating because inflateViewWithInfo calls this again on the same menu;
     * canSignUp picks the sign-up or quit menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        if (canSignUp) {
            getMenuInflater().inflate(R.menu.menu_soldato_detail, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_soldato_detail_quit, menu);
        }
        return true;
    }

    /**
     * The sign item takes the same signActivity path as the status button; home closes the page.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sign) {
            signActivity();
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        ivPoster = (ImageView) findViewById(R.id.iv_poster);
        ivPoster.setOnClickListener(this);
        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        tvDetailDate = (TextView) findViewById(R.id.tvDetailDate);
        tvDetailLocation = (TextView) findViewById(R.id.tvDetailLocation);
        tvDetailMemberNumber = (TextView) findViewById(R.id
                .tvDetailMemberNumber);
        actDetailLayout = (LinearLayout) findViewById(R.id.actDetailLayout);
        actDetailLayout.setGravity(Gravity.LEFT);

        btDetailActStatus = (Button) findViewById(R.id.btDetailActStatus);

        bvDetailComment = (BadgeView) findViewById(R.id.bvDetailComment);

        pbDetailMemberNum = (ProgressBar) findViewById(R.id.pbDetailMemberNum);
        // Share image path inside the external cache directory.
        tmpPosterFile = new File(getExternalCacheDir() + "/tmp.png");
        bvDetailComment = (BadgeView) findViewById(R.id.bvDetailComment);
        findViewById(R.id.btDetailFavorite).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SoldatoCollectionProvider provider = new
                            SoldatoCollectionProvider(SoldatoDetailActivity
                            .this);
                    // Each tap toggles membership in the collection: a missing entry is inserted,
                    // an existing one is deleted. Before the detail has loaded,
                    // soldatoActDetailInfo is null, and the catch below turns the tap into a no-op.
                    if (provider != null && provider.find(soldatoActDetailInfo
                            .getActId()) == null) {
                        SoldatoActCenterInfo soldatoActCenterInfo = new
                                SoldatoActCenterInfo();
                        soldatoActCenterInfo.setActId(soldatoActDetailInfo
                                .getActId());
                        soldatoActCenterInfo.setName(soldatoActDetailInfo
                                .getName());
                        soldatoActCenterInfo.setLocation(soldatoActDetailInfo
                                .getLocation());
                        soldatoActCenterInfo.setSource(soldatoActDetailInfo
                                .getSource());
                        // A null icon is stored as an empty string.
                        if (soldatoActDetailInfo.getIcon() != null) {
                            soldatoActCenterInfo.setSmallImg
                                    (soldatoActDetailInfo.getIcon());
                        } else {
                            soldatoActCenterInfo.setSmallImg("");
                        }
                        soldatoActCenterInfo.setAttendState
                                (soldatoActDetailInfo
                                        .getAttendState());
                        soldatoActCenterInfo.setAttendStateName
                                (soldatoActDetailInfo
                                        .getAttendStateName());
                        soldatoActCenterInfo.setViewCount
                                (soldatoActDetailInfo
                                        .getViewCount());
                        soldatoActCenterInfo.setMemberCount
                                (soldatoActDetailInfo
                                        .getMemberCount());
                        soldatoActCenterInfo.setStartTime(soldatoActDetailInfo
                                .getStartTime());
                        soldatoActCenterInfo.setEndTime(soldatoActDetailInfo
                                .getEndTime());
                        // The collection record copies a subset of the loaded detail's fields.
                        provider.insert(soldatoActCenterInfo);
                        ((ImageView) view).setImageResource(R.drawable
                                .soldato_actdetail_favorite_done);
                        Toast.makeText(SoldatoDetailActivity.this,
                                getString(R.string.collect_success_add), Toast
                                        .LENGTH_SHORT).show();
                    } else {
                        provider.delete(soldatoActDetailInfo.getActId());
                        Toast.makeText(SoldatoDetailActivity.this,
                                getString(R.string.collect_success_delete),
                                Toast.LENGTH_SHORT).show();
                        ((ImageView) view).setImageResource(R.drawable
                                .soldato_actdetail_favorite);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btDetailShare).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing reads soldatoActDetailInfo. Before the load finishes, the
                // NullPointerException is caught and nothing is shown.
                try {
                    showShare();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the activity id and the loaded name as the title; before the load, reading the
        // name throws and the tap does nothing.
        findViewById(R.id.btDetailComment).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ID, actId);
                    intent.putExtra("title", soldatoActDetailInfo.getName());
                    intent.setClass(SoldatoDetailActivity.this, SoldatoCmtListActivity.class);
                    startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The provider is bound to actId, so the id must be read from the intent first.
     */
    private void initData() {

        soldatoActDetailProvider = new SoldatoActDetailProvider(this, actId);
        refresh();
    }

    /**
     * Fetches detail through the provider with Volley callbacks. On error code 0 it stores the
     * info, copies the description from the response into it, derives canSignUp, attend_state and
     * the status label, and re-renders; otherwise it toasts the server message. A transport
     * failure toasts the provider's error text.
     */
    private void refresh() {
        soldatoActDetailProvider.getSoldatoActDetailInfo(new Response.Listener
                <ActDetailResponse>() {
            @Override
            public void onResponse(ActDetailResponse actDetailResponse) {
                if (actDetailResponse.getError() == 0) {
                    soldatoActDetailInfo = actDetailResponse
                            .getActDetailInfo();
                    soldatoActDetailInfo.setDesc(actDetailResponse.getDesc());
                    loadfail = false;
                    attend_state = soldatoActDetailInfo.getAttendState();
                    // Sign-up needs the server flag and no prior attendance; a null attended flag
                    // counts as not attended.
                    canSignUp = soldatoActDetailInfo.getCanSignUp() &&
                            !Boolean.TRUE.equals(soldatoActDetailInfo.isAttended());
                    // "2", "3", "4" and "6" map to fixed labels, "1" splits on canSignUp, and any
                    // other state gets R.string.wrong.
                    if (attend_state.equals("2")) {
                        actStatus = getString(R.string.entry_have_not_sign);
                    } else if (attend_state.equals("3")) {
                        actStatus = getString(R.string.entry_in_progress);
                    } else if (attend_state.equals("4")) {
                        actStatus = getString(R.string.entry_act_is_over);
                    } else if (attend_state.equals("6")) {
                        actStatus = getString(R.string.entry_sign_is_over);
                    } else if (attend_state.equals("1")) {
                        if (canSignUp) {
                            actStatus = getString(R.string
                                    .entry_is_signning);
                        } else {
                            actStatus = getString(R.string
                                    .entry_has_signed);
                        }
                    } else {
                        actStatus = getString(R.string.wrong);
                    }
                    inflateViewWithInfo(soldatoActDetailInfo);
                } else {
                    loadfail = true;
                    Toast.makeText(
                            SoldatoDetailActivity.this,
                            actDetailResponse.getMsg(), Toast
                                    .LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadfail = true;
                Toast.makeText(SoldatoDetailActivity.this,
                        soldatoActDetailProvider.getErrorMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    /**
     * Splits HTML into alternating pieces: for each img tag, the text before it and then its src
     * value, in document order. Text after the last img tag is not captured. Example: A<img
     * src="p.gif"/>B with a tag appended yields A, p.gif, B and the appended tag's src.
     */
    private List regex(String original) {
        List list = new ArrayList();
        // The lazy first group stops at the next img tag; a tag counts only if it has a
        // double-quoted src and closes with />, otherwise it stays inside the text.
        String regexText = "([\\s\\S]*?)<img\\b[^>]*?src=\"(.*?)\"(.*?)/>";
        Pattern pattern = Pattern.compile(regexText);
        Matcher matcher = pattern.matcher(original);
        while (matcher.find()) {
            list.add(matcher.group(1));// 得到第一个小括号中的内容
            list.add(matcher.group(2));// 得到第二个小括号中的内容
        }
        return list;
    }

    /**
     * Builds the description as a vertical list of views from the regex pieces. A piece containing
     * .gif becomes a GIF view, one starting with http becomes a tappable image, and every other
     * piece is rendered as HTML in a linkified TextView.
     */
    private void setContentWithPic(String oriContent, LinearLayout
            linearLayout) {
        // The appended tag makes the text after the last real image come out as a piece of its
        // own.
        String actDetail = oriContent + "<img src=\"\"/>";
        if (actDetail.contains("<img")) {
            List<String> list = regex(actDetail);
            for (final String tmp : list) {
                // Pieces are classified by content alone, and the .gif test takes priority over
                // the http test.
                if (tmp.contains(".gif")) {
                    MyGifImageView myGifImageView = new MyGifImageView(this);
                    myGifImageView.setGifUrl(tmp);
                    linearLayout.addView(myGifImageView);
                } else if (tmp.startsWith("http")) {
                    ImageView iv = new ImageView(this);
                    linearLayout.addView(iv);
                    LayoutParams layoutParams = new LayoutParams
                            (LayoutParams.MATCH_PARENT, LayoutParams
                                    .WRAP_CONTENT);
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setLayoutParams(layoutParams);
                    iv.setAdjustViewBounds(true);
                    iv.setPadding(0, -10, 0, -10);
                    // Captured in a final local so each image's listener opens its own URL in
                    // ImageActivity.
                    final String url = tmp;
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent
                                    (SoldatoDetailActivity.this, ImageActivity
                                            .class);
                            intent.putExtra("imageUrl", url);
                            startActivity(intent);
                        }
                    });
                    ImageLoader.getInstance().displayImage(tmp, iv);
                } else {
                    TextView textView = new TextView(this);
                    textView.setText(Html.fromHtml(tmp));
                    initTextViewLink(textView);
                    textView.setTextSize(15);
                    linearLayout.addView(textView);
                }

            }
        } else {
            TextView textView1 = new TextView(this);
            initTextViewLink(textView1);
            textView1.setText(Html.fromHtml(actDetail));
            textView1.setTextSize(15);
            linearLayout.addView(textView1);
        }
    }

    /**
     * One link handler is created lazily and shared by every text view; a tapped link opens
     * WebPageActivity with its URL.
     */
    private void initTextViewLink(TextView textView) {
        if (textViewLinkHandler == null) {
            textViewLinkHandler = new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    Intent intent = new Intent(SoldatoDetailActivity.this,
                            WebPageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            };
        }
        textView.setFocusable(false);
        textView.setTextIsSelectable(false);
        // Matches an optional http or https scheme, an alphanumeric label, a dot, then the
        // shortest run up to a quote, whitespace, <, $, comma, full-width comma, slash or
        // full-width full stop. Example: in "see abc.com/x" it links abc.com and stops at the
        // slash. A candidate with no stop character after it is not linked.
        Pattern pattern = Pattern.compile("((http|https)://)?[0-9a-zA-Z]+\\." +
                "[^\\s].*?(?=[\"\\s<$,，/。])");
        Linkify.addLinks(textView, pattern, null);
        // Set after addLinks so this handler, not a default link movement, receives the taps.
        textView.setMovementMethod(textViewLinkHandler);
    }

    /**
     * Builds a share with the activity name, a page address built from actId, and the temporary
     * poster file as image. It reads soldatoActDetailInfo, so before the load it throws
     * NullPointerException, which the share button catches.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(soldatoActDetailInfo.getName());
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://campus-events.example/index.php/act/detail/view/"
                + actId);
        // text是分享文本
        oks.setText(soldatoActDetailInfo.getName() + "     " + "http://campus-events" +
                ".example/index.php/act/detail/view/" + actId);
        // imagePath是图片的本地路径
        oks.setImagePath(tmpPosterFile.getPath());
        // url是分享内容的链接
        oks.setUrl("http://campus-events.example/index.php/act/detail/view/" + actId);
        // comment是对这条分享的评论
        oks.setComment(soldatoActDetailInfo.getName());
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://campus-events.example/index.php/act/detail/view/" + actId);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * The poster opens full screen with link, or icon when link is empty, matching the image
     * chosen in inflateViewWithInfo; before the load the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btDetailActStatus:
                signActivity();
                break;
            case R.id.iv_poster:
                Intent intent = new Intent(this, ImageActivity.class);
                if (soldatoActDetailInfo != null) {
                    intent.putExtra("imageUrl", TextUtils.isEmpty(soldatoActDetailInfo
                            .getLink()) ? soldatoActDetailInfo.getIcon() : soldatoActDetailInfo.getLink());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void addListener() {
        btDetailActStatus.setOnClickListener(this);
    }

    /**
     * Uses the loaded id, else the cached one, else does nothing. Without a confirmed login it
     * goes to the login screen. Logged in with state "1", it opens the entry form when sign-up is
     * allowed or sends an exit request when not, each only if connection type is not 0; other
     * states do nothing.
     */
    private void signActivity() {
        String actId;
        if (soldatoActDetailInfo != null) {
            actId = soldatoActDetailInfo.getActId();
        } else {
            if (oldInfo != null) {
                actId = oldInfo.getActId();
            } else {
                return;
            }
        }
        if (loginStatus) {
            if (canSignUp && attend_state.equals("1")) {//可以报名
                CheckNetwork checkNetwork = new CheckNetwork();
                if (checkNetwork.getConnectionType() == 0) {
                    Toast.makeText(SoldatoDetailActivity.this, getString(R.string
                                    .network_disconnected),
                            Toast
                                    .LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SoldatoDetailActivity.this, EntryFormActivity
                            .class);
                    intent.putExtra("activityId", actId);
                    startActivityForResult(intent, SIGN_REQUEST_CODE);
                }
            } else if (attend_state.equals("1") && !canSignUp) {//报
                // 名，变为退
                // 出,发送退出请求
                CheckNetwork checkNetwork = new CheckNetwork();
                if (checkNetwork.getConnectionType() == 0) {
                    Toast.makeText(SoldatoDetailActivity.this, getString(R.string
                                    .network_disconnected),
                            Toast
                                    .LENGTH_SHORT).show();
                } else {
                    // On reply it shows the server message, allows sign-up again and refreshes so
                    // that the state and menu come from the server.
                    addSubscription(RetrofitClient.getSoldatoApi().exitAct
                            (DataUtil.getSession(), actId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<SoldatoHttpResponse>() {
                                @Override
                                public void call(
                                        SoldatoHttpResponse response) {
                                    ToastUtils.showShort(response.getMsg());
                                    canSignUp = true;//成功取消报名后，可以报
                                    // 名
                                    refresh();
                                }
                            }, NetworkErrorHandler.basicErrorHandler));
                }
            }
        } else {
            CheckLoginStatus.goToLogin(SoldatoDetailActivity.this);
        }


    }

    //返回报名结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        // A successful entry form blocks sign-up locally at once; a successful refresh then sets
        // canSignUp from the server response. Any other result still refreshes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SIGN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    canSignUp = false;//该活动已经不能报名了
                }
                refresh();
                break;
            default:
                break;
        }
    }
}
