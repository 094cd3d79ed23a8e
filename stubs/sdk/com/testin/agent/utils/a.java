/*
 * Stand-in for the Testin SDK's record store (com.testin.agent.utils.a): a(ctx, record) writes the
 * record as a JSON file under <filesDir>/testin, b(record) gives that JSON, ax() the app's own
 * extra data (none here).
 */
package com.testin.agent.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class a {
    public static void a(Context context, com.testin.agent.db.a record) {
        File dir = new File(context.getFilesDir(), "testin");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(
                    new File(dir, "crash_" + System.currentTimeMillis() + ".json"));
            out.write(b(record).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            com.testin.agent.common.b.c("crash record not stored: " + e);
        }
    }

    public static String b(com.testin.agent.db.a record) {
        return new JSONObject(record.a()).toString();
    }

    public static JSONObject ax() {
        return new JSONObject();
    }
}
