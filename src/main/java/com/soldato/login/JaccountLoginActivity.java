/*
 * Runs the jAccount web login inside a WebView and turns the resulting cookie into the app's
 * session. onCreate loads the auth page, and MyWebViewClient re-reads the session cookie after
 * every page. When the WebView is sent to the web server host URL, it stores the session, fetches
 * the user profile and asks the user to continue, switch account or cancel. The field sessionId is
 * the state shared by getSessionFromCookieManager, which writes it, and the redirect handler,
 * which reads it.
 */
package com.soldato.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.soldato.R;
import com.soldato.center.UserProfileResponse;
import com.soldato.message.SoldatoMessage;
import com.soldato.util.DataUtil;
import com.soldato.util.Logger;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JaccountLoginActivity extends SubscribeActivity {

    private WebView webView;
    private CookieManager cookieManager;
    private String TAG="JaccountLoginActivity";
    /**
     * Holds the whole "name=value" cookie pair, not just the value. It starts empty and is only
     * overwritten when a matching pair is found, so it keeps the last pair seen.
     */
    private String sessionId="";
    /**
     * Kept as a field so the "change account" button can reload the same auth page after clearing
     * cookies.
     */
    private String jaccountUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_jaccountlogin);
        initActionBar();
        webView=(WebView)findViewById(R.id.webViewJaccount);
        cookieManager=CookieManager.getInstance();
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        webView.setWebViewClient(myWebViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        jaccountUrl = getString(R.string.WebServerHost) + getString(R.string.url_jaccount_auth);
        // Picks up a session cookie the CookieManager may already hold for the auth URL before the
        // first page loads.
        getSessionFromCookieManager(jaccountUrl);
        webView.loadUrl(jaccountUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired in onStart and onStop so the tracker sees when this
        // screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    /**
     * Watches WebView navigation. It refreshes sessionId after each page and takes over when the
     * login redirect reaches the server host.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // jAccount auth redirects back to the web server host once login is done
            if (url.equals(getResources().getString(R.string.WebServerHost))) {
                // Stops the host page from rendering in the WebView, because the app handles this
                // step natively with a profile request.
                webView.stopLoading();
                getSessionFromCookieManager(url);
                // Stores whatever pair sessionId holds at this point. If no matching cookie was
                // ever found, this is the empty string.
                DataUtil.setSession(sessionId);
                // The profile request runs on the io scheduler and its result is delivered on the
                // main thread, which the dialog below requires. Failures go to the shared network
                // error handler, so no dialog appears.
                addSubscription(RetrofitClient.getSoldatoApi().getProfile(DataUtil.getSession())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserProfileResponse>() {
                            @Override
                            public void call(UserProfileResponse userProfileResponse) {
                                Logger.i(userProfileResponse.getUserProfile().toString());
                                DataUtil.setUserInfo(userProfileResponse.getUserProfile());
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JaccountLoginActivity.this);
                                alertDialogBuilder.setTitle(getString(R.string.login_succeed));
                                alertDialogBuilder.setMessage(String.format(getString(R.string.login_with_current_account), userProfileResponse.getUserProfile().getUserName()));
                                alertDialogBuilder.setPositiveButton(getString(R.string.jaccount_success_message), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SoldatoMessage soldatoMessage = new SoldatoMessage(JaccountLoginActivity.this);
                                        // Message polling starts only once the user confirms the
                                        // account, right before opening the home screen.
                                        soldatoMessage.startPollingService();
                                        Intent intent = new Intent(JaccountLoginActivity.this, SoldatoHomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton(getString(R.string.jaccount_success_change), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Clearing all cookies makes the auth page ask for a fresh
                                        // login instead of reusing the old session. The next
                                        // redirect runs this handler again.
                                        cookieManager.removeAllCookie();
                                        webView.loadUrl(jaccountUrl);
                                    }
                                });
                                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling closes the screen. The session stored above
                                        // has already been saved at that point.
                                        finish();
                                    }
                                });
                                alertDialogBuilder.create().show();
                            }
                        }, NetworkErrorHandler.basicErrorHandler));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Keeps sessionId current with every page the login flow passes through, so the
            // redirect handler has the latest cookie.
            getSessionFromCookieManager(url);
        }

    }

    private void initActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle(R.string.jaccount_login);
    }

    public void getSessionFromCookieManager(String url) {
        String cookieString = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(cookieString)) {
            Logger.i(url);
            Logger.i(cookieString);
            // Splits the cookie header on "; " and takes the first pair that contains the session
            // name anywhere. For example, "a=1; <session_name>=xyz" yields "<session_name>=xyz".
            // When the cookie string is null or empty, nothing changes.
            String[] pairs = cookieString.split("; ");
            for (String pair : pairs) {
                if (pair.contains(getResources().getString(R.string.session_name))) {
                    sessionId = pair;
                    break;
                }
            }
        }
    }
}
