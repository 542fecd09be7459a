package tv.ixtavik.publisher.tools;

import android.util.Log;

/**
 * This is log manager
 */
public class LogManager {
    /**
     * Compile-time constant, so callers' if (DEBUG) blocks are dropped from the build when it is
     * false.
     */
    public static final boolean DEBUG = true;
    private static final String MainActivityTag = "MainActivity";
    /**
     * Each class has its own method so its messages carry a fixed tag for filtering in logcat.
     */
    public static void LogMainActivityClass( String string) {
        String tag = MainActivityTag;
        Log.d(tag, string);
    }

    private static final String PushStreamActivityTag = "PushStreamActivity";
    public static void LogPushStreamActivityTagClass( String string) {
        String tag = PushStreamActivityTag;
        Log.d(tag, string);
    }

    private static final String ScreamConfigurationTag = "ScreamConfiguration";
    public static void LogScreamConfigurationClass( String string) {
        String tag = ScreamConfigurationTag;
        Log.d(tag, string);
    }
    /**
     * The overloads for boolean and int log the value's text under the same tag as the String
     * version.
     */
    public static void LogScreamConfigurationClass( boolean string) {
        String tag = ScreamConfigurationTag;
        Log.d(tag, String.valueOf(string));
    }
    public static void LogScreamConfigurationClass( int string) {
        String tag = ScreamConfigurationTag;
        Log.d(tag, String.valueOf(string));
    }

    private static final String UserInformationTag = "UserInformation";
    public static void LogUserInformationDataAccessorClass( String string) {
        String tag = UserInformationTag;
        Log.d(tag, string);
    }

    private static final String LoginActivityTag = "LoginActivity";
    public static void LogLoginActivityClass( String string) {
        String tag = LoginActivityTag;
        Log.d(tag, string);
    }
}
