/*
 * Tests of the login screen, driven through its views. They cover captcha loading and refresh, the
 * account-type and platform drop-downs and what they store in the model, and the dialogs for empty
 * fields. They also cover accepted and refused logins against the backend, the saved-token
 * shortcut and the fields' focus styling.
 */
package tv.ixtavik.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixtavik.publisher.data.LoginModel;
import tv.ixtavik.publisher.data.UserInformationDataAccessor;
import tv.ixtavik.publisher.settings.ScreamConfiguration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Host {

    private static LoginModel model(LoginActivity login) {
        return field(login, "loginModel");
    }

    @Test
    public void showsTheBackendsCaptchaAndFetchesANewOneOnTap() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The first captcha has loaded once captchaCode returns; its image is expected to be 100
        // px wide.
        String code = captchaCode(login);
        String statusCode = model(login).getStatusCodeString();
        ImageButton image = login.findViewById(R.id.login_huichang_authcodeImageButton);
        assertEquals(100, image.getDrawable().getIntrinsicWidth());

        image.performClick();
        // A tap must bring a new captcha: the code and status code joined together must differ
        // from before.
        assertNotEquals(code + statusCode, captchaCode(login) + model(login).getStatusCodeString());
    }

    @Test
    public void dropDownsOpenCloseAndSetTheModel() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View accountTypes = login.findViewById(R.id.login_huichang_listview_platform_constraintlayout);
        click(login, R.id.login_huichang_touchable_platform_button);
        assertEquals(View.VISIBLE, accountTypes.getVisibility());
        // Row 0 leaves the login type empty and row 1 sets actManager; each pick also hides the
        // list.
        pick(login.findViewById(R.id.login_huichang_platform_channelslistview), 0);
        assertEquals(View.INVISIBLE, accountTypes.getVisibility());
        assertEquals("", model(login).getLoginType());
        click(login, R.id.login_huichang_touchable_platform_button);
        pick(login.findViewById(R.id.login_huichang_platform_channelslistview), 1);
        assertEquals("actManager", model(login).getLoginType());

        View platforms = login.findViewById(R.id.login_huichang_listview_constraintlayout);
        // The platform list toggles with its button, and picks still set the id while the list is
        // hidden: row 1 gives 17324, row 0 gives 13386.
        click(login, R.id.login_huichang_touchable_button);
        assertEquals(View.VISIBLE, platforms.getVisibility());
        click(login, R.id.login_huichang_touchable_button);
        assertEquals(View.INVISIBLE, platforms.getVisibility());
        pick(login.findViewById(R.id.login_huichang_channelslistview), 1);
        assertEquals("17324", model(login).getPlatformId());
        pick(login.findViewById(R.id.login_huichang_channelslistview), 0);
        assertEquals("13386", model(login).getPlatformId());
    }

    @Test
    public void emptyFieldsAskForTheFirstOneOrSkipLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        int[] fields = {R.id.login_accountedittext, R.id.login_passwordedittext, R.id.login_captcha_edittext};
        String[] titles = {"用户名为空", "密码为空", "验证码为空"};
        // Each round leaves the i-th field as the first empty one: OK moves focus to it, Cancel
        // skips login and opens the set-up screen, then the field is filled for the next round.
        for (int i = 0; i < fields.length; i++) {
            click(login, R.id.login_loginbutton);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            answer(AlertDialog.BUTTON_POSITIVE);
            assertTrue(login.findViewById(fields[i]).isFocused());

            click(login, R.id.login_loginbutton);
            answer(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(PushStreamActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            type(login, fields[i], "x");
        }
    }

    @Test
    public void acceptedLoginStoresTheUserAndOpensTheSetUpScreenLoggedIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Logs in with the other account type, platform row 0.
        fillLogin(login, "host@example.com", "host-pass", false);
        click(login, R.id.login_loginbutton);
        Intent next = nextStarted(login);

        // The accepted login must store a non-empty token, the account name and act-manager id
        // 502, and the set-up screen shows the name on its back-to-login button.
        UserInformationDataAccessor user = new UserInformationDataAccessor(login);
        assertNotEquals("", user.gainToken());
        assertEquals("host@example.com", user.gainUserName());
        assertEquals("502", user.gainAckManager());
        PushStreamActivity setUp = open(PushStreamActivity.class, next);
        assertEquals("host@example.com", ((Button) setUp.findViewById(R.id.pushstreamlayout_backtologinbutton)).getText().toString());

        String statusCode = model(login).getStatusCodeString();
        // A canceled result from the set-up screen must clear the account field and load a new
        // captcha with a new status code.
        shadowOf(login).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) login.findViewById(R.id.login_accountedittext)).getText().toString());
        captchaCode(login);
        assertNotEquals(statusCode, model(login).getStatusCodeString());
    }

    @Test
    public void refusedLoginShowsWhyClearsTheUserAndFetchesANewCaptcha() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // A name stored earlier must be cleared by the refused login.
        new UserInformationDataAccessor(login).writeUserName("someone");
        fillLogin(login, MAIN_ACCOUNT, "wrong", true);
        // Status code of the captcha used, to check that a refusal fetches a new one.
        String statusCode = model(login).getStatusCodeString();
        click(login, R.id.login_loginbutton);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new UserInformationDataAccessor(login).gainUserName());
        captchaCode(login);
        assertNotEquals(statusCode, model(login).getStatusCodeString());

        type(login, R.id.login_passwordedittext, "boss-pass");
        // The right password with a wrong captcha gives a different toast and starts no activity.
        type(login, R.id.login_captcha_edittext, "0000");
        click(login, R.id.login_loginbutton);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSavedTokenOpensTheSetUpScreenAtOnceUnlessExpired() {
        // The accessor needs a context before any login screen exists, so a bare Activity serves.
        UserInformationDataAccessor user = new UserInformationDataAccessor(Robolectric.setupActivity(Activity.class));
        user.writeToken("saved");
        user.writeAckManagerKey("501");
        // With the token saved, an expiry in the past keeps the login screen where it is. An
        // expiry far in the future opens the set-up screen at once, sets the login status and
        // copies the stored act-manager id 501.
        user.writeExpirtTime("2000-01-01 00:00:00");
        // Starts from logged out, so the later true status comes from the login screen.
        ScreamConfiguration.shareScreamConfiguration().setLoginStatus(false);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());

        user.writeExpirtTime("2999-01-01 00:00:00");
        login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(PushStreamActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ScreamConfiguration.shareScreamConfiguration().isLoginStatus());
        assertEquals("501", ScreamConfiguration.shareScreamConfiguration().getActManagerId());
    }

    @Test
    public void pushStreamButtonOpensTheSetUpScreenLoggedOut() {
        PushStreamActivity setUp = loggedOut();
        // Logged out, the back-to-login button carries the platform login label.
        assertEquals("登录示例直播平台>>", ((Button) setUp.findViewById(R.id.pushstreamlayout_backtologinbutton)).getText().toString());
    }

    @Test
    public void fieldsSwitchTheirStylingOnFocus() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Each row: edit field, its icon, icon background when focused, icon background when not.
        int[][] fields = {
                {R.id.login_accountedittext, R.id.login_accountimageview, R.mipmap.login_usernamehighlight, R.mipmap.login_usernamenormal},
                {R.id.login_passwordedittext, R.id.login_passwordimageview, R.mipmap.login_password_highlight, R.mipmap.login_password_normal},
                {R.id.login_captcha_edittext, R.id.login_captcha_imageview, R.drawable.captcha_highlight, R.drawable.captcha}};
        for (int[] field : fields) {
            login.findViewById(field[0]).requestFocus();
            assertEquals(R.drawable.login_edittextfocusstyle, backgroundOf(login, field[0]));
            assertEquals(field[2], backgroundOf(login, field[1]));
            // Focus goes to the captcha button before clearFocus, so the field ends up unfocused.
            login.findViewById(R.id.login_huichang_authcodeImageButton).requestFocus();
            login.findViewById(field[0]).clearFocus();
            assertEquals(R.drawable.login_edittextnormalstyle, backgroundOf(login, field[0]));
            assertEquals(field[3], backgroundOf(login, field[1]));
        }
    }
}
