/*
 * Stand-in for the Testin SDK's TestinAgent: init installs the project's CrashHandler as the
 * process's uncaught-exception handler (once), keeping the handler it replaces.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

public class TestinAgent {
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        com.testin.agent.base.b.b().a(appContext);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance().init(appContext);
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        }
    }
}
