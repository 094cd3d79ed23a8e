/*
 * Callback interface with one method that hands over a result of type T.
 */
package com.soldato.util.network;

public interface OnFinishListener<T> {
    public void onFinish(T result);
}
