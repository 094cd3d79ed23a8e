/*
 * Stand-in for the Testin SDK's settings (com.testin.agent.utils.d): t(ctx) the crash mode
 * (0 upload, 1 store only; here always 0), w(ctx) the upload timeout in milliseconds, u(ctx) the
 * app's version name.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class d {
    public static int t(Context context) {
        return 0;
    }

    public static int w(Context context) {
        return 10000;
    }

    public static String u(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
