/*
 * Shows short toasts through the App instance, so callers need no context. App.onCreate must have
 * run first.
 */
package com.soldato.util;

import android.widget.Toast;

/**
 * Short toasts shown through the application context.
 */
public class ToastUtils {

    public static void showShort(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
