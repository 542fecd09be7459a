/* Stand-in for Crashlytics (not served): a crash-reporting kit that reports nothing here. */
package com.crashlytics.android;

public class Crashlytics {
}
