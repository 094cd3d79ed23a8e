/*
 * Singleton uncaught-exception handler that builds a crash record and then either uploads it to a
 * fixed collector URL on a background thread or passes it to com.testin.agent.utils.a.a, depending
 * on the value d.t returns. Afterwards it forwards the exception to the handler that was the
 * default when init ran. init must run before any crash, because uncaughtException uses the saved
 * context and handler. The volatile handled flag links the paths: the crashing thread spins until
 * the upload thread or the cache step sets it. A later call, made after the flag is set, kills the
 * process instead.
 */
package com.testin.agent.crash;

import android.content.Context;

import com.testin.agent.common.b;
import com.testin.agent.common.c;
import com.testin.agent.entry.h;
import com.testin.agent.utils.d;
import com.testin.agent.utils.e;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    /**
     * The handler that was installed when init ran; each first-time crash ends by forwarding to
     * it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;
    /**
     * Volatile because the upload thread sets it while the crashing thread polls it. It is never
     * reset, so it also marks that a crash has already been processed.
     */
    private volatile boolean handled = false;

    private c uploader;

    /**
     * The values of d.t(mContext) that choose the branch in uncaughtException.
     */
    private static final int UPLOAD_MODE = 0;
    private static final int CACHE_MODE = 1;


    private CrashHandler() {
        if (uploader == null) {
            uploader = new c();
        }
    }
    /**
     * Synchronized so that concurrent first calls create only one instance, with its uploader.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }
    public final void init(Context context) {
        this.mContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    @Override
    public final void uncaughtException(Thread thread, final Throwable throwable) {
        e.a(null);
        if (!handled) {
            com.testin.agent.common.e.stop();
            final com.testin.agent.db.a crash_info = collectCrashInfo(throwable);
            switch (d.t(this.mContext)) {
                case UPLOAD_MODE:
                    // When com.testin.agent.utils.c.n returns false, the record goes straight to
                    // utils.a.a on this thread, the flag is set, and no upload thread starts.
                    if (!com.testin.agent.utils.c.n(this.mContext)) {
                        handled = true;
                        com.testin.agent.utils.a.a(this.mContext, crash_info);
                    } else {
                        final String crashMsg = com.testin.agent.utils.a.b(crash_info);
                        // The upload runs on a new thread, and the crashing thread waits in the
                        // loop below. The finally block sets handled whether the upload succeeded
                        // or failed, which ends that wait.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    e.a(null);
                                    int timeout = d.w(mContext);
                                    HttpResponse response = uploader.a(buildUrl("/cpi/crash"), crashMsg, "submit", timeout);
                                    int code = response.getStatusLine().getStatusCode();
                                    // Only HTTP 200 with field en equal to 0 counts as delivered.
                                    // A non-zero en, any other status or any exception passes the
                                    // record to utils.a.a instead.
                                    if (code == 200) {
                                        String strRet = EntityUtils.toString(response.getEntity(), "UTF-8");
                                        JSONObject result = new JSONObject(strRet);
                                        int error_code = result.getInt("en");
                                        switch (error_code) {
                                            case 0:
                                                break;
                                            default:
                                                com.testin.agent.utils.a.a(mContext, crash_info);
                                        }
                                    } else {
                                        new StringBuilder("ResponseCode: ").append(response.getStatusLine().getStatusCode());
                                        com.testin.agent.utils.a.a(mContext, crash_info);
                                    }
                                } catch (Exception e) {
                                    com.testin.agent.utils.a.a(mContext, crash_info);
                                    b.c("Java code Crash info upload failled");
                                    new StringBuilder("StackTrace: ").append(e.toString());
                                } finally {
                                    handled = true;
                                }
                            }
                        }).start();
                    }
                    break;
                case CACHE_MODE:
                    try {
                        com.testin.agent.utils.a.a(this.mContext, crash_info);
                    } catch (Exception e) {
                        b.c("Java code Crash info cache failled");
                        new StringBuilder("StackTrace: ").append(e.toString());
                    } finally {
                        handled = true;
                    }
                    break;
            }
            // wait until the crash record has been uploaded or cached
            while (!handled) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    new StringBuilder("StackTrace: ").append(e.toString());
                }
            }
            // Forwarding to the saved handler lets the crash continue through the handling that
            // was in place before.
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // A repeat call after the first crash was processed ends the process directly, without
            // building or sending another record.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    /**
     * Synchronized on the singleton, so two crashing threads build records one at a time. The
     * record combines fixed values, the current time in seconds, the stack trace text, and values
     * read from the agent's device and network objects.
     */
    private synchronized com.testin.agent.db.a collectCrashInfo(Throwable throwable) {
        long start = System.currentTimeMillis();
        com.testin.agent.common.e.stop();

        com.testin.agent.entry.d deviceInfo = com.testin.agent.base.b.b().e();
        h netInfo = com.testin.agent.base.b.b().c();

        com.testin.agent.db.a crashinfo = new com.testin.agent.db.a();
        crashinfo.f("1");
        // Converts milliseconds to whole seconds by truncation; for example, 12,345 ms becomes 12.
        crashinfo.g(String.valueOf(System.currentTimeMillis() / 1000));
        crashinfo.h("submit");
        crashinfo.j("4.0");
        crashinfo.i(deviceInfo.P().toString());
        crashinfo.k(e.aF().toString());
        crashinfo.l(e.az().toString());
        crashinfo.n(netInfo.P().toString());
        crashinfo.o(e.A(this.mContext));
        crashinfo.p(stackTraceToString(throwable));
        crashinfo.q(e.ay());
        crashinfo.r(com.testin.agent.utils.a.ax().toString());
        crashinfo.c(0);
        crashinfo.d(d.u(this.mContext));

        long end = System.currentTimeMillis();
        new StringBuilder("数据采集耗时（毫秒）：").append(end - start);
        return crashinfo;
    }

    /**
     * Prints the full stack trace, including any causes, into a StringWriter. Closing the
     * PrintWriter flushes it before the text is read.
     */
    private static String stackTraceToString(Throwable throwable) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return info.toString();
    }
    /**
     * Builds an http URL on port 80 of the fixed collector host, with uriPath such as /cpi/crash
     * appended.
     */
    private static String buildUrl(String uriPath) {
        com.testin.agent.base.b.b();
        return new StringBuilder("http://").append("apm-collector.qtestin.com:80").append(uriPath).toString();
    }
}
