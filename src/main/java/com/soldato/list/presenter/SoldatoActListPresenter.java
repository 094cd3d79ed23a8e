/*
 * Each call starts an asynchronous request and returns its Subscription for cancelling; results
 * arrive through ISoldatoActList callbacks.
 */
package com.soldato.list.presenter;

import rx.Subscription;

public interface SoldatoActListPresenter {
    Subscription refresh(int typeId, String order);
    Subscription loadMore(int typeId, int offset, String order);
    Subscription getPictures();
    Subscription getActTypeList();
    Subscription checkSigned(String actId);
}
