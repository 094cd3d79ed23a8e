/*
 * Shared RxJava helpers that turn failures into short toasts: one filter converts server-reported
 * errors into stream errors, and one action displays any error.
 */
package com.soldato.util.network.retrofit;

import android.text.TextUtils;

import com.soldato.util.ToastUtils;
import com.soldato.util.SoldatoHttpResponse;

import retrofit.HttpException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Handle network error globally
 */
public class NetworkErrorHandler {

    public static final Action1<Throwable> basicErrorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            onError(throwable);
        }
    };

    public static final Func1<SoldatoHttpResponse, Observable<SoldatoHttpResponse>>
            soldatoErrorFilter = new Func1<SoldatoHttpResponse, Observable<SoldatoHttpResponse>>() {
        @Override
        public Observable<SoldatoHttpResponse> call(SoldatoHttpResponse soldatoHttpResponse) {
            // Error code 0 passes the response on; any other code becomes an Exception carrying
            // the server's msg, which flatMap then delivers as onError.
            return (soldatoHttpResponse.getError() == 0)
                    ? Observable.just(soldatoHttpResponse)
                    : Observable.<SoldatoHttpResponse>error(new Exception(soldatoHttpResponse.getMsg()));
        }
    };

    public static void onError(Throwable e) {
        // An HttpException shows its status, for example "error code 404". An exception with a
        // null or empty message shows the disconnected string, and any other shows its message.
        // The stack trace is printed in every case.
        if (e instanceof HttpException) {
            ToastUtils.showShort("error code " + ((HttpException) e).code());
        } else if (TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(com.soldato.R.string.network_disconnected);
        } else {
            ToastUtils.showShort(e.getMessage());
        }
        e.printStackTrace();
    }
}
