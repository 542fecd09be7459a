/*
 * Tests of the push screen's live comments against an MQTT broker. Messages go out from a separate
 * paho client on comment-<channel id>. The tests check how the list shows them, the typed channel
 * id used after a failed lookup, the dropping of messages that lack a field, and what is released
 * on close. The last test calls DMS directly through connect, subscribe, publish, unsubscribe and
 * disconnect.
 */
package tv.ixtavik.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.dms.android.DMS;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends Host {

    @Before
    public void broker() {
        // JUnit runs Host's @Before methods before this one; binding paho's service here lets the
        // app's MQTT client connect, which Robolectric would not allow on its own.
        bindMqttService();
    }

    /** Publishes as the site does, from a client of its own. */
    private static void publish(String topic, String json) throws Exception {
        // A random client id per call keeps this client from clashing with other connections;
        // under MQTT a second connection with the same id drops the first.
        MqttClient site = new MqttClient("ssl://mqtt.dms.elrotix.com:8883", "site-" + UUID.randomUUID(), new MemoryPersistence());
        site.connect();
        // QoS 1 and not retained, so only subscriptions already in place receive it; that is why
        // each test waits in listening first.
        site.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
        site.disconnect();
        site.close();
    }

    private static ListView commentsOn(MainActivity push) {
        click(push, R.id.btn_show_comment);
        return push.findViewById(R.id.lvComment);
    }

    private static void listening(MainActivity push) {
        // Polls the connected flag of the screen's mChatStream, then idles 300 ms so the
        // subscriptions have time to reach the broker before anything is published.
        waitFor(() -> field(field(push, "mChatStream"), "connected"));
        idle(300);
    }

    @Test
    public void commentsOnLookUpTheChannelAndShowItsMessagesInOrder() throws Exception {
        MainActivity push = pushScreen("rtmp://video.site.example/live/9001");
        ListView list = commentsOn(push);
        assertEquals(View.VISIBLE, list.getVisibility());
        listening(push);
        publish("comment-9001", "{\"username\":\"<b>小王</b>\",\"avatar\":\"/avatars/host.png\",\"message\":"
                + "\"你好<img src='/assets/smile.png' width='20' height='20'/><a href='/assets/x.html'>链接</a>\"}");
        publish("comment-9001", "{\"username\":\"小李\",\"avatar\":\"http://site.example/avatars/none.png\",\"message\":\"再见\"}");
        waitFor(() -> list.getAdapter().getCount() == 2);

        ChatMessage first = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals("http://site.example/avatars/host.png", first.avatar);
        assertEquals("你好<a href='http://site.example/assets/x.html'>链接</a>", first.msg);
        View row = list.getAdapter().getView(0, null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tvMsg)).getText();
        // The shown text is rendered from HTML, so the bold tags around the name disappear and the
        // link leaves only its text.
        assertEquals("小王: 你好链接", text.toString());
        ForegroundColorSpan name = text.getSpans(0, 1, ForegroundColorSpan.class)[0];
        // The first colour span, 0xFFFF9912, covers the name, colon and space, and ends where the
        // message begins.
        assertEquals(0xFFFF9912, name.getForegroundColor());
        assertEquals("小王: ".length(), text.getSpanEnd(name));
        ImageView avatar = row.findViewById(R.id.ivAvatar);
        // The avatar arrives later than the row; the wait ends once it is shown as a bitmap 32
        // pixels wide.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32);
        assertEquals("再见", ((ChatMessage) list.getAdapter().getItem(1)).msg);

        click(push, R.id.btn_show_comment);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void aFailedLookupAsksForTheChannelIdAndCancelTurnsCommentsOff() throws Exception {
        // The channel id unknown makes the lookup fail, so a dialog asks for the id; typing 9201
        // and pressing OK subscribes to comment-9201.
        MainActivity push = pushScreen("rtmp://video.site.example/live/unknown");
        ListView list = commentsOn(push);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("9201");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        listening(push);
        publish("comment-9201", "{\"username\":\"测试\",\"avatar\":\"/avatars/host.png\",\"message\":\"一\"}");
        waitFor(() -> list.getAdapter().getCount() == 1);

        click(push, R.id.btn_show_comment);
        // Clears the previous dialog so the wait below ends only on the one the second lookup
        // opens.
        ShadowAlertDialog.reset();
        commentsOn(push);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancel must leave comments off: the list hidden and mShowComment false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(false, field(push, "mShowComment"));
    }

    @Test
    public void aMessageLackingAFieldIsNotShown() throws Exception {
        MainActivity push = pushScreen("rtmp://video.site.example/live/9002");
        ListView list = commentsOn(push);
        listening(push);
        publish("comment-9002", "{\"username\":\"小王\",\"message\":\"没有头像\"}");
        publish("comment-9002", "{\"username\":\"小李\",\"avatar\":\"/avatars/host.png\",\"message\":\"有头像\"}");
        // The message without an avatar is published first; after the good one shows, 300 ms more
        // of idling gives any late message time to appear before counting.
        waitFor(() -> list.getAdapter().getCount() > 0);
        idle(300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("有头像", ((ChatMessage) list.getAdapter().getItem(0)).msg);
    }

    @Test
    public void closingThePushScreenReleasesTheRecorderTheStatisticsAndTheComments() {
        ActivityController<MainActivity> screen = pushScreenController("rtmp://video.site.example/live/9001");
        MainActivity push = screen.get();
        commentsOn(push);
        listening(push);
        // Takes the screen through pause, stop and destroy. The recorder's context and the
        // statistics timer must then be null, and the chat stream's connected flag must fall,
        // which the wait allows to happen later.
        screen.pause().stop().destroy();
        assertNull(field(recorder(push), "context"));
        assertNull(field(field(push, "mDataStatistics"), "timer"));
        waitFor(() -> !(Boolean) field(field(push, "mChatStream"), "connected"));
    }

    /** An action listener that remembers whether the broker said yes. */
    private static class Done implements IMqttActionListener {
        /**
         * volatile so a write from the callback's thread is seen by the polling loop in done.
         */
        volatile boolean ok;

        @Override
        public void onSuccess(IMqttToken token) {
            ok = true;
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            throw new AssertionError(exception);
        }
    }

    /** Makes one DMS call with a Done and waits until the broker says yes. */
    private static void done(DmsCall call) throws Exception {
        // Passes a fresh Done to the call; waitFor fails the test after 20 s if the broker never
        // answers.
        Done done = new Done();
        call.with(done);
        waitFor(() -> done.ok);
    }

    private interface DmsCall {
        void with(IMqttActionListener listener) throws Exception;
    }

    @Test
    public void dmsConnectsSubscribesPublishesUnsubscribesAndDisconnects() throws Exception {
        // Copy-on-write because messageArrived can add entries from a different thread than the
        // one reading them in waitFor.
        List<String> received = new CopyOnWriteArrayList<>();
        MqttCallback callback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };
        DMS.init(RuntimeEnvironment.getApplication(), "pub", "sub", callback);
        done(DMS::connect);
        done(listener -> DMS.subscribe("d1-one", listener));
        done(listener -> DMS.subscribe(new String[]{"d1-a", "d1-b"}, listener));
        done(listener -> DMS.publish("d1-one", "1".getBytes(StandardCharsets.UTF_8), listener));
        // One message comes back from DMS's own publish to d1-one, the other from a separate
        // client on d1-b, which the array subscribe covered.
        publish("d1-b", "2");
        waitFor(() -> received.size() == 2);
        assertTrue(received.contains("d1-one 1"));
        assertTrue(received.contains("d1-b 2"));

        done(listener -> DMS.unsubscribe("d1-one", listener));
        done(listener -> DMS.unsubscribe(new String[]{"d1-a", "d1-b"}, listener));
        publish("d1-one", "3");
        publish("d1-a", "4");
        // 500 ms of idling gives the two publishes made after unsubscribing time to arrive, so a
        // count still at 2 shows neither was delivered.
        idle(500);
        assertEquals(2, received.size());
        done(DMS::disconnect);

        // init2 takes a client id as well, here a random one with prefix d1-; connecting with it
        // must succeed too.
        DMS.init2(RuntimeEnvironment.getApplication(), "pub", "sub", "d1-" + UUID.randomUUID(), callback);
        done(DMS::connect);
        DMS.disconnect(null);
    }
}
