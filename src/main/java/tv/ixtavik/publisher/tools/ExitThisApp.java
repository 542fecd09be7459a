package tv.ixtavik.publisher.tools;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps every activity of the app so that leaving the app can finish them all at once.
 */
public class ExitThisApp {
    private static ExitThisApp exitThisApp = null;
    private ArrayList<Activity> activities = new ArrayList<>();

    public static ExitThisApp shareExitThisApp() {
        if (exitThisApp == null) {
            exitThisApp = new ExitThisApp();
        }
        return exitThisApp;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void onTerminate() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
