/*
 * Drives a camera scan of a vehicle licence, front side first and then back side. The capture can
 * come from live preview frames or from a photo taken in CameraPortraitActivity. Preview frames
 * are copied into a shared buffer, and a background loop in run() passes the newest one to the
 * OCRVehicle SDK under sdkLock. The SDK's detection listener posts OCR_FRONT or OCR_BACK to the
 * main-thread Handler, which animates the captured image and uploads it through VehiclePresenter.
 * The presenter's callbacks then switch to the back side, finish, or start a rescan. The
 * startDetect flag gates the whole flow: it is cleared on each capture and set again when a rescan
 * or side switch is ready.
 */
package com.lorritor.ui;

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

import com.lorritor.R;
import com.lorritor.VehiclePresenter;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRVehicleComponent;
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
import com.lianlian.face.OCRVehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OCRVehicleFragment extends BaseFragment implements Runnable {
    private static final String TAG = "OCRVehicleFragment";

    /**
     * Handler message codes posted once the SDK has captured the front or back image.
     */
    private static final int OCR_FRONT = 10002;
    private static final int OCR_BACK = 10003;

    private ImageButton mIbHelp;

    /**
     * Minimum gap, in milliseconds, between repeated lighting or invalid-card tips after the first
     * one; the first tip waits 3000 ms instead.
     */
    private static final long TIP_SLIP_TIME = 4500L;
    /**
     * Vibrator pattern: start at once, vibrate 70 ms, pause 10 ms, vibrate 40 ms; callers pass -1
     * so it plays once.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{0, 70, 10, 40};
    private static final int MSG_AUTO_FOCUS = 1;
    /**
     * Passed to every cardDet call as the last argument.
     */
    private static final float MIN_FOCUS_SCORE = 29.5F;

    /**
     * Message codes sent from the worker loop to mHandler; each is handled by a case of the same
     * name in initHandler.
     */
    final private int CardDetected = 98, EdgeUpdate = 97, ImageToDark = 96, ImageToBright = 95,
                      InvalidCard = 91;

    /**
     * Static, so one SDK object is shared by all instances of this fragment; initSdk in a new
     * instance releases and replaces whatever an earlier one left.
     */
    private static OCRVehicle mSdk = null;
    // mSdk is used by the worker and released on the main thread only while holding this lock.
    private static final Object sdkLock = new Object();

    private FrameLayout previewFrame;

    private TextView tvFrontAndBackTips, tvTakeCardTips, tvTipLongTime, tvRight;

    private CheckBox checkBox;

    private View vTips, vDetecting, vBottom, vDemo, vFloat, vFront, vBack;

    private ObjectAnimator rotateAnimator;

    private Bitmap bmBack, bmFront;

    private ImageView ivFront, ivFloat, ivBack;

    private SurfaceView surfaceView;

    private Camera camera;

    private OverlayView mOverlay;

    private Handler mHandler;

    private TextView photoBtn;

    private DetectionInfo dInfo;

    private int rotation;

    private int cardCenterX;

    private Rect focusRect;

    private Size cameraSize;

    /**
     * Written by mAutoFocusCallback and read by the worker thread in triggerAutoFocus, hence
     * volatile; it starts false, so no triggered focus happens until the first autofocus pass has
     * reported back.
     */
    private volatile boolean focusCompleted;

    private long focusStartedAt;

    private long tipsTime;

    private int cameraOrientation;

    /**
     * Read by the camera preview callback and written from the main thread and the SDK listener.
     * startDetect false stops new frames from being taken, which keeps one capture per scan;
     * detectTimeout does the same while the failure dialog is open.
     */
    private volatile boolean startDetect = true, detectTimeout = false;

    /**
     * needResetImg records a reset asked for while a reset animation (resetImg) is still running,
     * so it can be replayed once the animation ends.
     */
    private boolean isScanningFront = true, firstCameraFail = true, needResetImg = false, resetImg = false,
                    mFirstPreviewFrame = true, isRunning = false, isFirstTips = true, hasFront = false,
                    hasBack = false, isManual = false, opCamera = false, demoMoved = false;

    /**
     * mFrameOrientation is set to 1 on the first preview frame and is passed to mSdk.getFrame when
     * the guide rectangle is computed.
     */
    private int mFrameOrientation = 1,
    /**摄像头配置**/
                cameraConfig = -1;

    /**
     * frameIndex counts frames copied by the preview callback and threadIndex is the count the
     * worker last consumed; the worker only runs detection when threadIndex < frameIndex.
     */
    private int frameIndex = 0, threadIndex = 0, permissionTimes = 0;

    private long expendTimeStart = 0;

    private final String CAMERA_SIZE_CONFIG = "CAMERA_SIZE_CONFIG";

    /**
     * temp receives each new preview frame under threadLock; dataBuffer is the worker's own copy,
     * so detection can run outside the lock while new frames land in temp.
     */
    private byte[] dataBuffer, temp;

    private final Object threadLock = new Object();

    /**
     * Set by onInitCamera after mSdk.init; release() is only called when it is true.
     */
    public boolean isOcrInitialize = false;

    public boolean isRecognition = false;

    /**
     * The SDK reports a capture here; the branch follows dInfo.cardType (0 front, 1 back), which
     * onInitCamera and rescan set through setType.
     */
    OCRVehicle.OcrDetListener ocrDetListener = new OCRVehicle.OcrDetListener() {
        @Override
        public void detSuccessScore(float sharpness, float light, float mean) {
        }

        @Override
        public boolean detSuccess(int type, Bitmap idcard, Bitmap headportrait,
                                  float colorScore, float sharpness, float colorArgb) {
            switch (dInfo.cardType) {
                case 0:
                    // The startDetect check and reset make only the first success of a scan post a
                    // message; later successes return true without doing anything until
                    // startDetect is set again.
                    if (startDetect) {
                        startDetect = false;
                        dInfo.frontBitmap = Bitmap.createBitmap(idcard);
                        dInfo.frontFaceBitmap = Bitmap.createBitmap(headportrait);
                        bmFront = Bitmap.createBitmap(idcard);
                        mHandler.sendEmptyMessage(OCR_FRONT);
                    }
                    break;
                case 1:
                    if (startDetect) {
                        startDetect = false;
                        // The earlier back bitmap is recycled before it is replaced, as nothing
                        // else still holds it once a new capture arrives.
                        if (bmBack != null && !bmBack.isRecycled()) {
                            bmBack.recycle();
                        }
                        bmBack = Bitmap.createBitmap(idcard);
                        mHandler.sendEmptyMessage(OCR_BACK);
                    }
                    break;
            }
            return true;
        }
    };

    private AlertDialog timeoutDialog;

    /**
     * Passes the component through the arguments Bundle so onCreate can read it back with
     * getParcelable("component").
     */
    public static OCRVehicleFragment newInstance(OCRVehicleComponent ocrComponent) {
        OCRVehicleFragment f = new OCRVehicleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("component", ocrComponent);
        f.setArguments(bundle);
        return f;
    }

    private OCRVehicleComponent mOcrComponent;

    private VehiclePresenter vehiclePresenter;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null here, as newInstance always sets it.
        mOcrComponent = getArguments().getParcelable("component");
        vehiclePresenter = new VehiclePresenter(mPresenterView, mHost);
        // Loads the last camera config saved by onConfigBack; with nothing stored, the default
        // "-1" parses back to -1, so any server value other than -1 counts as a change.
        cameraConfig = Integer.valueOf(Utils.getSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(cameraConfig)));
        // The answer arrives in mPresenterView.onConfigBack, which may reopen the camera if the
        // value differs from the cached one.
        vehiclePresenter.requestCameraConfig();
        // initSdk starts the worker thread before initHandler creates mHandler. The worker only
        // touches mHandler after a preview frame arrives, and frames come from a camera opened
        // once the view's surface exists.
        initSdk();
        initHandler();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.udcredit_fragment_ocr_vehicle, container, false);
        findView(root);
        initLayout();
        return root;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getResources().getString(R.string.super_ocr_vehicle_title));
        view.findViewById(R.id.udcredit_toolbar_ocr_vehicle).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_toolbar_ocr_vehicle));
        initAnimation();
    }

    /**
     * Builds an endless 800 ms linear spin of the help button; startAnimation and stopAnimation
     * only start or end it, so it is built once per view.
     */
    private void initAnimation(){
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0, 360);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Swaps the help icon and starts the spin only if it is not already running, so repeated calls
     * after failures do not restart it.
     */
    public void startAnimation(){
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if(rotateAnimator != null && !rotateAnimator.isRunning()){
            rotateAnimator.start();
        }
    }

    public void stopAnimation(){
        if(rotateAnimator != null && rotateAnimator.isStarted()){
            // end() snaps the rotation to its final value before cancel(), so the icon is left
            // upright.
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    @Override public void onResume() {
        super.onResume();
        // Clears the manual-photo guard so photoBtnClick works again after returning from
        // CameraPortraitActivity.
        opCamera = false;
        stopAnimation();
    }

    /**
     * Stops the worker by clearing isRunning, then releases the SDK under sdkLock so it cannot be
     * freed in the middle of a cardDet call, then drops all pending handler work.
     */
    @Override public void onDestroy() {
        ToastUtil.cancel();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I,
                                                       "msg", "finish"),
                            isScanningFront);
        LogEngine.summitOcr();
        isRunning = false;
        synchronized (sdkLock) {
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize) {
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        // Setting mHandler to null is the second signal the worker checks; it reads the field once
        // per pass and returns when it is null.
        mHandler = null;
        vehiclePresenter.destroy();
        super.onDestroy();
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    /**
     * Worker loop started by initSdk. Each pass takes the newest frame if one arrived, runs
     * detection, posts UI updates to mHandler, and may start a focus pass. The loop stops when
     * isRunning is cleared or mSdk or mHandler becomes null.
     */
    @Override public void run() {
        while (isRunning) {
            boolean isCard = false;
            // Frames that arrive while detection is busy overwrite temp, so the worker always
            // copies only the latest one and skips those in between. For example, if frameIndex
            // has reached 7 while threadIndex is 4, one copy is made and threadIndex jumps to 7.
            if (threadIndex < frameIndex && temp != null) {
                synchronized (threadLock) {
                    if (temp != null && temp.length > 0) {
                        if (dataBuffer == null) {
                            dataBuffer = new byte[temp.length];
                        }
                        System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                    }
                    threadIndex = frameIndex;
                }
            } else {
                // With no new frame, the loop polls every 10 ms instead of blocking.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // mSdk and mHandler are set to null in onDestroy. Either being null ends the worker
            // thread. onDestroy releases mSdk under sdkLock, so never during cardDet, and mHandler
            // is read once.
            synchronized (sdkLock) {
                if (mSdk == null) {
                    return;
                }
                // With cameraOrientation 270 the frame is turned 180 degrees before detection; for
                // other orientations the buffer is passed unchanged.
                isCard = mSdk.cardDet(cameraOrientation == 270 ? rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight) : dataBuffer,
                                      mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
            }
            Handler handler = mHandler;
            if (handler == null) {
                return;
            }
            // Every processed frame sends EdgeUpdate, so the overlay redraws whether or not a card
            // was found.
            if (scanCallBack != null) {
                handler.sendEmptyMessage(EdgeUpdate);
            }
            // Counts how many of the four edges were reported, for the log. For example, top and
            // left only gives count 2.
            if (dInfo.topEdge || dInfo.bottomEdge || dInfo.rightEdge || dInfo.leftEdge) {
                int count = 0;
                count = dInfo.topEdge ? ++count : count;
                count = dInfo.bottomEdge ? ++count : count;
                count = dInfo.rightEdge ? ++count : count;
                count = dInfo.leftEdge ? ++count : count;
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("hasEdge",
                                                               LogEnum.LogLevel.I,
                                                               "count", "" + count),
                                    true, isScanningFront);
            }
            if (dInfo.detected()) {
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("allEdge",
                                                               LogEnum.LogLevel.I,
                                                                      "msg",
                                                                      "allEdge"),
                                    true, isScanningFront);
                LogEngine.summitOcr();
                // The tip delay is 3000 ms until the first tip has been shown or a rescan has run,
                // then TIP_SLIP_TIME.
                long tip = isFirstTips ? 3000 : TIP_SLIP_TIME;
                if (dInfo.lightType == 1) {
                    ULog.i("light is normal");
                } else if (dInfo.lightType == -1 || dInfo.isNeedFocus) {
                    // The first poor-light or needs-focus frame only starts the clock, and the tip
                    // is sent once the delay has passed. For example, tipsTime = t0 gives the
                    // first ImageToDark at t0+3000 at the earliest and later ones at least 4500 ms
                    // apart.
                    if (tipsTime == 0 ||
                        System.currentTimeMillis() - tipsTime < tip) {
                        if (tipsTime == 0) {
                            tipsTime = System.currentTimeMillis();
                        }
                    } else {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        handler.sendEmptyMessage(ImageToDark);
                    }
                } else if (!isCard) {
                    // Unlike the lighting branch, a tipsTime of zero sends InvalidCard at once;
                    // otherwise the same delay applies before each repeat.
                    if (tipsTime != 0 &&
                        System.currentTimeMillis() - tipsTime < tip) {
                        if (tipsTime == 0) {
                            tipsTime = System.currentTimeMillis();
                        }
                    } else {
                        isFirstTips = false;
                        tipsTime = System.currentTimeMillis();
                        handler.sendEmptyMessage(InvalidCard);
                    }
                }
            }
            // triggerAutoFocus itself limits how often focus runs, so calling it on every such
            // frame is enough.
            if (dInfo.isNeedFocus) {
                triggerAutoFocus();
            }
        }
    }

    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        // The input is NV21: a Y plane of width*height bytes followed by width*height/2 bytes of
        // interleaved chroma pairs. Reversing the Y bytes and reversing the order of the pairs,
        // while keeping each pair's inner order, turns the image 180 degrees. For a 4x2 frame, Y
        // bytes 0..7 come out as 7..0, and chroma bytes [8,9,10,11] come out as [10,11,8,9].
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int pos = imageWidth * imageHeight - 1; pos >= 0; pos--) {
            yuv[i] = data[pos];
            i++;
        }
        // Rotate the U and V color components, keeping the order inside each pair
        for (int pos = imageWidth * imageHeight * 3 / 2 - 1; pos >= imageWidth * imageHeight; pos -= 2) {
            yuv[i] = data[pos - 1];
            i++;
            yuv[i] = data[pos];
            i++;
        }
        return yuv;
    }

    /**
     * All UI changes requested by the worker thread and the SDK listener go through this Handler,
     * which is created on the main thread during onCreate and so runs each message there.
     */
    @SuppressLint("HandlerLeak") private void initHandler() {
        mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_AUTO_FOCUS:
                        if (camera != null) {
                            try {
                                // Starts the first focus pass after the camera opens; its callback
                                // sets focusCompleted, which triggerAutoFocus needs before it
                                // runs.
                                camera.autoFocus(mAutoFocusCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case ImageToDark:
                        // The tip is skipped if a capture has already happened while the message
                        // was queued.
                        if (startDetect) {
                            showTipMessage(getStringSafely(R.string.super_to_dark));
                        }
                        break;
                    case ImageToBright:
                        Log.e("OcrFragment", "ImageTo:图片过亮");
                        break;
                    case EdgeUpdate:
                        scanCallBack.onEdgeUpdate(dInfo);
                        break;
                    case InvalidCard:
                        if (isScanningFront) {
                            showTipMessage(
                                    getStringSafely(R.string.super_ocr_vehicle_first));
                        } else {
                            showTipMessage(
                                    getStringSafely(R.string.super_ocr_vehicle_second));
                        }
                        break;
                    case CardDetected:
                        scanCallBack.onCardDetected(dInfo);
                        break;
                    // Front capture: hides the agreement area, flies the captured image into the
                    // front slot, and uploads dInfo.frontBitmap. The result arrives in
                    // onFrontSend.
                    case OCR_FRONT:
                        hideAgreeLayout();
                        showFloatFront();
                        isManual = false;
                        vehiclePresenter.uploadFront(dInfo.frontBitmap);
                        break;
                    // Back capture: the upload result arrives in onBackSend.
                    case OCR_BACK:
                        showFloatBackPare();
                        isManual = false;
                        vehiclePresenter.uploadBack(bmBack);
                        break;
                }
            }
        };
    }

    /**
     * Releases any SDK left by an earlier instance under sdkLock before creating a new one, so a
     * running worker never sees it freed in the middle of cardDet. The new SDK is only initialized
     * later, in onInitCamera, once the camera is open.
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
        // The display rotation is read once here and used for both the camera display orientation
        // and the overlay guide.
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mSdk = new OCRVehicle();
        dInfo = new DetectionInfo();
        isRunning = true;
        new Thread(this).start();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init",
                                                       LogEnum.LogLevel.I,
                                                       "msg",
                                                       "into"), 1,
                            isScanningFront);
    }

    private void findView(View view) {
        previewFrame = (FrameLayout) view.findViewById(R.id.udcredit_preview_vehicle);
        tvFrontAndBackTips = (TextView) view.findViewById(
                R.id.udcredit_tv_front_back_tips_vehicle);
        tvTakeCardTips = (TextView) view.findViewById(R.id.udcredit_tv_take_card_tips_vehicle);
        vFront = view.findViewById(R.id.udcredit_layout_front_vehicle);
        vBack = view.findViewById(R.id.udcredit_layout_back_vehicle);
        ivFront = (ImageView) view.findViewById(R.id.udcredit_image_front_vehicle);
        vTips = view.findViewById(R.id.udcredit_layout_tips_vehicle);
        vDetecting = view.findViewById(R.id.udcredit_layout_detecting_vehicle);
        vBottom = view.findViewById(R.id.udcredit_layout_bottom_vehicle);
        vFloat = view.findViewById(R.id.udcredit_layout_float_vehicle);
        tvTipLongTime = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_time_vehicle);
        ivFloat = (ImageView) view.findViewById(R.id.udcredit_image_float_vehicle);
        ivBack = (ImageView) view.findViewById(R.id.udcredit_image_back_vehicle);
        vDemo = view.findViewById(R.id.udcredit_tv_demo_vehicle);
        tvRight = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        mIbHelp = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gotoHelp();
            }
        });
        photoBtn = (TextView) view.findViewById(R.id.udcredit_photo_btn_vehicle);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                photoBtnClick();
            }
        });
        // Colors the part of the button text after the first full-width question mark. If there is
        // none, indexOf gives -1 and the span starts at 0, so the whole text is colored.
        int color = ActivityCompat.getColor(getActivity(), R.color.ocr_manual_buttonTitleColor);
        String str = getResources().getString(R.string.super_emergency);
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int beforeQuestionMask = str.indexOf("？");
        spanString.setSpan(span, beforeQuestionMask + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoBtn.setText(spanString);
        showAgree(view);
    }

    /**
     * Opens the help page in WebActivity; the current time is appended as a query value, so each
     * request URL differs.
     */
    private void gotoHelp(){
        String helpUrl = "https://static.vendor.example/id/idsafeOcrHelpCenter.html?time="+new Date().getTime();
        startActivity(WebActivity.getIntent(getActivity(),helpUrl,getResources().getString(R.string.super_help_title)));
    }

    /**
     * Puts a full-size SurfaceView in previewFrame with the overlay above it. The surface callback
     * opens the camera as soon as the surface exists, and closes it when the surface goes away.
     */
    private void initLayout() {
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                             ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());
        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        tvTakeCardTips.setText(
                getString(R.string.super_take_card, getString(R.string.super_ocr_vehicle)));
        vBack.setVisibility(View.VISIBLE);
        // With manual OCR enabled, the toolbar's right button opens manual entry and the photo
        // button is shown; otherwise the right button is blanked and the photo button is hidden
        // while keeping its space.
        if (mOcrComponent.isManualOCR()) {
            mHost.setRightButton(tvRight, getStringSafely(R.string.super_card_manual), 0,
                                 new SuperActivity.OnRightClickListener() {
                                     @Override public void click() {
                                         mHost.showCardManual(vehiclePresenter.manualInput());
                                     }
                                 });
        } else {
            mHost.setRightButton(tvRight, "", 0, null);
        }
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Run 15 s after an upload starts waiting, unless onWaiting(false) removes it first. It stops
     * the wait, cancels the upload and offers a rescan or exit.
     */
    private Runnable getLongTask() {
        return new Runnable() {
            @Override public void run() {
                if (mHost != null) {
                    vehiclePresenter.setWaitStart(0L);
                    vehiclePresenter.cancelUpload();
                    showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                    startAnimation();
                }
            }
        };
    }

    private void showLongTimeDialog(String msg) {
        // The help button is enabled before the host check, so it works again even when no dialog
        // can be shown.
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        if (mHost == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I,
                                                                      "msg",
                                                                      "time_out",
                                                                      "type",
                                                                      isManual ? "manual" : "ocr"),
                            isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
        builder.setCancelable(false);
        builder.setTitle(msg);
        // Rescan returns the screen to the tips view and flips the image back. resetImageView's
        // animation sets startDetect again, and rescan resets the tip timer and SDK side.
        builder.setPositiveButton(getStringSafely(R.string.super_rescan),
                                  new DialogInterface.OnClickListener() {
                                      @Override public void onClick(DialogInterface dialog,
                                                                    int which) {
                                          dialog.cancel();
                                          vDetecting.setVisibility(View.INVISIBLE);
                                          vTips.setVisibility(View.VISIBLE);
                                          resetImageView();
                                          rescan();
                                      }
                                  });
        builder.setNegativeButton(getStringSafely(R.string.super_do_next_time),
                                  new DialogInterface.OnClickListener() {
                                      @Override public void onClick(DialogInterface dialog,
                                                                    int which) {
                                          dialog.cancel();
                                          mHost.finish();
                                      }
                                  });
        timeoutDialog = builder.show();
    }

    /**
     * Called after every front or back result, so a timeout dialog that opened just before the
     * reply is closed.
     */
    public void hideLongTimeDialog() {
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    private void showFloatFront() {
        vFloat.setVisibility(View.VISIBLE);
        ivFloat.setImageBitmap(bmFront);
        tvTipLongTime.setVisibility(View.GONE);
        // The animation is posted so it measures vFloat after it has become visible and been laid
        // out.
        vFloat.post(new Runnable() {
            @Override public void run() {
                showFrontAnimator(ivFront);
            }
        });
    }

    /**
     * Shrinks the floating copy to the height of the target slot and moves it there. Scaling is
     * about the view's centre, so the left edge shifts right by width*(1-scale)/2; moveX takes
     * this off. For example, a 600 px tall float into a 200 px slot gives scale 1/3, and a 900 px
     * wide float shifts by 300 px.
     */
    private void showFrontAnimator(final ImageView imageView) {
        final float scale = imageView.getHeight() * 1.0F / ivFloat.getHeight();
        final float moveX = vFront.getLeft() - ivFloat.getLeft() -
                (ivFloat.getWidth() * (1 - scale) / 2);
        // Both heights are ints, so this halves with integer division before the value becomes a
        // float.
        final float moveY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        final ViewPropertyAnimator propertyAnimator = vFloat.animate()
                .translationX(moveX)
                .translationY(moveY)
                .scaleX(scale)
                .scaleY(scale);
        propertyAnimator.setDuration(300);
        propertyAnimator.setListener(new AnimatorListenerAdapter() {
            // The float view is put back to scale 1 and no translation, so the next showFloat call
            // starts from its laid-out position.
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmFront);
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);
                if (getActivity() != null) {
                    // Starts the clock read by getExpendTime.
                    expendTimeStart = new Date().getTime();
                    // A reset asked for during the flight is done now that the slot holds the new
                    // image.
                    if (needResetImg) {
                        resetImageView();
                    }
                }
            }
        });
        propertyAnimator.start();
    }

    /**
     * Runs when the back upload succeeds; clearing the handler drops the long-wait task and any
     * pending focus or tip messages before the presenter completes.
     */
    private void showFloatBack() {
        tvTipLongTime.setVisibility(View.GONE);
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        vehiclePresenter.complete();
    }

    /**
     * Rearms the SDK for the current side and sets tipsTime to now, so tips wait a full
     * TIP_SLIP_TIME before showing. It does not set startDetect; the reset animation or
     * switchBackCard does that.
     */
    private void rescan() {
        isFirstTips = false;
        isRecognition = false;
        tipsTime = System.currentTimeMillis();
        mSdk.setType(isScanningFront ? 0 : 1);
    }

    /**
     * detectTimeout stops frame handling until the user confirms. It is cleared again only on the
     * backFailureCount() == 3 path.
     */
    private void showTipsDialog(String msg) {
        if (isAdded()) {
            detectTimeout = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
            builder.setCancelable(false);
            builder.setTitle(msg);
            builder.setPositiveButton(getStringSafely(R.string.super_ok),
                                      new DialogInterface.OnClickListener() {
                                          @Override public void onClick(DialogInterface dialog,
                                                                        int which) {
                                              dialog.dismiss();
                                              // Of the counts checked here, only 3 resumes
                                              // scanning and only 5 finishes the host; any other
                                              // count just closes the dialog with detectTimeout
                                              // still set.
                                              if (vehiclePresenter.backFailureCount() == 3) {
                                                  detectTimeout = false;
                                                  dialog.cancel();
                                                  vDetecting.setVisibility(View.INVISIBLE);
                                                  vTips.setVisibility(View.VISIBLE);
                                                  rescan();
                                              } else if (vehiclePresenter.backFailureCount() == 5) {
                                                  mHost.finish();
                                              }
                                          }
                                      });
            builder.show();
        }
    }

    /**
     * SurfaceView visibility controls the camera: making it visible creates the surface and opens
     * the camera, and hiding it destroys the surface and closes the camera.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override public void surfaceCreated(SurfaceHolder holder) {
            initCamera(holder);
        }

        @Override public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                             int height) {
        }

        @Override public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    };

    /**
     * openCamera may return early while permissions are requested. setCameraParameter then returns
     * at once if no preview size is known yet, and onPermissionSucceed calls this method again.
     */
    void initCamera(SurfaceHolder surfaceHolder) {
        try {
            openCamera(surfaceHolder);
            setCameraParameter(rotation);
            // The first autofocus is delayed 1500 ms after opening.
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError",
                                                                               LogEnum.LogLevel.I,
                                                                               "msg",
                                                                               e.getMessage(),
                                                                               "isFirst",
                                                                               String.valueOf(firstCameraFail)),
                                1, isScanningFront);
            e.printStackTrace();
            // The first failure is treated as a missing permission and offers the permission
            // dialog. A later failure reports OPTION_ERROR with an AUTHORITY_FAILD response to the
            // host.
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(android.Manifest.permission.CAMERA);
            } else {

                ToastUtil.show(getActivity(), "启动相机失败，请重启手机再试", Toast.LENGTH_SHORT);
                BaseResponse response = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(AuthBuilder.OPTION_ERROR, response.toJson());
            }
        }
    }

    /**
     * Receives VehiclePresenter's upload, result and config callbacks. Each result re-enables the
     * help button that onWaiting disabled.
     */
    private VehiclePresenter.View mPresenterView = new VehiclePresenter.View() {
        @Override public void onWaiting(boolean isWaiting) {
            mIbHelp.setEnabled(false);
            mIbHelp.setClickable(false);
            if (isWaiting) {
                Runnable runnable = getLongTask();
                // The long-wait task fires after 15000 ms unless the wait ends first.
                mHandler.postDelayed(runnable, 15000);
                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                // Removing every callback and message also drops pending MSG_AUTO_FOCUS and tip
                // messages, not only the long-wait task.
                mHandler.removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }

        @Override public void onUploadFailed(BaseResponse response) {
            if (isAdded()) {
                if (response != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed",
                                                                                       LogEnum.LogLevel.W,
                                                                                       "msg",
                                                                                       response.getRet_msg(),
                                                                                       "ret_code",
                                                                                       response.getRet_code()),
                                        isScanningFront);
                }
                // The net-error code uses a local default message; other codes are formatted from
                // the response itself, and a null response shows no message.
                if (response != null && response.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance()
                            .formatMessage("900002", getStringSafely(R.string.super_net_error)));
                } else if (response != null) {
                    showTipMessage(FormatMessage.getInstance().formatMessage(response));
                }
                vehiclePresenter.setWaitStart(0L);
                // needResetImg is set before resetImageView, so when the flip animation ends,
                // rescan runs and the flag is cleared. If a flip is already running, the flag
                // defers the work to that animation.
                needResetImg = true;
                resetImageView();
            }
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            isRecognition = false;
            startAnimation();
        }

        @Override public void onFrontSend(BaseResponse response) {
            // Results that arrive after the view is gone or after switching to the back side are
            // ignored, apart from re-enabling the help button.
            if (isAdded() && isVisible() && isScanningFront) {
                try {
                    if (response.isSuccess()) {
                        vibratePhone();
                        mHost.cancelRightButton(tvRight);
                        // A single-sided component ends after the front; otherwise scanning moves
                        // on to the back.
                        if (mOcrComponent.isSingle()) {
                            scannerFinish();
                        } else {
                            switchBackCard();
                        }
                    } else if ("500003".equals(response.getRet_code())) {
                        showTipMessage("410004:"+getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                        rescan();
                    } else {
                        showTipMessage(
                                response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                        rescan();
                    }
                    if (!response.isSuccess()) {
                        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed",
                                                                                           LogEnum.LogLevel.E,
                                                                                           "msg",
                                                                                           "identifyFailed",
                                                                                           "retMsg",
                                                                                           "identifyFailed",
                                                                                           "ret_code",
                                                                                           response.getRet_code(),
                                                                                           "type",
                                                                                           isManual ? "manual" : "ocr"),
                                            isScanningFront);
                    }
                    // On failure the front slot flips back to the placeholder; the flip's end sets
                    // startDetect so preview frames are taken again.
                    if (!response.isSuccess()) {
                        resetImageView();
                    }
                    hideLongTimeDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
        }

        @Override public void onBackSend(BaseResponse response) {
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            // Hiding the surface closes the camera before the scan completes.
            if (response.isSuccess()) {
                vibratePhone();
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();
            } else {
                startAnimation();
                resetImageView();
                // vehiclePresenter.backFailureCount() is checked before the ret code. A value of 3
                // shows a dialog, and a value of 5 rescans. Ret codes only decide the message when
                // it is neither.
                if (vehiclePresenter.backFailureCount() == 3) {
                    showTipsDialog(getStringSafely(R.string.super_ocr_vehicle_second_failed));
                } else if (vehiclePresenter.backFailureCount() == 5) {
                    showTipMessage("410003:"+getStringSafely(R.string.super_detect_failed));
                    rescan();
                } else if (response.getRet_code().equals("410006")) {
                    String message = response.getRet_code()+":"+response.getRet_msg();
                    showTipMessage(message);
                    rescan();
                } else if ("500003".equals(response.getRet_code())){
                    showTipMessage("410003:" +getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(response.getRet_msg());
                    rescan();
                }else {
                    //其他情况
                    showTipMessage(response.getRet_code()+":"+getStringSafely(R.string.super_detect_failed));
                    rescan();
                }

                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed",
                                                                               LogEnum.LogLevel.E,
                                                                               "msg",
                                                                               "identifyFailed",
                                                                               "retMsg",
                                                                               "identifyFailed",
                                                                               "ret_code",
                                                                               response.getRet_code(),
                                                                               "type",
                                                                               isManual ? "manual" : "ocr"),
                                    isScanningFront);
            }
            hideLongTimeDialog();
        }

        // Milliseconds since the front image landed in its slot. If the front animation never
        // finished, expendTimeStart is 0 and this is the current time in milliseconds.
        public long getExpendTime() {
            return new Date().getTime() - expendTimeStart;
        }

        // Applies a camera config value from the server only when it differs from the cached one.
        // For example, a cached -1 and configValue "1" reset the preview margin, reopen an open
        // camera, rescan and save "1"; a value equal to the cached one changes nothing. A missing
        // key or non-numeric value throws and is caught below.
        @Override public void onConfigBack(BaseResponse response) {
            try {
                JSONObject jsonObject = new JSONObject(response.toJson());
                String s = jsonObject.getString("configValue");
                if (!TextUtils.isEmpty(s)) {
                    Integer integer = Integer.valueOf(s);
                    if (integer != cameraConfig) {
                        cameraConfig = integer;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                        params.topMargin = 0;
                        previewFrame.setLayoutParams(params);
                        // An open camera is reopened at once, as the surface it shows on stays.
                        if (camera != null) {
                            closeCamera();
                            initCamera(surfaceView.getHolder());
                        }
                        // rescan runs even when the camera was closed, so the SDK side and tip
                        // timer are reset either way.
                        rescan();
                        Utils.saveSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(integer));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void openCamera(SurfaceHolder surfaceHolder) throws Exception {
        // The first attempt also asks for phone-state permission; later attempts ask only for
        // storage and camera.
        if (permissionTimes == 0) {
            permissionTimes++;
            if (PermissionTool.requestPermission(this, new String[]{ "android.permission.READ_PHONE_STATE",
                                                 "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                                                 "android.permission.CAMERA" }, 100)) {
                return;
            }
        } else {
            if (PermissionTool.requestPermission(this, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA" }, 100)) {
                return;
            }
        }
        // An already open camera is kept, so a repeated surfaceCreated or permission callback does
        // not open a second one.
        if (camera != null) {
            return;
        }
        surfaceHolder.setKeepScreenOn(true);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        camera = Utils.openCamera(false, cameraInfo);
        if (camera == null) {
            throw new Exception("no camera");
        }
        // Both a missing camera and a failed isHasPermission check throw, which initCamera handles
        // as a camera failure.
        if (!isHasPermission(camera)) {
            throw new Exception("no camera");
        }
        camera.setPreviewDisplay(surfaceHolder);
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Converts display rotation into the preview's display orientation. For example, sensor
        // orientation 90 at ROTATION_0 gives 90, and at ROTATION_90 gives 0.
        int result = (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        Camera.Parameters parameters = camera.getParameters();
        // The widest supported 4:3 size is chosen; see getPreviewSize.
        Camera.Size size = getPreviewSize(parameters);
        //parameters设置相机的参数
        parameters.setPreviewSize(size.width, size.height);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setZoom(0);
        camera.setParameters(parameters);
        // The preview width and height are the sensor frame size used by the worker, the rotation
        // helper and setCameraParameter.
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        cameraSize = new Size(size.width, size.height);
        cameraOrientation = cameraInfo.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        parameters = camera.getParameters();
        // For the default NV21 format, getBitsPerPixel gives 12, so integer division yields 1. A
        // 1280x960 preview then gets a buffer of 1280*960*1*3 = 3,686,400 bytes.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
        byte[] callbackBuffer = new byte[size.width * size.height * bytesPerPixel *
                                         3];
        camera.setParameters(parameters);
        camera.addCallbackBuffer(callbackBuffer);
        // The SDK is initialized and given its listener before startPreview, so the first frame
        // finds it ready.
        onInitCamera();
        camera.startPreview();
    }

    /**
     * Must run after the camera is open and before frames reach the worker; it sets the SDK side
     * to 0 for front or 1 for back.
     */
    void onInitCamera() {
        mSdk.init(getActivity());
        mSdk.setOcrDetListener(ocrDetListener);
        mSdk.setType(
                isScanningFront ? 0 : 1);
        isOcrInitialize = true;
    }

    /**
     * Sizes the SurfaceView to the preview's aspect, gives the SDK its region of interest, moves
     * the sample view and places the overlay guide. It does nothing when no preview size is known
     * yet.
     */
    void setCameraParameter(int rotation) {
        if (cameraSize == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Sensor frames are landscape while the view is portrait, so height = viewWidth *
        // previewWidth / previewHeight. For example, a 1080 px wide view with a 1280x960 preview
        // becomes 1440 px tall.
        params.height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        surfaceView.setLayoutParams(params);
        if (mOverlay != null) {
            // The region of interest covers the top three quarters of the frame's short side. For
            // example, 960 gives setRoi(0, 0, 960, 720).
            int roiHeight = mPreviewHeight * 3 / 4;
            mSdk.setRoi(0, 0, mPreviewHeight, roiHeight);
            // Maps the region's height into view pixels and takes away the bottom bar's top. For
            // example, 720 * 1440 / 1280 = 810, less vBottom.getTop().
            int height = roiHeight * params.height / mPreviewWidth - vBottom.getTop();

            // Moving the sample view moves the bottom bar too, so it is moved once, not again
            // when the surface comes back.
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) vDemo.getLayoutParams();
            if (!demoMoved) {
                demoMoved = true;
                p1.topMargin -= height;
            }
            vDemo.setLayoutParams(p1);

            mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(),
                                                   surfaceView.getRight(), surfaceView.getBottom()));
            Rect rect = new Rect();
            mSdk.getFrame(params.height, surfaceView.getWidth(), mPreviewWidth, mPreviewHeight,
                          mFrameOrientation, rect);
            // Scales the guide's vertical centre from 0..height into -1000..1000. For example, a
            // centre of 720 in a 1440 px view gives 0, and 1440 gives 1000; triggerAutoFocus uses
            // this for the focus area's horizontal centre.
            cardCenterX = (rect.centerY() * 2000 / params.height) -
                          1000; // 取[-1000, 1000]区间的值作为对焦区域参数。
            mOverlay.setGuideAndRotation(rect, rotation);
        }
        camera.startPreview();
    }

    /**
     * Runs from the worker thread. It starts a focus pass only when the previous pass has reported
     * and more than 2000 ms have passed since the last start; it returns true only when it tries
     * to start one.
     */
    private boolean triggerAutoFocus() {
        if(camera == null){
            return false;
        }
        long current = System.currentTimeMillis();
        if (focusCompleted && (current - focusStartedAt) > 2000) {
            try {
                focusStartedAt = current;
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                // The focus area is built once from cardCenterX and reused. For example,
                // cardCenterX 950 gives left 850 and right 1000 after clamping, with top -100 and
                // bottom 100.
                if (focusRect == null) {
                    focusRect = new Rect();
                    int centerXMin = clamp(cardCenterX - 100);
                    int centerXMax = clamp(cardCenterX + 100);
                    focusRect.left = centerXMin;
                    focusRect.top = -100;
                    focusRect.right = centerXMax;
                    focusRect.bottom = 100;
                }
                // Focus areas are only set on cameras that support at least one; the weight 800 is
                // within Camera.Area's 1..1000 range.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> arrayList = new ArrayList<>();
                    arrayList.add(new Camera.Area(focusRect, 800));
                    parameters.setFocusAreas(arrayList);
                }
                // The mode changes from continuous to auto focus here, and later passes keep using
                // it.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                // The pass is under way until mAutoFocusCallback marks it finished.
                focusCompleted = false;
                camera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Safe to call twice: camera is null after the first call, and the finally block nulls it even
     * if release throws.
     */
    void closeCamera() {
        try {
            if (camera != null) {
                // The focus callback and the frame callback are detached before the preview stops,
                // so no callback runs against a released camera. autoFocus throws when the preview
                // is not running; the camera is released anyway.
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

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped while a capture is being handled or the timeout dialog is open,
            // so the worker sees no new frameIndex and only polls.
            if (startDetect && !detectTimeout) {
                if(data != null && data.length > 1){
                    try {
                        onPreviewBack(data);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override public void onAutoFocus(boolean b, Camera camera) {
            // Marking completion on both success and failure lets triggerAutoFocus start the next
            // pass after its 2 s gap.
            focusCompleted = true;
            if (b) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * onFirstFrame is called by onPreviewBack on the first frame. onEdgeUpdate and onCardDetected
     * are called from the EdgeUpdate and CardDetected handler cases.
     */
    interface ScanCallBack {
        void onFirstFrame(int orientation);

        void onEdgeUpdate(DetectionInfo dInfo);

        void onCardDetected(DetectionInfo dInfo);
    }

    private ScanCallBack scanCallBack = new ScanCallBack() {

        @Override public void onFirstFrame(final int orientation) {

        }

        // Hands the SDK's current edge state to the overlay for drawing.
        @Override public void onEdgeUpdate(final DetectionInfo info) {
            info.detected();
            mOverlay.setDetectionInfo(info);
        }

        @Override public void onCardDetected(final DetectionInfo dInfo) {
            try {
                ((Vibrator) mHost.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                        VIBRATE_PATTERN, -1);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // hasFront and hasBack only ever change from false to true.
            if (!hasFront && dInfo.isHasFront) {
                hasFront = true;
            }
            if (!hasBack && dInfo.isHasBack) {
                hasBack = true;
            }
        }
    };

    /**
     * Sorts the supported sizes widest first and returns the first exactly 4:3 one, tested as
     * width*3 == height*4. For example, 1920x1080 fails (5760 vs 4320) and 1280x960 passes (3840
     * vs 3840). If no size matches, it returns null.
     */
    protected Camera.Size getPreviewSize(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });
        for (Camera.Size size : sizes) {
            if (size.width * 3 == size.height * 4) {
                return size;
            }
        }
        return null;
    }

    private void showTipMessage(final String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        // Posting through the view runs the update on the UI thread. The tip is shown for 1500 ms,
        // and a newer tip's text replaces an older one still on screen.
        tvTipLongTime.postDelayed(new Runnable() {
            @Override public void run() {
                tvTipLongTime.setText(msg);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }, 1);
    }

    /**
     * Ten seconds after switching sides, a hint is shown for 3 s unless scanning went back to the
     * front or another tip is showing.
     */
    private void showTipLongTimeBack() {
        tvTipLongTime.postDelayed(new Runnable() {
            @Override public void run() {
                if (isScanningFront || tvTipLongTime.isShown()) {
                    return;
                }
                tvTipLongTime.setText(R.string.super_tip_long_time);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }, 10000);
    }

    private void showTipFlip() {
        tvFrontAndBackTips.setText(getStringSafely(R.string.super_ocr_vehicle_second_scanner));
    }

    /**
     * Retries camera start once permissions are granted; openCamera returns at once if a camera is
     * already open.
     */
    @Override public void onPermissionSucceed() {
        initCamera(surfaceView.getHolder());
    }

    private void vibratePhone() {
        try {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image views let go of their bitmaps before the bitmaps are recycled, so nothing draws a
     * recycled bitmap.
     */
    @Override public void onDestroyView() {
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

    /**
     * Syncs the checkbox and opens or closes the scanner. Showing the surface creates it and opens
     * the camera; hiding it closes the camera.
     */
    @Override public void agreeChange(boolean isCheck) {
        checkBox.setChecked(isCheck);
        if (isCheck) {
            opCamera = false;
            tvTakeCardTips.setVisibility(View.VISIBLE);
            if (isScanningFront) {
                tvFrontAndBackTips.setText(R.string.super_ocr_vehicle_first_scanner);
            } else {
                showTipFlip();
            }

            surfaceView.setVisibility(View.VISIBLE);
        } else {
            tvTakeCardTips.setVisibility(View.GONE);
            tvFrontAndBackTips.setText(R.string.super_no_agree);
            // A fresh DetectionInfo clears the edges the overlay was drawing.
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only one flip runs at a time; a request during a flip sets needResetImg, and that flip's end
     * then calls rescan.
     */
    private void resetImageView() {
        if (resetImg) {
            needResetImg = true;
            return;
        }
        ImageView ivReset = isScanningFront ? ivFront : ivBack;
        resetImageAnimation(ivReset, R.drawable.udcredit_img_vehicle_licence_front);
    }

    /**
     * Turns the view 0 to 90 degrees about its Y axis, swaps in the placeholder while it is
     * edge-on, then turns 270 to 360 degrees so it faces the front again; each half takes 300 ms.
     */
    private void resetImageAnimation(final ImageView animationView, final int resetImgId) {
        final float centerX = animationView.getWidth() / 2.0f;
        final float centerY = animationView.getHeight() / 2.0f;
        resetImg = true;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f,
                                                                       Rotate3dAnimation.ROTATE_Y_AXIS,
                                                                       false);
        rotation.setDuration(300);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                animationView.setImageResource(resetImgId);
                Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 0.0f,
                                                                               Rotate3dAnimation.ROTATE_Y_AXIS,
                                                                               true);
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    // Only the end of the full flip sets startDetect again, so preview frames are
                    // taken again after the card slot shows the placeholder.
                    @Override public void onAnimationEnd(Animation animation) {
                        resetImg = false;
                        startDetect = true;
                        if (needResetImg) {
                            needResetImg = false;
                            rescan();
                        }
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                rotation.setDuration(300);
                animationView.startAnimation(rotation);
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        animationView.startAnimation(rotation);

    }

    /**
     * Same flight as showFrontAnimator, aimed at the back slot; moveY uses the front slot's
     * height.
     */
    private void showBackAnimator(final ImageView imageView) {
        final float scale = imageView.getHeight() * 1.0F / ivFloat.getHeight();
        final float moveX = vBack.getLeft() - ivFloat.getLeft() -
                (ivFloat.getWidth() * (1 - scale) / 2);
        final float moveY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        final ViewPropertyAnimator propertyAnimator = vFloat.animate()
                .translationX(moveX)
                .translationY(moveY)
                .scaleX(scale)
                .scaleY(scale);
        propertyAnimator.setDuration(300);
        propertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmBack);
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);
                if (getActivity() != null && needResetImg) {
                    resetImageView();
                }
            }
        });
        propertyAnimator.start();
    }

    /**
     * Moves to the back side: startDetect lets frames through again, rescan sets SDK type 1, and
     * focus is requested 1 s later. The front's logs are submitted before the back's init log is
     * added.
     */
    private void switchBackCard() {
        isScanningFront = false;
        startDetect = true;
        rescan();
        showTipLongTimeBack();
        showTipFlip();
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init",
                                                                           LogEnum.LogLevel.I,
                                                                           "msg",
                                                                           "into"),
                            1, isScanningFront);
    }

    /**
     * Sets isScanningFront to false before the upload result arrives, so onBackSend and later tips
     * refer to the back.
     */
    private void showFloatBackPare() {
        ivFloat.setImageBitmap(bmBack);
        vFloat.setVisibility(View.VISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        isScanningFront = false;
        vFloat.post(new Runnable() {
            @Override public void run() {
                showBackAnimator(ivBack);
            }
        });
    }

    private void photoBtnClick() {
        // opCamera blocks repeated taps. It stays set after the not-agreed toast and is cleared
        // only by onResume or agreeChange.
        if (startDetect && !opCamera) {
            opCamera = true;
            if (getView() != null) {
                CheckBox checkBox = (CheckBox) getView().findViewById(
                        R.id.udcredit_agree_check_box);
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE &&
                    checkBox.isChecked()) {
                    // The live camera is closed before CameraPortraitActivity opens its own; the
                    // result comes back through the static callback registered next.
                    closeCamera();
                    CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                    Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                    intent.putExtra("isFront", isScanningFront);
                    intent.putExtra("camera_component", 11);
                    intent.putExtra("camera_sub_title",
                                    getResources().getString(R.string.super_vehicle_photo_tip));
                    intent.putExtra("camera_title", isScanningFront ?
                                                    getResources().getString(
                                                            R.string.super_vehicle_front) :
                                                    getResources().getString(
                                                            R.string.super_vehicle_back));
                    startActivityForResult(intent, 99);
                } else {
                    ToastUtil.show(mHost, getStringSafely(R.string.super_no_agree),
                                   Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 拍照结果处理
     *
     * @param jpeg
     */
    private void picFront(byte[] jpeg) {
        try{
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg,0,jpeg.length);

            // Stops preview capture while the manual photo is uploaded; isManual marks the
            // upload's logs as manual.
            startDetect = false;

            isManual = true;

            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_"+(isScanningFront ? "front" : "back"),
                                                                   LogEnum.LogLevel.I,
                                                                   "isFront",
                                                                   String.valueOf(isScanningFront)),
                                        0);
            if (isScanningFront) {
                // The front path decodes a second bitmap for display and uploads the first, so the
                // two are separate objects.
                bmFront = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                hideAgreeLayout();
                ivFront.setImageBitmap(bmFront);
                tvTipLongTime.setVisibility(View.GONE);
                vehiclePresenter.uploadFront(bitmap);
            } else {
                // The back path shows and uploads the same bitmap after recycling the previous
                // back image.
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                bmBack = bitmap;
                ivBack.setImageBitmap(bmBack);
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                vehiclePresenter.uploadBack(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPreviewBack(byte[] data) {
        int frameOrientation = 0;
        // Raising frameIndex tells the worker a new frame is waiting; the copy below is what it
        // reads.
        frameIndex++;

        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            frameOrientation = 1;
            mFrameOrientation = frameOrientation;
            if (scanCallBack != null) {
                scanCallBack.onFirstFrame(frameOrientation);
            }
        }
        // temp is sized from the first frame and then reused, so later frames are copied into the
        // same array under threadLock.
        synchronized (threadLock) {
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    /**
     * 拍照结束
     */
    private void scannerFinish() {
        surfaceView.setVisibility(View.INVISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        // Clearing the handler drops the long-wait task and any pending focus or tip messages
        // before the presenter completes.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        vehiclePresenter.complete();
    }

    /**
     * Keeps a focus coordinate inside the camera's -1000..1000 area range. For example, 1100
     * becomes 1000.
     */
    private int clamp(int value) {
        if (value > 1000) {
            return 1000;
        } else if (value < -1000) {
            return -1000;
        }
        return value;
    }

    /**
     * Called when CameraPortraitActivity returns. A null bitmap skips the upload but still rearms
     * focus and releases the static callback.
     */
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {

        @Override public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                byte[] bytes = Utils.bitmap2Bytes(bitmap);
                picFront(bytes);
            }
            // Focus is asked for again after 1 s; the handler case does nothing unless a camera
            // has been reopened by then.
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };
}
