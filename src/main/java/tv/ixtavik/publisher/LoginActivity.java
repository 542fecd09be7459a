/*
 * Drives a login screen that gathers an account, password and captcha into one LoginModel, sends
 * it through LoginNet, and on success stores the returned token and ids before opening
 * PushStreamActivity. Text watchers copy each field into the model as the user types. Two
 * drop-down lists, a huichang list and a main/sub account list, set the platform id and the login
 * type. A captcha image is fetched by refreshAuthCode at start, after failed logins and on tap,
 * and its X-Status-Code header is stored in the model. When a token is already saved, onCreate
 * opens PushStreamActivity at once, and returning from a login-started PushStreamActivity resets
 * the form through initialStatus.
 */
package tv.ixtavik.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixtavik.publisher.customviews.Hud;
import tv.ixtavik.publisher.data.LoginModel;
import tv.ixtavik.publisher.data.UserInformationDataAccessor;
import tv.ixtavik.publisher.network.HuichangLoginNet;
import tv.ixtavik.publisher.network.LoginNet;
import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;
import tv.ixtavik.publisher.tools.LogManager;
import tv.ixtavik.publisher.tools.Tools;

public class LoginActivity extends Activity {
    
    private final int AccountNameLogin = 1;
    /**
     * Rotation state for the huichang arrow. It is static, so every instance of this activity
     * shares it and it outlives a recreated activity. The two handlers that animate this arrow
     * rewrite both values before each animation, so a value left by an earlier instance is never
     * used as is.
     */
    private static int startDegree = 0;
    private static int endDegree = 180;
    /**
     * Same scheme for the account-type arrow, kept separate so the two arrows rotate
     * independently.
     */
    private static int platformstartDegree = 0;
    private static int platformEndDegree = 180;
    private View lineView;
    private Button huichangTouchButton;
    private Button platformTouchButton;
    private Button screamButton;
    private ListView huichangListView;
    private EditText huichangPlatformEditText;
    private ImageView platformArrowImageView;
    private ConstraintLayout platformConstraintLayout;
    private EditText huichangEditText;
    private ImageView huichangArrawImageView;
    private EditText huichangCaptchaEditText;
    private ConstraintLayout huichangConstraintLayout;
    private ImageButton authCodeImageButton;
    private ListView platformListView;
    private Button loginButton;
    private EditText accountEditText;
    private EditText passwordEditText;
    private ImageView logoImageView;
    /**
     * The single model that every watcher writes into and the login request reads; initialStatus
     * resets its fields.
     */
    private LoginModel loginModel = new LoginModel();
    /**
     * Maps the account-type field to a login type: the sub-account label gives "actManager" and
     * any other text gives an empty type. It runs both before and on each change. The before call
     * sees the old text and the on-change call sees the new text, so the new text decides the
     * final type.
     */
    TextWatcher huichangPlatformEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            commonOperation(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            commonOperation(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        private void commonOperation(CharSequence s) {
            // The whole text must match the label exactly, so a partial or padded label counts as
            // another type and yields an empty login type.
            if (s.toString().equals("子账号")) {
                loginModel.setLoginType(new StringBuilder("actManager"));
            } else {
                loginModel.setLoginType(new StringBuilder(""));
            }
        }
    };
    /**
     * Copies the captcha field into the model on every change, so the model holds the current text
     * at submit time without reading the view.
     */
    TextWatcher huichangCaptchaEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginModel.setAuthCodeString(new StringBuilder(s));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Swaps the captcha field and its icon between highlighted and normal drawables as focus
     * enters or leaves. The icon is looked up on every focus change rather than kept in a field.
     */
    View.OnFocusChangeListener huichangCaptchaEditTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageView accountImageView = findViewById(R.id.login_captcha_imageview);
            if (hasFocus) {
                huichangCaptchaEditText.setBackgroundResource(R.drawable.login_edittextfocusstyle);
                accountImageView.setBackgroundResource(R.drawable.captcha_highlight);
            } else {
                huichangCaptchaEditText.setBackgroundResource(R.drawable.login_edittextnormalstyle);
                accountImageView.setBackgroundResource(R.drawable.captcha);
            }
        }
    };
    /**
     * Handles a pick in the account-type list. Row 0 is the main account and any other row is the
     * sub-account, matching the row order built in loadPlatformDataSource. It then plays the
     * closing rotation and hides the list, which replaces the VISIBLE set inside
     * onChooseMainAccount and onChooseChildAccount.
     */
    AdapterView.OnItemClickListener platformListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                onChooseMainAccount();
            } else {
                onChooseChildAccount();
            }
            // Setting 180 before building the animation makes the arrow turn from 180 to 360, back
            // to its closed look, whatever angle the previous toggle left.
            platformstartDegree = 180;
            platformEndDegree = platformstartDegree + 180;
            platformArrowImageView.startAnimation(rotationPlatformArrorAnimation());
            platformConstraintLayout.setVisibility(View.INVISIBLE);
            LogManager.LogLoginActivityClass("登录当前点击了 : " + position);
        }
    };
    /**
     * Toggles the account-type list. Opening turns the arrow from 0 to 180 and closing turns it
     * from 180 to 360. Fill-after keeps the arrow at the end angle, and 360 looks the same as 0,
     * so each open/close pair returns it to the start.
     */
    View.OnClickListener platformTouchableButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (platformConstraintLayout.getVisibility() == View.INVISIBLE) {
                platformstartDegree = 0;
                platformEndDegree = platformstartDegree + 180;
                platformConstraintLayout.setVisibility(View.VISIBLE);
            } else {
                platformstartDegree = 180;
                platformEndDegree = platformstartDegree + 180;
                platformConstraintLayout.setVisibility(View.INVISIBLE);
            }
            platformArrowImageView.startAnimation(rotationPlatformArrorAnimation());
        }
    };
    /**
     * Asks for a new captcha; refreshAuthCode disables this button until the response arrives, so
     * taps during a request do nothing.
     */
    View.OnClickListener authCodeImageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshAuthCode();
        }
    };
    /**
     * Keeps the model's password in step with the field on every change.
     */
    TextWatcher passwordEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginModel.setPasswordString(new StringBuilder(s));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Copies the account field into the model. beforeTextChanged stores the old text and
     * onTextChanged then overwrites it with the new text, so after each edit the model holds the
     * current contents.
     */
    TextWatcher accountEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            loginModel.setAccountString(new StringBuilder(s));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginModel.setAccountString(new StringBuilder(s));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher huichangEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        private void commonOperations(CharSequence s) {
            if (s.equals("示例公司自助平台")) {
                loginModel.setPlatformId(new StringBuilder("13386"));
            } else if (s.equals("示例公司测试平台")) {
                loginModel.setPlatformId(new StringBuilder("17324"));
            } else {
                loginModel.setPlatformId(new StringBuilder(""));
            }
        }
    };
    /**
     * Handles a pick in the huichang list. Row 0 and every other row each put a fixed label in
     * huichangEditText and a fixed platform id in the model, matching the two rows
     * loadHuichangDataSource builds. Then the arrow turns back to closed and the list is hidden.
     */
    AdapterView.OnItemClickListener huichangListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                huichangEditText.setText("示例公司自助平台");
                loginModel.setPlatformId(new StringBuilder("13386"));
            } else {
                huichangEditText.setText("示例公司测试平台");
                loginModel.setPlatformId(new StringBuilder("17324"));
            }
            startDegree = 180;
            endDegree = startDegree + 180;
            huichangArrawImageView.startAnimation(rotationArrorAnimation());
            huichangConstraintLayout.setVisibility(View.INVISIBLE);
            LogManager.LogLoginActivityClass("当前点击了 : " + position);
        }
    };
    /**
     * Toggles the huichang list the same way the account-type toggle does, driving
     * huichangArrawImageView through rotationArrorAnimation.
     */
    View.OnClickListener huichangTouchableButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (huichangConstraintLayout.getVisibility() == View.INVISIBLE) {
                startDegree = 0;
                endDegree = startDegree + 180;
                huichangConstraintLayout.setVisibility(View.VISIBLE);
            } else {
                startDegree = 180;
                endDegree = startDegree + 180;
                huichangConstraintLayout.setVisibility(View.INVISIBLE);
            }
            huichangArrawImageView.startAnimation(rotationArrorAnimation());
        }
    };
    /**
     * Opens PushStreamActivity with no login attempt.
     */
    View.OnClickListener screamButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            jumpToConfigration();
        }
    };
    /**
     * Validates in a fixed order (account, then password, then captcha) and shows a dialog only
     * for the first empty one. Each dialog lets the user return focus to that field or skip login
     * and open PushStreamActivity. The checks read the model, which the text watchers keep in step
     * with the fields.
     */
    View.OnClickListener loginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loginModel.getAccountString().toString().equals("")) {
                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("用户名为空")
                        .setMessage("请输入用户名")
                        .setPositiveButton("继续输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                accountEditText.requestFocus();
                            }
                        })
                        .setNegativeButton("跳过本次登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                accountEditText.clearFocus();
                                // Skipping goes through jumpToConfigration, which starts
                                // PushStreamActivity with no result request, so coming back does
                                // not reset the form.
                                jumpToConfigration();
                            }
                        });
                loginAlertDialog.show();
            } else if (loginModel.getPasswordString().equals("")) {
                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("密码为空")
                        .setMessage("请输入密码")
                        .setPositiveButton("继续输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passwordEditText.requestFocus();
                            }
                        })
                        .setNegativeButton("跳过本次登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passwordEditText.clearFocus();
                                jumpToConfigration();
                            }
                        });
                loginAlertDialog.show();
            } else if (loginModel.getAuthCodeString().equals("")) {
                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("验证码为空")
                        .setMessage("请输入验证码")
                        .setPositiveButton("继续输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                huichangCaptchaEditText.requestFocus();
                            }
                        })
                        .setNegativeButton("跳过本次登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                huichangCaptchaEditText.clearFocus();
                                jumpToConfigration();
                            }
                        });
                loginAlertDialog.show();
            } else {
                // The button is disabled and the HUD shown before the request so a second tap
                // cannot send a duplicate; makeCommonSettings undoes both on every outcome.
                loginButton.setEnabled(false);
                Hud.showIndetermineHud(LoginActivity.this);
                LoginNet.loginResquest(loginModel, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Success means a "status" of "y" in any letter case. A missing key
                            // throws JSONException and lands in the catch below.
                            if (response.getString("status").toLowerCase().equals("y")) {
                                UserInformationDataAccessor accessor = new UserInformationDataAccessor(LoginActivity.this);
                                // Stored user data is cleared first so values from an earlier
                                // session never mix with the new ones. If a later key is missing,
                                // the catch clears again and discards the partial write.
                                accessor.clearAllUser();
                                accessor.writeExpirtTime(response.getString("expire_time"));
                                accessor.writeToken(response.getString("token"));
                                // The user name is read from the edit text, not the model; after
                                // the watchers run both hold the same text.
                                accessor.writeUserName(accountEditText.getText().toString());
                                accessor.writeAckManagerKey(response.getString("actManagerId"));
                                ScreamConfiguration.shareScreamConfiguration().setActManagerId(response.getString("actManagerId"));
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, PushStreamActivity.class);
                                // Request code AccountNameLogin; onActivityResult ignores the code and
                                // resets the form whenever the started activity returns.
                                startActivityForResult(intent, AccountNameLogin);
                            } else {
                                // A rejected login shows the server's "msg", wipes stored user
                                // data and requests a new captcha image for the next try.
                                Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                UserInformationDataAccessor accessor = new UserInformationDataAccessor(LoginActivity.this);
                                accessor.clearAllUser();
                                refreshAuthCode();
                            }
                        } catch (JSONException e) {
                            // An unparseable response shows the parse error and clears stored
                            // data; unlike the other failure paths it does not refresh the
                            // captcha.
                            Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            UserInformationDataAccessor accessor = new UserInformationDataAccessor(LoginActivity.this);
                            accessor.clearAllUser();
                        }
                        // Runs after the try/catch so the button and HUD are restored whether the
                        // response was accepted, rejected or unparseable.
                        makeCommonSettings();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On a failed request the throwable's message is shown, the button and HUD
                        // are restored, and a new captcha is requested.
                        Toast.makeText(LoginActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        makeCommonSettings();
                        refreshAuthCode();
                    }

                    // A body that is not JSON (an HTML error page, plain text) arrives here and
                    // takes the failure path above.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    private void makeCommonSettings() {
                        loginButton.setEnabled(true);
                        Hud.hideIndeterminedHud();
                    }
                });
            }
        }
    };
    /**
     * Swaps the account field and its icon between highlighted and normal images as focus changes.
     */
    View.OnFocusChangeListener accountEditTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageView accountImageView = findViewById(R.id.login_accountimageview);
            if (hasFocus) {
                accountEditText.setBackgroundResource(R.drawable.login_edittextfocusstyle);
                accountImageView.setBackgroundResource(R.mipmap.login_usernamehighlight);
            } else {
                accountEditText.setBackgroundResource(R.drawable.login_edittextnormalstyle);
                accountImageView.setBackgroundResource(R.mipmap.login_usernamenormal);
            }
        }
    };
    /**
     * Same focus styling for the password field and its icon.
     */
    View.OnFocusChangeListener passwordEditTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageView passwordImageView = findViewById(R.id.login_passwordimageview);
            if (hasFocus) {
                passwordEditText.setBackgroundResource(R.drawable.login_edittextfocusstyle);
                passwordImageView.setBackgroundResource(R.mipmap.login_password_highlight);
            } else {
                passwordEditText.setBackgroundResource(R.drawable.login_edittextnormalstyle);
                passwordImageView.setBackgroundResource(R.mipmap.login_password_normal);
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogManager.LogLoginActivityClass(getLocalClassName() + " has been destroied.");
    }

    /**
     * Any return from an activity started for a result clears every field and the model and
     * requests a new captcha, whatever the request or result code. Only the successful login path
     * starts PushStreamActivity this way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initialStatus();
    }

    /**
     * customInitilizer must run first because it sets the content view that the findViewById calls
     * in installUI search.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customInitilizer();
        installUI();
    }

    private void customInitilizer() {
        setContentView(R.layout.login);
        // Starts crash reporting through Fabric with Crashlytics.
        Fabric.with(this, new Crashlytics());
        ExitThisApp.shareExitThisApp().addActivity(this);
        UserInformationDataAccessor userInformationDataAccessor = new UserInformationDataAccessor(this);
        // A saved non-empty token counts as a logged-in user: the stored manager id goes into
        // ScreamConfiguration and PushStreamActivity starts at once. This uses startActivity, so
        // returning does not trigger initialStatus, and onCreate still runs installUI for this
        // activity underneath.
        if (!userInformationDataAccessor.gainToken().equals("")) {
            UserInformationDataAccessor accessor = new UserInformationDataAccessor(this);
            ScreamConfiguration.shareScreamConfiguration().setActManagerId(accessor.gainAckManager());
            Intent intent = new Intent(this, PushStreamActivity.class);
            startActivity(intent);
        }
    }

    private void installUI() {
        lineView = findViewById(R.id.login_lineview);
        lineView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams lineViewLayoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        // Sizes the divider with integer math, multiplying before dividing: height is two thirds
        // of Tools.gainScreenWidth and the start margin three eighths of Tools.gainScreenHeight.
        // With 1920 and 1080 that gives 1920*2/3 = 1280 and 1080*3/8 = 405.
        lineViewLayoutParams.height = Tools.gainScreenWidth(this) * 2 / 3;
        lineViewLayoutParams.setMarginStart(Tools.gainScreenHeight(this) * 3 / 8);
        lineView.setLayoutParams(lineViewLayoutParams);
        huichangConstraintLayout = findViewById(R.id.login_huichang_listview_constraintlayout);
        platformConstraintLayout = findViewById(R.id.login_huichang_listview_platform_constraintlayout);
        huichangEditText = findViewById(R.id.login_huichang_edittext);
        huichangEditText.addTextChangedListener(huichangEditTextWatcher);
        huichangPlatformEditText = findViewById(R.id.login_huichang_platform_edittext);
        huichangPlatformEditText.addTextChangedListener(huichangPlatformEditTextWatcher);
        // This list is shown here, but initialStatus at the end of installUI hides it again, so
        // both lists start hidden.
        huichangConstraintLayout.setVisibility(View.VISIBLE);
        huichangArrawImageView = findViewById(R.id.login_huichang_updownbutton);
        platformArrowImageView = findViewById(R.id.login_huichang_platform_updownbutton);
        huichangTouchButton = findViewById(R.id.login_huichang_touchable_button);
        huichangTouchButton.setOnClickListener(huichangTouchableButtonListener);
        platformTouchButton = findViewById(R.id.login_huichang_touchable_platform_button);
        platformTouchButton.setOnClickListener(platformTouchableButtonListener);
        huichangListView = findViewById(R.id.login_huichang_channelslistview);
        // The click listeners depend on the row order these loaders build, so the adapter contents
        // and the position checks must change together.
        loadHuichangDataSource();
        huichangListView.setOnItemClickListener(huichangListItemClickListener);
        platformListView = findViewById(R.id.login_huichang_platform_channelslistview);
        loadPlatformDataSource();
        platformListView.setOnItemClickListener(platformListItemClickListener);
        huichangCaptchaEditText = findViewById(R.id.login_captcha_edittext);
        huichangCaptchaEditText.addTextChangedListener(huichangCaptchaEditTextWatcher);
        huichangCaptchaEditText.setOnFocusChangeListener(huichangCaptchaEditTextFocusListener);
        screamButton = findViewById(R.id.login_pushstreambutton);
        screamButton.setOnClickListener(screamButtonListener);
        loginButton = findViewById(R.id.login_loginbutton);
        loginButton.setOnClickListener(loginButtonListener);
        accountEditText = findViewById(R.id.login_accountedittext);
        accountEditText.setOnFocusChangeListener(accountEditTextFocusListener);
        accountEditText.addTextChangedListener(accountEditTextWatcher);
        passwordEditText = findViewById(R.id.login_passwordedittext);
        passwordEditText.setOnFocusChangeListener(passwordEditTextFocusListener);
        passwordEditText.addTextChangedListener(passwordEditTextWatcher);
        authCodeImageButton = findViewById(R.id.login_huichang_authcodeImageButton);
        authCodeImageButton.setOnClickListener(authCodeImageButtonClickListener);
        // initialStatus runs last because it touches views that are only found above, and it sends
        // the first captcha request.
        initialStatus();
    }

    /**
     * Opens PushStreamActivity with no request code, so onActivityResult is not called on return
     * and the form keeps its contents.
     */
    private void jumpToConfigration() {
        Intent intent = new Intent();
        intent.setClass(this, PushStreamActivity.class);
        startActivity(intent);
    }

    /**
     * Builds two rows, each a one-key map under "huichang", which SimpleAdapter binds to the
     * item's text view. huichangListItemClickListener treats position 0 as the first label and
     * every other position as the second.
     */
    private void loadHuichangDataSource() {
        ArrayList<Map<String, String>> huichangListViewDatalist = new ArrayList<>();
        HashMap<String, String> map0 = new HashMap<>();
        map0.put("huichang", "示例公司自助平台");
        huichangListViewDatalist.add(map0);
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("huichang", "示例公司测试平台");
        huichangListViewDatalist.add(map1);
        SimpleAdapter adapter = new SimpleAdapter(this,
                huichangListViewDatalist,
                R.layout.login_huichang_listview_item,
                new String[]{"huichang"},
                new int[]{R.id.login_huichang_listviewitemtextview});
        huichangListView.setAdapter(adapter);
    }

    /**
     * Uses the same item layout and text view, keyed "platform": row 0 is the main-account label
     * and row 1 the sub-account label, the order platformListItemClickListener relies on.
     */
    private void loadPlatformDataSource() {
        ArrayList<Map<String, String>> huichangListViewDatalist = new ArrayList<>();
        HashMap<String, String> map0 = new HashMap<>();
        map0.put("platform", "主账号");
        huichangListViewDatalist.add(map0);
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("platform", "子账号");
        huichangListViewDatalist.add(map1);
        SimpleAdapter adapter = new SimpleAdapter(this,
                huichangListViewDatalist,
                R.layout.login_huichang_listview_item,
                new String[]{"platform"},
                new int[]{R.id.login_huichang_listviewitemtextview});
        platformListView.setAdapter(adapter);
    }

    /**
     * Fetches a new captcha image. The image button stays disabled for the whole request, and
     * commonOperations re-enables it on both success and failure.
     */
    private void refreshAuthCode() {
        authCodeImageButton.setEnabled(false);
        HuichangLoginNet.getAuthCode(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                commonOperations();
                // Only a 200 response is decoded; any other code leaves the old image and the
                // model's status code unchanged.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                    authCodeImageButton.setImageBitmap(bitmap);
                    // The captcha's status code travels in a response header
                    for (int i = 0; i < headers.length; i++) {
                        // Header names are matched exactly, case included, and only the first
                        // X-Status-Code header is kept. Without one, the model keeps its previous
                        // status code.
                        if (headers[i].getName().equals("X-Status-Code")) {
                            loginModel.setStatusCodeString(new StringBuilder(headers[i].getValue()));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                commonOperations();
            }

            private void commonOperations() {
                authCodeImageButton.setEnabled(true);
            }
        });
    }

    /**
     * Resets the form and the model. Setting the account-type text to the sub-account label fires
     * its watcher. The explicit setLoginType below gives the same "actManager", so the form
     * reopens in sub-account mode with no platform id. Clearing the other fields also fires their
     * watchers, which empty the model fields before the explicit resets.
     */
    private void initialStatus() {
        huichangEditText.setText("");
        huichangPlatformEditText.setText("子账号");
        huichangConstraintLayout.setVisibility(View.INVISIBLE);
        platformConstraintLayout.setVisibility(View.INVISIBLE);
        accountEditText.setText("");
        passwordEditText.setText("");
        huichangCaptchaEditText.setText("");
        // Clearing the captcha field is paired with a new image, so the typed code and the shown
        // image always start fresh together.
        refreshAuthCode();
        StringBuilder emptyString = new StringBuilder("");
        loginModel.setAccountString(emptyString);
        loginModel.setPasswordString(emptyString);
        loginModel.setAuthCodeString(emptyString);
        loginModel.setLoginType(new StringBuilder("actManager"));
        loginModel.setPlatformId(emptyString);
    }

    /**
     * Puts the account-type field into sub-account mode; the field's watcher and the explicit
     * setter both give "actManager". The platform id is left as it was. The VISIBLE set here is
     * replaced by INVISIBLE in platformListItemClickListener, which calls this right before hiding
     * the list.
     */
    private void onChooseChildAccount() {
        platformConstraintLayout.setVisibility(View.VISIBLE);
        huichangPlatformEditText.setText("子账号");
        loginModel.setLoginType(new StringBuilder("actManager"));
    }

    /**
     * Main-account mode clears the huichang field, the login type and the platform id, so a
     * platform chosen earlier is not sent with a main-account login.
     */
    private void onChooseMainAccount() {
        platformConstraintLayout.setVisibility(View.VISIBLE);
        huichangPlatformEditText.setText("主账号");
        huichangEditText.setText("");
        loginModel.setLoginType(new StringBuilder(""));
        loginModel.setPlatformId(new StringBuilder(""));
    }

    /**
     * Builds a 200 ms rotation of the huichang arrow about its centre, from startDegree to
     * endDegree, held at the end angle by setFillAfter. It then advances the pair by 180 and wraps
     * to 0/180 when the start reaches a multiple of 360. For example, 0→180 leaves 180/360, while
     * 180→360 leaves 360, which wraps to 0/180.
     */
    private Animation rotationArrorAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        startDegree += 180;
        endDegree = startDegree + 180;
        if (startDegree % 360 == 0) {
            startDegree = 0;
            endDegree = startDegree + 180;
        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        return  rotateAnimation;
    }

    /**
     * Same logic for the account-type arrow using its own degree pair, so toggling one list never
     * shifts the other arrow.
     */
    private Animation rotationPlatformArrorAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(platformstartDegree, platformEndDegree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        platformstartDegree += 180;
        platformEndDegree = platformstartDegree + 180;
        if (platformstartDegree % 360 == 0) {
            platformstartDegree = 0;
            platformEndDegree = platformstartDegree + 180;
        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        return  rotateAnimation;
    }
}
