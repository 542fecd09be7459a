package tv.ixtavik.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixtavik.publisher.data.UserInformationDataAccessor;
import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;
import tv.ixtavik.publisher.tools.JsonSerialization;

@RunWith(RobolectricTestRunner.class)
public class PushStreamActivityTest extends Host {

    private static ScreamConfiguration configuration() {
        return ScreamConfiguration.shareScreamConfiguration();
    }

    private static String text(PushStreamActivity setUp, int id) {
        return ((TextView) setUp.findViewById(id)).getText().toString();
    }

    private static ListView channels(PushStreamActivity setUp) {
        ListView list = setUp.findViewById(R.id.channelslistview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void typedRtmpAddressIsCheckedSavedAndLoadedAgain() {
        PushStreamActivity setUp = loggedOut();
        type(setUp, R.id.textView3, "rtmp://video.site.example/live/9003");
        assertEquals("rtmp://video.site.example/live/9003", configuration().getRtmpUrl().toString());
        click(setUp, R.id.pushscream_clearbutton);
        assertEquals("", text(setUp, R.id.textView3));
        assertEquals("", configuration().getRtmpUrl().toString());

        type(setUp, R.id.textView3, "http://video.site.example/live/9003");
        click(setUp, R.id.pushscream_surebutton);
        assertEquals("非法流媒体地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setUp).getNextStartedActivity());

        type(setUp, R.id.textView3, "rtmp://video.site.example/live/9003");
        click(setUp, R.id.pushscream_surebutton);
        assertEquals(MainActivity.class.getName(), shadowOf(setUp).getNextStartedActivity().getComponent().getClassName());
        configuration().setRtmpUrl(new StringBuilder());
        loggedOut();
        assertEquals("rtmp://video.site.example/live/9003", configuration().getRtmpUrl().toString());
    }

    @Test
    public void loggedInListsTheUsersChannelsPageByPageAndPicksOneNotLive() throws Exception {
        PushStreamActivity setUp = loggedIn();
        assertEquals(MAIN_ACCOUNT, text(setUp, R.id.pushstreamlayout_backtologinbutton));
        ListView list = channels(setUp);
        waitFor(() -> configuration().getChannelsArray().size() == 8);
        list.setSelection(7);
        waitFor(() -> configuration().getChannelsArray().size() == 9);

        View live = list.getAdapter().getView(1, null, list);
        assertEquals("年度客户大会", ((TextView) live.findViewById(R.id.pushscream_listviewitemtextview)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.textView9).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.textView9).getVisibility());
        pick(list, 1);
        assertNull(configuration().getCurrentChannelMap());
        pick(list, 0);
        assertEquals("春季新品发布会", text(setUp, R.id.textView3));
        assertEquals(View.INVISIBLE, list.getVisibility());

        click(setUp, R.id.pushscreamrtmptouchableview);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> configuration().getChannelsArray().size() >= 4);
        click(setUp, R.id.pushscream_updownbutton);
        assertEquals(View.INVISIBLE, list.getVisibility());
        click(setUp, R.id.pushscream_updownbutton);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void theSetUpScreenShowsItsOwnHudAndGetsItsChannelsWhileAnotherRequestGoesOut() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fillLogin(login, MAIN_ACCOUNT, "boss-pass", true);
        click(login, R.id.login_loginbutton);
        PushStreamActivity setUp = open(PushStreamActivity.class, nextStarted(login));
        assertSame(setUp, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        pick(channels(setUp), 0);
        click(setUp, R.id.pushscreamrtmptouchableview);
        click(login, R.id.login_huichang_authcodeImageButton);
        waitFor(() -> !configuration().getChannelsArray().isEmpty()
                && "春季新品发布会".equals(configuration().getChannelsArray().get(0).get("name")));

        Map<String, Object> page = JsonSerialization.getJsonRootMap(new JSONObject("{\"meta\":{\"total\":3}}"));
        assertEquals(3.0, JsonSerialization.getMap("meta", page).get("total"));
    }

    @Test
    public void channelSideLoggedOutOffersTheLoginScreen() {
        PushStreamActivity setUp = loggedOut();
        ((ViewGroup) setUp.findViewById(R.id.pushstreamlayout_segmentview)).getChildAt(0).performClick();
        assertEquals("您还没有登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void resolutionBitrateAndFrameRateSettings() {
        PushStreamActivity setUp = loggedOut();
        int[] buttons = {R.id.pushscream_resolution720, R.id.pushscream_resolution1080, R.id.pushscream_resolution480};
        int[] bitrates = {1500, 2500, 800};
        for (int i = 0; i < buttons.length; i++) {
            click(setUp, buttons[i]);
            assertEquals(bitrates[i], configuration().getBitRate());
            assertEquals(bitrates[i] + "kbps", text(setUp, R.id.pushscream_currentprogresstextview));
        }
        assertEquals(ScreamConfiguration.ResolutionEnum.Preset640x480, configuration().getResolutionType());
        ((SeekBar) setUp.findViewById(R.id.pushscream_seekbar)).setProgress(1000);
        assertEquals(1300, configuration().getBitRate());

        for (int i = 0; i < 8; i++) {
            click(setUp, R.id.button2);
        }
        assertEquals("30", text(setUp, R.id.pushscream_frameratetextview));
        assertEquals(R.drawable.pushscreamframerateclickplus0, backgroundOf(setUp, R.id.button2));
        for (int i = 0; i < 32; i++) {
            click(setUp, R.id.button3);
        }
        assertEquals(1, configuration().getFrameRate());
        assertEquals(R.drawable.pushscreamframerateclickminus0, backgroundOf(setUp, R.id.button3));
    }

    @Test
    public void confirmOnTheChannelSideNeedsAChannelAndStreamsToIt() throws Exception {
        PushStreamActivity setUp = loggedIn();
        ListView list = channels(setUp);
        click(setUp, R.id.pushscream_surebutton);
        assertEquals("没有选择直播频道", ShadowToast.getTextOfLatestToast());
        pick(list, 2);
        click(setUp, R.id.pushscream_surebutton);
        MainActivity push = open(MainActivity.class, shadowOf(setUp).getNextStartedActivity());
        assertEquals(((Map<?, ?>) configuration().getCurrentChannelMap()).get("rtmp_publish_addr"), field(push, "streamUrl"));
        assertEquals("rtmp://video.site.example/live/9003", field(push, "streamUrl"));
        surface(push, "created");
        click(push, R.id.btn_start_capture);
        waitFor(() -> recording(push));
        assertEquals("rtmp://video.site.example/live/9003", field(recorder(push), "url"));
        click(push, R.id.btn_start_capture);
    }

    @Test
    public void signOutReturnsToLoggedOutAndTheTopButtonToLogin() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fillLogin(login, MAIN_ACCOUNT, "boss-pass", true);
        click(login, R.id.login_loginbutton);
        Intent next = nextStarted(login);
        PushStreamActivity setUp = open(PushStreamActivity.class, next);
        click(setUp, R.id.pushstreamlayout_backtologinbutton);
        assertEquals(MAIN_ACCOUNT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", new UserInformationDataAccessor(setUp).gainToken());
        assertEquals("登录示例直播平台>>", text(setUp, R.id.pushstreamlayout_backtologinbutton));
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.pushscream_clearbutton).getVisibility());

        type(login, R.id.login_accountedittext, "typed");
        click(setUp, R.id.pushstreamlayout_backtologinbutton);
        assertTrue(setUp.isFinishing());
        shadowOf(login).receiveResult(next, shadowOf(setUp).getResultCode(), null);
        assertEquals("", ((TextView) login.findViewById(R.id.login_accountedittext)).getText().toString());
    }

    @Test
    public void backKeyAsksToExitWhenLoggedInElseCloses() throws Exception {
        PushStreamActivity setUp = loggedIn();
        List<Activity> all = new ArrayList<>(field(ExitThisApp.shareExitThisApp(), "activities"));
        setUp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("退出应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, all.size());
        for (Activity activity : all) {
            assertTrue(activity.isFinishing());
        }

        new UserInformationDataAccessor(setUp).clearAllUser();
        PushStreamActivity loggedOut = loggedOut();
        loggedOut.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loggedOut.isFinishing());
    }
}
