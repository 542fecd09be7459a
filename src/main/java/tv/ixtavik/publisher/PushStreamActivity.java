/*
 * Lets the user set up a live push before streaming. The user picks a destination, either from a
 * paged list of the account's channels (when logged in) or by typing an RTMP URL, then sets
 * resolution, bitrate and frame rate. Every choice is written straight into the shared
 * ScreamConfiguration singleton, which the segment switch, the list, the text field and the
 * confirm button all read back, so the views and that singleton must be kept in step. Channel
 * pages load asynchronously: gainLiveChannels fetches the first page, gainMoreChannels runs when
 * the list is scrolled to its end, and each callback rebuilds the adapter through loadChannelData.
 * The confirm button validates the chosen destination, saves a typed URL and opens MainActivity
 * for result; on return the segment side is reset from the login state.
 */
package tv.ixtavik.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

import org.json.JSONObject;

import tv.ixtavik.publisher.customviews.ChannelAdapter;
import tv.ixtavik.publisher.customviews.Hud;
import tv.ixtavik.publisher.customviews.SegmentView;
import tv.ixtavik.publisher.data.ScreamDataManager;
import tv.ixtavik.publisher.data.UserInformationDataAccessor;
import tv.ixtavik.publisher.network.ActivityChannel;
import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;
import tv.ixtavik.publisher.tools.JsonSerialization;
import tv.ixtavik.publisher.tools.LogManager;
import tv.ixtavik.publisher.tools.Tools;

/**
 * 配置相关内容的activity
 */

public class PushStreamActivity extends Activity {

    /*******************************************************
     * View Objects and Variables Definitons
     *******************************************************/
    private Button backToLoginButton;   // login Button

    private ImageView userImageView;    //user image view

    private ImageView userDownArrowImageView;   //user's down image view

    private EditText rtmpEditText;  // rmtp输入框

    private ListView channelListView;   // channel列表

    private ImageView updownImageView;  // 上下箭头

    private Button clearButton; // 清空按钮

    private SegmentView segmentView;    // 用于直播频道和流媒体地址的切换

    private ImageButton updownButton;   //上下切换按钮

    private SeekBar bitRateBar;    // 码率调整条

    private RadioGroup reslutionRadioGroup; // 分辨率规则组

    private RadioButton radioButton480; //480分辨率按钮

    private RadioButton radioButton720; //720分辨率按钮

    private RadioButton radioButton1080;    // 1080分辨率按钮

    private TextView progressTextView;  // SeekBar近旁显示的当前码率文本框

    private TextView frameRateTextView; // 帧率数值文本框

    private Button minusFrameButton;    // 减少帧率-按钮

    private Button plusFrameButton; // 增加帧率＋按钮

    private Button sureButton;  // Sure Button

    /**
     * Lies over the read-only text field on the channel side. It is made VISIBLE only there, so
     * taps open or close the channel list instead of editing the field.
     */
    private Button rtmpTouchView;   //用于接受rtmp点击事件的按钮

    /*******************************************************
     * Task Definitions
     *******************************************************/
    // 当前页面中Channel的位置，确定了刷新后停留在刷新前停留在位置
    private int currentChannelRow = 0;

    /**
     * Static, so the arrow's rotation state is shared by all instances of this activity in the
     * process. Every write keeps endDegree at startDegree + 180. startDegree 0 goes with a visible
     * list and 180 with a hidden one, which the listeners below rely on.
     */
    private static int startDegree = 0; //动画开始的角度

    private static int endDegree = 180; //动画结束的角度

    /**
     * Set while a next-page request is pending, so repeated onScroll callbacks at the bottom of
     * the list don't start duplicate requests. It is cleared in that request's callbacks.
     */
    private boolean isLoadingMoreData = false;  //是否正在加载更多的数据

    /*******************************************************
     * Variables Definitions
     *******************************************************/
    private final int AccountNameLogin = 1;   //返回登录页面时的结果码

    /**
     * Request code for the MainActivity launch from the confirm button. onActivityResult does not
     * check it.
     */
    private final int PushScreamSureCome = 2;   //从PushScreamActivity跳转到MainActivity


    /*******************************************************
     * Override Methods
     *******************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crash reporting and registration in the exit list run before the layout is inflated and
        // wired.
        customInitilizer();

        installUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogManager.LogPushStreamActivityTagClass("配置页面被释放了");
    }

    /**
     * 从推流页面返回后，根据登录状态重置分割模式
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request and result code. After MainActivity returns, the segment is forced
        // back to the channel side when logged in, or to the RTMP side otherwise, in both the
        // singleton and the view.
        if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            // 设置为频道分割模式
            ScreamConfiguration.shareScreamConfiguration().setSegmentSide(SegmentView.SideEnum.LeftSide);
            segmentView.setDefaultSide(ScreamConfiguration.shareScreamConfiguration().getSegmentSide());

        } else {
            // 设置为Rtmp分割模式
            ScreamConfiguration.shareScreamConfiguration().setSegmentSide(SegmentView.SideEnum.RightSide);
            segmentView.setDefaultSide(ScreamConfiguration.shareScreamConfiguration().getSegmentSide());
        }
    }

    /*******************************************************
     * Interface Builder
     *******************************************************/
    /**
     * 初始化方法
     */
    private void customInitilizer() {

        // Starts Crashlytics through Fabric. The registration below adds this activity to the list
        // held by ExitThisApp, whose onTerminate is called from the back-key dialog.
        Fabric.with(this, new Crashlytics());

        // 日志
        LogManager.LogPushStreamActivityTagClass("配置页面被初始化");

        // 将应用添加到销毁列表中
        ExitThisApp.shareExitThisApp().addActivity(this);
    }


    /**
     * 页面UI安装
     */
    private void installUI() {

        // Devices at API level 22 and below get a separate layout. Both layouts must define every
        // view id looked up below, since each lookup is used without a null check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setContentView(R.layout.pushstreamlayoutlowapi);
        } else {
            setContentView(R.layout.pushstreamlayout);
        }

        backToLoginButton = findViewById(R.id.pushstreamlayout_backtologinbutton);
        backToLoginButton.setOnClickListener(backToLoginButtonListener);

        userImageView = findViewById(R.id.pushscream_userimageview);

        // Both image views must be bound before adjustBackToLoginButtonLayout runs just below, as
        // it reads and changes their layout params and visibility.
        userDownArrowImageView = findViewById(R.id.pushscream_userimagedownarrowimageview);

        // 调整登录按钮布局
        adjustBackToLoginButtonLayout();

        // Rtmp输入框
        rtmpEditText = findViewById(R.id.textView3);
        // The watcher copies edits into the shared RTMP URL only while the RTMP segment is
        // selected.
        rtmpEditText.addTextChangedListener(rtmpTextChangedListener);

        // 频道列表
        channelListView = findViewById(R.id.channelslistview);

        // 上下箭头
        updownImageView = findViewById(R.id.pushscream_updownimagevie);

        // 清空按钮
        clearButton = findViewById(R.id.pushscream_clearbutton);
        clearButton.setOnClickListener(clearButtonListener);

        // 两页联切换View
        segmentView = findViewById(R.id.pushstreamlayout_segmentview);
        // Position 0 is the channel side and 1 the RTMP side. Each branch first records its side
        // in the singleton, because sureButtonListen validates according to that stored side.
        segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View view, int position) {
                switch (position) {
                    case 0: {
                        ScreamConfiguration screamConfiguration = ScreamConfiguration.shareScreamConfiguration();

                        screamConfiguration.setSegmentSide(SegmentView.SideEnum.LeftSide);

                        // A logged-out user gets the login prompt instead of having the field
                        // switched into channel mode.
                        if (!screamConfiguration.isLoginStatus()) {
                            checkLoginStatusWhenSegmentLeft();
                        } else {
                            rtmpEditText.setHint("点击选择直播频道");
                            // In channel mode the field is read-only and shows the chosen
                            // channel's name, while rtmpTouchView on top of it takes the taps.
                            rtmpEditText.setEnabled(false);
                            rtmpTouchView.setVisibility(View.VISIBLE);
                            rtmpEditText.setBackground(null);

                            // startDegree 180 means the arrow was last turned to the hidden-list
                            // position. This runs the 180-to-360 turn back, which also resets
                            // startDegree to 0, to match the list becoming visible below.
                            if (startDegree != 0) {
                                updownImageView.startAnimation(rotationArrorAnimation());
                            }

                            // Shows the picked channel's name from its map, or blanks the field
                            // when no channel has been picked yet.
                            if (ScreamConfiguration.shareScreamConfiguration().getCurrentChannelMap() == null) {
                                rtmpEditText.setText("");
                            } else {
                                rtmpEditText.setText(ScreamConfiguration.shareScreamConfiguration().getCurrentChannelMap().get("name").toString());
                            }

                            rtmpEditText.setBackgroundResource(R.drawable.pushscream_rtmptextviewnoramlstyle);

                            // Looks up the same view as clearButton again by its id.
                            Button clearbutton = findViewById(R.id.pushscream_clearbutton);

                            updownImageView.setBackgroundResource(R.drawable.pushscream_dropdown_arrow);

                            clearbutton.setVisibility(View.INVISIBLE);

                            channelListView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case 1: {
                        ScreamConfiguration.shareScreamConfiguration().setSegmentSide(SegmentView.SideEnum.RightSide);
                        rtmpEditText.setHint("rtmp://");
                        rtmpEditText.setEnabled(true);
                        rtmpEditText.clearFocus();
                        rtmpTouchView.setVisibility(View.INVISIBLE);
                        // Loads the stored URL back into the now editable field, which the channel
                        // side had filled with a channel name.
                        rtmpEditText.setText(ScreamConfiguration.shareScreamConfiguration().getRtmpUrl());

                        if (rtmpEditText.hasFocus()) {
                            rtmpEditText.setBackgroundResource(R.drawable.pushscream_rtmptextviewfocusstyle);
                        } else {
                            rtmpEditText.setBackgroundResource(R.drawable.pushscream_rtmptextviewnoramlstyle);
                        }

                        Button clearbutton = findViewById(R.id.pushscream_clearbutton);

                        // The dropdown arrow is hidden by removing its background, and the channel
                        // list is hidden too. The RTMP side only uses the text field and its clear
                        // button.
                        updownImageView.setBackground(null);

                        clearbutton.setVisibility(View.VISIBLE);

                        channelListView.setVisibility(View.INVISIBLE);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        channelListView.setEmptyView(null);
        // Both listeners index the shared channel array in ScreamConfiguration, which must stay
        // the array behind the current adapter.
        channelListView.setOnItemClickListener(channelListViewListener);
        channelListView.setOnScrollListener(channelListViewScrollListener);

        // 上下按钮
        updownButton = findViewById(R.id.pushscream_updownbutton);
        updownButton.setOnClickListener(updownButtonListener);

        // The first channel page is requested only when logged in. The response arrives
        // asynchronously and fills the list through loadChannelData, which needs channelListView
        // bound above.
        if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            // 获取频道数据
            gainLiveChannels();
        }

        bitRateBar = findViewById(R.id.pushscream_seekbar);

        // On API 22 and below, the layer at index 2 of the bar's progress drawable is tinted with
        // the given color. This expects a LayerDrawable with at least three layers.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            LayerDrawable layerDrawable = (LayerDrawable) bitRateBar.getProgressDrawable();
            Drawable drawable = layerDrawable.getDrawable(2);
            drawable.setColorFilter(Color.parseColor("#069efc"), PorterDuff.Mode.SRC_ATOP);
        }

        // Every progress change, from the user or from setProgress below, is mapped to kbps,
        // shown, and stored as the shared bitrate. progressTextView is used here, so it must be
        // bound before the first setProgress call, as it is just below.
        bitRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int realProgress = gainRealProgress(progress);
                progressTextView.setText(realProgress + "kbps");
                ScreamConfiguration.shareScreamConfiguration().setBitRate(realProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        reslutionRadioGroup = findViewById(R.id.pushscream_resolutionradiogroup);
        reslutionRadioGroup.setOnCheckedChangeListener(reslutionRadioGroupListener);

        progressTextView = findViewById(R.id.pushscream_currentprogresstextview);

        radioButton480 = findViewById(R.id.pushscream_resolution480);

        radioButton720 = findViewById(R.id.pushscream_resolution720);

        radioButton1080 = findViewById(R.id.pushscream_resolution1080);

        // Restores the radio buttons and a default bitrate from the saved resolution: 800, 1500 or
        // 2500 kbps. gainForgedProgress turns each into a bar position that the listener above
        // maps back to the same number, e.g. 1500 becomes 1250, and 0.8 × 1250 + 500 = 1500. An
        // unmatched value leaves the controls as inflated.
        ScreamConfiguration.ResolutionEnum resolutionType = ScreamConfiguration.shareScreamConfiguration().getResolutionType();
        switch (resolutionType) {
            case Preset640x480: {
                radioButton480.setChecked(true);
                radioButton720.setChecked(false);
                radioButton1080.setChecked(false);
                bitRateBar.setProgress(gainForgedProgress(800));
                progressTextView.setText("" + 800 + "kbps");
            }
            break;
            case Preset1280x720: {
                radioButton480.setChecked(false);
                radioButton720.setChecked(true);
                radioButton1080.setChecked(false);
                bitRateBar.setProgress(gainForgedProgress(1500));
                progressTextView.setText("" + 1500 + "kbps");
            }
            break;
            case Preset1920x1080: {
                radioButton480.setChecked(false);
                radioButton720.setChecked(false);
                radioButton1080.setChecked(true);
                bitRateBar.setProgress(gainForgedProgress(2500));
                progressTextView.setText("" + 2500 + "kbps");
            }
            break;
            default:
                break;
        }

        frameRateTextView = findViewById(R.id.pushscream_frameratetextview);

        // Shows the stored frame rate. The plus and minus artwork only changes after the first
        // click, in changeMinusPlusButtonBackground.
        frameRateTextView.setText(String.valueOf(ScreamConfiguration.shareScreamConfiguration().getFrameRate()));

        minusFrameButton = findViewById(R.id.button3);
        minusFrameButton.setOnClickListener(minusFrameButtonListener);

        plusFrameButton = findViewById(R.id.button2);
        plusFrameButton.setOnClickListener(plusFrameButtonListener);

        sureButton = findViewById(R.id.pushscream_surebutton);
        sureButton.setOnClickListener(sureButtonListen);

        // Bound before the segment side is set below, since the segment listener uses it.
        rtmpTouchView = findViewById(R.id.pushscreamrtmptouchableview);
        rtmpTouchView.setOnClickListener(rtmpEditTextClickListener);


        //1.观察用户是否登录，如果没有登录，默认显示rtmp
        if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            // 设置为频道分割模式
            ScreamConfiguration.shareScreamConfiguration().setSegmentSide(SegmentView.SideEnum.LeftSide);
            segmentView.setDefaultSide(ScreamConfiguration.shareScreamConfiguration().getSegmentSide());
        } else {
            // 设置为Rtmp分割模式
            ScreamConfiguration.shareScreamConfiguration().setSegmentSide(SegmentView.SideEnum.RightSide);
            segmentView.setDefaultSide(ScreamConfiguration.shareScreamConfiguration().getSegmentSide());
        }


        //2.根据当前模式设置频道列表和清空按钮的可见性
        if (ScreamConfiguration.shareScreamConfiguration().getSegmentSide() == SegmentView.SideEnum.LeftSide) {
            channelListView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            channelListView.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }


        //走到这里就应该读取上次用户或者虚拟用户编辑的rtmp信息了
        ScreamDataManager screamDataManager = new ScreamDataManager(this);

        // Loads the URL that sureButtonListen last saved with writeInputRtmpUrl into the shared
        // configuration, wrapped in a new StringBuilder.
        ScreamConfiguration.shareScreamConfiguration().setRtmpUrl(new StringBuilder(screamDataManager.gainInputRtmpUrl()));
    }

    /**
     * 将获取到的频道数据写入到Listview中
     */
    public void loadChannelData() {

        // Builds a new adapter over the whole shared channel array on every call, for the first
        // page or for appended pages alike. This puts the list back at its top, so setSelection
        // scrolls to the row saved by the scroll listener. Row 0 needs no call, being where a new
        // adapter starts.
        ChannelAdapter channelListAdapter = new ChannelAdapter(this, R.layout.pushscreamlistviewitem, ScreamConfiguration.shareScreamConfiguration().getChannelsArray());

        channelListView.setAdapter(channelListAdapter);

        if (currentChannelRow != 0) {
            channelListView.setSelection(currentChannelRow);
        }
    }


    /**
     * 根据用户登录状态来调整“注销按钮”的布局
     */
    private void adjustBackToLoginButtonLayout() {
        // Logged in: a 12 dp end margin, avatar and arrow shown, and the saved user name as the
        // button text.
        if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            RelativeLayout.LayoutParams backToLoginButtonLayoutParams = (RelativeLayout.LayoutParams) backToLoginButton.getLayoutParams();

            backToLoginButtonLayoutParams.setMarginEnd(Tools.Dp2Px(this,12));

            backToLoginButton.setLayoutParams(backToLoginButtonLayoutParams);

            UserInformationDataAccessor userInformationDataAccessor = new UserInformationDataAccessor(this);

            // 显示用户头像和下拉图标
            userDownArrowImageView.setVisibility(View.VISIBLE);

            userImageView.setVisibility(View.VISIBLE);

            backToLoginButton.setText(userInformationDataAccessor.gainUserName());

        } else {
            hideUserInformationOfBackToLoginButton();
        }

    }


    /**
     * 隐藏掉注销按钮上的用户头像，和下拉图标
     */
    public void hideUserInformationOfBackToLoginButton() {
        // Sets the arrow's width and end margin to 0 so it takes no room in the RelativeLayout,
        // because INVISIBLE alone would still reserve its space.
        RelativeLayout.LayoutParams userDownArrowImageViewLayoutParams = (RelativeLayout.LayoutParams) userDownArrowImageView.getLayoutParams();

        userDownArrowImageViewLayoutParams.width = Tools.Dp2Px(this, 0);

        userDownArrowImageViewLayoutParams.setMarginEnd(Tools.Dp2Px(this, 0));

        userDownArrowImageView.setLayoutParams(userDownArrowImageViewLayoutParams);

        RelativeLayout.LayoutParams backToLoginButtonLayoutParams = (RelativeLayout.LayoutParams) backToLoginButton.getLayoutParams();

        backToLoginButtonLayoutParams.setMarginEnd(Tools.Dp2Px(this, 12));

        backToLoginButton.setLayoutParams(backToLoginButtonLayoutParams);

        // 隐藏用户头像和下拉图标
        userDownArrowImageView.setVisibility(View.INVISIBLE);

        userImageView.setVisibility(View.INVISIBLE);

        backToLoginButton.setText("登录示例直播平台>>");
    }



    /*******************************************************
     * Listeners Definitions
     *******************************************************/
    View.OnClickListener backToLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logged in: a dialog shows the user name with cancel and sign-out choices. Logged
            // out: the activity returns result code 1 to its caller and finishes.
            if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {

                final UserInformationDataAccessor userInformationDataAccessor = new UserInformationDataAccessor(PushStreamActivity.this);

                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(PushStreamActivity.this)
                        .setTitle("已登录用户")
                        .setMessage(userInformationDataAccessor.gainUserName())
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setNegativeButton("注销", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 清空注册信息
                                userInformationDataAccessor.clearAllUser();

                                // Sign-out clears stored users, flips the segment view to RTMP and
                                // drops the chosen channel. It also blanks the manager id both in
                                // memory and in storage, since gainLiveChannels appends that id to
                                // every next-page URL.
                                segmentView.setDefaultSide(SegmentView.SideEnum.RightSide);

                                ScreamConfiguration.shareScreamConfiguration().setCurrentChannelMap(null);

                                ScreamConfiguration.shareScreamConfiguration().setActManagerId("");

                                new UserInformationDataAccessor(PushStreamActivity.this).writeAckManagerKey("");

                                // 隐藏图标
                                hideUserInformationOfBackToLoginButton();
                            }
                        });

                loginAlertDialog.show();

            } else {
                setResult(AccountNameLogin);
                finish();
            }
        }
    };

    View.OnClickListener sureButtonListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (ScreamConfiguration.shareScreamConfiguration().getSegmentSide() == SegmentView.SideEnum.RightSide) {
                if (!ScreamConfiguration.shareScreamConfiguration().getRtmpUrl().toString().toLowerCase().startsWith("rtmp://")) {
                    Toast.makeText(PushStreamActivity.this, "非法流媒体地址", Toast.LENGTH_LONG).show();
                    return;
                }

                ScreamDataManager screamDataManager = new ScreamDataManager(PushStreamActivity.this);
                screamDataManager.writeInputRtmpUrl(ScreamConfiguration.shareScreamConfiguration().getRtmpUrl().toString());

            } else {

                // On the channel side, a channel must first have been picked from the list.
                if (ScreamConfiguration.shareScreamConfiguration().getCurrentChannelMap() == null) {
                    Toast.makeText(PushStreamActivity.this, "没有选择直播频道", Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // MainActivity is started for result, so onActivityResult runs when it returns and
            // resets the segment side.
            Intent intent = new Intent();

            intent.setClass(PushStreamActivity.this, MainActivity.class);

            PushStreamActivity.this.startActivityForResult(intent, PushScreamSureCome);
        }
    };

    TextWatcher rtmpTextChangedListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The text is the URL only on the RTMP segment (index 1). On the channel side the
            // field holds a channel name, which must not overwrite the stored URL.
            if (segmentView.getSelectedIndex() == 1) {

                ScreamConfiguration.shareScreamConfiguration().setRtmpUrl(new StringBuilder(rtmpEditText.getText().toString()));
            }
        }
    };


    /**
     * 用于接受点击事件的按钮
     */
    View.OnClickListener rtmpEditTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            LogManager.LogPushStreamActivityTagClass("用于接受点击事件的按钮");

            // Acts only on the channel side. Opening the list also restarts paging: the saved row
            // and the channel array are cleared and the first page is fetched again.
            if (ScreamConfiguration.shareScreamConfiguration().getSegmentSide() == SegmentView.SideEnum.LeftSide) {

                if (channelListView.getVisibility() == View.INVISIBLE) {   // 不可见时展开并重新加载
                    channelListView.setVisibility(View.VISIBLE);
                    // The value set here chooses the turn. Start 180 gives a 180-to-360 turn that
                    // leaves startDegree at 0 (open). Start 0 gives a 0-to-180 turn that leaves it
                    // at 180 (closed).
                    startDegree = 180;
                    currentChannelRow = 0;
                    ScreamConfiguration.shareScreamConfiguration().clearChannelsArray();
                    gainLiveChannels();
                } else {
                    channelListView.setVisibility(View.INVISIBLE);
                    startDegree = 0;
                }

                endDegree = startDegree + 180;

                updownImageView.startAnimation(rotationArrorAnimation());
            }
        }
    };


    /**
     * 上下小箭头
     */
    View.OnClickListener updownButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The animation is built, and startDegree advanced, before the check, so the check
            // reads the new value. After a 0-to-180 turn it is 180 and the list is hidden; after a
            // 180-to-360 turn it is back to 0 and the list is shown.
            updownImageView.startAnimation(rotationArrorAnimation());
            if (startDegree == 180) {
                channelListView.setVisibility(View.INVISIBLE);
            } else {
                channelListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 清空按钮点击事件监听者
     */
    View.OnClickListener clearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears both the shared URL and the field. The field's watcher then stores an empty
            // string again if the RTMP segment is selected.
            ScreamConfiguration.shareScreamConfiguration().setRtmpUrl(new StringBuilder(""));

            rtmpEditText.setText("");
        }
    };

    AdapterView.OnItemClickListener channelListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // position indexes the shared channel array directly. This holds because
            // loadChannelData builds the adapter over that same array.
            Map<String, Object> map = ScreamConfiguration.shareScreamConfiguration().getChannelsArray().get(position);

            String livestatusString = map.get("live_status").toString();

            // live_status is parsed as a double and truncated, so 1 or 1.0 counts as live and the
            // tap is ignored. Any other value selects the channel, shows its name and closes the
            // list with a 0-to-180 arrow turn.
            if ((int) Double.parseDouble(livestatusString) != 1) { // 不是直播状态
                ScreamConfiguration.shareScreamConfiguration().setCurrentChannelMap(map);
                rtmpEditText.setText(map.get("name").toString());
                channelListView.setVisibility(View.INVISIBLE);
                startDegree = 0;
                endDegree = 180;
                updownImageView.startAnimation(rotationArrorAnimation());
            }

        }
    };

    /**
     * 滚动到列表底部时加载更多频道
     */
    AbsListView.OnScrollListener channelListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int first, int visibleItemCount, int totalItemCount) {

            // Fires when the last item is visible, e.g. first 15 plus 5 visible rows equals a
            // 20-item array. An empty array returns early so the initial empty list does not start
            // paging. isLoadingMoreData keeps a second request from starting while one is pending.
            // first is saved so loadChannelData can restore this position after rebuilding the
            // adapter.
            if (first + visibleItemCount == ScreamConfiguration.shareScreamConfiguration().getChannelsArray().size()) {

                if (ScreamConfiguration.shareScreamConfiguration().getChannelsArray().size() == 0) {
                    return;
                }

                if (isLoadingMoreData == false) {
                    gainMoreChannels();
                }

                // 记录页面停留的位置
                currentChannelRow = first;
            }

        }
    };

    /**
     * 分辨率选择项回调
     */
    RadioGroup.OnCheckedChangeListener reslutionRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            // Each choice stores the resolution and resets the bitrate to that resolution's
            // default of 800, 1500 or 2500 kbps. setProgress goes through the SeekBar listener,
            // which stores the matching bitrate. Setting all three checked states by hand keeps
            // exactly one button checked.
            switch (i) {
                case R.id.pushscream_resolution480: {   // 480
                    ScreamConfiguration.shareScreamConfiguration().setResolutionType(ScreamConfiguration.ResolutionEnum.Preset640x480);
                    radioButton480.setChecked(true);
                    radioButton720.setChecked(false);
                    radioButton1080.setChecked(false);
                    bitRateBar.setProgress(gainForgedProgress(800));
                    progressTextView.setText("" + 800 + "kbps");
                }
                break;
                case R.id.pushscream_resolution720: {   // 720
                    ScreamConfiguration.shareScreamConfiguration().setResolutionType(ScreamConfiguration.ResolutionEnum.Preset1280x720);
                    radioButton480.setChecked(false);
                    radioButton720.setChecked(true);
                    radioButton1080.setChecked(false);
                    bitRateBar.setProgress(gainForgedProgress(1500));
                    progressTextView.setText("" + 1500 + "kbps");
                }
                break;
                case R.id.pushscream_resolution1080: {  //1080
                    ScreamConfiguration.shareScreamConfiguration().setResolutionType(ScreamConfiguration.ResolutionEnum.Preset1920x1080);
                    radioButton480.setChecked(false);
                    radioButton720.setChecked(false);
                    radioButton1080.setChecked(true);
                    bitRateBar.setProgress(gainForgedProgress(2500));
                    progressTextView.setText("" + 2500 + "kbps");
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * 帧率减少监听者
     */
    View.OnClickListener minusFrameButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps the shared frame rate down by one, then refreshes the button artwork and the
            // number shown.
            int tempFrameRate = ScreamConfiguration.shareScreamConfiguration().getFrameRate();
            tempFrameRate--;
            ScreamConfiguration.shareScreamConfiguration().setFrameRate(tempFrameRate);

            changeMinusPlusButtonBackground();
        }
    };

    /**
     * 帧率增加监听者
     */
    View.OnClickListener plusFrameButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Steps the shared frame rate up by one, then refreshes the button artwork and the
            // number shown.
            int tempFrameRate = ScreamConfiguration.shareScreamConfiguration().getFrameRate();
            tempFrameRate++;
            ScreamConfiguration.shareScreamConfiguration().setFrameRate(tempFrameRate);

            changeMinusPlusButtonBackground();
        }
    };

    /**
     * 用户点击返回按钮后的行为
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Logged in: back asks for confirmation, and "是" ends the app through
        // ExitThisApp.onTerminate. Logged out: back just finishes this activity. Other keys get the
        // default handling.
        if (ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                LogManager.LogPushStreamActivityTagClass("监听返回键");

                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(this)
                        .setTitle("退出应用")
                        .setMessage("您确定退出吗？")
                        .setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ExitThisApp.shareExitThisApp().onTerminate();
                            }
                        });

                loginAlertDialog.show();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /*******************************************************
     * Additional Methods
     *******************************************************/

    /**
     * 根据滑动条的值来换算真实的码率
     *
     * @param progress 滑动条刻度值
     * @return
     */
    private int gainRealProgress(int progress) {
        // Maps a bar position to kbps as 0.8 × progress + 500, truncated. Position 0 gives 500
        // kbps, 375 gives 800 and 2500 gives 2500.
        return (int) (0.8f * progress + 500);
    }

    /**
     * 根据默认的码率，返回滑动条的进度值
     *
     * @param defaultProgress
     * @return
     */
    private int gainForgedProgress(int defaultProgress) {
        // Inverse of gainRealProgress: (kbps − 500) / 0.8, truncated, e.g. 800 gives 375 and 2500
        // gives 2500. A rate below 500 gives a negative position.
        return (int) ((defaultProgress - 500) / 0.8f);
    }

    /**
     * 获取活动室频道
     */
    private void gainLiveChannels() {
        // Hides any HUD still shown before showing a new one, so repeated loads don't stack them.
        // Both callbacks hide it again.
        Hud.hideIndeterminedHud();

        Hud.showIndetermineHud(this);

        ActivityChannel.gainActivityChannels(this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                commonOperations();

                try {
                    ScreamConfiguration screamConfiguration = ScreamConfiguration.shareScreamConfiguration();

                    // A next_url containing the text null marks that there is no further page; it
                    // is stored as an empty string, which gainMoreChannels treats as nothing to
                    // load. Any other URL gets the manager id appended as an extra query
                    // parameter.
                    StringBuilder nextUrlString = new StringBuilder(response.getJSONObject("links").getString("next_url"));

                    if (nextUrlString == null || nextUrlString.toString().contains("null")) {
                        screamConfiguration.setNextPageUrl(new StringBuilder(""));
                    } else {
                        // 添加manager字段
                        nextUrlString.append("&manager=" + screamConfiguration.getActManagerId());
                        screamConfiguration.setNextPageUrl(nextUrlString);
                    }

                    //当前页数
                    screamConfiguration.setCurrentPage(response.getJSONObject("meta").getInt("current"));

                    // 总共页数
                    screamConfiguration.setTotalPage(response.getJSONObject("meta").getInt("total"));

                    // 是否最后一页，如果只有一页为最后一页
                    if (screamConfiguration.getTotalPage() == 1) {
                        // It is the last page when there is only one page or the current page
                        // equals the total, e.g. current 3 of 3. Current 2 of 3 leaves more to
                        // load.
                        screamConfiguration.setLastPage(true);
                    } else if (screamConfiguration.getCurrentPage() == screamConfiguration.getTotalPage()) {
                        screamConfiguration.setLastPage(true);
                    } else {
                        screamConfiguration.setLastPage(false);
                    }

                    // 频道集合
                    screamConfiguration.setChannelsArray(JsonSerialization.getArray("activities", JsonSerialization.getJsonRootMap(response)));

                    // 将数据加载到Listview
                    loadChannelData();

                } catch (Exception e) {
                    // A missing key or parse error is shown as a toast. Values stored before the
                    // failing key keep their new values.
                    Toast.makeText(PushStreamActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                commonOperations();

                // Failure only hides the HUD and shows the error. The list keeps whatever it
                // showed before.
                Toast.makeText(PushStreamActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            // A body that is not JSON (an HTML error page, plain text) takes the failure path.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            private void commonOperations() {
                Hud.hideIndeterminedHud();
            }
        });
    }

    /**
     * 获取更多数据
     */
    private void gainMoreChannels() {
        // The flag is set before the checks, so overlapping scroll callbacks see a request as
        // pending. An empty or "null" next URL, or the last page, clears it and stops.
        isLoadingMoreData = true;

        if (ScreamConfiguration.shareScreamConfiguration().getNextPageUrl().toString() == null || ScreamConfiguration.shareScreamConfiguration().getNextPageUrl().toString().equals("") || ScreamConfiguration.shareScreamConfiguration().getNextPageUrl().toString().equals("null")) {
            isLoadingMoreData = false;
            return;
        }

        if (ScreamConfiguration.shareScreamConfiguration().isLastPage()) {
            isLoadingMoreData = false;
            return;
        }

        // The HUD is shown only while the list is visible. Otherwise any HUD is hidden and the
        // page loads without one.
        if (channelListView.getVisibility() == View.VISIBLE) {
            Hud.showIndetermineHud(this);
        } else {
            Hud.hideIndeterminedHud();
        }

        // Requests the stored next URL, which already carries the manager parameter added when it
        // was saved.
        ActivityChannel.gainMoreActivityChannels(this, ScreamConfiguration.shareScreamConfiguration().getNextPageUrl().toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                commonOperations();

                try {
                    ScreamConfiguration screamConfiguration = ScreamConfiguration.shareScreamConfiguration();

                    // Paging fields are updated as in gainLiveChannels. The new activities are
                    // then appended to the shared array, not used to replace it, before the
                    // adapter is rebuilt.
                    StringBuilder nextUrlString = new StringBuilder(response.getJSONObject("links").getString("next_url"));

                    if (nextUrlString == null || nextUrlString.toString().contains("null")) {
                        screamConfiguration.setNextPageUrl(new StringBuilder(""));
                    } else {
                        // 添加manager
                        nextUrlString.append("&manager=" + screamConfiguration.getActManagerId());
                        screamConfiguration.setNextPageUrl(nextUrlString);
                    }

                    //当前页数
                    screamConfiguration.setCurrentPage(response.getJSONObject("meta").getInt("current"));

                    // 总共页数
                    screamConfiguration.setTotalPage(response.getJSONObject("meta").getInt("total"));

                    // 是否最后一页，如果只有一页为最后一页
                    if (screamConfiguration.getTotalPage() == 1) {
                        screamConfiguration.setLastPage(true);
                    } else if (screamConfiguration.getCurrentPage() == screamConfiguration.getTotalPage()) {
                        screamConfiguration.setLastPage(true);
                    } else {
                        screamConfiguration.setLastPage(false);
                    }

                    // 频道集合
                    screamConfiguration.addChannelsArray(JsonSerialization.getArray("activities", JsonSerialization.getJsonRootMap(response)));

                    // 将数据加载到Listview
                    loadChannelData();

                } catch (Exception e) {
                    Toast.makeText(PushStreamActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                commonOperations();

                LogManager.LogPushStreamActivityTagClass("加载更多直播频道失败——" + throwable.getLocalizedMessage());

                Toast.makeText(PushStreamActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            // A body that is not JSON (an HTML error page, plain text) takes the failure path.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            private void commonOperations() {
                // Runs on both success and failure, so the next scroll to the bottom can request
                // again.
                isLoadingMoreData = false;
                Hud.hideIndeterminedHud();
            }
        });
    }

    /**
     * 当segment view显示为channel list时，如果未登录会触发的提示定义
     */
    private void checkLoginStatusWhenSegmentLeft() {
        // Flips the segment view back to the RTMP side and offers to log in. "马上登录" finishes this
        // activity to return to the previous page; cancel leaves it open.
        if (!ScreamConfiguration.shareScreamConfiguration().isLoginStatus()) {
            // 还没有登陆
            segmentView.setDefaultSide(SegmentView.SideEnum.RightSide);

            AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("您还没有登录")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).setNegativeButton("马上登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();    // 返回之前的页面
                        }
                    });

            loginAlertDialog.show();
        }
    }

    /**
     * 根据帧率的条数更新按钮的图标
     */
    private void changeMinusPlusButtonBackground() {
        int frameRate = ScreamConfiguration.shareScreamConfiguration().getFrameRate();
        // Three ranges pick the artwork. 2 to 29 uses the normal minus and plus; exactly 30 uses
        // plus0; anything else (1 or below, or above 30) uses minus0. For example, a minus from 30
        // to 29 switches plus back to normal.
        if (frameRate < 30 && frameRate > 1) {
            minusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickminus);
            plusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickplus);
        } else if (frameRate == 30) {
            plusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickplus0);
            minusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickminus);
        } else {
            plusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickplus);
            minusFrameButton.setBackgroundResource(R.drawable.pushscreamframerateclickminus0);
        }

        frameRateTextView.setText(String.valueOf(frameRate));
    }


    /**
     * 定义动画效果
     *
     * @return 动画对象
     */
    private Animation rotationArrorAnimation() {
        // Builds a turn from startDegree to endDegree around the view's centre, then advances the
        // pair for the next call. 0→180 leaves 180/360, and 180→360 leaves 360, which the modulo
        // check folds back to 0/180. Callers therefore get alternating half turns, and
        // setFillAfter keeps the arrow at the end angle after the 200 ms run.
        RotateAnimation rotateAnimation =
                new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        startDegree += 180;
        endDegree = startDegree + 180;

        if (startDegree % 360 == 0) {
            startDegree = 0;
            endDegree = startDegree + 180;
        }

        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);

        return rotateAnimation;
    }
}
