/*
 * Checks the user's login state with the server in three ways: a deprecated blocking POST, a
 * deprecated Volley POST that calls useSession(), and a Retrofit call that returns an Rx
 * Observable. The Retrofit call reads the session from DataUtil, runs on the io scheduler, and
 * delivers its result on the Android main thread. checkLoginFilter can follow any call that yields
 * a SoldatoHttpResponse and turns a nonzero error code into an Rx error. goToLogin shows a dialog
 * whose positive button opens LoginActivity.
 */
package com.soldato.util.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.soldato.R;
import com.soldato.login.LoginActivity;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.network.GsonRequest;
import com.soldato.util.network.VolleyClient;
import com.soldato.util.network.retrofit.RetrofitClient;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 检查登录状态.
 */
public class CheckLoginStatus {

    /**
     * Meant for flatMap after a response Observable: error 0 passes the response on, and any other
     * code ends the stream. For example, error 1 with msg "x" reaches onError as an Exception
     * whose message is "x".
     */
    public static final Func1<SoldatoHttpResponse, Observable<SoldatoHttpResponse>> checkLoginFilter = new Func1<SoldatoHttpResponse, Observable<SoldatoHttpResponse>>() {
        @Override
        public Observable<SoldatoHttpResponse> call(SoldatoHttpResponse soldatoHttpResponse) {
            if (soldatoHttpResponse.getError() == 0) {
                return Observable.just(soldatoHttpResponse);
            } else {
                return Observable.error(new Exception(soldatoHttpResponse.getMsg()));
            }
        }
    };

    /**
     * 向服务器检查登录状态.如果登录了返回 true
     *
     * @param context 当前的 context
     * @return true 表示用户已登录，false 表示用户没有登录
     */
    @Deprecated
    public static boolean checkLogin(Context context) {
        String url = context.getString(R.string.WebServerHost) + context.getString(R.string.url_is_login);
        // Posts an empty parameter list; only the error code in the reply is used.
        SoldatoHttpClient client = new SoldatoHttpClient(url, new ArrayList<>());
        SoldatoHttpResponse response = client.post(true, SoldatoHttpResponse.class);
        boolean result = false;
        // A null response, such as a request that returned nothing, counts as not logged in.
        if (response != null) {
            result = (response.getError() == 0);
        }

        return result;
    }

    @Deprecated
    public static void checkLogin(Context context, Response.Listener<SoldatoHttpResponse> listener, Response.ErrorListener errorListener) {
        String url = context.getString(R.string.WebServerHost) + context.getString(R.string.url_is_login);
        GsonRequest<SoldatoHttpResponse> request = new GsonRequest<>(Request.Method.POST, url, SoldatoHttpResponse.class, listener, errorListener);
        request.useSession();
        VolleyClient.getInstance().addRequest(request);
    }

    public static Observable<SoldatoHttpResponse> checkLogin() {
        String session = DataUtil.getSession();
        // The network work runs on the io scheduler and observeOn moves the result to the main
        // thread, so subscribers can update views directly.
        return RetrofitClient.getSoldatoApi().checkLogin(session).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The context must be able to show a dialog, which on Android means an Activity and not the
     * application context.
     */
    public static void goToLogin(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(context.getResources().getString(R.string.login_status_hint));
        builder.setMessage(context.getResources().getString(R.string.login_status_has_not_login));
        builder.setPositiveButton(context.getResources().getString(R.string.gotoLogin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent toLoginPage = new Intent(context, LoginActivity.class);
                context.startActivity(toLoginPage);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Does nothing more; AlertDialog dismisses itself when either button is clicked.
                return;
            }
        });
        // The dialog made by create() is not kept; show() builds and displays its own dialog from
        // the builder.
        builder.create();
        builder.show();
    }
}
