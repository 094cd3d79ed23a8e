/*
 * Base request callback whose hooks do nothing by default, except onError, which logs the error
 * under the runtime subclass's simple name.
 */
package com.soldato.util.network;

import android.util.Log;

import com.android.volley.VolleyError;

public class HttpCallback<T> {
    final String TAG = getClass().getSimpleName();

    public void onStart() {}

    public void onError(VolleyError error) {
        Log.d(TAG, error.toString());
    }

    public void onResult(T object) {}

    public void onFinish() {}
}
