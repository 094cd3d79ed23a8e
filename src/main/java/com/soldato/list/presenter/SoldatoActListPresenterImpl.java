/*
 * Drives the activity list screen. Each method builds an rx chain from
 * RetrofitClient.getSoldatoApi(). Replies wrapped in SoldatoHttpResponse pass through
 * NetworkErrorHandler.soldatoErrorFilter and are cast back to their concrete reply type before the
 * payload goes to iSoldatoActList. refresh and loadMore share one request and differ only in the
 * offset sent and in whether the view gets onRefresh or onMore. checkSigned chains two requests, a
 * login check followed by the signed-status query. The returned Subscription lets the caller
 * cancel a request that is still running.
 */
package com.soldato.list.presenter;

import com.soldato.list.model.ActListResponse;
import com.soldato.list.model.ActStatusResponse;
import com.soldato.list.model.PostersResponse;
import com.soldato.list.view.ISoldatoActList;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.check.CheckLoginStatus;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;
import com.soldato.util.object.act.SoldatoActTypeInfo;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every request runs on the IO scheduler, and results reach iSoldatoActList on the Android main
 * thread because the view callbacks touch UI.
 */
public class SoldatoActListPresenterImpl implements SoldatoActListPresenter {
    /**
     * The view that receives every callback; fixed at construction and shared by all requests.
     */
    ISoldatoActList iSoldatoActList;

    public SoldatoActListPresenterImpl(ISoldatoActList iSoldatoActList) {
        this.iSoldatoActList = iSoldatoActList;
    }

    @Override
    public Subscription refresh(int typeId, String order) {
        // Offset 0 asks for the list from its start, so the reply goes to onRefresh rather than
        // onMore.
        return RetrofitClient.getSoldatoApi().getActList(typeId, 0, order)
                .flatMap(NetworkErrorHandler.soldatoErrorFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SoldatoHttpResponse>() {
                    @Override
                    public void call(SoldatoHttpResponse soldatoHttpResponse) {
                        // soldatoErrorFilter is typed on SoldatoHttpResponse, so a cast restores the
                        // concrete type that getActList emits.
                        ActListResponse actListResponse = (ActListResponse) soldatoHttpResponse;

                        iSoldatoActList.onRefresh(actListResponse.getResult().getActList());
                        // onLoadComplete is called on both the success and the error path, so the
                        // view's loading state ends whatever the outcome.
                        iSoldatoActList.onLoadComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetworkErrorHandler.onError(throwable);
                        iSoldatoActList.onLoadComplete();
                    }
                });
    }

    @Override
    public Subscription loadMore(int typeId, int offset, String order) {
        // The caller supplies the offset; the reply goes to onMore, and onLoadComplete again
        // follows on both paths.
        return RetrofitClient.getSoldatoApi().getActList(typeId, offset, order)
                .flatMap(NetworkErrorHandler.soldatoErrorFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SoldatoHttpResponse>() {
                    @Override
                    public void call(SoldatoHttpResponse soldatoHttpResponse) {
                        ActListResponse actListResponse = (ActListResponse) soldatoHttpResponse;

                        iSoldatoActList.onMore(actListResponse.getResult().getActList());
                        iSoldatoActList.onLoadComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetworkErrorHandler.onError(throwable);
                        iSoldatoActList.onLoadComplete();
                    }
                });
    }

    @Override
    public Subscription getPictures() {
        // Posters take no part in list loading, so neither path here calls onLoadComplete; errors
        // go to basicErrorHandler.
        return RetrofitClient.getSoldatoApi().getPictures()
                .flatMap(NetworkErrorHandler.soldatoErrorFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SoldatoHttpResponse>() {
                    @Override
                    public void call(SoldatoHttpResponse soldatoHttpResponse) {
                        PostersResponse postersResponse = (PostersResponse) soldatoHttpResponse;

                        iSoldatoActList.onPictures(postersResponse.getPosters());
                    }
                }, NetworkErrorHandler.basicErrorHandler);
    }

    @Override
    public Subscription getActTypeList() {
        // There is no soldatoErrorFilter here because getTypes emits the list itself, not a
        // SoldatoHttpResponse.
        return RetrofitClient.getSoldatoApi().getTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SoldatoActTypeInfo>>() {
                    @Override
                    public void call(List<SoldatoActTypeInfo> soldatoActTypeInfos) {
                        iSoldatoActList.onActTypeList(soldatoActTypeInfos);
                    }
                }, NetworkErrorHandler.basicErrorHandler);
    }

    /**
     * actId is final because the anonymous classes below capture it, and it is echoed back to the
     * view with the result.
     */
    @Override
    public Subscription checkSigned(final String actId) {
        // The session is checked first. Only what CheckLoginStatus.checkLoginFilter emits reaches
        // the flatMap below, which then issues the checkSigned request with the same session.
        return RetrofitClient.getSoldatoApi().checkLogin(DataUtil.getSession())
                .flatMap(CheckLoginStatus.checkLoginFilter)
                .flatMap(new Func1<SoldatoHttpResponse, Observable<ActStatusResponse>>() {
                    @Override
                    public Observable<ActStatusResponse> call(SoldatoHttpResponse response) {
                        // DataUtil.getSession() is read again when the second request is built,
                        // not reused from the first call.
                        return RetrofitClient.getSoldatoApi().checkSigned(DataUtil.getSession(), actId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActStatusResponse>() {
                    @Override
                    public void call(ActStatusResponse actStatusResponse) {
                        // Only a status of -1 counts as not signed: status 1 or 0 gives true, and
                        // -1 gives false. The server's msg is passed through unchanged.
                        iSoldatoActList.onSignResult(actId, actStatusResponse.getResult().getStatus() != -1,
                                actStatusResponse.getResult().getMsg());
                    }
                }, NetworkErrorHandler.basicErrorHandler);
    }
}
