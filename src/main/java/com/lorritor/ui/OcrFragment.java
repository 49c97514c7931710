/*
 * Runs an ID-card scan from the camera preview. Each preview frame is copied in onPreviewBack into
 * a buffer shared under threadLock. A background loop in run() takes the newest frame, passes it
 * to the static OCR detector with the current focus threshold and exposure target, and posts UI
 * messages to a main-thread Handler. When the detector's listener reports the front or back side,
 * the handler animates the captured bitmap into its slot and hands it to IdCardPresenter for
 * upload. The presenter's replies in mPresenterView then switch to the back side, complete the
 * flow, or flip the card image back and rescan. onCreate creates the detector and starts the loop,
 * surfaceCreated opens the camera and initializes the detector, and onDestroy releases it under
 * sdkLock.
 */
package com.lorritor.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.IdCardPresenter;
import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.DebugLog;
import com.lorritor.util.FormatMessage;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.Rotate3dAnimation;
import com.lorritor.util.Size;
import com.lorritor.util.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;
import com.lianlian.face.DetectionInfo;
import com.lianlian.face.FaceUtil;
import com.lianlian.face.OCR;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OcrFragment extends BaseFragment implements Runnable {
    private static final String TAG = OcrFragment.class.getSimpleName();
    /**
     * Played once (repeat index -1): wait 0 ms, vibrate 70 ms, pause 10 ms, vibrate 40 ms.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{0, 70L, 10L, 40L};

    /**
     * Preference key under which onModelConfig stores the server's focus score.
     */
    private static final String CONFIG_FOCUS_SCORE = "focus_score";

    /**
     * Preference key for the time the camera config was last saved; onCreate asks the server again
     * once this is more than 7 days old.
     */
    private static final String INVALID_TIME = "invalid_time";

    /**
     * Static, so it outlives a single fragment; initSdk releases a detector left by an earlier
     * instance before creating a new one.
     */
    private static OCR mSdk;
    // mSdk is used by the worker and released on the main thread only while holding this lock.
    private static final Object sdkLock = new Object();
    private SurfaceView surfaceView;
    private TextView tvFrontAndBackTips, tvTakeCardTips;
    private View vFront, vBack, vTips, vDetecting, vBottom, vFloat, vDemo;
    private TextView tvTipLongTime;
    private FrameLayout previewFrame;
    private ImageView ivFront, ivFloat, ivBack;

    /**
     * True while automatic capture is allowed. detSuccess and picFront clear it once a bitmap is
     * taken; the end of the reset flip and switchBackCard set it again. It is read from the
     * preview callback and the worker loop as well as the main thread.
     */
    private volatile boolean startDetect = true;
    /**
     * Set while the failure tips dialog is showing, so the preview callback drops frames until the
     * user answers it.
     */
    private volatile boolean detectTimeout = false;

    /**
     * Filled by cardDet in the worker loop and read by the handler and the detector listener;
     * agreeChange swaps in a blank instance to clear the overlay.
     */
    private DetectionInfo dInfo;

    /**
     * Its methods are only called from handler messages, so they run on the main thread.
     */
    private ScanCallBack scanCallBack = new ScanCallBack() {
        @Override
        public void onEdgeUpdate(DetectionInfo info) {
            info.detected();
            mOverlay.setDetectionInfo(info);
        }

        @Override
        public void onCardDetected(DetectionInfo info) {
            try {
                // Any exception from the vibrator is caught, so the side flags below are still
                // updated.
                Vibrator vibrator = (Vibrator) mHost.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These flags only move from false to true; nothing in this class sets them back.
            if (!hasFront && info.isHasFront) {
                hasFront = true;
            }
            if (!hasBack && info.isHasBack) {
                hasBack = true;
            }
        }

        @Override
        public void onFirstFrame(int i) {
        }
    };
    private OverlayView mOverlay;

    /**
     * Selects the side for setType (0 front, 1 back), the tip texts and the log side. It becomes
     * false after a front success or a back capture and is never set true again here.
     */
    private boolean isScanningFront = true;

    /**
     * Created in initHandler and set to null in onDestroy, which is why the worker loop reads it
     * into a local before using it.
     */
    private Handler mHandler;
    private static final int MSG_AUTO_FOCUS = 1;
    private static final int MSG_EXPOSURE_TIP = 99;
    private static final int MSG_UPDATE = 12;

    /**
     * Kept so that hideLongTimeDialog can dismiss the timeout dialog when an upload result arrives
     * late.
     */
    private AlertDialog timeoutDialog;


    private CheckBox checkBox;

    /**
     * Time of the last tip posted by the worker loop, 0 before the first one. rescan sets it to
     * now so that a fresh scan starts with a quiet period.
     */
    private long tipsTime;

    // 重置图片动画
    private boolean needResetImg = false;
    private boolean demoMoved = false;//示例框已上移

    /**
     * Taken from the component's clarity level: 1 starts the threshold at 45, 2 at 25, and
     * anything else keeps 29.5.
     */
    private int level;//清晰度预阈值模式

    /**
     * True while resetImageAnimation runs, so that overlapping reset requests collapse into one
     * flip.
     */
    private boolean resetImg = false;

    private boolean mFirstPreviewFrame = true;

    /**
     * Loop condition for run(); set before the thread starts in initSdk and cleared in onDestroy.
     */
    private boolean isRunning = false;

    private TextView tvText;
    private boolean isFirstTips = true;
    private Bitmap bmFront, bmBack;
    private boolean hasFront = false;
    private boolean hasBack = false;
    /**
     * True after a manual photo; the logs then report zero scores and isScan 0.
     */
    private boolean isManual = false;
    private OCRComponent mOcrComponent;
    /**
     * Set when the photo button opens the manual camera. It blocks a second tap and the 10-second
     * threshold drop, and is cleared in onResume and when the agreement box is checked.
     */
    private boolean opCamera = false;
    /**
     * The overexposure tip is shown at most once per this many milliseconds.
     */
    private static final long EXPOSURE_TIP_SLEEP_TIME = 3000L;
    private long exspsure_tip_time;

    /**
     * A 200×200 box in preview coordinates around the centre of the guide frame, computed in
     * setCameraParameter and used when the detector asks for focus.
     */
    private Rect focusRect;

    /**
     * Focus thresholds: level 2 uses 25, level 1 starts at 45 and drops to 35 after 10 s of
     * alignment on the front, and the default is 29.5.
     */
    private static final float CLARITY_LOW_LEVEL_VALUE = 25.0F;
    private static final float CLARITY_HEIGHT_LEVEL_VALUE = 45.0F;
    private static final float CLARITY_HEIGHT_LEVEL_VALUE_NORMAL = 35.0F;
    private static final float CLARITY_NORMAL_LEVEL_VALUE = 29.5F;

    /**
     * Gap between worker tips after the first one; the first tip waits 3000 ms instead.
     */
    private static final long TIP_SLIP_TIME = 4500;

    private ObjectAnimator rotateAnimator;
    private ImageButton mIbHelp;

    private TextView tvRight;

    /**
     * Preference key for the camera config value; onConfigBack writes it and onCreate reads it.
     */
    private final String CAMERA_SIZE_CONFIG = "CAMERA_SIZE_CONFIG";

    /**
     * The component travels in the arguments Bundle, so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static OcrFragment newInstance(OCRComponent component) {
        OcrFragment fragment = new OcrFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("component", component);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Bundle from newInstance; a null component leaves level at 0.
        mOcrComponent = getArguments().getParcelable("component");
        level = mOcrComponent == null ? 0 : mOcrComponent.getClarityLevel();
        if (mOcrComponent != null) {
            // With no component the field keeps its 0.6 initializer. A target of 0 leaves the
            // exposure check in run() to isExposureDetection alone.
            targetExposure = mOcrComponent.isExposureDetection() ? 0.6F : 0.0F;
        }
        ULog.i(TAG, "targetExposure " + targetExposure);
        // Only the starting threshold; onModelConfig later replaces it through resetFocusScore.
        if (level == 2) {
            MIN_FOCUS_SCORE = CLARITY_LOW_LEVEL_VALUE;
        }
        if (level == 1) {
            MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE;
        }
        mPresenter = new IdCardPresenter(mPresenterView, mHost, mOcrComponent);
        // The default is the current cameraConfig (-1) as text, so a first run reads "-1", not an
        // empty string. invalidTime is then 0, and the 7-day check below triggers the request.
        String size_config = Utils.getSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(cameraConfig));
        long invalidTime = Utils.getSharedPref(mHost, INVALID_TIME, 0L);
        if (TextUtils.isEmpty(size_config)) {
            mPresenter.requestCameraConfig();
        } else if (System.currentTimeMillis() - invalidTime > 7 * 24 * 60 * 60 * 1000) {
            mPresenter.requestCameraConfig();
        } else {
            cameraConfig = Integer.valueOf(size_config);
        }
        // The model config is fetched on every creation; its reply decides MIN_FOCUS_SCORE.
        mPresenter.requestModelConfig();
        // The worker starts before mHandler exists. It only touches the handler after a preview
        // frame arrives, and frames come only once the surface is created, after onCreate has
        // returned.
        initSdk();
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.udcredit_fragment_idcard, container, false);
        findView(v);
        initLayout();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the toolbar title to the step-one string.
        initTitle(view, getResources().getString(R.string.super_step_1));
        View mRootView = view.findViewById(R.id.udcredit_toolbar_ocr_id);
        mRootView.setFitsSystemWindows(true);
        // Makes the toolbar's fitsSystemWindows take effect now instead of on the next inset pass.
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_toolbar_ocr_id));
        initAnimation();
    }

    private void initAnimation() {
        // One full turn every 800 ms, linear, repeating without end; startAnimation and
        // stopAnimation control it.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0.0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {
        // Swaps the help icon for its alternate drawable and starts spinning only if not already
        // running.
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            // end() moves the rotation to 360°, which looks the same as 0°, so the icon comes to
            // rest upright before the plain icon returns.
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    /**
     * Passed to mSdk.getFrame when the guide frame is computed; onPreviewBack sets it to 1 on the
     * first frame.
     */
    private int mFrameOrientation = 1;

    @Override
    public void onResume() {
        super.onResume();
        // On return from the manual camera or the help page, the photo button works again and the
        // 10-second alignment timer restarts.
        opCamera = false;
        scannerWaitTime = 0L;
        stopAnimation();//还原
    }

    @Override
    public void onDestroy() {
        // Stops the worker loop first, then releases the detector under sdkLock so that a running
        // cardDet finishes before release, then drops all queued messages, then destroys the
        // presenter.
        ToastUtil.cancel();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        isRunning = false;
        synchronized (sdkLock) {
            if (mSdk != null) {
                // The listener is removed before release, so no detection result reaches this
                // fragment afterwards.
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        // Removing every message also cancels a pending timeout task and any scheduled autofocus.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mPresenter.destroy();
        super.onDestroy();
    }

    /**
     * True once onInitCamera has called init; release is only called when this is set.
     */
    public boolean isOcrInitialize = false;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * temp takes each preview frame from the camera callback. dataBuffer is the worker's own copy,
     * so cardDet never reads a frame that is being overwritten.
     */
    private byte[] temp;
    private byte[] dataBuffer;

    /**
     * Guards temp against the copy in onPreviewBack and the copy into dataBuffer in run().
     */
    private final Object threadLock = new Object();

    /**
     * Posted 15 s after an upload starts waiting; it cancels the upload and shows the timeout
     * dialog.
     */
    private Runnable longTimeTask;

    private static final int OCR_FRONT = 10002;
    private static final int OCR_BACK = 10003;

    /**
     * Polls every 10 ms and processes a frame only when frameIndex has passed threadIndex. Frames
     * arriving while cardDet runs overwrite temp, so only the newest is seen. Example: with
     * frameIndex 7 and threadIndex 4, frame 7 is copied, threadIndex becomes 7, and frames 5 and 6
     * are never processed.
     */
    @Override
    public void run() {
        while (isRunning) {
            if (threadIndex < frameIndex && temp != null) {
                synchronized (threadLock) {
                    if (temp != null && temp.length > 0) {
                        // Allocated once, sized by the first frame; later frames are copied with
                        // temp's length.
                        if (dataBuffer == null) {
                            dataBuffer = new byte[temp.length];
                        }
                        System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                    }
                    threadIndex = frameIndex;
                }
                // If onDestroy has already cleared mSdk, the worker thread leaves run() for good
                // rather than call into a released detector. onDestroy releases it under sdkLock,
                // so never while cardDet runs.
                boolean cardDet;
                synchronized (sdkLock) {
                    if (mSdk == null) {
                        return;
                    }
                    // Frames from a camera mounted at 270° are turned 180° first, into a new array
                    // each frame. cardDet fills dInfo with edges, scores, exposure and light type;
                    // a false result is treated below as no card found.
                    cardDet = mSdk.cardDet(cameraOrientation == 270
                            ? rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight) : dataBuffer,
                            mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE, level, targetExposure);
                }
                // onDestroy may null mHandler at any time, so it is read once.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                // Marks this frame as overexposed, which suppresses the invalid-card tip and, in
                // high mode, holds back the threshold drop.
                boolean exspuse = false;
                if (targetExposure > 0 || mOcrComponent.isExposureDetection()) {//曝光检测
                    if (dInfo.exposure > targetExposure) {
                        // The first overexposure tip goes out at once; later ones at most once
                        // every 3000 ms.
                        if (exspsure_tip_time == 0 || System.currentTimeMillis() - exspsure_tip_time > EXPOSURE_TIP_SLEEP_TIME) {//3s
                            handler.sendEmptyMessage(MSG_EXPOSURE_TIP);
                            exspsure_tip_time = System.currentTimeMillis();
                        }
                        exspuse = true;
                    }
                }
                long dif = 0;
                // scannerWaitTime is the time all four edges were first seen, and dif is how long
                // ago that was. In high mode an overexposed frame resets it to now, so dif stays
                // near 0 and the threshold is not lowered while overexposed.
                if (scannerWaitTime > 0) {
                    //高阈值模式曝光过度 isExposureDetection为true 无限延后
                    if (mOcrComponent.getClarityLevel() == 1 && exspuse) {
                        scannerWaitTime = System.currentTimeMillis();
                    }
                    dif = System.currentTimeMillis() - scannerWaitTime;
                }
                // The alignment timer starts only when all four edges are present and automatic
                // capture is on. On the frame that starts it, dif is still 0.
                if (scannerWaitTime == 0 && dInfo.leftEdge && dInfo.topEdge && dInfo.rightEdge && dInfo.bottomEdge &&
                        startDetect) {
                    scannerWaitTime = System.currentTimeMillis();
                }
                //超过十秒阈值降低
                if (scannerWaitTime > 0 && dif >= MAX_SCANNER_WAIT_TIME) {
                    if (mOcrComponent.getClarityLevel() == 1) {//梯度
                        if (MIN_FOCUS_SCORE > CLARITY_HEIGHT_LEVEL_VALUE_NORMAL && isScanningFront && !opCamera) {
                            MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE_NORMAL;
                        }
                    }
                }
                if (mHandler == null) {
                    return;
                }

                if (scanCallBack != null) {
                    // Sent for every processed frame so the overlay follows the edges live.
                    handler.sendEmptyMessage(EdgeUpdate);
                }
                if (dInfo.topEdge || dInfo.bottomEdge || dInfo.rightEdge || dInfo.leftEdge) {
                    // The scan clock starts at the first frame with any edge and is read and
                    // cleared by addFocusScoreLog and photoBtnClick.
                    if (scannerStartTime == 0) {
                        scannerStartTime = System.currentTimeMillis();
                    }
                    // Number of visible edges, 1 to 4 inside this branch, written to the OCR log.
                    int count = 0;
                    if (dInfo.topEdge) {
                        count++;
                    }
                    if (dInfo.bottomEdge) {
                        count++;
                    }
                    if (dInfo.rightEdge) {
                        count++;
                    }
                    if (dInfo.leftEdge) {
                        count++;
                    }
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("hasEdge", LogEnum.LogLevel.I, "count", "" + count), true,
                            isScanningFront);
                }
                if (dInfo.detected()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("allEdge", LogEnum.LogLevel.I, "msg", "allEdge"), true,
                            isScanningFront);
                    LogEngine.summitOcr();
                    // Tips are spaced by sleepTime: 3000 ms before the first tip, 4500 ms after
                    // it.
                    long sleepTime = isFirstTips ? 3000 : TIP_SLIP_TIME;//4500 or 3000
                    // Light type 1 gets no tip. Light type -1 or a focus request gets the too-dark
                    // tip, which first arms tipsTime and waits sleepTime. Any other light type
                    // gets the scan-front or scan-back tip when cardDet failed and the frame is
                    // not overexposed; that tip fires at once when tipsTime is 0.
                    if (dInfo.lightType != 1) {
                        if (dInfo.lightType != -1 && !dInfo.isNeedFocus) {
                            if (!cardDet && !exspuse) {//未检测到证件
                                if (tipsTime == 0 || System.currentTimeMillis() - tipsTime >= sleepTime) {
                                    isFirstTips = false;
                                    tipsTime = System.currentTimeMillis();
                                    handler.sendEmptyMessage(InvalidCard);
                                } else if (tipsTime == 0) {
                                    tipsTime = System.currentTimeMillis();
                                }
                            }
                        } else {
                            if (tipsTime != 0 && System.currentTimeMillis() - tipsTime >= sleepTime) {
                                isFirstTips = false;
                                tipsTime = System.currentTimeMillis();
                                handler.sendEmptyMessage(ImageToDark);
                            } else if (tipsTime == 0) {
                                tipsTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
                // Focuses on the box around the guide frame while the camera has not been released
                // by closeCamera.
                if (dInfo.isNeedFocus && !isRelease) {
                    focusOnRect(camera, focusRect);
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //   对图片数据旋转180度
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        // Expects a frame of w*h luma bytes followed by w*h/2 interleaved chroma bytes. Reversing
        // the luma bytes turns the picture 180°. Chroma is reversed pair by pair, keeping the byte
        // order inside each pair. Example, 4×2: output luma is data[7]..data[0], then
        // data[10],data[11],data[8],data[9].
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        int count = 0;
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count] = data[i];
            count++;
        }
        for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i -= 2) {
            yuv[count++] = data[i - 1];
            yuv[count++] = data[i];
        }
        return yuv;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_AUTO_FOCUS: {
                        if (null != camera) {
                            try {
                                // Exceptions from autoFocus, for example when the preview is not
                                // running, are swallowed.
                                camera.autoFocus(mAutoFocusCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case InvalidCard: {
                        if (isScanningFront) {
                            showTipMessage(getStringSafely(R.string.super_id_scan_front));
                        } else {
                            showTipMessage(getStringSafely(R.string.super_id_scan_back));
                        }
                        break;
                    }
                    case EdgeUpdate:
                        scanCallBack.onEdgeUpdate(dInfo);
                        break;
                    case CardDetected:
                        scanCallBack.onCardDetected(dInfo);
                        break;
                    case ImageToDark:
                        // The too-dark tip is dropped if capture has already stopped by the time
                        // the message is handled.
                        if (startDetect) {
                            showTipMessage(getStringSafely(R.string.super_to_dark));
                        }
                        break;
                    case ImageToBright:
                        Log.e("OcrFragment", "ImageTo:图片过亮");
                        break;
                    case MSG_EXPOSURE_TIP:
                        showTipMessage(getStringSafely(R.string.super_id_scan_exposure));
                        break;
                    case OCR_FRONT://正面
                        // Shows the captured front flying into its slot, uploads the card and face
                        // bitmaps, then clears the edge flags and the alignment timer so the next
                        // scan starts fresh.
                        hideAgreeLayout();
                        showFloatFront();
                        // 复位
                        isManual = false;
                        mPresenter.uploadFront(dInfo.frontBitmap, dInfo.frontFaceBitmap);
                        resetDInfo();
                        break;
                    case OCR_BACK://反面
                        // Same flow for the back; showFloatBackPare also marks the side as back.
                        showFloatBackPare();
                        // 复位
                        isManual = false;
                        mPresenter.uploadBack(bmBack);
                        resetDInfo();
                        break;
                }
            }
        };
    }

    /**
     * Clears the four edges in dInfo and the alignment timer, so the overlay and the 10-second
     * drop do not carry over to the next scan.
     */
    private void resetDInfo() {
        dInfo.bottomEdge = false;
        dInfo.rightEdge = false;
        dInfo.topEdge = false;
        dInfo.leftEdge = false;
        scannerWaitTime = 0;
    }

    private static final long MAX_SCANNER_WAIT_TIME = 10000;

    /**
     * Written by resetFocusScore on the main thread and by the 10-second drop in the worker; read
     * by every cardDet call.
     */
    private float MIN_FOCUS_SCORE = 29.5F;
    /**
     * Last score received from the server, 0 until onModelConfig succeeds; reused on
     * switchBackCard and when parsing the reply fails.
     */
    private float server_focus_score = 0;

    /**
     * Set when the front fly-in animation ends; getExpendTime measures from it and is 0-based
     * until then.
     */
    private long expendTimeStart = 0;

    private Size cameraSize;

    /**
     * Releases any detector left by an earlier instance, then creates a new uninitialized one;
     * init waits for onInitCamera. It also records the display rotation and starts the worker
     * loop.
     */
    private void initSdk() {
        synchronized (sdkLock) {
            if (mSdk != null) {
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        // The display rotation is read once here and used by openCamera and setCameraParameter.
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mSdk = new OCR();
        dInfo = new DetectionInfo();
        isRunning = true;
        new Thread(this).start();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }

    private int rotation;

    private void findView(View v) {
        previewFrame = v.findViewById(R.id.udcredit_preview_id);
        tvFrontAndBackTips = v.findViewById(R.id.udcredit_tv_front_back_tips_id);
        tvTakeCardTips = v.findViewById(R.id.udcredit_tv_take_card_tips_id);
        vFront = v.findViewById(R.id.udcredit_layout_front_id);
        vBack = v.findViewById(R.id.udcredit_layout_back_id);
        ivFront = v.findViewById(R.id.udcredit_image_front_id);
        vTips = v.findViewById(R.id.udcredit_layout_tips_id);
        vDetecting = v.findViewById(R.id.udcredit_layout_detecting_id);
        vBottom = v.findViewById(R.id.udcredit_layout_bottom_id);
        vFloat = v.findViewById(R.id.udcredit_layout_float_id);
        tvTipLongTime = v.findViewById(R.id.udcredit_tv_tip_long_time_id);
        ivFloat = v.findViewById(R.id.udcredit_image_float_id);
        ivBack = v.findViewById(R.id.udcredit_image_back_id);
        vDemo = v.findViewById(R.id.udcredit_tv_demo_id);
        tvRight = v.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = v.findViewById(R.id.udcredit_agree_check_box);
        tvText = v.findViewById(R.id.udcredit_tv_text_id);
        mIbHelp = v.findViewById(R.id.udcredit_toolbar_ib_right);
        // A hardware layer keeps the endless rotation smooth; onDestroyView removes it.
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });
        photoBtn = v.findViewById(R.id.udcredit_photo_btn_id);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick(v);
            }
        });
        int color = ActivityCompat.getColor(getActivity(), R.color.ocr_manual_buttonTitleColor);
        String emergencyStr = getResources().getString(R.string.super_emergency);
        // 问号之后的文字用另一种颜色显示
        SpannableString spanString = new SpannableString(emergencyStr);
        ForegroundColorSpan span1 = new ForegroundColorSpan(color);
        // Colours the text after the full-width question mark. If there is none, indexOf gives -1,
        // the span starts at 0, and the whole string is coloured.
        spanString.setSpan(span1, emergencyStr.indexOf("？") + 1, emergencyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoBtn.setText(spanString);
        showAgree(v);
    }

    private void gotoHelp() {
        long begin = new Date().getTime();
        // The current time in milliseconds is appended as a query value; the page opens in
        // WebActivity.
        Intent intent = WebActivity.getIntent(getActivity(), "https://static.vendor.example/id/idsafeHelpCenter.html?time=" +
                begin, getResources().getString(R.string.super_help_title));
        startActivity(intent);
        if (getActivity() instanceof SuperActivity) {
            SuperActivity activity = (SuperActivity) getActivity();
            if (activity != null) {
                activity.changeCheckBox();
            }
        }
    }

    /**
     * The overlay is added after the SurfaceView, so it draws on top of the preview. The surface
     * callback opens the camera once the surface exists.
     */
    private void initLayout() {
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());

        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.isBlackBackground();
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        previewFrame.addView(mOverlay);
        surfaceView.getHolder().addCallback(mSurfaceCallback);

        tvTakeCardTips.setText(getStringSafely(R.string.super_ocr_scanner_front_tip));

        vBack.setVisibility(View.VISIBLE);

        // The right toolbar button offers manual entry only when the component allows it;
        // otherwise it gets an empty label and no listener.
        if (mOcrComponent.isHandable()) {
            mHost.setRightButton(tvRight, getStringSafely(R.string.super_card_manual), 0, new SuperActivity.OnRightClickListener() {
                @Override
                public void click() {
                    mHost.showCardManual(mPresenter.manualInput());
                }
            });
        } else {
            mHost.setRightButton(tvRight, "", 0, null);
        }

        // The manual photo button is visible only when the global manual-OCR flag is set.
        photoBtn.setVisibility(AuthBuilder.IS_MANUAL_OCR ? View.VISIBLE : View.INVISIBLE);
    }

    private IdCardPresenter mPresenter;

    /**
     * Runs 15 s after an upload starts waiting. It resets the wait start, cancels the upload,
     * shows the timeout dialog and spins the help icon again.
     */
    private Runnable getLongTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (mHost != null) {
                    mPresenter.setWaitStart(0L);
                    mPresenter.cancelUpload();
                    String msg = getStringSafely(R.string.super_long_time_tip);
                    showLongTimeDialog(msg);
                    startAnimation();//恢复
                }
            }
        };
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Rescan restores the tips view,
     * flips the card image back and rescans; the other button finishes the host activity.
     */
    private void showLongTimeDialog(String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        if (mHost == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out", "type", isManual ?
                "manual" : "ocr"), isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
        builder.setCancelable(false);
        builder.setTitle(msg);
        builder.setPositiveButton(getStringSafely(R.string.super_rescan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vDetecting.setVisibility(View.INVISIBLE);
                vTips.setVisibility(View.VISIBLE);
                resetImageView();
                rescan();
            }
        });
        builder.setNegativeButton(getStringSafely(R.string.super_do_next_time), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mHost.finish();
            }
        });
        timeoutDialog = builder.show();
    }


    public void hideLongTimeDialog() {
        if (null != timeoutDialog) {
            if (timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
            }
        }
    }

    /**
     * The float view shows the captured front first. The animation is posted so it runs after
     * layout, once the view sizes are known.
     */
    private void showFloatFront() {
        vFloat.setVisibility(View.VISIBLE);
        ivFloat.setImageBitmap(bmFront);
        tvTipLongTime.setVisibility(View.GONE);
        vFloat.post(new Runnable() {
            @Override
            public void run() {
                showFrontAnimator(ivFront);
            }
        });
    }

    private void showFrontAnimator(final ImageView imageView) {
        // Scales the float view to the slot's height and shifts it so the scaled view's left edge
        // meets the slot. Scaling is about the centre, so the left edge moves in by width*(1-s)/2.
        // Example: slot height 100, float height 400, float width 600 gives s = 0.25 and an inward
        // shift of 225.
        float endScale = imageView.getHeight() * 1.0f / ivFloat.getHeight();
        float endX = vFront.getLeft() - ivFloat.getLeft() - ivFloat.getWidth() * (1 - endScale) / 2;
        float endY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator vAnim = vFloat.animate()
                .translationX(endX)
                .translationY(endY)
                .scaleX(endScale)
                .scaleY(endScale);
        vAnim.setDuration(300);
        vAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmFront);
                // 需要清除缓存和复位
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1f);
                vFloat.setScaleY(1f);
                vFloat.setTranslationX(0.0f);
                vFloat.setTranslationY(0.0f);
                // 状态重置
                if (getActivity() != null) {
                    expendTimeStart = new Date().getTime();
                    if (needResetImg) {
                        resetImageView();
                    }
                }
            }
        });
        vAnim.start();
    }


    /**
     * Clearing all messages also cancels a pending timeout task before the presenter completes the
     * flow.
     */
    private void showFloatBack() {
        tvTipLongTime.setVisibility(View.GONE);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mPresenter.complete();
    }

    /**
     * Setting tipsTime to now holds back worker tips for a full sleepTime after a rescan. setType
     * tells the detector which side to look for: 0 front, 1 back.
     */
    private void rescan() {
        isFirstTips = false;
        tipsTime = System.currentTimeMillis();
        mSdk.setType(!isScanningFront ? 1 : 0);//表示从新扫描的是正面还是反面。0 正面,1 反面
    }

    private TextView photoBtn;


    /**
     * Shows a dialog that cannot be cancelled; OK finishes the host activity.
     */
    private void showExitDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
        builder.setCancelable(false);
        builder.setTitle(msg);
        builder.setPositiveButton(getStringSafely(R.string.super_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mHost.finish();
            }
        });
        builder.create().show();
    }

    /**
     * detectTimeout stops frame processing while the dialog is up. OK clears it and rescans only
     * when the back failure count is exactly 3; at 5 it finishes the host. The count is read when
     * OK is pressed.
     */
    private void showTipsDialog(String msg) {
        if (isAdded()) {
            detectTimeout = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
            builder.setCancelable(false);
            builder.setTitle(msg);
            builder.setPositiveButton(getStringSafely(R.string.super_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mPresenter.backFailureCount() == 3) {
                        detectTimeout = false;
                        dialog.cancel();
                        vDetecting.setVisibility(View.INVISIBLE);
                        vTips.setVisibility(View.VISIBLE);
                        rescan();
                    } else if (mPresenter.backFailureCount() == 5) {
                        mHost.finish();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Ties the camera to the surface: opened when the surface is created, closed when it is
     * destroyed, for example when the activity goes to the background.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initCamera(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are skipped while capture is stopped, while the tips dialog is shown, or when
            // the data is empty; exceptions are swallowed so one bad frame does not end the
            // callbacks.
            if (startDetect && !detectTimeout && data != null && data.length > 1) {
                try {
                    onPreviewBack(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                try {
                    // After a successful focus, cancelAutoFocus lets the continuous-picture focus
                    // mode take over again.
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Bitmaps are detached from the image views before they are recycled. bmFront can be the
        // same object as dInfo.frontBitmap; recycle on an already recycled Bitmap does nothing.
        ivFront.setImageBitmap(null);
        ivFloat.setImageBitmap(null);
        ivBack.setImageBitmap(null);
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);
        if (dInfo != null) {
            if (dInfo.frontBitmap != null) {
                dInfo.frontBitmap.recycle();
                dInfo.frontBitmap = null;
            }
            if (dInfo.backBitmap != null) {
                dInfo.backBitmap.recycle();
                dInfo.backBitmap = null;
            }
            if (dInfo.frontFaceBitmap != null) {
                dInfo.frontFaceBitmap.recycle();
                dInfo.frontFaceBitmap = null;
            }
        }
        if (bmFront != null) {
            bmFront.recycle();
            bmFront = null;
        }
        if (bmBack != null) {
            bmBack.recycle();
            bmBack = null;
        }
        super.onDestroyView();
    }

    private Camera camera;

    /**
     * The sensor's mounting angle from CameraInfo; 270 makes the worker rotate each frame by 180°.
     */
    private int cameraOrientation;

    /**
     * Message codes for the handler, kept apart from the MSG_ and OCR_ codes.
     */
    private final int CardDetected = 98;
    private final int EdgeUpdate = 97;
    private final int ImageToDark = 96;
    private final int ImageToBright = 95;
    private final int InvalidCard = 91;

    /**
     * Every call goes through handler messages, so implementations run on the main thread.
     */
    interface ScanCallBack {
        // 边缘检测
        void onEdgeUpdate(DetectionInfo dInfo);

        // 检测到证件
        void onCardDetected(DetectionInfo dInfo);

        // 首帧回调
        void onFirstFrame(int i);
    }

    /**
     * Opens the camera, fits the surface and guide frame, and schedules the first autofocus after
     * 1.5 s. The handler ignores that message if no camera opened. On the first failure it asks
     * for the camera permission; on a later one it shows a toast and reports an authority failure
     * to the host.
     */
    void initCamera(SurfaceHolder holder) {
        try {
            openCamera(holder);
            setCameraParameter(rotation);
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
        } catch (Exception exception) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", exception.getMessage(),
                    "isFirst", String.valueOf(firstCameraFail)), 1, isScanningFront);
            exception.printStackTrace();
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                String message = "启动相机失败，请重启手机再试";
                ToastUtil.show(getActivity(), message, Toast.LENGTH_SHORT);
                BaseResponse fail = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(AuthBuilder.OPTION_ERROR, fail.toJson());
            }
        }
    }

    private float targetExposure = 0.6F;
    private float frameFocusScore;
    private float frameBrightScore;

    /**
     * On the first call the phone-state permission is requested as well. If requestPermission
     * returns true, the method stops here and onPermissionSucceed calls initCamera again.
     */
    private void openCamera(SurfaceHolder holder) throws Exception {
        if (permissionTimes == 0) {
            permissionTimes += 1;
            if (PermissionTool.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    100)) {
                return;
            }
        } else {
            if (PermissionTool.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100)) {
                return;
            }
        }
        // An already open camera is kept; closeCamera must run before it can be reopened.
        if (camera != null) {
            return;
        }
        holder.setKeepScreenOn(true);
        boolean faceCameraFirst = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        camera = Utils.openCamera(faceCameraFirst, cameraInfo);

        if (camera == null || !isHasPermission(camera)) {
            throw new Exception("no camera");
        }
        camera.setPreviewDisplay(holder);
        // 设置预览角度，并不影响最终的回调数据
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0: {
                degree = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degree = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degree = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degree = 270;
                break;
            }
        }
        // Display orientation is (sensor - display rotation + 360) % 360. Sensor 90 with rotation
        // 0 gives 90; with rotation 90 it gives 0. This only turns the preview: callback frames
        // stay in sensor orientation.
        int result = (cameraInfo.orientation - degree + 360) % 360;
        camera.setDisplayOrientation(result);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = getPreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setZoom(0);
        camera.setParameters(parameters);
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        cameraSize = new Size(previewSize.width, previewSize.height);
        cameraOrientation = cameraInfo.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        Camera.Parameters parameters1 = camera.getParameters();
        // For a 12-bit format, 12/8 is 1 in integer division, so the buffer is 3*w*h bytes; at
        // 1280×960 that is 3,686,400 bytes.
        int bpp = ImageFormat.getBitsPerPixel(parameters1.getPreviewFormat()) / 8;
        byte[] data = new byte[previewSize.width * previewSize.height * bpp * 3];
        camera.setParameters(parameters1);
        camera.addCallbackBuffer(data);
        // The detector is initialized only after the camera is open and is given the side
        // currently being scanned.
        onInitCamera(data.length);
        camera.startPreview();
    }

    void onInitCamera(int buffer) {
        mSdk.init(getActivity());
        mSdk.setOcrDetListener(ocrDetListener);
        mSdk.setType(!isScanningFront ? 1 : 0);
        isOcrInitialize = true;
    }

    void setCameraParameter(int rotation) {
        if (cameraSize == null) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Keeps the preview's aspect ratio on a portrait surface. Example: surface width 1080 and
        // preview 1280×960 give a height of 1080*1280/960 = 1440.
        int height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        layoutParams.height = height;
        surfaceView.setLayoutParams(layoutParams);
        if (mOverlay != null) {
            // h is three quarters of the preview height, e.g. 720 for 960, so the region of
            // interest is (0, 48, 960, 720). heightChange is that region's bottom in view pixels
            // minus vBottom's top: 720*1440/1280 - top = 810 - top.
            int h = mPreviewHeight * 3 / 4;
            mSdk.setRoi(0, h / 15, mPreviewHeight, h);
            int heightChange = h * height / mPreviewWidth - vBottom.getTop();
            // Moving vDemo moves vBottom too, so it is moved once, not again when the surface
            // comes back.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) vDemo.getLayoutParams();
            if (!demoMoved) {
                demoMoved = true;
                ll.topMargin -= heightChange;
                ll.topMargin -= h / 12;
            }
            vDemo.setLayoutParams(ll);
            mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(),
                    surfaceView.getBottom()));
            Rect mRect = new Rect();
            // getFrame fills mRect with the guide rectangle in view coordinates; the overlay draws
            // it with the display rotation.
            mSdk.getFrame(height, surfaceView.getWidth(), mPreviewWidth, mPreviewHeight, mFrameOrientation, mRect);
            mOverlay.setGuideAndRotation(mRect, rotation);

            // 对焦区域
            int dx = mRect.centerX() * mPreviewHeight / surfaceView.getWidth();
            int dy = mRect.centerY() * mPreviewHeight / surfaceView.getWidth();
            if (focusRect == null) {
                focusRect = new Rect();
            }
            focusRect.left = dx - 100;
            focusRect.top = dy - 100;
            focusRect.right = dx + 100;
            focusRect.bottom = dy + 100;
        }
        // Restarts the preview after the layout change.
        camera.startPreview();
    }

    void closeCamera() {
        // isRelease stops the worker from focusing. The preview callback is cleared before
        // stopPreview, so no frame arrives after release, and the finally block clears camera so
        // openCamera can reopen.
        isRelease = true;
        try {
            if (camera != null) {
                // autoFocus throws when the preview is not running; the camera is released anyway.
                try {
                    camera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera = null;
        }
    }

    /**
     * Sorts by width, largest first, and returns the first exact 4:3 size. 1280×960 passes (3840
     * == 3840) and 1920×1080 does not. Returns null if no size is 4:3.
     */
    protected Camera.Size getPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size t0, Camera.Size t1) {
                return t1.width - t0.width;
            }
        });
        for (Camera.Size size : previewSizes) {
            if (size.width * 3 == size.height * 4) {
                return size;
            }
        }
        return null;
    }

    /**
     * Re-enables the help button, then shows the text for 1500 ms. Each call schedules its own
     * hide 1500 ms after its own show.
     */
    private void showTipMessage(final String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvTipLongTime.setText(msg);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }, 1);
    }

    /**
     * 10 s after the back side starts, shows the long-time tip for 3 s, unless scanning is back on
     * the front or a tip is already visible.
     */
    private void showTipLongTimeBack() {
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanningFront || tvTipLongTime.isShown()) {
                    return;
                }
                tvTipLongTime.setText(R.string.super_tip_long_time);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }, 10000);

    }

    /**
     * Switches the guide text to the back-side prompt.
     */
    private void showTipFlip() {
        tvTakeCardTips.setText(getStringSafely(R.string.super_ocr_scanner_back_tip));
    }


    /**
     * Called once the requested permissions are granted, to retry opening the camera.
     */
    @Override
    public void onPermissionSucceed() {
        initCamera(surfaceView.getHolder());
    }

    /**
     * Plays the same short pattern once; failures such as a missing vibrator service are
     * swallowed.
     */
    private void vibratePhone() {
        try {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    OCR.OcrDetListener ocrDetListener = new OCR.OcrDetListener() {
        @Override
        public boolean detSuccess(int direction, Bitmap frontBitmap, Bitmap frontFaceBitmap, float contrastRatio, float
                reverseScore, float idcardScore) {
            // dInfo.cardType picks the side: 0 front, 1 back. The scores of the detected frame are
            // kept for the logs.
            switch (dInfo.cardType) {
                case 0://正面
                    frameExposure = dInfo.exposure;
                    frameFocusScore = dInfo.focusScore;
                    frameBrightScore = dInfo.brightScore;
                    dInfo.frontBitmap = frontBitmap;
                    dInfo.frontFaceBitmap = frontFaceBitmap;
                    bmFront = frontBitmap;
                    // Only the first result while startDetect is true posts a message. Clearing
                    // startDetect makes later results overwrite fields without triggering another
                    // upload.
                    if (startDetect) {
                        mHandler.sendEmptyMessage(OCR_FRONT);
                    }
                    startDetect = false;
                    break;
                case 1://反面
                    frameExposure = dInfo.exposure;
                    frameFocusScore = dInfo.focusScore;
                    frameBrightScore = dInfo.brightScore;
                    // The previous back bitmap is recycled before it is replaced, to free its
                    // memory early. Once startDetect is cleared, bmBack is on its way to the
                    // screen and the upload, and is left alone.
                    if (startDetect) {
                        if (bmBack != null && !bmBack.isRecycled()) {
                            bmBack.recycle();
                        }
                        // For the back side the detector's bitmap arrives in the frontBitmap
                        // parameter.
                        bmBack = frontBitmap;
                        mHandler.sendEmptyMessage(OCR_BACK);
                    }
                    startDetect = false;
                    break;
            }
            // true is returned for every card type.
            return true;
        }

        @Override
        public void detSuccessScore(float contrastRatio, float reverseScore, float idcardScore) {
        }
    };

    /**
     * Receives the photo from CameraPortraitActivity, turns it into bytes that picFront decodes,
     * schedules autofocus after 1 s, submits the manual log and clears the static callback.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        @Override
        public void callBack(Bitmap bitmap) {
            byte[] result = null;
            if (bitmap != null) {
                result = Utils.bitmap2Bytes(bitmap);
                picFront(result);
            }
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };

    private IdCardPresenter.View mPresenterView = new IdCardPresenter.View() {
        @Override
        public void onWaiting(boolean onWaiting) {
            mIbHelp.setEnabled(false);
            mIbHelp.setClickable(false);
            if (onWaiting) {
                longTimeTask = getLongTask();
                mHandler.postDelayed(longTimeTask, 15 * 1000);

                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                mHandler.removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onUploadFailed(BaseResponse result) {
            if (isAdded()) {
                if (result != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum.LogLevel.W, "msg", result.getRet_msg()
                            , "ret_code", result.getRet_code()), isScanningFront);
                }
                // Ret code 900002 gets the network error text; other responses go through
                // FormatMessage, and a null result shows no tip.
                if (result != null && result.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance().formatMessage("900002", getStringSafely(R.string.super_net_error)));
                } else if (result != null) {
                    showTipMessage(FormatMessage.getInstance().formatMessage(result));
                }
                mPresenter.setWaitStart(0L);
                // needResetImg is set before resetImageView, so the flip ends with a rescan. If a
                // flip is already running, that flip does the rescan instead.
                needResetImg = true;
                resetImageView();
            }
            //恢复
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            startAnimation();
        }

        @Override
        public void onFrontSend(BaseResponse result) {
            // Replies that arrive after the fragment has left the screen or moved to the back side
            // change no state.
            if (isAdded() && isVisible() && isScanningFront) {
                try {
                    if (result.isSuccess()) {
                        vibratePhone();
                        mHost.cancelRightButton(tvRight);
                        addFocusScoreLog(true, true);
                        addExposureLog();
                        // On success the flow moves to the back side; both failure branches show a
                        // tip, spin the help icon and rescan, and ret code 500003 is shown as
                        // 410004.
                        switchBackCard();
                    } else {
                        if ("500003".equals(result.getRet_code())) {
                            showTipMessage("410004:" + getStringSafely(R.string.super_detect_failed));
                            DebugLog.e(result.getRet_msg());
                            startAnimation();//恢复
                            rescan();
                        } else {
                            showTipMessage(result.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                            DebugLog.e(result.getRet_msg());
                            startAnimation();//恢复
                            rescan();
                        }
                    }
                    if (!result.isSuccess()) {
                        addFocusScoreLog(true, false);
                        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed",
                                "retMsg", "identifyFailed", "ret_code", result.getRet_code(), "type", isManual ? "manual" : "ocr"),
                                isScanningFront);
                    }
                    if (!result.isSuccess()) {
                        resetImageView();
                    }
                    hideLongTimeDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //恢复
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
        }

        @Override
        public void onBackSend(BaseResponse result) {
            //恢复
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            // On success the preview is hidden and the presenter is told to finish the flow.
            if (result.isSuccess()) {
                vibratePhone();
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();
                addFocusScoreLog(false, true);
            } else {
                startAnimation();//恢复
                resetImageView();
                // The failure count is checked first: exactly 3 opens the tips dialog and 5 shows
                // a 410003 tip. Otherwise the ret code picks the message. Example: count 4 with
                // ret code 410006 shows the code and the server's message, then rescans.
                if (mPresenter.backFailureCount() == 3) {
                    showTipsDialog(getStringSafely(R.string.super_scan_back_pls));
                } else if (mPresenter.backFailureCount() == 5) {
                    showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                    rescan();
                } else if (result.getRet_code().equals("410006")) {
                    showTipMessage(result.getRet_code() + ":" + result.getRet_msg());
                    rescan();
                } else if ("500003".equals(result.getRet_code())) {
                    showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(result.getRet_msg());
                    rescan();
                } else {
                    showTipMessage(result.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                    rescan();
                }

                if (result != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg",
                            "identifyFailed", "retMsg", "identifyFailed", "ret_code", result.getRet_code(), "type", isManual ? "manual" :
                                    "ocr"), isScanningFront);
                }
                addFocusScoreLog(false, false);
            }
            hideLongTimeDialog();
        }

        // Milliseconds since the front fly-in ended.
        @Override
        public long getExpendTime() {
            long expendTime = new Date().getTime() - expendTimeStart;
            return expendTime;
        }

        // Example: the saved value is -1 and the server sends "2". The values differ, so the
        // preview margin is reset, an open camera is reopened, the scan restarts, and "2" is saved
        // with the current time. An empty value saves the current config and time, so for 7 days
        // onCreate does not ask again.
        @Override
        public void onConfigBack(BaseResponse result) {
            try {
                JSONObject jObj = new JSONObject(result.toJson());
                String value = jObj.optString("configValue");
                long clarityValue = jObj.optLong("clarityValue", 0);
                if (!TextUtils.isEmpty(value)) {
                    Integer valueInt = Integer.valueOf(value);
                    // A changed camera config reopens the camera and saves the new value together
                    // with a timestamp. onCreate trusts the saved value for 7 days.
                    if (valueInt != cameraConfig) {
                        cameraConfig = valueInt;
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                        mParams.topMargin = 0;
                        previewFrame.setLayoutParams(mParams);
                        // An open camera is reopened at once, as the surface it shows on stays.
                        if (camera != null) {
                            closeCamera();
                            initCamera(surfaceView.getHolder());
                        }
                        rescan();
                        Utils.saveSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(valueInt));
                        Utils.saveSharedPref(mHost, INVALID_TIME, System.currentTimeMillis());
                    }
                } else {
                    Utils.saveSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(cameraConfig));
                    Utils.saveSharedPref(mHost, INVALID_TIME, System.currentTimeMillis());
                }
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // A successful reply saves the score and applies it; a failed reply applies the local
        // defaults (score 0); a parse error re-applies the last known server score.
        @Override
        public void onModelConfig(BaseResponse response) {
            try {
                ULog.i(TAG, "onModelConfig response " + response.toString());
                if (response.isSuccess()) {
                    JSONObject jObj = new JSONObject(response.toJson());
                    float value = (float) jObj.optDouble("score", 0);
                    server_focus_score = value;
                    Utils.saveSharedPref(mHost, CONFIG_FOCUS_SCORE, server_focus_score);
                    resetFocusScore(value);
                } else {
                    ULog.i(TAG, "onModelConfig response " + response.getRet_msg());
                    resetFocusScore(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetFocusScore(server_focus_score);
            }
        }
    };

    /**
     * Only the first camera failure leads to the permission dialog; later failures end the flow
     * with an error.
     */
    private boolean firstCameraFail = true;
    /**
     * -1 until a saved or server value is loaded.
     */
    private int cameraConfig = -1;

    /**
     * frameIndex counts preview frames and threadIndex is the last one the worker processed; the
     * worker runs only while threadIndex < frameIndex.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;

    /**
     * Counts openCamera calls that reach the permission check; only the first asks for phone state
     * as well.
     */
    private int permissionTimes = 0;

    private void picFront(byte[] data) {
        try {
            // The photo is decoded twice: mBitmap is uploaded and searched for a face, while
            // bmFront is a separate copy for display.
            Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            startDetect = false;
            isManual = true;
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"), LogEnum.LogLevel.I,
                    "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(data, 0, data.length);
                FaceUtil.init(getActivity());
                int w = mBitmap.getWidth();
                int h = mBitmap.getHeight();
                // The face is searched in the right half of the photo. A crop counts only if a
                // second search inside it also finds a face. If not, the search is repeated with
                // the overload that takes 180, and if that fails too the whole photo is sent as
                // the face image.
                Rect r = new Rect(w / 2, 0, w, h);
                Bitmap fb = FaceUtil.findFaceInBitmap1(mBitmap, r);
                if (fb != null) {
                    Rect r2 = new Rect(0, 0, fb.getWidth(), fb.getHeight());
                    Bitmap fb2 = FaceUtil.findFaceInBitmap1(fb, r2);
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead", "times",
                            "2"), 0);
                    if (fb2 == null) {
                        fb = null;
                    }
                }
                if (fb == null) {
                    fb = FaceUtil.findFaceInBitmap1(mBitmap, 180, r);
                    if (fb != null) {
                        Rect r2 = new Rect(0, 0, fb.getWidth(), fb.getHeight());
                        Bitmap fb2 = FaceUtil.findFaceInBitmap1(fb, r2);
                        LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead",
                                "times", "2"), 0);
                        if (fb2 == null) {
                            fb = null;
                        }
                    }
                }
                if (fb == null) {
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum.LogLevel.I, "msg", "noHead"), 0);
                    fb = mBitmap;
                }
                hideAgreeLayout();
                ivFront.setImageBitmap(bmFront);
                tvTipLongTime.setVisibility(View.GONE);
                mPresenter.uploadFront(mBitmap, fb);
            } else {
                // The previous back bitmap is recycled before being replaced, and the side is
                // marked as back before uploading.
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                bmBack = mBitmap;
                ivBack.setImageBitmap(bmBack);
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                mPresenter.uploadBack(mBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each accepted preview frame. It bumps frameIndex before copying, and temp is sized
     * by the first frame.
     */
    private void onPreviewBack(byte[] data) {
        frameIndex++;
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            mFrameOrientation = 1;
            if (scanCallBack != null) {
                scanCallBack.onFirstFrame(1);
            }
        }
        synchronized (threadLock) {
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    /**
     * null component gives 29.5. Level 0 uses the server score or 29.5, and level 2 uses it or 25.
     * Other levels with no server score use 45 for device models listed in the resource array and
     * 29.5 for the rest. A server score is raised to at least 29.5: 40 stays 40, 20 becomes 29.5.
     * At level 2 a server score of 20 stays 20.
     */
    private void resetFocusScore(float value_c) {
        if (mOcrComponent == null) {//本地默认值
            MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
        } else if (mOcrComponent.getClarityLevel() == 0) {
            if (value_c == 0) {
                MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
            } else {
                MIN_FOCUS_SCORE = value_c;
            }
        } else if (mOcrComponent.getClarityLevel() == 2) {
            if (value_c == 0) {
                MIN_FOCUS_SCORE = CLARITY_LOW_LEVEL_VALUE;
            } else {
                MIN_FOCUS_SCORE = value_c;
            }
        } else {//高阈值模式
            if (value_c == 0) {
                String[] strings = getResources().getStringArray(R.array.super_mobile_model);
                if (Arrays.asList(strings).contains(Build.MODEL)) {
                    MIN_FOCUS_SCORE = CLARITY_HEIGHT_LEVEL_VALUE;
                } else {
                    MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
                }
            } else {//通过取服务器大于29.5
                if (value_c <= CLARITY_NORMAL_LEVEL_VALUE) {
                    MIN_FOCUS_SCORE = CLARITY_NORMAL_LEVEL_VALUE;
                } else {
                    MIN_FOCUS_SCORE = value_c;
                }
            }
        }
    }

    /**
     * Builds a diagnostic text of the threshold mode, thresholds, focus, brightness, exposure and
     * time since alignment, and shows it in tvText.
     */
    private void show() {
        String levelText = "正常";
        if (level == 1) {
            levelText = "高阈值";
        }
        if (level == 2) {
            levelText = "低阈值";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("阈值: ").append(MIN_FOCUS_SCORE).append("\n服务端阈值：").append(String.valueOf(server_focus_score))
                .append("\t\t清晰度: ").append(dInfo.focusScore).append("\n亮度: ").append(dInfo.brightScore).append
                ("\t\t阈值模式: ").append(levelText).append("\n" +
                "曝光阈值: ").append(targetExposure ).append("\t\t曝光值: ").append(dInfo.exposure).append
                ("\n时长：").append(System.currentTimeMillis()-scannerWaitTime);
        tvText.setVisibility(View.VISIBLE);
        tvText.setText(builder);
    }

    private long scannerStartTime;
    private long scannerWaitTime = 0;
    private long scannerTime;

    private void addFocusScoreLog(boolean isFront, final boolean isSuccess) {
        // Without a scan start, scannerTime keeps the value photoBtnClick stored. Manual captures
        // log zero scores and isScan 0, and both timers are cleared after logging.
        if (scannerStartTime != 0) {
            scannerTime = System.currentTimeMillis() - scannerStartTime;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("side", isFront ? "front" : "back");
        params.put("focus_score", isManual ? 0 : frameFocusScore);
        params.put("bright_score", isManual ? 0 : frameBrightScore);
        params.put("min_focus_score", MIN_FOCUS_SCORE);
        params.put("recognition_success", isSuccess);
        params.put("level", mOcrComponent.getClarityLevel());
        params.put("sdk_version", "V4.3.LL190301.20190308");
        params.put("scanner_time", scannerTime);
        params.put("isScan", isManual ? 0 : 1);
        LogEngine.clockOCR(params);
        scannerTime = 0;
        scannerStartTime = 0;
    }

    private void addExposureLog() {
        if (mOcrComponent != null && mOcrComponent.isExposureDetection() && !isManual) {
            // Logged only for automatic captures with exposure detection on, to six decimal
            // places.
            String valueStr = String.format(Locale.getDefault(), "%.6f", frameExposure);
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("passExposureValue", LogEnum.LogLevel.I, "exposure", valueStr), true);
            ULog.i(TAG, "passExposureValue " + valueStr);
        }
    }

    private float frameExposure = 0f;

    @Override
    public void agreeChange(boolean isChecked) {
        checkBox.setChecked(isChecked);
        if (isChecked) {
            opCamera = false;
            tvTakeCardTips.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            tvFrontAndBackTips.setVisibility(View.INVISIBLE);
            if (!isScanningFront) {
                showTipFlip();
            }
        } else {
            tvTakeCardTips.setVisibility(View.GONE);
            tvFrontAndBackTips.setVisibility(View.VISIBLE);
            tvFrontAndBackTips.setText(R.string.super_no_agree);
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            surfaceView.setVisibility(View.INVISIBLE);

        }
    }

    private void resetImageView() {
        // While a flip is running, a new request only sets needResetImg, which makes the running
        // flip end with a rescan.
        if (resetImg) {
            needResetImg = true;
            return;
        }
        if (isScanningFront) {
            resetImageAnimation(ivFront, R.drawable.udcredit_img_identity_front);
        } else {
            resetImageAnimation(ivBack, R.drawable.udcredit_img_identity_back);
        }
    }

    //恢复至正常的
    private void resetImageAnimation(final ImageView view, final int id) {
        // A two-part Y-axis flip of 300 ms each: 0° to 90° turns the card edge-on, the placeholder
        // image is swapped in, then 270° to 360° turns it back. At the end automatic capture is
        // allowed again, and a rescan follows if one was requested.
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        resetImg = true;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0, Rotate3dAnimation.ROTATE_Y_AXIS,
                false);
        rotation.setDuration(300);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setImageResource(id);
                Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 0, Rotate3dAnimation
                        .ROTATE_Y_AXIS, true);
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetImg = false;
                        startDetect = true;
                        if (needResetImg) {
                            needResetImg = false;
                            rescan();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rotation.setDuration(300);
                view.startAnimation(rotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(rotation);
    }

    /**
     * Same fly-in as showFrontAnimator but aimed at the back slot; once done it starts a reset if
     * one was requested.
     */
    private void showBackAnimator(final ImageView imageView) {
        float endScale = imageView.getHeight() * 1.0f / ivFloat.getHeight();
        float endX = vBack.getLeft() - ivFloat.getLeft() - ivFloat.getWidth() * (1 - endScale) / 2;
        float endY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator vAnim = vFloat.animate()
                .translationX(endX)
                .translationY(endY)
                .scaleX(endScale)
                .scaleY(endScale);
        vAnim.setDuration(300);
        vAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmBack);
                // 清除缓存
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0f);
                vFloat.setTranslationY(0f);
                if (getActivity() != null) {
                    if (needResetImg) {
                        resetImageView();
                    }
                }
            }
        });
        vAnim.start();
    }

    /**
     * The side flag is changed before rescan, so setType gets 1. The threshold is reset from the
     * server score, so a front threshold lowered after 10 s does not carry over. The front logs
     * are submitted before the back's init log is added.
     */
    private void switchBackCard() {
        isScanningFront = false;
        startDetect = true;
        rescan();
        resetFocusScore(server_focus_score);
        showTipLongTimeBack();
        showTipFlip();
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);

        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1, isScanningFront);
    }


    private void showFloatBackPare() {
        ivFloat.setImageBitmap(bmBack);
        vFloat.setVisibility(View.VISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        // The side is marked as back before the animation, so a reset started when it ends flips
        // the back image.
        isScanningFront = false;
        vFloat.post(new Runnable() {
            @Override
            public void run() {
                showBackAnimator(ivBack);
            }
        });
    }

    private void photoBtnClick(View v) {
        // Works only while automatic capture is on and no manual camera is pending. The agreement
        // box must be visible and checked. Without agreement, opCamera stays true until onResume
        // or agreeChange(true).
        if (startDetect && !opCamera) {
            opCamera = true;
            if (getView() != null) {
                CheckBox checkBox = (CheckBox) getView().findViewById(R.id.udcredit_agree_check_box);
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()) {
                    // 关闭对应的相机
                    closeCamera();
                    CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                    Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                    intent.putExtra("isFront", isScanningFront);
                    intent.putExtra("camera_sub_title", isScanningFront ? getResources().getString(R.string.super_take_photo_front_tip) : getResources().getString(R.string.super_take_photo_back_tip));
                    intent.putExtra("camera_component", 0);
                    intent.putExtra("camera_title", isScanningFront ? getResources().getString(R.string.super_photo_front) :
                            getResources().getString(R.string.super_photo_back));
                    startActivityForResult(intent, 99);
                    // The scan time so far is kept for the log and the scan clock is cleared, so
                    // addFocusScoreLog reports this value for the manual capture.
                    scannerTime = scannerStartTime == 0 ? 0 : System.currentTimeMillis() - scannerStartTime;
                    scannerStartTime = 0;
                } else {
                    ToastUtil.show(mHost, getStringSafely(R.string.super_no_agree), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
