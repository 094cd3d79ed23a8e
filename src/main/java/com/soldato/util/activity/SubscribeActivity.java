package com.soldato.util.activity;

import android.support.v7.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the rx subscriptions a screen starts and unsubscribes them when the screen is destroyed,
 * so no late result reaches a dead activity.
 */
public class SubscribeActivity extends AppCompatActivity {
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
