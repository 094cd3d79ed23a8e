package rx.internal.util;

/**
 * Test host stand-in for RxJava's own PlatformDependent, which asks the JVM's system class loader
 * for android.os.Build; under Robolectric that is the plain android-all class, which can't
 * initialise there. It answers as the host does: Android, SDK 35.
 */
public final class PlatformDependent {
    public static final int ANDROID_API_VERSION_IS_NOT_ANDROID = 0;

    private PlatformDependent() {
    }

    public static int getAndroidApiVersion() {
        return 35;
    }

    public static boolean isAndroid() {
        return true;
    }
}
