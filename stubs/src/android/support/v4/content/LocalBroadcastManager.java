/*
 * Stand-in for the support v4 library's LocalBroadcastManager (not served), with the members paho's
 * android service calls: one instance per application context, broadcasts delivered in-process on
 * the main looper to the receivers whose filter matches.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LocalBroadcastManager {
    private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<>();
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        synchronized (instances) {
            LocalBroadcastManager manager = instances.get(app);
            if (manager == null) {
                manager = new LocalBroadcastManager(app);
                instances.put(app, manager);
            }
            return manager;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver a second time replaces its filter here, whereas the
        // support library keeps each filter it was given and matches broadcasts against all of
        // them.
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                matched = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (receivers.containsKey(entry.getKey())) {
                            entry.getKey().onReceive(context, intent);
                        }
                    }
                });
            }
        }
        return matched;
    }
}
