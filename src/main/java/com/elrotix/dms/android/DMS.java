/*
 * Keeps one shared MQTT client (Eclipse Paho for Android) and its connection options in static
 * fields, so the app talks to a single broker session. Call init or init2 first: every other
 * method uses cli_ and opt_ directly, and connect passes opt_ to the client. Publish and subscribe
 * always use QoS 1 and an empty user-context string, and report results through the listener
 * passed in. Disconnect frees the client's service resources on both success and failure, then
 * forwards the outcome to the caller.
 */
package com.elrotix.dms.android;

import android.content.Context;
import android.provider.Settings;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class DMS {
    /**
     * Each init call replaces this client, and every other method uses it.
     */
    private static MqttAndroidClient cli_;
    private static MqttConnectOptions opt_;

    public static void init(Context ctx, String pubKey, String subKey, MqttCallback callback) {

        // The device's ANDROID_ID, prefixed with "android_", becomes the client id, so the same
        // device reconnects under the same id.
        String mDeviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        cli_ = new MqttAndroidClient(ctx, "ssl://mqtt.dms.elrotix.com:8883", "android_" + mDeviceID);
        opt_ = new MqttConnectOptions();
        // With clean session off, the broker keeps this client id's subscriptions and queued QoS 1
        // messages across reconnects, which is why the client id must be stable.
        opt_.setCleanSession(false);
        // Both values are in seconds: a 5-second connect timeout and a 60-second keep-alive ping.
        opt_.setConnectionTimeout(5);
        opt_.setKeepAliveInterval(60);
        // pubKey is sent as the user name and subKey as the password.
        opt_.setPassword(subKey.toCharArray());
        opt_.setUserName(pubKey);
        // Connection-lost, message-arrived and delivery-complete events go to this callback. The
        // listeners passed to the other methods only report their own calls.
        cli_.setCallback(callback);
    }

    /**
     * Does the same as init, but the caller supplies the client id instead of the ANDROID_ID-based
     * one.
     */
    public static void init2(Context ctx, String pubKey, String subKey, String deviceName, MqttCallback callback) {
        cli_ = new MqttAndroidClient(ctx, "ssl://mqtt.dms.elrotix.com:8883", deviceName);
        opt_ = new MqttConnectOptions();
        opt_.setCleanSession(false);
        opt_.setConnectionTimeout(5);
        opt_.setKeepAliveInterval(60);
        opt_.setPassword(subKey.toCharArray());
        opt_.setUserName(pubKey);
        cli_.setCallback(callback);
    }

    public static IMqttDeliveryToken publish(String topic, byte[] payload, IMqttActionListener callback) throws MqttException, MqttPersistenceException {
        // QoS 1 means at-least-once delivery, and retained is false. The empty string is the user
        // context that comes back on the token.
        return cli_.publish(topic, payload, 1, false, "", callback);
    }

    public static IMqttToken subscribe(String topic, IMqttActionListener callback) throws MqttException {
        return cli_.subscribe(topic, 1, "", callback);
    }

    public static IMqttToken subscribe(String[] topic, IMqttActionListener callback) throws MqttException {
        // One QoS entry per topic, each set to 1; an empty topic array gives an empty QoS array.
        int[] qos = new int[topic.length];
        for (int i = 0; i < topic.length; i++)
            qos[i] = 1;
        return cli_.subscribe(topic, qos, "", callback);
    }

    public static IMqttToken unsubscribe(String topic, IMqttActionListener callback) throws MqttException {
        return cli_.unsubscribe(topic, "", callback);
    }

    public static IMqttToken unsubscribe(String[] topic, IMqttActionListener callback) throws MqttException {
        return cli_.unsubscribe(topic, "", callback);
    }

    public static IMqttToken connect(IMqttActionListener callback) throws MqttException {
        // The call is asynchronous: the token returns at once and the outcome arrives through the
        // listener.
        return cli_.connect(opt_, "", callback);
    }

    public static IMqttToken disconnect(final IMqttActionListener callback) throws MqttException {
        // The caller's listener is wrapped so unregisterResources runs before it on either
        // outcome; a null callback is allowed.
        return cli_.disconnect("", new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                cli_.unregisterResources();
                if (callback != null)
                    callback.onSuccess(token);

            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {

                cli_.unregisterResources();
                if (callback != null)
                    callback.onFailure(token, exception);
            }
        });
    }
}
