/*
 * Stand-in for the Testin SDK's log class (com.testin.agent.common.b): c(String) logs an error.
 */
package com.testin.agent.common;

import android.util.Log;

public class b {
    public static void c(String message) {
        Log.e("TestinAgent", message);
    }
}
