package com.soldato;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava asks the JVM's system class loader for android.os.Build; under Robolectric that is the
 * plain android-all class, which can't initialise there. Answer as the host does: Android, SDK 35.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return 35;
    }
}
