/*
 * Runs an on-camera liveness check in which the user performs a short, randomly ordered list of
 * face actions. The main thread copies each front-camera preview frame into a shared buffer under
 * lockObject. A background loop in run() passes the newest frame to the static FaceAr detector and
 * posts message codes to the handler, which changes the UI and state on the main thread. First the
 * loop collects a sharp face image (hasFirstImage reaching CHECK_FIRST_IMAGE_COUNT), which posts
 * FACE_BEST; FACE_NEXT then plays each action from livingTypeArray, and FACE_SUCCESS or FACE_ERROR
 * ends it through onEndLiving. openCamera must compute previewSize and the surface size before
 * initSdk, because createClipRect reads them.
 */
package com.lorritor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.SdkService;
import com.lorritor.SdkTasks;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.LivingComponent;
import com.lorritor.module.Action;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.SendFileResponse;
import com.lorritor.module.SuperBean;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.BitmapUtil;
import com.lorritor.util.DebugLog;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.FVSdk;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.Size;
import com.lorritor.util.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.widget.CircleSurfaceView;
import com.lorritor.widget.CircleSurfaceViewOver;
import com.google.gson.Gson;
import com.lianlian.face.FaceAr;
import com.lianlian.face.FaceInfo;
import com.lianlian.face.ImageUtil;
import com.lianlian.face.LLBitmap;
import com.lianlian.face.LLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体认证
 */

public class LivenessFragment extends BaseFragment implements Runnable {
    private static final String TAG = "LivenessFragment";

    /**
     * Message codes for the handler. The detection thread and the face listener post them so that
     * every UI change and every state reset runs on the main thread. FACE_TIMEOUT and FACE_OUT
     * both forward to FACE_ERROR, with arg1 set to 2 and 3.
     */
    private static final int FACE_ERROR = 10002;
    private static final int FACE_NEXT = 10003;
    private static final int FACE_START = 10004;
    /**
     * Posted once enough sharp frames are collected, or once the collection window runs out with
     * some image in hand. It starts the first action only while isFirst is still true.
     */
    private static final int FACE_BEST = 10005;
    private static final int FACE_SUCCESS = 10001;
    private static final int FACE_OUT = 10007;
    private static final int FACE_EXIT = 10009;
    private static final int FACE_BEST_FAIL = 10011;
    /**
     * Handling this code schedules it again 5000 ms later. FACE_START, FACE_BEST and FACE_EXIT
     * cancel any pending copy.
     */
    private static final int FACE_GET_FAIL = 10012;

    /**
     * Posted by the detection loop when an action runs longer than TIME_OUT; the handler turns it
     * into FACE_ERROR with arg1 2.
     */
    private static final int FACE_TIMEOUT = 10006;
    /**
     * Milliseconds since actionStartTime before an action times out. showLongTimeTip uses the same
     * span, measured from mTimeLiveBegin, to mark an action as long-running.
     */
    private static final long TIME_OUT = 10000;
    /**
     * During this many milliseconds after actionFaceStartTime, only a best score of at least
     * HEIGHT_CLARITY_VALUE counts at once. After it, scores of at least NORMAL_CLARITY_VALUE count
     * too. Once 500 ms more have passed, the window closes and the loop posts a hint or FACE_BEST.
     */
    private static final long BEST_FAILED_TIME_OUT = 3000;

    //人脸过大，回调消息
    private static final int FACE_MAX_OUT = 10014;
    //人脸过小，回调消息
    private static final int FACE_MIN_OUT = 10015;
    //人脸过大百分比
    public static float MAX_FACE_SIZE_PERCENT = 0.6f;
    //人脸过小百分比
    public static float MIN_FACE_SIZE_PERCENT = 0.4f;

    /**
     * Crop rectangle of the last frame scored for sharpness. resetBestLiveBitmap re-crops the
     * oldest buffered frame with it.
     */
    private Rect clipBestRect;

    //清晰度阈值
    private final static float HEIGHT_CLARITY_VALUE = 15f;
    /**
     * Lower sharpness score, also passed to byte2BitmapByCheck as its threshold. A score between
     * this and HEIGHT_CLARITY_VALUE is only parked in hasFirstNormalImage until the grace window
     * ends.
     */
    private final static float NORMAL_CLARITY_VALUE = 10f;
    /**
     * Count of accepted sharp frames. Pose detection, onLoseFace and realStartLive all wait until
     * it reaches CHECK_FIRST_IMAGE_COUNT. FACE_ERROR sets it back to 0, so collection runs again
     * before the next action can be detected.
     */
    private int hasFirstImage = 0;
    /**
     * Frames whose best score fell in the normal band during the grace window. They are folded
     * into hasFirstImage in one step once the window has passed.
     */
    private int hasFirstNormalImage = 0;
    /**
     * With 5, five accepted frames finish collection. For example, five frames at score 15 or more
     * within the first 3000 ms.
     */
    private int CHECK_FIRST_IMAGE_COUNT = 5;

    /**
     * Start of the current sharp-image window. A value of 0 means the window restarts at the next
     * qualifying frame.
     */
    private long actionFaceStartTime;
    /**
     * Time at which the face first stopped qualifying for collection. The blurry and too-far hints
     * need 1500 ms of this; 0 means it is not set.
     */
    private long actionFaceStartRestTime = 0;

    //清晰图片
    private LLBitmap bestBitmap;
    /**
     * Set only after the camera opens successfully. superReal reports the milliseconds since then
     * as sdk_expend_time.
     */
    private long expendTimeStart = 0;

    /**
     * 活体总失败次数
     */
    public static int faceOutTimes = 0;
    /**
     * Static, like faceOutTimes, so the count is shared by every instance. FACE_TIMEOUT increments
     * it; start() and each successful action set it back to 0.
     */
    public static int timeOutTimes = 0;

    /**
     * 预览尺寸
     */
    private Size previewSize;

    /**
     * Layout-parameter size chosen for the preview view in openCamera. createClipRect converts it
     * into preview pixels.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private TextView tvStart;
    private TextView tv_tip_start;
    private TextView tvLongTimeTip;
    private CheckBox checkBox;
    //调试视频保存
    private TextView tv_save;

    private CircleSurfaceView surfaceView;
    private CircleSurfaceViewOver surfaceViewOver;
    private FrameLayout tipLayout;
    private TextView tvIdentifyStep;
    private ImageView iv_identify;
    private View maskBackground;

    private boolean mIsStarted;
    /**
     * Loop condition of run(). It is set before the thread starts and cleared when the last action
     * passes or the fragment is destroyed.
     */
    private boolean isRunning = false;
    /**
     * True between onResume and onPause. The no-face toast for FACE_GET_FAIL is shown only while
     * it is set.
     */
    private boolean isActionActive = true;
    /**
     * Set once the last action passes. After that, surfaceCreated no longer reopens the camera and
     * a failed action no longer resets progress.
     */
    private boolean isLiveSucceed = false;
    /**
     * Cleared by the first showTip call, so FACE_BEST can start the action sequence only once.
     */
    private boolean isFirst = true;
    private boolean isCameraOpen = false;


    /**
     * Set by start(). Preview frames are dropped until then, so nothing is detected or collected
     * before the user taps start.
     */
    private boolean isStart = false;
    private boolean isRestart = false;
    /**
     * Keeps a timeout from being posted twice. It is set together with isRestarting and cleared by
     * FACE_START.
     */
    private boolean isActionTimeout = false;
    /**
     * True from FACE_START until FACE_ERROR. Pose results, timeouts and lost-face events only
     * count while it is set.
     */
    private boolean isDetecting = false;
    /**
     * Set while a failure is being handled. It blocks further lost-face messages and pose updates
     * until the next FACE_START.
     */
    private boolean isRestarting = false;

    /**
     * Index of the current action in both livingTypeArray and poses.
     */
    private int mPosition = 0;
    /**
     * Counts frames that show more than one face. Every fifth such frame posts FACE_ERROR, and the
     * count starts again.
     */
    private int mutilFaceIndex;

    //活体失败次数
    private int mLiveTimes = 0;

    private Camera mCamera;
    /**
     * Static and set only when FaceAr.init succeeds on the first try. releaseSdk calls release()
     * only when it is set.
     */
    private static boolean isFaceInitialize = false;
    /**
     * Static, so it is shared across instances. run() and releaseSdk use it under lockObject;
     * initSdkOnly replaces it under syncObject.
     */
    private static FaceAr mSdk;
    /**
     * Created with the first processed frame. faceDet fills it on the detection thread, and the
     * handler reads its errorString.
     */
    private FaceInfo faceInfo;
    private static final Object syncObject = new Object();

    //最新一帧预览数据
    private byte[] data;

    /**
     * Incremented for each copied frame. run() works only when threadIndex lags it, then jumps to
     * it, so frames that arrive during a slow detection are skipped, not queued.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;

    private int cameraUseTimeIndex = 0;
    private int useTimeIndex = 0;

    // Guards the frame and the static mSdk: detection and release both hold it.
    private static final Object lockObject = new Object();

    /**
     * Ring buffer of the last 20 gaps between frames, in ms. Its mean becomes faceInfo.cameraTime.
     * For example, 20 gaps of 33 give 33.0, but after only 10 frames the empty zeros halve that to
     * 16.5.
     */
    private int[] cameraUseTime = new int[20];
    /**
     * Same ring scheme as cameraUseTime, but for the gaps between detection passes; its mean
     * becomes faceInfo.frameTime.
     */
    private int[] useTime = new int[20];

    /**
     * Serialized with Gson into action_history by superReal and cleared after the server replies.
     */
    private ArrayList<Action> mActions = new ArrayList<>();

    //准备用于Http上传的图片
    private Map<Integer, byte[]> faceByteList = new HashMap<>();

    /**
     * Ordinals of every action played, appended one digit group after another by playActionTips.
     */
    private StringBuilder mAction = new StringBuilder();
    /**
     * Comma-separated durations in ms of each ended action, for example "2300,4100".
     */
    private StringBuilder mActionTime = new StringBuilder();

    //用于保存动作对应的图片文件名
    private JSONObject jsonBitmap = new JSONObject();

    /**
     * Path in the app's files directory where the best image is written once collection succeeds.
     * It is set by initBestLivePath.
     */
    private String best_live_path = "";
    private String best_live_check_path = "";

    //防聚焦频率太快
    private long beforeAutoFocusTime = 0;

    //单帧延时
    private long cameraTimeBefore;
    private long timeBefore;
    //开始录制时间
    private long mLiveBegin;
    /**
     * Time the current action's tip was shown. onEndLiving measures the action's duration from it,
     * and showLongTimeTip measures its long-running state.
     */
    private long mTimeLiveBegin;
    /**
     * Reference time for the action timeout. It is refreshed when a sharp frame is accepted, when
     * a pose first succeeds, when FACE_NEXT runs and when a timeout fires.
     */
    private long actionStartTime;

    //首帧只记录时间
    private long nextTime = 0;

    /**
     * Holds up to five recent frames, with key 0 the oldest. resetBestLiveBitmap crops a
     * replacement best image from key 0.
     */
    private SparseArray<byte[]> sparseArray = new SparseArray<>();

    /**
     * First camera failure shows the permission dialog; a later failure reports an error to the
     * host.
     */
    private boolean firstCameraFail = true;

    private LivingComponent mLivingComponent;

    //动作队列
    private ArrayList<FVSdk.FVLivingType> livingTypeArray;
    //11 表示当前没有动作
    private int mLiveType = 11;
    /**
     * One flag per action recording whether the detector has reported it. A flag only moves from
     * false to true until setCustomLivingTypes rebuilds the list.
     */
    private ArrayList<Boolean> poses;
    /**
     * Frames with an oversized face since the last FACE_MAX_OUT. They need not be consecutive.
     */
    private int max_face_count = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.udcredit_fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the LivingComponent argument before the views are bound.
        initComponent();

        initLayout(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActionActive = true;
        // Registers the surface callback again, so surfaceCreated and surfaceDestroyed open and
        // release the camera as the surface comes and goes.
        surfaceView.getHolder().addCallback(callback);
        if (!mIsStarted) {
            mIsStarted = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic no-face toast while the fragment is paused.
        isActionActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();
        // releaseSdk takes lockObject, so it waits for a running faceDet call. The detection loop
        // then returns when it finds mSdk null.
        releaseSdk();
        releaseCamera();
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("originalPixel", LogEnum.LogLevel.I, "size", mPreviewWidth + "x" + mPreviewHeight), 1);

        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("closed", LogEnum.LogLevel.W, "msg", "closed"), 1);
        isRunning = false;
        isStart = false;
        faceByteList.clear();
        // Frees the best image's pixels after both uploads have had their chance to use it.
        if (null != bestBitmap && null != bestBitmap.bitmap) {
            bestBitmap.bitmap.recycle();
            bestBitmap.bitmap = null;
            bestBitmap = null;
        }
    }

    /**
     * The component travels as a parcelable argument, so initComponent can read it back after the
     * fragment is recreated.
     */
    public static LivenessFragment newInstance(LivingComponent component) {
        LivenessFragment fragment = new LivenessFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("component", component);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void initComponent() {
        mLivingComponent = getArguments().getParcelable("component");
        // Without an argument, a default component is used, and setCustomLivingTypes then picks
        // its own list.
        if (null == mLivingComponent) {
            mLivingComponent = new LivingComponent();
        }
    }

    /**
     * Binds the views and hooks the surface callback that opens the camera. It shows the grey mask
     * and start hint until start() hides them.
     */
    private void initLayout(View view) {
        tvStart = view.findViewById(R.id.udcredit_tv_start_live);
        tv_tip_start = view.findViewById(R.id.udcredit_tv_tip_start_live);
        tvLongTimeTip = view.findViewById(R.id.udcredit_tv_tip_long_live);
        checkBox = view.findViewById(R.id.udcredit_agree_check_box);
        tv_save = view.findViewById(R.id.udcredit_tv_save_live);
        surfaceView = view.findViewById(R.id.udcredit_surfaceView_live);
        surfaceViewOver = view.findViewById(R.id.udcredit_surfaceViewOver_live);
        tipLayout = view.findViewById(R.id.udcredit_layout_tip_live);
        tvIdentifyStep = view.findViewById(R.id.udcredit_tv_identify_live);
        iv_identify = view.findViewById(R.id.udcredit_image_identify_live);
        maskBackground = view.findViewById(R.id.udcredit_mask_live);
        surfaceView.getHolder().addCallback(callback);
        surfaceViewOver.setAnimatorDuration(600L);
        initTitle(view, getStringSafely(R.string.super_step_3));
        view.findViewById(R.id.udcredit_top_layout_live).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_top_layout_live));
        showAgree(view);
        init();
        initListener();
        // The mask covers the preview until the user taps start.
        maskBackground.setVisibility(View.VISIBLE);
        tv_tip_start.setVisibility(View.VISIBLE);
        maskBackground.setBackgroundResource(R.drawable.udcredit_shape_mask_background_gary);
    }

    private void initListener() {
        tvStart.setVisibility(View.VISIBLE);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
    }

    /**
     * Writes the detector's recording under external storage in LLface/<yyyy-MM-dd>/. The file
     * name starts with a yyyyMMdd HHmmss stamp and the suffix _ll_live, and no extension is added
     * here.
     */
    private void saveVideo() {
        // Without a detector there is nothing to save, so only a warning is logged.
        if (mSdk==null){
            Log.w(TAG, "onClick: sdk 未初始化");
            return;
        }
        String timeStamp = DateFormat.format("yyyyMMdd HHmmss", new Date()).toString();
        String targetDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LLface/" + DateFormat.format("yyyy-MM-dd", new Date()).toString();
        File file = new File(targetDirPath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            Log.i(TAG, "onClick: mkdirs " + mkdirs);
        }
        mSdk.saveVideo(targetDirPath + "/" + timeStamp + "_ll_live");
        ToastUtil.show(getActivity(), "save success");
    }


    private void init() {
        tipLayout.setVisibility(View.VISIBLE);
        tvIdentifyStep.setText(getStringSafely(R.string.super_prepare_live));
    }

    /**
     * Resets the static failure counters, hides the start controls and records the start times.
     * Setting isStart lets preview frames reach the detector.
     */
    private void start() {
        faceOutTimes = 0;
        timeOutTimes = 0;
        tv_tip_start.setVisibility(View.GONE);
        tvStart.setVisibility(View.GONE);
        maskBackground.setVisibility(View.GONE);
        mLiveBegin = System.currentTimeMillis();
        actionStartTime = System.currentTimeMillis();
        actionFaceStartTime = System.currentTimeMillis();
        isStart = true;
        hideAgreeLayout();

        // Frames are dropped until isStart is true, so on a first start hasFirstImage is still 0
        // here, and the detection loop posts FACE_BEST itself once collection finishes.
        realStartLive();
    }

    /**
     * isRunning is set before the thread starts, so run() does not see false and exit at once.
     * Both callers start it only when isRunning is false.
     */
    private void startDetThread() {
        isRunning = true;
        Thread thread = new Thread(this);
        thread.setName("NativeFaceThread");
        thread.start();
    }

    @Override
    public void onPermissionSucceed() {
        // Opens the camera with the current holder now that the permission request has finished,
        // then repeats the resume setup.
        openCamera(surfaceView.getHolder());
        onResume();
    }

    /**
     * onLoseFace ends the current action only while it is being detected, after collection, before
     * a timeout, and once per failure, because isRestarting is set right away.
     */
    private FaceAr.FaceChangeListener faceChangeListener = new FaceAr.FaceChangeListener() {
        @Override
        public void onLoseFace() {
            if (isStart && isDetecting && !isActionTimeout && !isRestarting && hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                isRestarting = true;
                handler.sendEmptyMessage(FACE_OUT);
            }
        }

        @Override
        public void onDetFace(boolean isFound) {

        }

    };

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // After a passed check, a recreated surface does not restart the camera or the
            // detector.
            if (isLiveSucceed) {
                return;
            }
            holder.setKeepScreenOn(true);
            // Any old camera is released first; otherwise openCamera's guard on mCamera would
            // return without opening.
            releaseCamera();
            openCamera(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Frees the camera whenever the surface goes away. surfaceCreated opens it again.
            releaseCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    /**
     * Replaces any previous detector with a new FaceAr bound to the host, the lost-face listener
     * and the clip rectangle. If init throws, it runs garbage collection and tries once more. A
     * second exception reaches openCamera's catch, and isFaceInitialize stays false on that path.
     */
    private void initSdkOnly() {
        releaseSdk();
        synchronized (syncObject) {
            mSdk = new FaceAr();
            try {
                mSdk.init(mHost, faceChangeListener, createClipRect());
                isFaceInitialize = true;
            } catch (final Exception e) {
                //垃圾回收
                Runtime.getRuntime().gc();
                mSdk.init(mHost, faceChangeListener, createClipRect());
            }
        }
    }

    /**
     * scale = preview width / surface height. The rectangle spans the full surface width and the
     * middle band from 1/6 to 5/6 of the height, in preview pixels. For example, a 640x480 preview
     * with a 1080x1440 surface gives scale 0.444 and Rect(0, 106, 480, 533).
     */
    private Rect createClipRect() {
        double scale = previewSize.width / (surfaceHeight * 1.0);
        Rect clipRect = new Rect(0, (int) ((surfaceHeight / 6) * scale), (int) (surfaceWidth * scale),
                (int) ((surfaceHeight * 5 / 6) * scale));
        ULog.i(TAG, " clip rect " + clipRect.toString());
        return clipRect;
    }


    //初始化SDK
    private void initSdk() {
        // Called from openCamera after the preview starts, when previewSize and the surface size
        // are known. It also picks a fresh action list and resets poses.
        initSdkOnly();
        initBestLivePath();
        setCustomLivingTypes();

        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1);
    }

    private void initBestLivePath() {
        // Paths in app-private storage; best_live.png receives the best image once collection
        // succeeds.
        String targetDirPath = getActivity().getFilesDir().getAbsolutePath() + "/live";
        File file = new File(targetDirPath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            ULog.i(TAG, "file dir mkdirs " + mkdirs);
        }
        best_live_path = file.getAbsolutePath() + "/best_live.png";
        best_live_check_path = file.getAbsolutePath() + "/best_check_live.png";
    }

    /**
     * Shows the tip for one action and records its ordinal and start time. It posts FACE_START so
     * detection turns on, and passes the action's value to the detector. An action outside the
     * five handled here keeps the previous tip text.
     */
    private void playActionTips(FVSdk.FVLivingType livingType) {
        if (!isAdded()) {
            return;
        }

        // showLongTimeTip reads this to track the current action; 11 means no action and 10 means
        // long-running.
        mLiveType = livingType.ordinal();
        mTimeLiveBegin = System.currentTimeMillis();
        iv_identify.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        mAction.append(livingType.ordinal());
        if (livingType == FVSdk.FVLivingType.FVLivingBlink) {
            //眨眼
            showTip(getStringSafely(R.string.super_face_blink));
        } else if (livingType == FVSdk.FVLivingType.FVLivingSmile) {
            //微笑
            showTip(getStringSafely(R.string.super_face_smile));
        } else if (livingType == FVSdk.FVLivingType.FVLivingShake) {
            //摇头
            showTip(getStringSafely(R.string.super_shake));
        } else if (livingType == FVSdk.FVLivingType.FVLivingFaceToLeft) {
            //向左
            showTip(getStringSafely(R.string.super_face_left));
        } else if (livingType == FVSdk.FVLivingType.FVLivingFaceToRight) {
            //向右
            showTip(getStringSafely(R.string.super_face_right));
        }
        // FACE_START is handled later on the main thread, so isDetecting becomes true only then,
        // after this method returns.
        handler.sendEmptyMessage(FACE_START);
        if (mSdk != null) {
            mSdk.setType(livingType.valueOf());
        }
    }

    /**
     * 显示提示
     */
    private void showTip(String content) {
        // The first tip also makes the tip layout visible and turns off FACE_BEST's ability to
        // start the sequence.
        if (isFirst) {
            isFirst = false;
            tipLayout.setVisibility(View.VISIBLE);
        }
        tvIdentifyStep.setText(content);
    }

    /**
     * 自定义次序
     */
    private void setCustomLivingTypes() {
        // With a non-empty configured list, a copy of it is used. If it contains blink, blink is
        // always kept and count-1 other actions are drawn at random without repeats; otherwise
        // count actions are drawn. The result is then shuffled. For example, [Blink, Left, Smile]
        // with count 2 gives Blink plus one of Left or Smile, in random order. The count must not
        // exceed the actions available, or the draw runs out of actions.
        if (mLivingComponent != null && null != mLivingComponent.getLivingTypeArray() && mLivingComponent.getLivingCount() > 0) {
            livingTypeArray = new ArrayList<>();
            ArrayList<FVSdk.FVLivingType> arrays = (ArrayList<FVSdk.FVLivingType>) mLivingComponent.getLivingTypeArray().clone();
            //存在眨眼,单独剔除，剔除后随机
            if (arrays.contains(FVSdk.FVLivingType.FVLivingBlink)) {
                livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
                arrays.remove(FVSdk.FVLivingType.FVLivingBlink);
                for (int i = mLivingComponent.getLivingCount() - 1; i > 0; i--) {
                    // Index = (random 0..99) modulo the remaining size. For example, 57 with 2
                    // left picks index 1.
                    int num = (int) (Math.random() * 100) % arrays.size();
                    livingTypeArray.add(arrays.remove(num));
                }
            } else {
                for (int i = mLivingComponent.getLivingCount(); i > 0; i--) {
                    int num = (int) (Math.random() * 100) % arrays.size();
                    livingTypeArray.add(arrays.remove(num));
                }
            }
            Collections.shuffle(livingTypeArray);
        } else if (mLivingComponent != null && mLivingComponent.isSingle()) {
            livingTypeArray = new ArrayList<>(1);
            livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
        } else {
            //需要3种不同动作
            ArrayList<FVSdk.FVLivingType> arrays = new ArrayList<>(5);
            Random random = new Random();
            livingTypeArray = new ArrayList<>(3);
            //眨眼动作一定需要
            livingTypeArray.add(FVSdk.FVLivingType.FVLivingBlink);
            arrays.add(FVSdk.FVLivingType.FVLivingFaceToLeft);
            arrays.add(FVSdk.FVLivingType.FVLivingFaceToRight);
            arrays.add(FVSdk.FVLivingType.FVLivingSmile);
            // Default: blink plus two different actions from Left, Right and Smile. For example,
            // num1 = 1 removes Right, leaving [Left, Smile], and num2 = 0 adds Left, giving
            // [Blink, Right, Left] before the shuffle.
            int num1 = random.nextInt(3);
            livingTypeArray.add(arrays.remove(num1));
            int num2 = random.nextInt(2);
            livingTypeArray.add(arrays.get(num2));
            //打乱顺序
            Collections.shuffle(livingTypeArray);
        }
        //数据初始化
        int needHasSize = livingTypeArray.size();
        // One false flag per action, so poses.size() always matches the list just built.
        poses = new ArrayList<>();
        for (int i = 0; i < needHasSize; i++) {
            poses.add(false);
        }
    }

    private void realStartLive() {
        // Skips collection when enough sharp frames already exist; otherwise the detection loop
        // posts FACE_BEST later.
        if (hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
            handler.sendEmptyMessage(FACE_BEST);
        }
    }

    private void releaseCamera() {
        // Cleared even when no camera is held, so the next openCamera is not blocked by the flag.
        isCameraOpen = false;//如果摄像头被打开，就会重新设置为false.
        //关闭摄像头
        try {
            if (mCamera != null) {
                // The preview callback is removed first, so no frame arrives while the camera is
                // being stopped and released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCamera = null;
        }
    }

    /**
     * Step -1 means restart: the position goes back to 0, any pending FACE_NEXT is cancelled, and
     * a new action list with cleared poses is drawn. Any other value only moves mPosition.
     */
    private void setStep(int step) {
        this.mPosition = step;
        //重新获取随机检测动作
        if (this.mPosition == -1) {
            this.mPosition = 0;
            handler.removeMessages(FACE_NEXT);
            setCustomLivingTypes();
        }
    }

    /**
     * Opens the front camera, or camera 0 if there is none, and picks a 4:3 preview size. It
     * resizes the preview view to that ratio, then starts the preview, the detector and the
     * detection thread in that order.
     */
    @TargetApi(16)
    private void openCamera(SurfaceHolder holder) {
        //相机权限
        if (PermissionTool.requestPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, 100)) {
            // When requestPermission returns true, nothing is opened here; onPermissionSucceed
            // calls this method again.
            return;
        }
        // isCameraOpen and mCamera both stop a second open while a camera is already in use.
        if (isCameraOpen) {
            return;
        }
        if (mCamera != null) {
            return;
        }
        try {
            int cameraNum = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            for (int i = 0; i < cameraNum; ++i) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera = Camera.open(i);
                    break;
                }
            }
            // No front camera was found. cameraInfo still holds the data of the last camera
            // inspected, and its orientation is used for camera 0.
            if (mCamera == null) {
                mCamera = Camera.open(0);
                mCamera.setDisplayOrientation(cameraInfo.orientation);

                //判断当前有没有权限
                if (mCamera == null || !isHasPermission(mCamera)) {
                    mCamera = null;
                    throw new Exception("no camera");
                }
            } else {
                //判断当前有没有权限
                if (mCamera == null || !isHasPermission(mCamera)) {
                    mCamera = null;
                    throw new Exception("no camera");
                }
                // The front camera's orientation is mirrored. For example, 270 becomes 90.
                mCamera.setDisplayOrientation(360 - cameraInfo.orientation);
            }

            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters();
            //获取支持的预览尺寸
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            //按宽度升序排序
            Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size1, Camera.Size size2) {
                    return size1.width - size2.width;
                }
            });
            // With sizes sorted by ascending width, this picks the narrowest 4:3 size at least 640
            // wide. For example, 640x480 wins over 1280x960, and 1280x720 is skipped because
            // 1280*3 is not 720*4.
            for (Camera.Size size : supportedPreviewSizes) {
                //选取宽度不小于640的4:3画幅
                if (size.width >= 640 && size.width * 3 == size.height * 4) {
                    previewSize = new Size(size.width, size.height);
                    break;
                }
            }

            // No size met the rule, so the camera's current preview size is kept.
            if (previewSize == null) {
                Camera.Size systemChosenSize = parameters.getPreviewSize();
                previewSize = new Size(systemChosenSize.width, systemChosenSize.height);
            }

            // Frame dimensions used by the detector, the image crops and focusOnRect.
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;

            FrameLayout.LayoutParams cameraLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            // The landscape preview is compared, rotated, with the view's width/height ratio, and
            // only one side of the view is changed. For example, 640x480 gives 0.75 against a
            // 1080x1600 view's 0.675, so the width becomes 1600*0.75 = 1200.
            if (previewSize.height / (previewSize.width * 1.0) > surfaceView.getWidth() / (surfaceView.getHeight() * 1.0)) {
                cameraLp.width = (int) (surfaceView.getHeight() * (previewSize.height / (previewSize.width * 1.0)));
            } else {
                cameraLp.height = (int) (surfaceView.getWidth() * (previewSize.width / (previewSize.height * 1.0)));
            }
            // These layout values feed createClipRect in initSdk, so they must be set before
            // initSdk runs.
            surfaceHeight = cameraLp.height;
            surfaceWidth = cameraLp.width;

            surfaceView.setLayoutParams(cameraLp);
            //设置宽高
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            //设置图片格式为NV21
            parameters.setPreviewFormat(ImageFormat.NV21);

            mCamera.setParameters(parameters);

            // Continuous focus is set separately, so a camera that rejects the mode still opens
            // with the earlier parameters.
            try {
                Camera.Parameters params = mCamera.getParameters();
                params.setFocusMode("continuous-picture");
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCamera.startPreview();
            isCameraOpen = true;
            // The detector is created after startPreview, and before frames are delivered, which
            // starts on the next line.
            initSdk();

            mCamera.setPreviewCallback(previewCallback);
            if (!isRunning) {
                startDetThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mCamera) {
                mCamera.release();
            }
            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1);

            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                BaseResponse response = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(AuthBuilder.OPTION_ERROR, response.toJson());
            }
            return;
        }
        expendTimeStart = new Date().getTime();
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!isStart) {
                return;
            }

            // The first frame after start is dropped and only sets nextTime 3000 ms ahead. Later
            // frames pass because nextTime is no longer 0.
            if (nextTime == 0) {
                nextTime = System.currentTimeMillis() + 3000;
                return;
            }

            try {
                if (isRestart) {
                    isRestart = false;
                }
                onPreview(data);
            } catch (Exception e) {
                DebugLog.e("onPreviewFrame：ERROR ");
                e.printStackTrace();
            }

            // Runs on every frame, so the long-running state updates at the preview frame rate.
            showLongTimeTip();
        }
    };

    /**
     * Records timing, then copies the frame under lockObject so the detection thread never reads a
     * half-written buffer.
     */
    private void onPreview(byte[] data) {
        long now = System.currentTimeMillis();
        // Slot = count mod 20, so the 21st gap overwrites the first.
        cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] = (int) (now - cameraTimeBefore);
        cameraTimeBefore = now;
        cameraUseTimeIndex++;
        int sum = 0;
        for (int aCameraUseTime : cameraUseTime) {
            sum += aCameraUseTime;
        }
        if (faceInfo == null) {
            faceInfo = new FaceInfo();
        }
        faceInfo.cameraTime = 1.0f * sum / cameraUseTime.length;

        // Both counters wrap to 0 together, so the comparison threadIndex < frameIndex still finds
        // the next frame.
        if (frameIndex == Integer.MAX_VALUE) {
            threadIndex = frameIndex = 0;
        }
        // Allocated once from the first frame's length. The preview size does not change while the
        // camera is open.
        if (this.data == null) {
            this.data = new byte[data.length];
        }
        synchronized (lockObject) {
            frameIndex++;
            System.arraycopy(data, 0, this.data, 0, data.length);
            // Stores the callback's own array, not the copy in this.data.
            copyPreViewData(data);
        }
    }

    /**
     * Keeps the five most recent frames. Until five are held, each new frame goes at the next key.
     * After that, every entry shifts down one key and the newest takes key 4. For example, frames
     * f1..f5 at keys 0..4 become f2..f6 when f6 arrives.
     */
    private void copyPreViewData(byte[] data) {
        if (sparseArray.size() < 5) {
            sparseArray.put(sparseArray.size(), data);
        } else {
            for (int i = 0; i < sparseArray.size(); i++) {
                if (i < sparseArray.size() - 1) {
                    sparseArray.put(i, sparseArray.get(i + 1));
                } else {
                    sparseArray.put(i, data);
                }
            }
        }
    }

    /**
     * Polls every 5 ms. When a new frame exists, it records timing, runs detection under
     * lockObject and posts messages for the outcome. It stops when isRunning clears or when the
     * detector has been released.
     */
    @Override
    public void run() {
        while (isRunning) {
            if (threadIndex < frameIndex && data != null) {
                long now = System.currentTimeMillis();
                useTime[useTimeIndex % useTime.length] = (int) (now - timeBefore);
                timeBefore = now;
                useTimeIndex++;
                int sum = 0;
                for (int aUseTime : useTime) {
                    sum += aUseTime;
                }
                faceInfo.frameTime = 1.0f * sum / useTime.length;
                // Jumps straight to the newest frame count, so frames that arrived during the last
                // pass are skipped.
                threadIndex = frameIndex;
                synchronized (lockObject) {
                    // The detector was released, so the thread ends here even though isRunning is
                    // still true.
                    if (mSdk == null) {
                        return;
                    }
                    boolean needDoFaceMag = isStart && isDetecting && hasFirstImage >= CHECK_FIRST_IMAGE_COUNT;
                    // faceDet fills faceInfo and returns -1 for an error or 1 when the current
                    // action is seen, as used below. The face box, shrunk by 10 px on each side,
                    // is then sent to focusOnRect.
                    int result = mSdk.faceDet(data, mPreviewWidth, mPreviewHeight, faceInfo, needDoFaceMag);
                    //人脸框移动
                    focusOnRect(new Rect(faceInfo.faceX + 10, faceInfo.faceY + 10, faceInfo.faceX + faceInfo.faceSize - 10, faceInfo.faceY + faceInfo.faceSize - 10));
                    faceInfo.errorString = "";
                    // More than one face sets a warning that FACE_ERROR shows as a toast.
                    // Sharp-image collection and the size checks are skipped for such frames.
                    if (faceInfo.faceCount > 1) {
                        //检测超过1人
                        faceInfo.errorString = getStringSafely(R.string.super_live_max_faces);
                        if (++mutilFaceIndex == 5) {
                            mutilFaceIndex = 0;
                            handler.sendEmptyMessage(FACE_ERROR);
                        }
                    } else {
                        if (faceInfo.hasFace) {
                            //人脸过大提示 计数
                            if ((faceInfo.faceSize / (mPreviewHeight * 1f)) > MAX_FACE_SIZE_PERCENT) {
                                // Face size over preview height above 0.6 counts as too close. For
                                // example, 300/480 = 0.625, and 15 such frames post FACE_MAX_OUT.
                                max_face_count++;
                                if (max_face_count >= 15) {
                                    handler.sendEmptyMessage(FACE_MAX_OUT);
                                    max_face_count = 0;
                                }
                            }
                        }
                        //采集清晰人脸图片
                        if (hasFirstImage < CHECK_FIRST_IMAGE_COUNT && frameIndex > 5 && faceInfo.hasFace && faceInfo.isFaceToScreen) {
                            // Collection needs a frontal face after the first five frames. The
                            // crop adds 10 px to each side and 100 px above and below; a face at
                            // (200,150) of size 200 gives (190, 50, 410, 450).
                            Rect checkRect = new Rect(faceInfo.faceX - 10, faceInfo.faceY - 100, faceInfo.faceX + faceInfo.faceSize + 10, faceInfo.faceY + faceInfo.faceSize + 100);
                            int tempBitmapHeight = checkRect.bottom;
                            // The crop's bottom edge must stay below preview width + 60. For a 640
                            // wide preview that is 700.
                            if (tempBitmapHeight < mPreviewWidth + 60) {
                                //检测清晰图片
                                LLBitmap checkBitmap = new LLBitmap();
                                //裁切框位置
                                clipBestRect = checkRect;
                                //  彩色图,求分数
                                ImageUtil.byte2BitmapByCheck(checkBitmap, data, mPreviewWidth, mPreviewHeight, checkRect, NORMAL_CLARITY_VALUE, Bitmap.Config.ARGB_8888);
                                long time = System.currentTimeMillis() - actionFaceStartTime;
                                //如果检测到有效区域
                                if (checkBitmap.score != 0) {
                                    // Only the highest-scoring crop is kept. The checks below test
                                    // that best score, not this frame's own score.
                                    if (bestBitmap == null || checkBitmap.score > bestBitmap.score) {
                                        bestBitmap = checkBitmap;
                                    }

                                    // Inside the grace window, a best score of 15 or more counts
                                    // at once, and one from 10 up to 15 is parked. After the
                                    // window, a best score of 10 or more adds the parked count
                                    // plus one. For example, 1 counted and 3 parked become 5,
                                    // which finishes collection.
                                    if (time < BEST_FAILED_TIME_OUT) {
                                        //大于等于15分就直接保留
                                        //noinspection ConstantConditions
                                        if (bestBitmap.score >= HEIGHT_CLARITY_VALUE) {
                                            hasFirstImage++;
                                            actionStartTime = System.currentTimeMillis();
                                        }
                                        //大于10分小于15分累加
                                        if (bestBitmap.score >= NORMAL_CLARITY_VALUE && bestBitmap.score < HEIGHT_CLARITY_VALUE) {
                                            hasFirstNormalImage++;
                                        }
                                    } else {
                                        //超过规定时间后，10分以上的照片也计入
                                        if (bestBitmap.score >= NORMAL_CLARITY_VALUE) {
                                            hasFirstImage += hasFirstNormalImage;
                                            hasFirstNormalImage = 0;
                                            hasFirstImage++;
                                            actionStartTime = System.currentTimeMillis();
                                        }
                                    }
                                    //次数符合，保存图片
                                    if (hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                                        // Saves the best crop and starts the action phase. Later
                                        // frames skip collection because the count has been
                                        // reached.
                                        ImageUtil.saveBitmap(best_live_path, bestBitmap.bitmap);
                                        handler.sendEmptyMessage(FACE_BEST);
                                    }
                                }

                                // A zero start time reopens the window at this frame.
                                if (actionFaceStartTime < 1) {
                                    actionFaceStartTime = System.currentTimeMillis();
                                } else {
                                    // After 3500 ms the window closes. With no best image, the
                                    // loop hints that the face is too far (under 0.4 of the
                                    // preview height) or too blurry. With a best image, it posts
                                    // FACE_BEST even though the count was not reached.
                                    if (time > BEST_FAILED_TIME_OUT + 500) {
                                        actionFaceStartTime = 0;
                                        actionFaceStartRestTime = 0;
                                        if (bestBitmap == null) {
                                            if ((faceInfo.faceSize / (mPreviewHeight * 1f)) < MIN_FACE_SIZE_PERCENT) {
                                                handler.sendEmptyMessage(FACE_MIN_OUT);
                                            } else {
                                                handler.sendEmptyMessage(FACE_BEST_FAIL);
                                            }
                                        } else {
                                            handler.sendEmptyMessage(FACE_BEST);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A frame that does not qualify closes the window, so the next
                            // qualifying frame starts a new one.
                            actionFaceStartTime = 0;
                            if (actionFaceStartRestTime < 1) {
                                actionFaceStartRestTime = System.currentTimeMillis();
                            }
                            //长时间没有取得清晰图片时提示
                            if (bestBitmap == null && (System.currentTimeMillis() - actionStartTime) > 4000 && (System.currentTimeMillis() - actionFaceStartRestTime) > 1500) {
                                // Hints are given only when no best image exists, the action has
                                // waited over 4000 ms and collection has stalled for over 1500 ms.
                                // The stall timer then restarts so the hint repeats.
                                if (faceInfo.hasFace) {
                                    if ((faceInfo.faceSize / (mPreviewHeight * 1f)) < MIN_FACE_SIZE_PERCENT) {
                                        handler.sendEmptyMessage(FACE_MIN_OUT);
                                    } else {
                                        handler.sendEmptyMessage(FACE_BEST_FAIL);
                                    }
                                    actionFaceStartRestTime = 0;
                                }
                            }
                        }
                    }

                    // The timeout check takes priority over pose results. Resetting
                    // actionStartTime and setting both flags makes a single FACE_TIMEOUT per
                    // action.
                    if (isDetecting && actionStartTime > 0 && (System.currentTimeMillis() - actionStartTime) > TIME_OUT) {
                        if (!isActionTimeout) {
                            actionStartTime = System.currentTimeMillis();
                            isActionTimeout = true;
                            isRestarting = true;
                            handler.sendEmptyMessage(FACE_TIMEOUT);
                        }
                    } else if (isDetecting && hasFirstImage >= CHECK_FIRST_IMAGE_COUNT) {
                        // A detector error ends the current action through FACE_ERROR.
                        if (result == -1) {
                            handler.sendEmptyMessage(FACE_ERROR);
                        } else {
                            // A pose flag only goes from false to true, so each action succeeds
                            // once. On that change the frame is copied, because this.data is
                            // overwritten by the next preview frame, stored under the action's
                            // index and announced with FACE_SUCCESS.
                            if (!isRestarting && mPosition >= 0 && mPosition < poses.size()) {
                                try {
                                    boolean oldPose = poses.get(mPosition);
                                    //新状态
                                    poses.set(mPosition, oldPose || (result == 1));
                                    if (oldPose != poses.get(mPosition)) {
                                        actionStartTime = System.currentTimeMillis();
                                        if (handler != null) {
                                            byte[] tempData = new byte[data.length];
                                            System.arraycopy(data, 0, tempData, 0, data.length);
                                            faceByteList.put(mPosition, tempData);
                                            handler.sendEmptyMessage(FACE_SUCCESS);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                continue;
            }
            try {
                // Idle wait when no new frame is available.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * fragment, the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the first error while detecting ends the action. A failType of 0, which
                // covers detector and multi-face errors, becomes 1; a timeout is 2 and a lost face
                // is 3.
                case FACE_ERROR:
                    if (isDetecting) {
                        isDetecting = false;
                        isRestarting = true;
                        hasFirstImage = 0;
                        int failType = msg.arg1;
                        // onEndLiving with false calls setStep(-1), which cancels pending
                        // FACE_NEXT messages. The delayed FACE_NEXT is posted after it, so it
                        // survives and restarts from the first action of the new list.
                        LivenessFragment.this.onEndLiving(livingTypeArray.get(mPosition), false,
                                failType == 0 ? 1 : failType);
                        //发送更新,如果不是最后一个动作 再次检测
                        handler.sendEmptyMessageDelayed(FACE_NEXT, 2000);
                    }
                    // The multi-face warning from the detection loop is shown even when no action
                    // was active.
                    if (!TextUtils.isEmpty(faceInfo.errorString)) {
                        ToastUtil.show(mHost, faceInfo.errorString, 0);
                    }
                    break;
                // Plays the action at mPosition if one remains; past the end, nothing happens.
                case FACE_NEXT:
                    if ((mPosition <= livingTypeArray.size() - 1)) {
                        actionStartTime = System.currentTimeMillis();
                        playActionTips(livingTypeArray.get(mPosition));
                        actionStartTime = System.currentTimeMillis();
                    }
                    break;
                // arg1 carries the cause code, which selects the response sent to the host. Any
                // other code sends nothing.
                case FACE_EXIT:
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    int exitType = msg.arg1;
                    BaseResponse baseResponse = null;
                    switch (exitType) {
                        case FACE_ERROR:
                            baseResponse = new BaseResponse(BaseResponse.ResponseError.LIVE_OVER_TIMES);
                            break;
                        case FACE_TIMEOUT:
                            baseResponse = new BaseResponse(BaseResponse.ResponseError.LIVE_TIME_OUT);
                            break;
                        case FACE_OUT:
                            baseResponse = new BaseResponse(BaseResponse.ResponseError.LIVE_FACE_OUT);
                            break;
                    }
                    if (null != baseResponse) {
                        onFail(baseResponse.toJson());
                        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("liveException", LogEnum.LogLevel.E, "msg", "face_exit", "ret_code", baseResponse.getRet_code()), 1);
                    }
                    break;
                // Counts the timeout, then ends the action as a type-2 failure.
                case FACE_TIMEOUT:
                    timeOutTimes++;
                    Message message = handler.obtainMessage(FACE_ERROR);
                    message.arg1 = 2;
                    handler.sendMessage(message);
                    ToastUtil.show(mHost, getStringSafely(R.string.super_live_action_timeout), 0);
                    break;
                // Counts the lost face, then ends the action as a type-3 failure.
                case FACE_OUT:
                    faceOutTimes++;
                    Message message1 = handler.obtainMessage(FACE_ERROR);
                    message1.arg1 = 3;
                    handler.sendMessage(message1);
                    break;
                // Clears both failure counters and ends the current action as a success. The index
                // guard protects against a list rebuilt in the meantime.
                case FACE_SUCCESS:
                    faceOutTimes = 0;
                    timeOutTimes = 0;
                    if (null != livingTypeArray && livingTypeArray.size() > mPosition) {
                        onEndLiving(livingTypeArray.get(mPosition), true, 0);
                    }
                    break;
                // Turns on detection for the action just shown and clears the failure flags, so
                // timeouts and lost faces count again.
                case FACE_START:
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    isDetecting = true;
                    isRestarting = false;
                    isActionTimeout = false;
                    break;
                case FACE_BEST:
                    handler.removeMessages(FACE_GET_FAIL);
                    handler.removeMessages(FACE_MIN_OUT);
                    // Starts the sequence only before the first tip. The try keeps a null
                    // bestBitmap from the timeout path from stopping the FACE_NEXT post.
                    if (isFirst) {
                        try {
                            LogEngine.addLiveLog(LogBeanFactory.getBodyBean("startLive", LogEnum.LogLevel.I, "score", String.valueOf(
                                    bestBitmap.score)), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(FACE_NEXT);
                    }
                    break;
                case FACE_BEST_FAIL:
                    ToastUtil.show(mHost, "有点模糊\n调整角度试一下,不要背光哦", 0);
                    LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_best_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);
                    break;
                case FACE_GET_FAIL:
                    if (isActionActive) {
                        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("face_get_fail", LogEnum.LogLevel.E, "msg", "fail"), 1);
                        ToastUtil.show(mHost, "没有检测到脸\n请保持光线充足，脸部对准框框哦", 0);
                    }
                    handler.sendEmptyMessageDelayed(FACE_GET_FAIL, 5000);
                    break;
                // Shows the too-close text for 1500 ms.
                case FACE_MAX_OUT:
                    showDistanceTip(getStringSafely(R.string.super_live_too_close_camera));
                    break;
                case FACE_MIN_OUT:
                    ToastUtil.show(getActivity(), getStringSafely(R.string.super_live_too_fast_camera));
                    break;
            }
        }
    };


    /**
     * 聚焦到指定的区域
     */
    protected void focusOnRect(Rect rect) {
        long currentTime = System.currentTimeMillis();

        //避免频繁聚焦
        if (currentTime - beforeAutoFocusTime <= 1500) {
            return;
        }
        beforeAutoFocusTime = currentTime;
        mAutoFocusStartedAt = currentTime;
        int left = clamp(rect.top * 2000 / mPreviewWidth - 1000);
        int top = clamp(rect.right * 2000 / mPreviewHeight - 1000);
        int right = clamp(rect.bottom * 2000 / mPreviewWidth - 1000);
        int bottom = clamp(rect.left * 2000 / mPreviewHeight - 1000);

        try {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);

                // A metering area with weight 1000 is built only when the camera reports support
                // for metering areas.
                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 1000));
                    params.setMeteringAreas(meteringAreas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //如果传入的值 > 1000 那么获取的值会 = 1000，如果小于这个-1000就 = -1000.
    //保证传入的范围总在2000之内.
    private int clamp(int x) {
        if (x > 1000) {
            return 1000;
        } else if (x < -1000) {
            return -1000;
        }
        return x;
    }


    /**
     * Synchronized on the fragment. It records how long the action took, logs it and hides the
     * tip. On success it uploads the action frame and either finishes or moves to the next action
     * after 500 ms. On failure before overall success, it drops the collected frames and uploaded
     * names and draws a new action list.
     */
    public synchronized void onEndLiving(FVSdk.FVLivingType type, boolean isSuccess, int failType) {
        DebugLog.e("onEndLiving:" + type.toString() + " succeed : " + isSuccess);

        // Durations are comma-joined, with no leading comma before the first one.
        if (mActionTime.length() != 0) {
            mActionTime.append(",");
        }
        mActionTime.append(System.currentTimeMillis() - mTimeLiveBegin);

        //添加埋点
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("liveActions", LogEnum.LogLevel.I, "takes", "" + (System.currentTimeMillis() - mTimeLiveBegin), "type", "" + type.getFaceValue(), "success", isSuccess ? "1" : "0", "failType", "" + failType), 0);

        // After 1500 ms the long-time tip is hidden and mLiveType returns to 11, no action.
        tvLongTimeTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvLongTimeTip.setVisibility(View.GONE);
                mLiveType = 11;
            }
        }, 1500);
        tipLayout.setVisibility(View.GONE);
        iv_identify.setVisibility(View.VISIBLE);
        if (isSuccess) {
            faceOutTimes = 0;
            timeOutTimes = 0;
            //眨眼动作时，如果对比程度小于0.9，重新取最佳图片
            checkBestLive();
            setStep(mPosition);
            iv_identify.setImageResource(R.drawable.udcredit_ic_identify_success);
            // Removes and uploads the frame the detection thread stored for this action.
            sendBitmap(type, faceByteList.remove(mPosition));
            // The last action stops the detection loop and frame handling, then uploads the best
            // image.
            if (mPosition == livingTypeArray.size() - 1) {
                isLiveSucceed = true;
                isRunning = false;
                isStart = false;

                surfaceViewOver.startAnimator();
                sendLiving();
                LogEngine.addLiveLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), 0);
                return;
            }

            mPosition++;
            handler.sendEmptyMessageDelayed(FACE_NEXT, 500);
        } else {
            if (!isLiveSucceed) {
                iv_identify.setImageResource(R.drawable.udcredit_ic_identify_failed);
                jsonBitmap = new JSONObject();
                faceByteList.clear();
                setStep(-1);
                mPosition = 0;
            }
        }
    }

    //比对，认为是已通过的动作
    private void checkBestLive() {
        // Only for a passed blink with a best image: it compares the best image with the latest
        // frame. A similarity below 0.9 replaces the best image with a crop of the oldest buffered
        // frame. The score is logged as 0.0 when no comparison runs.
        float simiDegree = 0.0f;
        if (livingTypeArray.get(mPosition) == FVSdk.FVLivingType.FVLivingBlink && bestBitmap != null) {
            //暂时只有眨眼处理,相似度小于0.9时重新取图
            simiDegree = ImageUtil.detectSame(bestBitmap.bitmap, data, mPreviewWidth, mPreviewHeight);
            if (simiDegree < 0.9) {
                resetBestLiveBitmap();
            }
        }
        LogEngine.addLiveLog(LogBeanFactory.getBodyBean("live_action_compare", LogEnum.LogLevel.I, "score", String.valueOf(simiDegree)), 1);
    }

    private void resetBestLiveBitmap() {
        // A threshold of 0 is passed, and clipBestRect is the crop rectangle set during
        // collection.
        LLBitmap checkResult = new LLBitmap();
        ImageUtil.byte2BitmapByCheck(checkResult, sparseArray.get(0), mPreviewWidth, mPreviewHeight, clipBestRect, 0, Bitmap.Config.ARGB_8888);
        bestBitmap = checkResult;
    }

    //动作超过10秒标记为长时间状态，超过13秒隐藏长时间提示
    private void showLongTimeTip() {
        // mLiveType 11 means no action and 10 means the action has run longer than TIME_OUT. In
        // state 10, once over 13000 ms have passed, the tip is hidden and the state returns to 11.
        // While the tip is visible, the move to 10 waits.
        if (mLiveType == 11) {
            return;
        }
        if (mLiveType == 10 && (System.currentTimeMillis() - mTimeLiveBegin) > 13000) {
            tvLongTimeTip.setVisibility(View.GONE);
            mLiveType = 11;
            return;
        }
        if ((System.currentTimeMillis() - mTimeLiveBegin) > TIME_OUT) {
            if (tvLongTimeTip.isShown()) {
                return;
            }
            if (mLiveType == FVSdk.FVLivingType.FVLivingSmile.ordinal()) {
                mLiveType = 10;
                return;
            }
            if (mLiveType != 10) {
                mLiveType = 10;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void sendBitmap(final FVSdk.FVLivingType type, final byte[] dateImg) {
        // Skipped when more than five names are already stored or this action already has one, so
        // each action's frame is uploaded at most once per attempt.
        if (jsonBitmap.length() > 5 || jsonBitmap.has(String.valueOf(type.getFaceValue()))) {
            return;
        }

        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SdkTasks.get().add(this);
            }

            @Override
            protected BaseResponse doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                //数据转换成bitmap,bitmap转换成数据
                Bitmap bitmap = ImageUtil.byte2Bitmap(dateImg, previewSize.width, previewSize.height);
                byte[] sendBytes = BitmapUtil.bitmap2Bytes(bitmap);
                bitmap.recycle();
                JSONObject json = new JSONObject();
                try {
                    json.put("sign_time", AuthBuilder.SIGN_TIME);
                    json.put("sign", AuthBuilder.SIGN);
                    json.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                    json.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                    json.put("notify_url", AuthBuilder.URL_NOTIFY);
                    json.put("fp_info", DeviceUtil.INSTANCE.putParams(mHost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same signed header built from AuthBuilder's values and the device info
                // accompanies both image uploads.
                params.put("header", json.toString());
                //上传图片
                return SdkService.INSTANCE.upload(sendBytes, params);
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                super.onPostExecute(baseResponse);
                if (!baseResponse.isSuccess()) {
                    return;
                }
                // On success, the reply is re-read as SendFileResponse so its file name can be
                // stored under the action's face value. superReal sends these names as
                // action_photo.
                SendFileResponse response = new Gson().fromJson(baseResponse.toJson(), SendFileResponse.class);
                try {
                    //保存图片的文件名和动作
                    jsonBitmap.put(String.valueOf(type.getFaceValue()), response.filename);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void sendLiving() {
        // 上传最佳人脸图片
        mHost.toggleLoading(true);
        mHost.setProgress(getStringSafely(R.string.live_progress_title));
        AsyncTask<Void, Void, BaseResponse> record = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SdkTasks.get().add(this);
            }

            @Override
            protected BaseResponse doInBackground(Void... voids) {
                byte[] sendBytes;
                if (bestBitmap != null && bestBitmap.bitmap != null) {
                    //清除日志保存的数据
                    LLog.clearLogCache();
                    sendBytes = BitmapUtil.bitmap2Bytes(bestBitmap.bitmap);
                } else {
                    sendBytes = new byte[0];
                }
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    json.put("sign_time", AuthBuilder.SIGN_TIME);
                    json.put("sign", AuthBuilder.SIGN);
                    json.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
                    json.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                    json.put("notify_url", AuthBuilder.URL_NOTIFY);
                    json.put("fp_info", DeviceUtil.INSTANCE.putParams(mHost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("header", json.toString());
                return SdkService.INSTANCE.upload(sendBytes, params);
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                super.onPostExecute(response);
                if (response.isSuccess()) {
                    SendFileResponse fileResponse = new Gson().fromJson(response.toJson(), SendFileResponse.class);
                    superReal(fileResponse.filename);
                } else {
                    mHost.setProgress("");
                    mHost.toggleLoading(false);
                    LivenessFragment.this.onFail(response.toJson());
                }
            }
        };
        record.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void superReal(final String filename) {
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SdkTasks.get().add(this);
            }

            @Override
            protected BaseResponse doInBackground(Void... voids) {
                SuperBean superBean = new SuperBean();
                superBean.body.living_photo = filename;
                superBean.body.action_history = new Gson().toJson(mActions);
                superBean.body.action_photo = jsonBitmap.toString();
                superBean.body.sdk_expend_time = String.valueOf(new Date().getTime() - expendTimeStart);
                int time = (int) ((System.currentTimeMillis() - mLiveBegin) / 1000);
                superBean.body.expend_time = String.valueOf(time);
                superBean.body.fail_times = String.valueOf(mLiveTimes);
                return SdkService.INSTANCE.sendLiving(mHost, toJson(superBean));
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                super.onPostExecute(response);
                mHost.toggleLoading(false);
                mHost.hideProgress();
                mActions.clear();
                if (response.isSuccess()) {
                    isLiveSucceed = true;
                    mHost.optionBack(AuthBuilder.OPTION_LIVENESS, response.toJson());
                } else {
                    mHost.optionBack(AuthBuilder.OPTION_LIVENESS, response.toJson());
                }
            }
        };
        task.execute();
    }

    private String toJson(SuperBean superBean) {
        Gson gson = new Gson();
        return gson.toJson(superBean);
    }

    /**
     * Failures go to the host under OPTION_ERROR with the response JSON.
     */
    private void onFail(String json) {
        mHost.optionBack(AuthBuilder.OPTION_ERROR, json);
    }


    /**
     * Static, and it holds the same lock as the detection loop, so the detector is never released
     * in the middle of a faceDet call.
     */
    public static void releaseSdk() {
        synchronized (lockObject) {
            if (mSdk != null) {
                //释放SDK
                if (isFaceInitialize) {
                    mSdk.release();
                    isFaceInitialize = false;
                }
                mSdk = null;
            }
        }
    }

    @Override
    public void agreeChange(boolean isAgree) {
        super.agreeChange(isAgree);
        checkBox.setChecked(isAgree);
        if (isAgree) {
            tv_tip_start.setText("");
            tvStart.setEnabled(true);
            enableStartButton();
            maskBackground.setBackgroundResource(R.drawable.udcredit_shape_mask_background_gary);
            surfaceView.setVisibility(View.VISIBLE);
            if (!isRunning) {
                startDetThread();
            }
        } else {
            tv_tip_start.setText("");
            tvStart.setEnabled(false);
            disableStartButton();
            maskBackground.setBackgroundResource(R.drawable.udcredit_shape_mask_background);
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void enableStartButton() {
        tvStart.setBackgroundResource(R.drawable.udcredit_shape_face_start);
        tvStart.setTextColor(ActivityCompat.getColor(getActivity(), R.color.ocr_simple_startButtonTitleColor));
    }

    private void disableStartButton() {
        tvStart.setBackgroundResource(R.drawable.udcredit_shape_face_start_gray);
        tvStart.setTextColor(ActivityCompat.getColor(getActivity(), R.color.ocr_simple_startButtonTitleColor));
    }


    /**
     * Shows a message in the long-time tip view and hides it again after 1500 ms with a handler on
     * the calling thread.
     */
    private void showDistanceTip(String msg) {
        tvLongTimeTip.setVisibility(View.VISIBLE);
        tvLongTimeTip.setText(msg);
        //1.5秒后移除
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvLongTimeTip.setVisibility(View.GONE);
            }
        }, 1500);
    }


}
