/*
 * Subscribes to DMS topics and passes each incoming payload, decoded as UTF-8, to the most recent
 * listener. Topics asked for before the connection is up wait in pendingTopics, and the connect
 * success callback subscribes them all. While that connect is pending, the connecting flag stops
 * further Listen calls from calling init and connect again. A failed connect drops the waiting
 * topics, and connectionLost clears connected, so the next Listen starts over with init.
 */
package tv.ixtavik.publisher;

import android.content.Context;

import com.elrotix.dms.android.DMS;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Live comments: listens on a topic through DMS and hands each message, as text, to the listener.
 * The connection is made on the first Listen and serves every later one, until Close.
 */
public class Rop {
    private static final String PUB_KEY = "publisher-pub";
    private static final String SUB_KEY = "publisher-sub";

    /**
     * Replaced by every Listen; messageArrived reads it through Rop.this when a message is
     * delivered, so messages on all topics go to the last listener given.
     */
    private RopMessageListener listener;
    private boolean connecting;
    private boolean connected;
    /**
     * Emptied after the success callback subscribes each entry, and on either failure path, so no
     * topic waits past one connect attempt.
     */
    private ArrayList<String> pendingTopics = new ArrayList<>();

    public interface RopMessageListener {
        void OnMessage(String msg);
    }

    public void Listen(String topic, RopMessageListener listener) {
        this.listener = listener;
        if (connected) {
            subscribe(topic);
            return;
        }
        pendingTopics.add(topic);
        if (connecting) {
            return;
        }
        connecting = true;
        // The listener is cast to Context, so it must also be a Context such as an Activity, or
        // this line throws ClassCastException.
        DMS.init((Context) listener, PUB_KEY, SUB_KEY, new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                connected = false;
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                Rop.this.listener.OnMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        try {
            DMS.connect(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    connecting = false;
                    connected = true;
                    for (String pending : pendingTopics) {
                        subscribe(pending);
                    }
                    pendingTopics.clear();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    connecting = false;
                    pendingTopics.clear();
                }
            });
        } catch (MqttException e) {
            // A connect that throws at once resets the state the same way as onFailure, so a later
            // Listen can try again.
            connecting = false;
            pendingTopics.clear();
        }
    }

    public void Close() {
        if (connected) {
            try {
                DMS.disconnect(null);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private void subscribe(String topic) {
        try {
            DMS.subscribe(topic, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
