/*
 * Runs the live-publishing screen: onCreate fills a recorder configuration map from the shared
 * stream settings and saved preferences, and the recorder receives that map with the preview
 * surface once the surface is created, then is stopped and reset when the surface goes away. The
 * capture button starts recording, but isRecording and the button image only switch to the live
 * state when the recorder reports an established connection; closed connections, reconnect
 * failures and errors switch them back. Fatal recorder errors tear the stream down, set result
 * code 2 and finish the activity. Enabling comments looks up a channel id over HTTP or asks for
 * one, subscribes the Rop stream to "comment-<id>", and each incoming JSON message is cleaned and
 * appended to the list. Touches drive tap-to-focus and pinch zoom, and a statistics timer
 * refreshes the bitrate label on the UI thread.
 */
package tv.ixtavik.publisher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.AlivcRecordReporter;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.crashlytics.android.Crashlytics;
import com.duanqu.qupai.logger.DataStatistics;
import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixtavik.publisher.customviews.SegmentView;
import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.ExitThisApp;
import tv.ixtavik.publisher.tools.LogManager;
import tv.ixtavik.publisher.tools.Tools;

/**
 * 推流页面
 */

@SuppressWarnings("all")
public class MainActivity extends Activity implements View.OnClickListener, Rop.RopMessageListener, StreamConfigFragment.OnStreamConfigChangeListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to
     * permissionCheck.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private final int PushScreamSureCome = 2;
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Recorder output-resolution indices; streamQuality holds one of these and is written into
     * mConfigure under "output-resolution".
     */
    public static final int RECORD_QUALITY_240P = 0;
    public static final int RECORD_QUALITY_360P = 1;
    public static final int RECORD_QUALITY_480P = 2;
    public static final int RECORD_QUALITY_540P = 3;
    public static final int RECORD_QUALITY_720P = 4;
    public static final int RECORD_QUALITY_1080P = 5;

    private LinearLayout rootLinearLayout;
    private Button btnShowComment;
    private Button backButton;

    /**
     * Whether the comment list is visible; seeded from preferences but the list itself always
     * starts hidden in initChatMessage.
     */
    private boolean mShowComment;
    private String streamUrl;
    /**
     * One of the RECORD_QUALITY_* values, produced by mapConfigReslutionToThisReslution or
     * replaced by the config fragment.
     */
    private int streamQuality;
    /**
     * Facing value returned by the recorder's switchCamera; 0 is the facing on which beauty is
     * forced off, and the value is persisted under "cameraFacing".
     */
    private int cameraFacing;

    private boolean mBeautyOpen;
    private boolean mFlashOpen;
    private TextView bitrateLabel;
    private Button swtBtn;
    private Button startBtn;
    private Button flashBtn;
    private Button beautyBtn;
    private Button menuBtn;

    private Surface mPreviewSurface;
    private ListView mLVComments;
    private ArrayList<ChatMessage> mChatMessages;
    private ChatMessageAdapter mChatMessageAdapter;
    private SharedPreferences mSettings;

    /*推流音视频相关*/
    private AlivcMediaRecorder mMediaRecorder;

    /**
     * Size from the last surfaceChanged; both stay 0 until then, which disables tap-to-focus.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Drives mReportListener; started in onCreate and stopped in onDestroy.
     */
    private DataStatistics mDataStatistics = new DataStatistics(1000);
    private AlivcRecordReporter mRecordReporter;

    /*聊天服务相关*/
    private Rop mChatStream;

    /**
     * Recorder settings passed to prepare each time the preview surface is created, so edits made
     * later only apply on the next surface creation.
     */
    private Map<String, Object> mConfigure = new HashMap<>();
    /**
     * True only between an established-connection status and any stop; the back button uses it to
     * decide whether to confirm.
     */
    private boolean isRecording = false;

    /**
     * Tracks whether the control panel is currently slid out by rootLinearLayoutListener.
     */
    private boolean isFullScreen = false;

    /**
     * Releases the recorder, stops the statistics timer and closes the chat stream; all three are
     * created in onCreate, so they are non-null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaRecorder.release();
        mDataStatistics.stop();
        mChatStream.Close();
        LogManager.LogMainActivityClass("推流页面被释放了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before anything else so failures later in onCreate are
        // captured.
        Fabric.with(this, new Crashlytics());
        // Registers this activity so the back-key exit dialog can close the whole app through
        // ExitThisApp.
        ExitThisApp.shareExitThisApp().addActivity(this);
        setContentView(R.layout.activity_main);
        // Runtime permissions only exist from API 23; earlier devices get them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck();
        }

        // Must come before getExtraData, which reads cameraFacing and showComment from these
        // preferences.
        mSettings = getPreferences(Context.MODE_PRIVATE);
        getExtraData();
        // initView needs streamUrl, streamQuality and mShowComment from getExtraData for the
        // fragment arguments.
        initView();

        /*加载推流音视频的录制单例 并初始化*/
        mMediaRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        // The recorder is created and initialised before the surface callback is attached, because
        // surfaceCreated immediately calls prepare on it.
        mMediaRecorder.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 录制设置横屏
        _CameraSurface = findViewById(R.id.camera_surface);
        // The surface callbacks fire after onCreate returns, so mConfigure is fully populated by
        // the time surfaceCreated passes it to prepare.
        _CameraSurface.getHolder().addCallback(_CameraSurfaceCallback);
        _CameraSurface.setOnTouchListener(_CameraSurfaceTouchListener);

        mDetector = new GestureDetector(_CameraSurface.getContext(), mGestureListener);
        mScaleDetector = new ScaleGestureDetector(_CameraSurface.getContext(), mScaleGestureListener);

        // Reporter and listener are wired before the timer starts so the first report already has
        // something to read.
        mDataStatistics.setReportListener(mReportListener);
        mRecordReporter = mMediaRecorder.getRecordReporter();
        mDataStatistics.start();
        mMediaRecorder.setOnRecordStatusListener(mRecordStatusListener);
        mMediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mMediaRecorder.setOnRecordErrorListener(mOnErrorListener);

        mConfigure.put("frame-rate", ScreamConfiguration.shareScreamConfiguration().getFrameRate());  //帧率
        mConfigure.put("camera-facing", cameraFacing);    //前后摄像头
        mConfigure.put("output-resolution", streamQuality);   //分辨率
        // Bitrate setting times 1000 gives the target; min is half, max is double. For a setting
        // of 800: min 400000, best and initial 800000, max 1600000.
        mConfigure.put("min-video-bitrate", (int)Math.round(ScreamConfiguration.shareScreamConfiguration().getBitRate()*1000*0.5));
        mConfigure.put("best-bitrate",ScreamConfiguration.shareScreamConfiguration().getBitRate()*1000);   //码率
        mConfigure.put("initial-video-bitrate",ScreamConfiguration.shareScreamConfiguration().getBitRate()*1000);  //码率
        mConfigure.put("max-video-bitrate",ScreamConfiguration.shareScreamConfiguration().getBitRate()*1000*2);   //码率

        /*打印推流配置*/
        LogManager.LogMainActivityClass("帧率 ：" + ScreamConfiguration.shareScreamConfiguration().getFrameRate());
        LogManager.LogMainActivityClass("码率 ：" + ScreamConfiguration.shareScreamConfiguration().getBitRate());
        LogManager.LogMainActivityClass("分辨率 : " + streamQuality);

        // Fixed camera limits applied on every prepare regardless of the stream settings.
        mConfigure.put("max-zoom-level", 5);  //最大缩放级别
        mConfigure.put("display-rotation", 90);
        mConfigure.put("exposure-compensation", 20); //曝光度
        initChatMessage();//初始化聊天小助手
    }

    /**
     * 方法功能： 将配置中的分辨率映射为推流分辨率档位
     */
    private int mapConfigReslutionToThisReslution(ScreamConfiguration.ResolutionEnum realResolution){
       // Only 720p and 1080p presets map directly; every other preset falls back to the 480p
       // index, e.g. Preset1920x1080 gives 5, anything unlisted gives 2.
       switch (realResolution){
           case Preset1280x720:
               return RECORD_QUALITY_720P;
           case Preset1920x1080:
               return RECORD_QUALITY_1080P;
           default:
               return RECORD_QUALITY_480P;
       }
    }

    /**
     * Reads the publish URL, camera facing, quality and comment flag; must run after mSettings is
     * assigned.
     */
    private void getExtraData() {
        // The left segment takes the address from the selected channel's map entry
        // "rtmp_publish_addr"; any other side uses the manually configured RTMP URL.
        if (ScreamConfiguration.shareScreamConfiguration().getSegmentSide()== SegmentView.SideEnum.LeftSide){
            streamUrl = ScreamConfiguration.shareScreamConfiguration().getCurrentChannelMap().get("rtmp_publish_addr").toString();
        }else{
            streamUrl = ScreamConfiguration.shareScreamConfiguration().getRtmpUrl().toString();
        }
        LogManager.LogMainActivityClass(streamUrl);
        // Defaults to facing 0 on first launch; the value is written back whenever the camera is
        // switched.
        cameraFacing = mSettings.getInt("cameraFacing", 0);
        streamQuality = mapConfigReslutionToThisReslution(ScreamConfiguration.shareScreamConfiguration().getResolutionType());
        mShowComment = mSettings.getBoolean("showComment", false);
    }


    /**
     * 初始化视图
     * 遍历所有UI控件，设置监听。
     */
    private void initView() {
        // The config dialog is prepared here but only shown when the capture button is pressed
        // with an empty streamUrl.
        fm = getFragmentManager();
        mStreamFragment = new StreamConfigFragment();
        Bundle args = new Bundle();
        args.putString("url", streamUrl);
        args.putInt("quality", streamQuality);
        args.putBoolean("showComment", mShowComment);
        mStreamFragment.setArguments(args);

        startBtn = findViewById(R.id.btn_start_capture);
        flashBtn = findViewById(R.id.btn_flash);
        beautyBtn = findViewById(R.id.btn_beauty);
        swtBtn = findViewById(R.id.btn_switch_camera);
        btnShowComment = findViewById(R.id.btn_show_comment);
        backButton = findViewById(R.id.button);
        // The back button and the root layout have dedicated listeners; the other buttons share
        // this activity's onClick, which dispatches on view id.
        backButton.setOnClickListener(backButtonListener);
        bitrateLabel = findViewById(R.id.bitrate_label);
        rootLinearLayout = findViewById(R.id.main_rootLinearlayout);
        rootLinearLayout.setOnClickListener(rootLinearLayoutListener);
        startBtn.setOnClickListener(this);
        flashBtn.setOnClickListener(this);
        beautyBtn.setOnClickListener(this);
        swtBtn.setOnClickListener(this);
        btnShowComment.setOnClickListener(this);
    }


    /**
     * 初始化聊天小助手
     * 加载聊天ListView，设置适配器。
     * 这些视图控件是用来显示对应的聊天内容到对应聊天框中的。
     */
    private void initChatMessage() {
        // The adapter is bound to this list, and OnMessage adds to it through the adapter.
        mChatMessages = new ArrayList<>();
        mChatMessageAdapter = new ChatMessageAdapter(this, mChatMessages);
        mLVComments = findViewById(R.id.lvComment);
        mLVComments.setAdapter(mChatMessageAdapter);
        // Hidden regardless of mShowComment; only the comment button or the manual dialog change
        // visibility.
        mLVComments.setVisibility(View.INVISIBLE);
        // The chat stream is created idle; it starts listening only after a channel id is resolved
        // in loadCommentConfig or loadCommentByManual.
        mChatStream = new Rop();
    }

    /**
     * 请求相机，麦克风的权限。
     */
    private void permissionCheck() {
        // Starts as granted and flips to denied if any one permission is missing, so a single
        // missing permission requests both.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        for (String str : permissionManifest) {
            // 如果有一个权限未被允许。
            if (PermissionChecker.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                permissionCheck = PackageManager.PERMISSION_DENIED;
            }
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult; this activity keeps running
            // meanwhile and does not wait for it.
            ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
        }
    }


    private void startVideoStream(String url) {
        String addr = "rtmp://video.site.example/watch/" + url;
        if(url.contains("rtmp://")){
            addr = url;
        }
        // isRecording is not set here; it only becomes true when the connection-established status
        // arrives.
        mMediaRecorder.startRecord(addr);
    }

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Passes the per-event scale factor, so zoom changes incrementally as the pinch moves.
            mMediaRecorder.setZoom(detector.getScaleFactor(), null);
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep delivering onScale for this gesture.
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Keeps the screen awake while the preview surface exists.
            surface.setKeepScreenOn(true);
            mPreviewSurface = surface.getSurface();
            // Prepare uses the mConfigure contents at this moment, so camera facing or resolution
            // changes take effect on the next surface creation.
            mMediaRecorder.prepare(mConfigure, mPreviewSurface);  //预览数据prepare
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
            // Width and height are also kept for tap-to-focus, which normalises touch coordinates
            // by them.
            mMediaRecorder.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Stops any live stream and resets the recorder; after this the recorder must be
            // prepared again, which happens on the next surfaceCreated.
            mPreviewSurface = null;
            Toast.makeText(MainActivity.this,"停止推流",Toast.LENGTH_SHORT).show();
            mMediaRecorder.stopRecord();
            isRecording = false;
            startBtn.setBackgroundResource(R.drawable.ic_video_stop);
            mMediaRecorder.reset();
        }
    };

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Skips focusing until surfaceChanged has supplied a size, avoiding division by zero.
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                // Converts the tap into a 0..1 position; a tap at (640, 360) on a 1280x720 preview
                // focuses at (0.5, 0.5).
                float x = motionEvent.getX() / mPreviewWidth;
                float y = motionEvent.getY() / mPreviewHeight;
                mMediaRecorder.focusing(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }
    };

    private View.OnTouchListener _CameraSurfaceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Both detectors see every event, and returning true keeps the surface receiving the
            // rest of each gesture.
            mDetector.onTouchEvent(motionEvent);
            mScaleDetector.onTouchEvent(motionEvent);
            return true;
        }
    };

    private OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {
        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onDeviceAttachFailed(int i) {

        }

        @Override
        public void onSessionAttach() {
            // Focuses on the frame centre, using the same normalised coordinates as tap-to-focus.
            mMediaRecorder.focusing(0.5f, 0.5f);
        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onIllegalOutputResolution() {
            Toast.makeText(MainActivity.this, R.string.illegal_output_resolution, Toast.LENGTH_SHORT).show();
        }
    };

    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkBusy() {
            // Only warns; the stream keeps running.
            Toast toast = Toast.makeText(MainActivity.this,"当前网络状态极差，已无法正常流畅直播，确认要继续直播吗？",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
            TextView v = toast.getView().findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            toast.show();
            Log.d("LiveRecord", "=== onNetworkBusy ===");
        }

        @Override
        public void onNetworkFree() {
            Log.d("LiveRecord", "=== onNetworkFree ===");
        }

        @Override
        public void onConnectionStatusChange(int status) {
            switch (status) {
                case 1: // 连接开始
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_START ===");
                    break;
                case 4: // 连接关闭
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_CLOSED ===");
                    Toast.makeText(MainActivity.this, "Live stream connection is closed!", Toast.LENGTH_SHORT).show();
                    mMediaRecorder.stopRecord();
                    isRecording = false;
                    startBtn.setBackgroundResource(R.drawable.ic_video_stop);
                    break;
                case 2: // 连接建立
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_ESTABLISHED ===");
                    Toast.makeText(MainActivity.this,"推流成功!",Toast.LENGTH_SHORT).show();
                    // The only place isRecording becomes true, so the start button shows the live
                    // state only once the server connection exists.
                    isRecording = true;
                    startBtn.setBackgroundResource(R.drawable.ic_video_start);
                    break;
                default:
                    Toast.makeText(MainActivity.this, "Live stream connection change -->" + status, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public boolean onNetworkReconnectFailed() {
            Toast.makeText(MainActivity.this,"重连失败",Toast.LENGTH_SHORT).show();
            // Stops the stream and resets the UI to the idle state without leaving the page.
            mMediaRecorder.stopRecord();
            isRecording = false;
            startBtn.setBackgroundResource(R.drawable.ic_video_stop);
            return true;
        }
    };

    private OnLiveRecordErrorListener mOnErrorListener = new OnLiveRecordErrorListener() {

        @Override
        public void onError(int i) {
            // Most codes end the page: finishThisActivity stops and resets the recorder and sets
            // result 2, then finish closes the activity; a timeout only stops the stream and the
            // auth case only warns.
            switch (i) {
                case -1:
                    Toast.makeText(MainActivity.this,"权限不足",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -5:
                    Toast.makeText(MainActivity.this,"IO出错",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -12:
                    Toast.makeText(MainActivity.this,"内存不足",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -22:
                    Toast.makeText(MainActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -32:
                    Toast.makeText(MainActivity.this,"管道错误",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -101:
                    Toast.makeText(MainActivity.this,"网络不可用",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                case -104:
                    Toast.makeText(MainActivity.this,"服务关闭",Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                    break;
                // Unlike the fatal codes, the page stays open so the user can press start again.
                case -110: // 连接超时
                    Toast.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    mMediaRecorder.stopRecord();
                    isRecording = false;
                    startBtn.setBackgroundResource(R.drawable.ic_video_stop);
                    break;
                case -1313558101: // 鉴权失败
                    Log.i("LiveRecord", "==== live auth failed, need new auth key ====");
                    Toast.makeText(MainActivity.this, "live auth failed, need new auth key", Toast.LENGTH_SHORT).show();
                    break;
                // With no break, the toast is followed by the default branch's log and teardown.
                case -111: // 连接被拒绝，继续执行 default
                    Toast.makeText(MainActivity.this, "连接被拒绝", Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    finish();
                default:
                    // Any unlisted error code is treated as fatal and closes the page.
                    Log.i("LiveRecord", "=== Live stream connection error-->" + i + " ===");
                    finishThisActivity();
                    finish();
                    break;
            }
        }
    };

    DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {
        @Override
        public void onInfoReport() {
            // Hands the update to the UI thread, since only that thread may touch the TextView.
            runOnUiThread(mLoggerReportRunnable);
        }
    };

    private Runnable mLoggerReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecordReporter != null) {
                // Scales the reporter value by 8 and then divides by 1000 before appending "kbps";
                // 250000 shows as "2000kbps".
                bitrateLabel.setText(mRecordReporter.getLong(4) * 8 / 1000 + "kbps");
            }
        }
    };

    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;

    private SurfaceView _CameraSurface;

    private FragmentManager fm;
    private StreamConfigFragment mStreamFragment;

    View.OnClickListener backButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            LogManager.LogMainActivityClass("在推流页面点击退到设置页面");
            // While live, leaving needs confirmation; otherwise the page closes at once, and
            // finishing leads to surfaceDestroyed and onDestroy, which stop and release the
            // recorder.
            if (isRecording){
                AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("警告")
                        .setMessage("这一行为会停止推流")
                        .setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LogManager.LogMainActivityClass("在推流页面点击了退出");
                               // The negative button carries the confirming label, so this is the
                               // path that actually leaves the page.
                               finish();
                            }
                        });
                loginAlertDialog.show();
            }else{
                finish();
            }
        }
    };

    View.OnClickListener rootLinearLayoutListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            ConstraintLayout constraintLayout = findViewById(R.id.main_rootconstraintlayout);
            // Each tap slides the control panel 60dp right or back; setFillAfter keeps it in its
            // end position after the 200 ms animation.
            float translateDistance = Tools.Dp2Px(MainActivity.this,60);
            // Slides back from the shifted offset to 0 and marks the panel as shown.
            if (isFullScreen){
                TranslateAnimation translate = new TranslateAnimation(translateDistance, 0, 0, 0);
                translate.setDuration(200);
                translate.setFillAfter(true);
                constraintLayout.startAnimation(translate);
                isFullScreen = false;
            }else{
                // Slides out from 0 to the shifted offset and marks the panel as hidden.
                TranslateAnimation translate = new TranslateAnimation( 0, translateDistance, 0, 0);
                translate.setDuration(200);
                constraintLayout.startAnimation(translate);
                translate.setFillAfter(true);
                constraintLayout.startAnimation(translate);
                isFullScreen = true;
            }
        }
    };

    /**
     * 方法功能： 统一点击处理逻辑
     * 处理所有控件可能会有的点击事件
     * 以及点击的业务逻辑
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flash:
                // Flag 8 toggles the flash on the recorder; the icon mirrors mFlashOpen.
                if (mFlashOpen) {
                    mMediaRecorder.removeFlag(8); // 闪光灯
                    mFlashOpen = false;
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_off);
                } else {
                    mMediaRecorder.addFlag(8);
                    mFlashOpen = true;
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_on);
                }
                break;
            case R.id.btn_switch_camera:
                // switchCamera returns the new facing; facing 0 turns beauty off and resets its
                // button to match.
                cameraFacing = mMediaRecorder.switchCamera();
                if (cameraFacing == 0) {
                    mMediaRecorder.removeFlag(1); // 美颜
                    mBeautyOpen = false;
                    beautyBtn.setBackgroundResource(R.drawable.ic_beauty_off);
                }
                // Persisting the facing lets getExtraData restore it next time, and updating
                // mConfigure makes the next prepare use it.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt("cameraFacing", cameraFacing);
                editor.apply();
                mConfigure.put("camera-facing", cameraFacing);
                break;
            case R.id.btn_show_comment:
                // Turning comments off only hides the list; the chat stream keeps any subscription
                // it already has.
                if (mShowComment) {
                    mShowComment = false;
                    mLVComments.setVisibility(View.INVISIBLE);
                    btnShowComment.setBackgroundResource(R.drawable.ic_comment_off);
                    Toast.makeText(this, "评论关闭", Toast.LENGTH_SHORT).show();
                } else {
                    mShowComment = true;
                    mLVComments.setVisibility(View.VISIBLE);
                    btnShowComment.setBackgroundResource(R.drawable.ic_comment_on);
                    // Turning comments on resolves the chat channel, which may show the
                    // manual-entry dialog.
                    loadCommentConfig();
                    Toast.makeText(this, "评论开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_start_capture:
                // With no URL configured, the config dialog is shown instead, and
                // OnStreamConfigChange supplies the URL.
                if (streamUrl.equals("")) {
                    mStreamFragment.show(fm, "streamConfigDialog");
                } else
                //如果正在直播
                if (isRecording) {
                    //停止录制
                    mMediaRecorder.stopRecord();
                    // Stopping is immediate here, whereas the live state only appears later
                    // through the connection status callback.
                    isRecording = false;
                    startBtn.setBackgroundResource(R.drawable.ic_video_stop);
                } else {
                    startVideoStream(streamUrl);
                }
                break;
            case R.id.btn_beauty:
                // Flag 1 toggles beauty, the same flag that switching to facing 0 removes.
                if (mBeautyOpen) {
                    mMediaRecorder.removeFlag(1);
                    mBeautyOpen = false;
                    beautyBtn.setBackgroundResource(R.drawable.ic_beauty_off);
                    Toast.makeText(this, "美颜关闭", Toast.LENGTH_SHORT).show();
                } else {
                    mMediaRecorder.addFlag(1);
                    mBeautyOpen = true;
                    beautyBtn.setBackgroundResource(R.drawable.ic_beauty_on);
                    Toast.makeText(this, "美颜开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Asks the server which activity id belongs to the current stream URL; the URL is encoded so
     * its own query characters survive.
     */
    private void loadCommentConfig() {

        Fuel.get("http://site.example/system.php?a=GetActIdByStreamUrl&url=" + Uri.encode(streamUrl))
                .responseString(new Handler<String>() {
                    @Override
                    public void failure(Request request, Response response, FuelError error) {
                        // Network failure, a non-"y" status and unparsable JSON all fall back to
                        // asking the user for the id.
                        loadCommentByManual();
                    }

                    @Override
                    public void success(Request request, Response response, String s) {
                        try {
                            JSONObject ret = new JSONObject(s);
                            // A response like {"status":"y","id":42} subscribes to channel
                            // "comment-42".
                            if (ret.getString("status").equals("y")){
                                Integer id = ret.getInt("id");
                                mChatStream.Listen("comment-" + id.toString(),MainActivity.this);
                            }else{
                                loadCommentByManual();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadCommentByManual();
                        }
                    }
                });
    }

    private void loadCommentByManual() {
        // Numeric keyboard only; the trimmed text is used as the channel id without further
        // checking.
        final EditText editor = new EditText(this);
        editor.setInputType(InputType.TYPE_CLASS_NUMBER);
        editor.setText("");
        AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(this)
                .setTitle("请输入示例直播频道ID:").setView(editor)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String actId = editor.getText().toString().trim();
                        // Subscribes with the same "comment-" prefix as the automatic lookup.
                        mChatStream.Listen("comment-" + actId,MainActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reverts the comment toggle so the button, flag and list match
                        // the disabled state.
                        btnShowComment.setBackgroundResource(R.drawable.ic_comment_off);
                        mShowComment = false;
                        mLVComments.setVisibility(View.INVISIBLE);
                    }
                });
        loginAlertDialog.show();
    }


    /**
     * 结束当前推流界面。
     * 并返回值到调用此Activity的Activity中。
     * 返回值为2
     */
    private void finishThisActivity(){
        // Stops and resets the recorder and marks the page idle; callers must still call finish,
        // which every error branch does right after.
        mPreviewSurface = null;
        mMediaRecorder.stopRecord();
        mMediaRecorder.reset();
        isRecording = false;
        startBtn.setBackgroundResource(R.drawable.ic_video_stop);
        // The calling activity receives result code 2 when this page closes after a fatal recorder
        // error.
        setResult(2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Shows one toast per denied permission; the page stays open, and recorder errors
                // handle a missing permission later.
                for (int ret = 0; ret < permissions.length; ret++) {
                    if (grantResults[ret] == PackageManager.PERMISSION_DENIED) {
                        int msg = 0;

                        if (Manifest.permission.CAMERA.equals(permissions[ret])) {
                            msg = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[ret])) {
                            msg = R.string.no_record_audio_permission;
                        }

                        // msg stays 0 for any permission other than camera or audio, so nothing is
                        // shown for those.
                        if (msg != 0) {
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnStreamConfigChange(String url,int quality) {
        // The new values only reach the recorder on the next prepare, since mConfigure is read in
        // surfaceCreated.
        streamUrl = url;
        streamQuality = quality;
        mConfigure.put("output-resolution", quality);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; confirming exits the whole app through ExitThisApp rather than
        // just this page.
        if (keyCode == KeyEvent.KEYCODE_BACK){/*监听返回键*/
            LogManager.LogPushStreamActivityTagClass("监听返回键");
            AlertDialog.Builder loginAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("退出应用").setMessage("您确定退出吗？")
                    .setPositiveButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNegativeButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogManager.LogMainActivityClass("在推流页面点击了退出");
                            ExitThisApp.shareExitThisApp().onTerminate();
                        }
                    });
            loginAlertDialog.show();
            // Returning true stops the default back handling from finishing the activity behind
            // the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnMessage(String msg) {
        // Expects "username", "message" and "avatar"; if any is missing the JSONException is
        // logged and the message is dropped.
        try {
            JSONObject comment = new JSONObject(msg);
            String username = comment.getString("username");
            String message = comment.getString("message");
            String avatar = comment.getString("avatar");
            if (!avatar.contains("http")) {
                avatar = "http://site.example" + avatar;
            }
            // Rewrites single-quoted relative asset paths inside the HTML message to absolute
            // ones.
            message = message.replaceAll("'/assets/", "'http://site.example/assets/");

            // Non-greedy matching removes each single-quoted img tag with width and height
            // separately rather than everything between the first and last tag.
            String regularString = "<img src='.*?' width='.*?' height='.*?'/>";
            message = message.replaceAll(regularString, "");
            ChatMessage newComment = new ChatMessage(avatar, username, message);
            mChatMessageAdapter.add(newComment);
            // Scrolls so the newest comment is visible.
            mLVComments.setSelection(mChatMessageAdapter.getCount() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
