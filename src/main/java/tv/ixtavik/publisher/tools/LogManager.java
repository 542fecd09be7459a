/*
 * Sends debug messages to Android's Log.d, each method using a fixed tag for one caller class.
 * None of these methods checks DEBUG; callers such as ScreamConfiguration test it before they log.
 */
package tv.ixtavik.publisher.tools;

import android.util.Log;

/**
 * This is log manager
 */
public class LogManager {
    /**
     * Callers wrap their logging in if (DEBUG); because it is a static final constant, setting it
     * to false turns off all of that logging at once.
     */
    public static final boolean DEBUG = true;
    private static final String MainActivityTag = "MainActivity";
    public static void LogMainActivityClass( String string) {
        Log.d(MainActivityTag, string);
    }

    private static final String PushStreamActivityTag = "PushStreamActivity";
    public static void LogPushStreamActivityTagClass( String string) {
        Log.d(PushStreamActivityTag, string);
    }

    private static final String ScreamConfigurationTag = "ScreamConfiguration";
    public static void LogScreamConfigurationClass( String string) {
        Log.d(ScreamConfigurationTag, string);
    }
    /**
     * The boolean and int overloads turn the value into text with String.valueOf and log it under
     * the same tag.
     */
    public static void LogScreamConfigurationClass( boolean value) {
        Log.d(ScreamConfigurationTag, String.valueOf(value));
    }
    public static void LogScreamConfigurationClass( int value) {
        Log.d(ScreamConfigurationTag, String.valueOf(value));
    }

    private static final String UserInformationTag = "UserInformation";
    public static void LogUserInformationDataAccessorClass( String string) {
        Log.d(UserInformationTag, string);
    }

    private static final String LoginActivityTag = "LoginActivity";
    public static void LogLoginActivityClass( String string) {
        Log.d(LoginActivityTag, string);
    }
}
