/*
 * Stand-in for the Testin SDK's runtime state (com.testin.agent.utils.e): a(..) is a hook run
 * before collecting (nothing to do here); aF() the memory and az() the thread state as JSON,
 * A(ctx) the app's package name, ay() the locale.
 */
package com.testin.agent.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class e {
    public static void a(Object listener) {
    }

    public static JSONObject aF() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> memory = new LinkedHashMap<>();
        memory.put("max", runtime.maxMemory());
        memory.put("total", runtime.totalMemory());
        memory.put("free", runtime.freeMemory());
        return new JSONObject(memory);
    }

    public static JSONObject az() {
        Map<String, Object> threads = new LinkedHashMap<>();
        threads.put("current", Thread.currentThread().getName());
        threads.put("active", Thread.activeCount());
        return new JSONObject(threads);
    }

    public static String A(Context context) {
        return context.getPackageName();
    }

    public static String ay() {
        return Locale.getDefault().toString();
    }
}
