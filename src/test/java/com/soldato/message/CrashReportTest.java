/*
 * Checks the crash reporter that opening SoldatoPushActSendActivity installs as the default
 * uncaught-exception handler. Each crash() call does the same steps. It clears CrashHandler's
 * static instance, installs a recording handler, opens the screen and throws on a fresh thread.
 * The crash handler must then pass that same exception on to the recording handler. The first
 * crash must reach StubServer's crash collector with the message and a package frame in its body.
 * With the collector's table removed, the second crash must be written as a single file under
 * filesDir/testin instead.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soldato.TestSupport;
import com.soldato.message.push.SoldatoPushActSendActivity;
import com.soldato.stub.StubServer;
import com.testin.agent.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Exceptions the recording handler receives, in crash order: index 0 is from the first crash
     * and index 1 from the second.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    @Test
    public void crashIsUploadedOrStoredAndHandedOn() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            RuntimeException boom = crash("boom one");
            assertSame(boom, handedOn.get(0));
            assertEquals(1, StubServer.crashes().size());
            String body = (String) StubServer.crashes().get(0).get("body");
            assertTrue(body.contains("boom one") && body.contains("com.soldato"));

            // The collector's store is down (it answers 500): the record is kept on the device.
            StubServer.db().remove("crashes");
            boom = crash("boom two");
            assertSame(boom, handedOn.get(1));
            File[] stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "testin").listFiles();
            assertEquals(1, stored.length);
            assertTrue(new String(Files.readAllBytes(stored[0].toPath()), "UTF-8").contains("boom two"));
        } finally {
            // Puts back the handler seen before the test, so later tests don't route uncaught
            // exceptions into CrashHandler or into this list.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            StubServer.reset();
        }
    }

    /** Sets a default handler, opens the screen that starts Testin, and crashes a thread. */
    private RuntimeException crash(String message) throws Exception {
        // the SDK handles one crash per process: start from a fresh handler
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Robolectric.buildActivity(SoldatoPushActSendActivity.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final RuntimeException boom = new IllegalStateException(message);
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        // Waits up to 20 s for the thread to die. The upload or file is checked right after, so it
        // must be finished by the time the thread ends.
        thread.join(20000);
        return boom;
    }
}
