/*
 * Shows a sign-up form for one activity. onCreate registers a connectivity receiver, sets up the
 * toolbar and checks the login, and only a confirmed session leads doTask to fetch the form
 * definition with Volley. The reply's rule description is laid out as text and image views by
 * setContentWithPic and regex, while EntryFormItemProvider builds the input items from the
 * sign-info string and later validates and collects the answers. submit packs those answers into
 * JSON and posts them from an AsyncTask, but only if the receiver last saw a network. A successful
 * post returns RESULT_OK and finishes; back and toolbar navigation ask for confirmation first.
 */
package com.soldato.detail.entryform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.check.CheckLoginStatus;
import com.soldato.util.network.StringRequest;
import com.soldato.util.network.VolleyClient;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;
import com.soldato.util.object.user.UserInfo;
import com.soldato.util.photoview.ImageActivity;
import com.soldato.util.photoview.MyGifImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EntryFormActivity extends SubscribeActivity {
    private static String TAG = "EntryFormActivity";

    private String activityId;
    private String activityDesc;
    private SoldatoHttpResponse response;
    private EntryFormItemProvider entryFormItemProvider;
    private UserInfo userInfo;
    /**
     * Written by the receiver on the main thread and read by submit's doInBackground on a worker
     * thread; onCreate sets it true, so a submit before any broadcast is attempted.
     */
    boolean connected;
    /**
     * Recomputes connected on each connectivity broadcast: it is cleared first and set again only
     * when an active network of Wi-Fi or mobile type exists, so any other network type counts as
     * offline.
     */
    private BroadcastReceiver CheckNetWorkReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = false;
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                    || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {
                connected = true;
            }
        }
    };

    private String signInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_entry_form);
        signInfo = "";
        connected = true;

        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two must stay balanced.
        registerReceiver(CheckNetWorkReceive, netWorkFilter);

        initActionBar();

        // The form is loaded only from checkLogin's success path, so the views doTask fills stay
        // empty until the session is confirmed.
        checkLogin();
    }

    /**
     * With no local user or session it goes straight to login. Otherwise the session is checked on
     * the io scheduler, and the form loads only if the server answers error 0. A failed check is
     * shown as a toast.
     */
    private void checkLogin() {
        userInfo = DataUtil.getUserInfo();
        String session = DataUtil.getSession();
        if (userInfo == null || session == null) {
            CheckLoginStatus.goToLogin(this);
        } else {
            addSubscription(RetrofitClient.getSoldatoApi().checkLogin(session)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SoldatoHttpResponse>() {
                        @Override
                        public void call(SoldatoHttpResponse response) {
                            if (response.getError() == 0) {
                                doTask();
                            } else {
                                CheckLoginStatus.goToLogin(EntryFormActivity.this);
                            }
                        }
                    }, NetworkErrorHandler.basicErrorHandler));
        }
    }

    /**
     * Reads the activity id from the launching intent, appends it to the sign-info URL and sends a
     * GET with the session attached; all form setup happens in the response callback, and a
     * transport error only shows get_fail.
     */
    private void doTask() {
        // The extra key is itself a string resource, so the launching code must put the id under
        // that same resource string.
        activityId = getIntent().getStringExtra(getResources().getString(R.string.entry_form_activityId));
        String url = getResources().getString(R.string.WebServerHost) + getResources().getString(R.string.url_sign_info) + activityId;
        VolleyClient.getInstance().addRequest(
                new StringRequest(
                        Request.Method.GET,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    int error = 0;
                                    String errorMsg = "";
                                    JSONObject jsonTheActivity = new JSONObject(response);
                                    // error and msg are read in their own try, so a reply lacking
                                    // them keeps error 0 and still builds the form; a missing
                                    // sign_info or ruledesc instead throws to the outer catch and
                                    // shows get_fail.
                                    try {
                                        error = jsonTheActivity.getInt("error");
                                        errorMsg = jsonTheActivity.getString("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // sign_info arrives as a string holding JSON, hence the second
                                    // parse; its nested sign_info field is the form definition
                                    // handed to EntryFormItemProvider.
                                    JSONObject signInfoJson = new JSONObject(jsonTheActivity.getString("sign_info"));
                                    activityDesc = signInfoJson.getString("ruledesc");
                                    String temp = signInfoJson.getString("sign_info");
                                    // Escaped quotes are unescaped, then one pair of surrounding
                                    // quotes is dropped when the text starts with a quote: "x"
                                    // becomes x, while text starting otherwise is kept whole. An
                                    // empty value makes substring(0, 1) throw, ending in the outer
                                    // catch.
                                    temp = temp.replace("\\\"", "\"");
                                    signInfo = "";
                                    if (!temp.substring(0, 1).equals("\""))
                                        signInfo = temp;
                                    else
                                        signInfo = temp.substring(1, temp.length() - 1);

                                    if (activityDesc == null || activityDesc.length() <= 0)
                                        activityDesc = getString(R.string.entry_form_msg_no_desc);


                                    // On success the message is overwritten and the provider is
                                    // built from the unquoted definition and the user read in
                                    // checkLogin.
                                    if (error == 0) {
                                        errorMsg = "获取成功~";
                                        entryFormItemProvider = new EntryFormItemProvider(signInfo, userInfo);
                                    }
                                    // The description is laid out before any error toast, so it
                                    // shows whatever the server's error code.
                                    LinearLayout entryFormDesc = (LinearLayout) findViewById(R.id.entryFormDesc);
                                    setContentWithPic(activityDesc, entryFormDesc);
                                    if (error != 0) {
                                        Toast.makeText(EntryFormActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                    }


                                    LinearLayout layout = (LinearLayout) findViewById(R.id.ll_entry_form);
                                    // The same provider instance creates the item views here and
                                    // later validates and returns the answers for the submit
                                    // button, so it must not be replaced between the two.
                                    entryFormItemProvider.createItems(EntryFormActivity.this, layout);

                                    Button btn_submit = (Button) findViewById(R.id.btn_entry_form_submit);
                                    btn_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Nothing is sent unless isValid passes; submit
                                            // receives the answers keyed by item description
                                            // together with the item definitions.
                                            if (entryFormItemProvider.isValid(EntryFormActivity.this)) {
                                                submit(entryFormItemProvider.getContentsMap(), entryFormItemProvider.getItemInfos());
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(EntryFormActivity.this, R.string.get_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(EntryFormActivity.this, R.string.get_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                ).useSession());
    }

    /**
     * Without an img tag the whole string becomes one HTML TextView at size 15. Otherwise regex
     * splits it into pieces in document order, alternating text and image address, and each piece
     * becomes a view appended to linearLayout in that order.
     */
    private void setContentWithPic(String ori_content, LinearLayout linearLayout) {

        //<img src="18b2097a8abec732d62b6b2d72de0af42c034740.jpeg" />
        if (ori_content.contains("<img")) {
            // The appended empty tag cannot match regex's pattern, which requires an image
            // extension, so it stays in the final text piece.
            List<String> elements = regex(ori_content + "<img src=\"\"/>");
            for (String tmp : elements) {
                // 分割出图片的url ,用下面正则
                if (tmp.startsWith("http://")) {
                    ImageView imageView = new ImageView(EntryFormActivity.this);
                    linearLayout.addView(imageView);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setLayoutParams(lp);
                    imageView.setAdjustViewBounds(true);
                    imageView.setPadding(0, -10, 0, -10);
                    // When displayImage throws, the loader is initialised through
                    // InitImageLoaderUtil and the call is repeated once; a second failure is not
                    // caught here.
                    try {
                        ImageLoader.getInstance().displayImage(tmp, imageView);
                    }catch(Exception e){
                        e.printStackTrace();
                        InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(this);
                        initImageLoaderUtil.initImageLoader();
                        ImageLoader.getInstance().displayImage(tmp, imageView);
                    }
                    // Copied into a final local for the listener, which opens ImageActivity with
                    // the address under the imageUrl extra.
                    final String url = tmp;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(EntryFormActivity.this, ImageActivity.class);
                            intent.putExtra("imageUrl", url);
                            startActivity(intent);
                        }
                    });
                } else if (tmp.contains(".gif")) {// gif动画图片
                    MyGifImageView gifImageView = new MyGifImageView(EntryFormActivity.this);

                    gifImageView.setGifUrl(tmp);
                    linearLayout.addView(gifImageView);
                } else {
                    TextView textView = new TextView(EntryFormActivity.this);
                    textView.setText(Html.fromHtml(tmp));
                    textView.setTextSize(15);
                    linearLayout.addView(textView);
                }
            }
        } else {

            TextView textView = new TextView(EntryFormActivity.this);
            textView.setText(Html.fromHtml(ori_content));
            textView.setTextSize(15);
            linearLayout.addView(textView);
        }

    }


    /**
     * @param ori 待解析的原始字符串
     * @return 返回text+img_url交叉的数据
     * <br/>
     * 例子:adsdffff<img src="ffff.jpg"/>aaaaa<img src="ggggg.png"/>
     * 解析转换为:
     * 0:adsdffff
     * 1:ffff.jpg
     * 2:aaaaa
     * 3:ggggg.png
     * 4:剩余文本
     */
    private List regex(String ori) {
        // Raw List so both the text pieces and the joined address strings can be added; callers
        // treat every element as a String.
        List result = new ArrayList();
        // 过滤空字符串
        String s1 = ori.replaceAll("</p><p><br/></p><p><br/>", "</p><p>");
        String s2 = s1.replaceAll("</p><p></p><p>",
                "</p><p>");

        // 首先我们来看第一种情况:
        // <img src="18b2097a8abec732d62b6b2d70ccaf42c034740.jpeg" />
        String regext = "([\\s\\S]*?)<img\\b[^>]*?src=\"([^ ]*?)(jpg|jpeg|bmp|png)\"(.*?)/>";
        // Group 1 lazily takes the text before each tag, group 2 the address up to the extension
        // and group 3 the extension; for a<img src="x.png"/>b the loop adds a and x.png. An
        // address containing a space does not match and stays in the text.
        Pattern pt = Pattern.compile(regext);
        Matcher mt = pt.matcher(s2);
        while (mt.find()) {
            result.add(mt.group(1));
            result.add(mt.group(2) + mt.group(3));
        }
        // replaceAll resets the matcher and removes every full match, leading text included, so
        // only the text after the last image remains, b in the example; with no match the whole
        // cleaned string is the single element.
        result.add(mt.replaceAll(""));
        return result;
    }

    /**
     * Each item's answer is looked up in contents by its desc, with an empty string when absent.
     * Auto items become top-level fields named by desc; the others are appended in item order to
     * the info array, as an integer array when max is above 1 and as a single value otherwise.
     */
    private void submit(final Map<String, String> contents, final List<EntryFormItemInfo> itemInfos) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        final JSONObject jsonObjectAuto = new JSONObject();
        JSONArray jsonArrayInfo = new JSONArray();
        for (int i = 0; i < itemInfos.size(); i++) {
            EntryFormItemInfo temp = itemInfos.get(i);
            Boolean isAuto = temp.isAuto();
            String tempDesc = temp.getDesc();
            // The scan compares keys with equals, so it finds the same answer as a direct lookup
            // by tempDesc; items sharing a desc all read the one answer.
            Set<String> key = contents.keySet();
            String tempContent = "";
            int tempMax = temp.getMax();
            Iterator<String> it = key.iterator();
            while (it.hasNext()) {
                String s = it.next();
                if (s.equals(tempDesc)) {
                    tempContent = contents.get(s);
                    break;
                }
            }
            if (isAuto) {
                try {
                    jsonObjectAuto.put(tempDesc, tempContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With max above 1 the answer must be integers separated by single spaces: "0 2"
                // becomes [0,2], and an empty answer becomes [""]. A piece that is not an integer
                // makes Integer.valueOf throw.
                if (tempMax > 1) {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    if (tempContent.length() > 0) {
                        String[] resultItems = tempContent.split(" ");
                        for (int j = 0; j < resultItems.length; j++) {
                            array.put(Integer.valueOf(resultItems[j]).intValue());
                        }
                    } else {
                        array.put("");
                    }
                    try {
                        // Each info entry pairs a fixed token with its value; multi-value and
                        // single-value entries carry different tokens.
                        object.put("token", "r32b");
                        object.put("value", array);
                        jsonArrayInfo.put(object);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("token", "1e42");
                        object.put("value", tempContent);
                        jsonArrayInfo.put(object);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        try {
            // info is added after the auto fields, so an auto item whose desc is info is replaced
            // by the array.
            jsonObjectAuto.put("info", jsonArrayInfo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The dialog is shown on the main thread before the post and dismissed after it; response
        // is cleared first so a reply from an earlier submit cannot be shown again.
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(EntryFormActivity.this);
                progressDialog.setMessage("报名中。。。");
                // Cancelling the dialog only hides it; the post still runs and its toast still
                // appears.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                response = null;
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // When offline nothing is sent, response stays null, and onPostExecute only
                // dismisses the dialog without a message.
                if (connected) {
                    // nameValuePairs is created fresh for each submit, so these two pairs are the
                    // only ones sent.
                    nameValuePairs.add(new BasicNameValuePair("user_sign_info", jsonObjectAuto.toString()));
                    Log.i("yj", "user_sign_info is " + jsonObjectAuto.toString());
                    nameValuePairs.add(new BasicNameValuePair("act_id", activityId));
                    Log.i("entry", "nameValuePairs = " + nameValuePairs.toString());

                    SoldatoHttpClient client = new SoldatoHttpClient(
                            getResources().getString(R.string.WebServerHost) + getResources().getString(R.string.url_sign),
                            nameValuePairs);
                    // The post runs on the worker thread; whatever it returns, including null,
                    // decides onPostExecute's branch.
                    response = client.post(true, SoldatoHttpResponse.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                progressDialog.dismiss();
                if (response != null) {
                    if (response.getError() == 0) {
                        Toast.makeText(EntryFormActivity.this, getResources().getString(R.string.entry_form_msg_success), Toast.LENGTH_LONG).show();
                        exit(true);
                    } else {
                        // On a server error the form stays open with its answers, so the user can
                        // correct them and submit again.
                        Toast.makeText(EntryFormActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the same confirmation as the toolbar
        // arrow.
        exit(false);
    }

    /**
     * submitted true sets RESULT_OK and finishes at once; false asks for confirmation and finishes
     * only on the positive button, leaving the result unset, while the negative button just closes
     * the dialog.
     */
    private void exit(boolean submitted) {
        if (submitted) {
            setResult(RESULT_OK);
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("确认放弃修改？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.entry_form_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        // The arrow calls exit(false), so it shows the same confirmation as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with activityStart in onStart, so tracking covers only the time the activity is
        // visible.
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy; the receiver was registered once in onCreate.
        unregisterReceiver(CheckNetWorkReceive);
        super.onDestroy();
    }
}
