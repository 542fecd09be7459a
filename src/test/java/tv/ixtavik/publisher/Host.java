/*
 * Base class of the Robolectric tests. Before each test it nulls the singletons' static instance
 * fields so that no state carries over from an earlier test. It offers helpers that run the main
 * looper until a condition holds or a timeout passes, read private fields by reflection, fill and
 * submit the login screen, and open each screen from the intent the previous one started. Captcha
 * answers are read from backend.log in the directory named by the stubs.dir system property.
 */
package tv.ixtavik.publisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.alibaba.livecloud.live.AlivcMediaRecorder;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import tv.ixtavik.publisher.customviews.Hud;
import tv.ixtavik.publisher.data.LoginModel;
import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;

/**
 * What the tests share: the app's process-wide state made new for each test, the main looper run
 * until a condition holds, the captchas the backend stand-in issued, and the way in to each screen
 * as the app opens it.
 */
public abstract class Host {
    static final String MAIN_ACCOUNT = "boss@example.com";

    @Before
    public void freshProcess() throws Exception {
        // Nulls each singleton's static instance so the next accessor builds a new one;
        // shareExitThisApp, for one, creates an instance whenever its field is null.
        setStatic(ScreamConfiguration.class, "screamConfiguration");
        setStatic(Hud.class, "indetermineHudDialog");
        setStatic(ExitThisApp.class, "exitThisApp");
    }

    static void setStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The field is static, so the receiver passed is null.
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become AssertionError, so callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s of wall time. Each round advances the main looper 10 ms of simulated
        // time and sleeps 10 ms of real time, so network and service threads get to run too.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Keeps the looper running for the whole interval, so idle(300) returns only after at
        // least 300 ms.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The code the backend printed for the captcha the login screen shows now. */
    static String captchaCode(LoginActivity login) throws Exception {
        // Waits for the captcha button to be enabled before reading the status code, so the code
        // matches the captcha shown now.
        waitFor(() -> login.findViewById(R.id.login_huichang_authcodeImageButton).isEnabled());
        String statusCode = ((LoginModel) field(login, "loginModel")).getStatusCodeString();
        for (String line : Files.readAllLines(Path.of(System.getProperty("stubs.dir"), "backend.log"))) {
            // Lines look like captcha <status code> ... <code>; the word after the last space is
            // returned, so captcha 7 AB12 gives AB12.
            if (line.startsWith("captcha " + statusCode + " ")) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no captcha " + statusCode);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int backgroundOf(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void pick(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types the account into the login screen (main account: row 0 of the account-type list). */
    static void fillLogin(LoginActivity login, String account, String password, boolean mainAccount) throws Exception {
        click(login, R.id.login_huichang_touchable_platform_button);
        // Row 0 of the account-type list picks the main account and row 1 the other; only the
        // other also opens the platform list and takes its first row.
        pick(login.findViewById(R.id.login_huichang_platform_channelslistview), mainAccount ? 0 : 1);
        if (!mainAccount) {
            click(login, R.id.login_huichang_touchable_button);
            pick(login.findViewById(R.id.login_huichang_channelslistview), 0);
        }
        type(login, R.id.login_accountedittext, account);
        type(login, R.id.login_passwordedittext, password);
        // The captcha is typed last, after captchaCode has waited for it to load.
        type(login, R.id.login_captcha_edittext, captchaCode(login));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity from) {
        // Peeks while waiting so the intent stays queued, then takes it, so a second call waits
        // for the next start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The set-up screen after a login with the main account, as the login screen opens it. */
    static PushStreamActivity loggedIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fillLogin(login, MAIN_ACCOUNT, "boss-pass", true);
        click(login, R.id.login_loginbutton);
        return open(PushStreamActivity.class, nextStarted(login));
    }

    /** The set-up screen opened by the login screen's push-stream button. */
    static PushStreamActivity loggedOut() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_pushstreambutton);
        return open(PushStreamActivity.class, nextStarted(login));
    }

    /** The push screen, opened by the set-up screen for a typed address. */
    static MainActivity pushScreen(String address) {
        return pushScreenController(address).get();
    }

    /** The same, with the controller that takes it through its lifecycle. */
    static ActivityController<MainActivity> pushScreenController(String address) {
        PushStreamActivity setUp = loggedOut();
        type(setUp, R.id.textView3, address);
        click(setUp, R.id.pushscream_surebutton);
        // The intent the set-up screen started opens the push screen; setup takes it through
        // create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(setUp).getNextStartedActivity()).setup();
    }

    static AlivcMediaRecorder recorder(MainActivity push) {
        return field(push, "mMediaRecorder");
    }

    /** The preview surface's callbacks, as the window calls them. */
    static void surface(MainActivity push, String event) {
        SurfaceView view = push.findViewById(R.id.camera_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (event.equals("created")) {
                callback.surfaceCreated(holder);
            } else if (event.equals("changed")) {
                // Format 0 and a size of 640 by 480; tests check the recorder's preview width
                // against 640.
                callback.surfaceChanged(holder, 0, 640, 480);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        // Runs what the callbacks posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean recording(MainActivity push) {
        return field(push, "isRecording");
    }

    /** The host's part for paho's service (Robolectric binds no service by itself), and a new device id. */
    static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start a bound service, so the service is created here and its
        // binder is registered for binds to MqttService.
        IBinder binder = Robolectric.buildService(MqttService.class).create().get().onBind(new Intent(app, MqttService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }
}
