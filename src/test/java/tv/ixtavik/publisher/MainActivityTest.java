/*
 * Tests of the push screen, reading the recorder's state through its private fields. They cover
 * orientation and permission requests, the recorder configuration from the set-up screen's
 * choices, and starting and stopping a stream whose bitrate is measured from the RTMP sink's log.
 * They also cover a refused connection, the stream-config dialog for an empty address, camera
 * controls and touch gestures, and the back button and key.
 */
package tv.ixtavik.publisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {
    private static final String ADDRESS = "rtmp://video.site.example/live/9001";

    /**
     * Builds a touch event with one pointer per x value, with ids 0, 1 and so on, all at y 120,
     * stamped now and marked as coming from a touchscreen.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 120;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The lines the RTMP sink printed: "rtmp <bytes> bytes in <ms> ms" for each closed stream. */
    private static List<long[]> streamsReceived() throws Exception {
        // Reads the shared log and skips zero-byte streams; rtmp 300000 bytes in 3000 ms becomes
        // {300000, 3000}.
        List<long[]> streams = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(System.getProperty("stubs.dir"), "backend.log"))) {
            String[] words = line.split(" ");
            if (words[0].equals("rtmp") && !words[1].equals("0")) {
                streams.add(new long[]{Long.parseLong(words[1]), Long.parseLong(words[4])});
            }
        }
        return streams;
    }

    @Test
    public void opensInLandscapeAsksForCameraAndMicAndPreparesTheRecorder() {
        PushStreamActivity setUp = loggedOut();
        // Chooses the 720 option and button3 before typing the address; the config checks below
        // follow from these choices.
        click(setUp, R.id.pushscream_resolution720);
        click(setUp, R.id.button3);
        type(setUp, R.id.textView3, ADDRESS);
        click(setUp, R.id.pushscream_surebutton);
        MainActivity push = open(MainActivity.class, shadowOf(setUp).getNextStartedActivity());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, push.getRequestedOrientation());
        String[] asked = shadowOf(push).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked);
        // Denying both must show one toast per missing permission.
        push.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("没有相机权限"));
        assertTrue(ShadowToast.showedToast("没有录音权限"));

        // Creating the surface configures the recorder; the values below are what these choices
        // produce, and focus starts at the centre, 0.5.
        surface(push, "created");
        Map<String, Object> config = field(recorder(push), "config");
        assertEquals(24, config.get("frame-rate"));
        assertEquals(0, config.get("camera-facing"));
        assertEquals(4, config.get("output-resolution"));
        assertEquals(1500000, config.get("initial-video-bitrate"));
        assertEquals(750000, config.get("min-video-bitrate"));
        assertEquals(3000000, config.get("max-video-bitrate"));
        assertEquals(0.5f, (float) field(recorder(push), "focusX"), 0);
        surface(push, "changed");
        assertEquals(640, (int) field(recorder(push), "previewWidth"));
        // Destroying the surface must clear the recorder's config and show the stop toast.
        surface(push, "destroyed");
        assertNull(field(recorder(push), "config"));
        assertEquals("停止推流", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startStreamsAtTheChosenBitrateUntilTappedAgain() throws Exception {
        MainActivity push = pushScreen(ADDRESS);
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        assertEquals("推流成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_video_start, backgroundOf(push, R.id.btn_start_capture));
        TextView bitrate = push.findViewById(R.id.bitrate_label);
        // Once streaming, the label must report the chosen 800kbps.
        waitFor(() -> bitrate.getText().toString().equals("800kbps"));

        // Counted before stopping, so the stream this stop closes is the entry at index before.
        int before = streamsReceived().size();
        click(push, R.id.btn_start_capture);
        assertFalse(recording(push));
        assertEquals(R.drawable.ic_video_stop, backgroundOf(push, R.id.btn_start_capture));
        waitFor(() -> {
            try {
                return streamsReceived().size() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        long[] stream = streamsReceived().get(before);
        // Bytes times 8 over ms is kbit/s: 300000 bytes in 3000 ms gives 800, and anything within
        // 120 of 800 passes.
        assertEquals(800, stream[0] * 8 / stream[1], 120);

        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        // Losing the surface while streaming must stop the stream and reset the button; a new
        // surface lets start work again, and the last click stops that stream.
        surface(push, "destroyed");
        assertFalse(recording(push));
        assertEquals(R.drawable.ic_video_stop, backgroundOf(push, R.id.btn_start_capture));
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        click(push, R.id.btn_start_capture);
    }

    @Test
    public void aRefusedConnectionEndsThePushScreenWithResultTwo() {
        // Port 1936 on localhost is expected to refuse; the screen must toast that, finish, and
        // set result code 2.
        MainActivity push = pushScreen("rtmp://localhost:1936/live/9001");
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        waitFor(push::isFinishing);
        assertTrue(ShadowToast.showedToast("连接被拒绝"));
        assertEquals(2, shadowOf(push).getResultCode());
    }

    @Test
    public void anEmptyAddressOpensTheStreamConfigDialogWhoseChoiceIsUsed() {
        // An empty RTMP url sends the start button to the stream-config dialog instead of
        // streaming.
        ScreamConfiguration.shareScreamConfiguration().setRtmpUrl(new StringBuilder());
        MainActivity push = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = push.getFragmentManager().findFragmentByTag("streamConfigDialog").getView();
        ((EditText) dialog.findViewById(R.id.editStreamUrl)).setText("livekey");
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        // Lets the spinner's selection reach its listener before the set button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_set_stream_config).performClick();

        // Spinner row 1 must give quality 4, both in the field and in the recorder config, and the
        // typed key must end up in the url under the watch path.
        assertEquals(4, (int) field(push, "streamQuality"));
        assertEquals(4, ((Map<?, ?>) field(recorder(push), "config")).get("output-resolution"));
        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        assertEquals("rtmp://video.site.example/watch/livekey", field(recorder(push), "url"));
        click(push, R.id.btn_start_capture);
    }

    @Test
    public void flashBeautyCameraZoomAndFocusReachTheRecorder() {
        MainActivity push = pushScreen(ADDRESS);
        surface(push, "created");
        surface(push, "changed");
        // Live view of the recorder's flags: 8 follows the flash button and 1 the beauty button.
        Set<Integer> flags = field(recorder(push), "flags");
        click(push, R.id.btn_flash);
        assertTrue(flags.contains(8));
        assertEquals(R.drawable.ic_flash_on, backgroundOf(push, R.id.btn_flash));
        click(push, R.id.btn_flash);
        assertFalse(flags.contains(8));

        click(push, R.id.btn_beauty);
        assertTrue(flags.contains(1));
        click(push, R.id.btn_switch_camera);
        // Switching camera saves the facing in the screen's preferences, 1 then 0; switching back
        // also clears beauty, both flag and button.
        assertEquals(1, push.getPreferences(Context.MODE_PRIVATE).getInt("cameraFacing", -1));
        assertTrue(flags.contains(1));
        click(push, R.id.btn_switch_camera);
        assertEquals(0, push.getPreferences(Context.MODE_PRIVATE).getInt("cameraFacing", -1));
        assertFalse(flags.contains(1));
        assertEquals(R.drawable.ic_beauty_off, backgroundOf(push, R.id.btn_beauty));

        View surface = push.findViewById(R.id.camera_surface);
        // A tap at x 160 is a quarter of the 640 width given in surfaceChanged, so focusX must be
        // 0.25.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
        assertEquals(0.25f, (float) field(recorder(push), "focusX"), 0.001);
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        // Second pointer down: the pointer index, 1, is shifted into the action bits.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300));
        // The two pointers move apart, 100 then 200 then 300 px, which must raise zoom above 1.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 350));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400));
        assertTrue((float) field(recorder(push), "zoom") > 1);
    }

    @Test
    public void backButtonAsksWhileStreamingBackKeyExitsAndATapSlidesThePanel() {
        MainActivity idle = pushScreen(ADDRESS);
        // When not streaming, the button finishes the screen at once; while streaming it asks
        // first, and the negative answer finishes it.
        click(idle, R.id.button);
        assertTrue(idle.isFinishing());

        MainActivity push = pushScreen(ADDRESS);
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        click(push, R.id.button);
        assertEquals("警告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(push.isFinishing());

        // A tap on the root layout slides the panel and sets isFullScreen; a second tap clears it.
        click(push, R.id.main_rootLinearlayout);
        assertTrue(push.findViewById(R.id.main_rootconstraintlayout).getAnimation() instanceof TranslateAnimation);
        assertTrue(field(push, "isFullScreen"));
        click(push, R.id.main_rootLinearlayout);
        assertFalse(field(push, "isFullScreen"));

        // Copied first because the list is ExitThisApp's own, which its onTerminate clears; after
        // the negative answer to the back-key dialog, every activity in the copy must be
        // finishing.
        List<Activity> all = new ArrayList<>(field(ExitThisApp.shareExitThisApp(), "activities"));
        push.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("退出应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        for (Activity activity : all) {
            assertTrue(activity.isFinishing());
        }
    }
}
