package com.soldato.util.photoview;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A pager page that loads its data only when it is shown: the pager's setUserVisibleHint sets
 * isVisible and calls lazyload, which subclasses also call once their views are ready.
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisible;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible) {
            lazyload();
        }
    }

    protected abstract void lazyload();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
