/*
 * Stand-in for the Testin SDK's agent state (com.testin.agent.base.b): the singleton b() keeps
 * the application context given to TestinAgent.init, and gives the device (e()) and network
 * (c()) descriptions of a crash record.
 */
package com.testin.agent.base;

import android.content.Context;

import com.testin.agent.entry.d;
import com.testin.agent.entry.h;

public class b {
    private static b instance;
    private Context context;

    public static synchronized b b() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void a(Context context) {
        this.context = context;
    }

    public d e() {
        return new d();
    }

    public h c() {
        return new h(context);
    }
}
