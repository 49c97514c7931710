/*
 * Scans both sides of a card with the camera, or only the front in single mode, and passes each
 * accepted image to DrivePresenter. The camera preview callback copies every frame into temp under
 * threadLock. A worker thread (run) processes only the newest frame with the shared OCRDrive
 * instance and posts tip, edge and focus work to mHandler on the main thread. When the SDK
 * listener reports a detection, the bitmap goes to uploadFront or uploadBack, and the presenter's
 * View callbacks then either switch to the back side, finish, or flip the placeholder image back
 * and rescan. startDetect gates both the frame copy and the listener. The camera opens in
 * surfaceCreated and closes in surfaceDestroyed, and onDestroy stops the worker and releases the
 * SDK under sdkLock.
 */
package com.lorritor.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.lorritor.DrivePresenter;
import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRDriveComponent;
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
import com.lianlian.face.OCRDrive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OCRDriveFragment extends BaseFragment implements Runnable {

    private static final String TAG = OCRDriveFragment.class.getSimpleName();
    /**
     * OCR_FRONT and OCR_BACK are mHandler message codes posted by ocrDetListener after a front or
     * back detection. Like the codes declared below, they only need to differ from each other and
     * from MSG_AUTO_FOCUS.
     */
    private static final int OCR_FRONT = 10002;
    private static final int OCR_BACK = 10003;
    /**
     * Minimum gap in milliseconds between two repeated tips from the worker thread. The first tip
     * uses 3000 instead, as run() shows.
     */
    private static final long TIP_SLIP_TIME = 4500;//提示语的显示时间
    /**
     * Passed unchanged as the last argument of every cardDet call in run().
     */
    private static final float MIN_FOCUS_SCORE = 29.5f;            // 清晰度值
    private static final int MSG_AUTO_FOCUS = 1;
    /**
     * Static, so it can outlive one fragment instance. initSdk therefore releases any instance
     * still held before it creates a new one.
     */
    private static OCRDrive mSdk;
    // mSdk is used by the worker and released on the main thread only while holding this lock.
    private static final Object sdkLock = new Object();
    /**
     * Vibrator pattern as off/on pairs: wait 0 ms, vibrate 70 ms, pause 10 ms, vibrate 40 ms. It
     * plays once because the repeat index passed with it is -1.
     */
    private static final long VIBRATE_PATTERN[] = new long[]{0, 70, 10, 40};

    /**
     * Cleared while a detected or manually taken image is being handled. It is set again when the
     * reset flip ends or the back side starts. While it is false, preview frames are dropped and
     * listener detections are ignored. It is volatile because camera callbacks, the SDK listener
     * and the worker all read it.
     */
    private volatile boolean startDetect = true;
    /**
     * Set while the back-failure dialog is open. Preview frames are dropped until that dialog's OK
     * button clears it on a failure count of 3.
     */
    private volatile boolean detectTimeout = false;
    /**
     * True for the front side and false for the back. It selects the SDK type (0 or 1), the tip
     * texts, the image view that resetImageView flips, and the side logged with each entry.
     */
    private boolean isScanningFront = true;
    /**
     * Only the first camera failure leads to the permission dialog. Every later failure reports an
     * error to the host instead.
     */
    private boolean firstCameraFail = true;
    /**
     * Records a reset asked for while an animation was running. showFrontAnimator,
     * showBackAnimator and the end of the flip in resetImageAnimation pick it up, and the flip end
     * calls rescan.
     */
    private boolean needResetImg = false;
    private boolean demoMoved = false;//示例框已上移
    /**
     * True while resetImageAnimation runs. A second resetImageView call during that time only sets
     * needResetImg.
     */
    private boolean resetImg = false;
    private boolean mFirstPreviewFrame = true;
    private boolean isRunning = false;
    private boolean isFirstTips = true;
    private boolean hasFront = false;
    private boolean hasBack = false;
    /**
     * True while the current upload comes from a manual photo. It is used only to tag log entries
     * as manual or ocr.
     */
    private boolean isManual = false;
    /**
     * Blocks repeated taps on the photo button until onResume or agreeChange clears it.
     */
    private boolean opCamera = false;
    /**
     * Codes for messages the worker thread posts to mHandler. CardDetected and ImageToBright also
     * have handler cases.
     */
    private final int CardDetected = 98;
    private final int EdgeUpdate = 97;
    private final int ImageToDark = 96;
    private final int ImageToBright = 95;
    private final int InvalidCard = 91;
    private int rotation;
    private int cameraOrientation;
    private int mFrameOrientation = 1;
    /**
     * Camera size config, -1 until onCreate loads a stored value or onConfigBack applies a
     * different server value.
     */
    private int cameraConfig = -1;
    /**
     * frameIndex counts frames copied by onPreviewBack, and threadIndex holds the frameIndex the
     * worker last took. While threadIndex is below frameIndex, a newer frame is waiting in temp.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    /**
     * Vertical centre of the SDK guide frame, mapped to the camera focus-area range -1000 to 1000
     * by setCameraParameter. triggerAutoFocus builds its focus area around it.
     */
    private int cardCenterX;
    /**
     * Counts openCamera calls, so the larger permission set that includes READ_PHONE_STATE is
     * requested only on the first call.
     */
    private int permissionTimes = 0;
    /**
     * Time of the last worker tip or of the last timer restart by rescan. A value of 0 means no
     * timer has started yet.
     */
    private long tipsTime;
    private long expendTimeStart = 0;
    /**
     * temp receives each preview frame under threadLock. dataBuffer is the worker's own copy, so
     * the camera can overwrite temp while cardDet reads dataBuffer. Each array is allocated once,
     * at the length of the first frame it receives.
     */
    private byte[] temp;
    private byte[] dataBuffer;
    private Size cameraSize;
    private final String CAMERA_SIZE_CONFIG = "CAMERA_SIZE_CONFIG";
    private final Object threadLock = new Object();
    public boolean isOcrInitialize = false;
    private View vDetecting, vTips;
    private TextView tvTakeCardTips, tvFrontAndBackTips;
    private TextView tvRight;
    private View vBack, vFront, vDemo;
    private View vBottom;
    private FrameLayout previewFrame;
    private SurfaceView surfaceView;
    private Camera camera;
    private DrivePresenter drivePresenter;
    private AlertDialog timeoutDialog;
    private ImageButton mIbHelp;
    private OCRDriveComponent mOcrComponent;
    private TextView tvTipLongTime, photoBtn;
    private Handler mHandler;
    private OverlayView mOverlay;
    private View vFloat;
    private ImageView ivFloat;
    private ImageView ivFront, ivBack;
    private Rect focusRect;
    /**
     * focusStartedAt and focusCompleted throttle triggerAutoFocus. focusCompleted starts false, so
     * no pass runs until the first autofocus callback has arrived.
     */
    private long focusStartedAt;
    private volatile boolean focusCompleted;
    private ObjectAnimator rotateAnimator;

    private Bitmap bmFront, bmBack;
    private CheckBox checkBox;

    /**
     * The component travels in the arguments bundle under the key "component", which onCreate
     * reads back. Both keys must match.
     */
    public static OCRDriveFragment newInstance(OCRDriveComponent ocrComponent) {
        OCRDriveFragment fragment = new OCRDriveFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", ocrComponent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOcrComponent = getArguments().getParcelable("component");
        drivePresenter = new DrivePresenter(mPresenterView, mHost, mOcrComponent);
        // The stored text defaults to "-1", the current field value. Integer.valueOf throws if the
        // stored text is not a number.
        cameraConfig = Integer.valueOf(Utils.getSharedPref(mHost, CAMERA_SIZE_CONFIG, String
                .valueOf(cameraConfig)));
        // The answer arrives in mPresenterView.onConfigBack, which can reopen the camera with the
        // new size.
        drivePresenter.requestCameraConfig();

        // The worker started here reads mHandler only after a frame has been processed. Frames
        // need the camera, which opens after the view exists, so initHandler has set mHandler by
        // then.
        initSdk();
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.udcredit_fragment_ocr_drive, container, false);
        // findView runs first because initLayout uses previewFrame, tvTakeCardTips, vBack and
        // photoBtn, which findView looks up.
        findView(view);
        initLayout();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getResources().getString(R.string.super_ocr_drive_title));
        view.findViewById(R.id.udcredit_toolbar_ocr_drive).setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(view.findViewById(R.id.udcredit_toolbar_ocr_drive));
        // This runs here rather than in onCreate because mIbHelp is assigned in findView during
        // onCreateView.
        initAnimation();
    }

    private void initAnimation() {
        // One full turn every 800 ms at constant speed, repeating until stopAnimation ends it.
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {
        // Swaps in the alternate help icon and starts the spin. The isRunning check keeps a
        // running spin from restarting.
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopAnimation() {
        // The animator is ended only if it was started, but the plain help icon is restored in
        // every case.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears opCamera so the photo button works again after returning from
        // CameraPortraitActivity.
        opCamera = false;
        stopAnimation();
    }

    /**
     * Teardown order: clear the SDK listener before release so no callback arrives during release,
     * then remove every handler message before nulling mHandler. The release waits on sdkLock for
     * a detection in progress. The worker thread checks mHandler for null and stops.
     */
    @Override
    public void onDestroy() {
        ToastUtil.cancel();
        // The last log entry carries the current side, and summitOcr then flushes the OCR log.
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg",
                "finish"), isScanningFront);
        LogEngine.summitOcr();
        // Ends the worker loop at its next check.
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
        mHandler = null;
        drivePresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void run() {
        // A frame waits when threadIndex trails frameIndex. Otherwise the loop sleeps 10 ms and
        // checks again.
        while (isRunning) {
            if (threadIndex < frameIndex && temp != null) {
                synchronized (threadLock) {
                    if (temp != null && temp.length > 0) {
                        if (dataBuffer == null) {
                            dataBuffer = new byte[temp.length];
                        }
                        System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                    }
                    // The worker takes frameIndex directly rather than adding one, so frames that
                    // arrived during the last detection are skipped. For example, with threadIndex
                    // 5 and frameIndex 8, only the frame now in temp, the eighth, is processed.
                    threadIndex = frameIndex;
                }
                boolean detected;
                synchronized (sdkLock) {
                    if (mSdk == null) {
                        return;
                    }
                    // A camera mounted at 270 degrees gives frames turned 180 degrees relative to
                    // the other mounting, so they are rotated first. With cameraOrientation 90,
                    // dataBuffer is passed unchanged.
                    boolean isRotated180 = cameraOrientation == 270;
                    byte[] buffer = isRotated180 ? rotateYUV420Degree180(dataBuffer, mPreviewWidth,
                            mPreviewHeight) : dataBuffer;
                    // cardDet fills dInfo, and its boolean result together with the dInfo flags
                    // drives the tips below. Holding sdkLock keeps onDestroy from releasing mSdk
                    // during the call.
                    detected = mSdk.cardDet(buffer, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
                }
                // onDestroy may null mHandler at any time, so it is read once.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                // EdgeUpdate hands dInfo to the overlay on the main thread.
                if (scanCallBack != null) {
                    handler.sendEmptyMessage(EdgeUpdate);
                }

                // Counts how many of the four edges were found and logs the count, for example 2
                // when only the top and left edges are set.
                if (dInfo.topEdge || dInfo.bottomEdge || dInfo.rightEdge || dInfo.leftEdge) {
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
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("hasEdge", LogEnum.LogLevel.I,
                            "count", count + ""), true, isScanningFront);
                }
                if (dInfo.detected()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("allEdge", LogEnum.LogLevel.I,
                            "msg", "allEdge"), true, isScanningFront);
                    LogEngine.summitOcr();
                    // The first tip waits 3000 ms. After any tip or rescan, isFirstTips is false
                    // and the gap becomes 4500 ms.
                    long ts = isFirstTips ? 3000 : TIP_SLIP_TIME;
                    if (dInfo.lightType == 1) {
                        ULog.i("亮度正常");
                    } else if (dInfo.lightType == -1 || dInfo.isNeedFocus) {
                        if (tipsTime != 0 && System.currentTimeMillis() - tipsTime >= ts) {
                            isFirstTips = false;
                            tipsTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(ImageToDark);
                        } else if (tipsTime == 0) {
                            tipsTime = System.currentTimeMillis();
                        }
                    } else if (!detected) {
                        if (tipsTime != 0 && System.currentTimeMillis() - tipsTime < ts) {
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
                // triggerAutoFocus throttles itself, so calling it on every unfocused frame is
                // allowed.
                if (dInfo.isNeedFocus) {
                    triggerAutoFocus();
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

    /**
     * Rotates a semi-planar YUV420 frame by 180 degrees. The input holds the Y plane followed by
     * interleaved two-byte chroma pairs, and data must hold at least width*height*3/2 bytes. Y
     * bytes are reversed one by one, and chroma pairs are reversed as whole pairs with the order
     * inside each pair kept. Example for 4x2: count is 8 and count2 is 12, so the output takes Y
     * bytes 7 down to 0, then bytes 10 and 11, then 8 and 9.
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        int i = 0;
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int count = imageWidth * imageHeight;
        int count2 = count * 3 / 2;
        for (int j = count - 1; j >= 0; j--) {
            yuv[i] = data[j];
            i++;
        }

        for (int k = count2 - 1; k >= count; k -= 2) {
            yuv[i++] = data[k - 1];
            yuv[i++] = data[k];
        }
        return yuv;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created in onCreate without a Looper argument, so it runs on the main thread. The
        // worker, ocrDetListener, initCamera and the photo callback post to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // One autofocus pass. Its callback sets focusCompleted, which triggerAutoFocus
                    // needs before it will run at all.
                    case MSG_AUTO_FOCUS:
                        if (camera != null) {
                            try {
                                camera.autoFocus(mAutoFocusCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case InvalidCard:
                        if (isScanningFront) {
                            showTipMessage(getStringSafely(R.string.super_ocr_drive_first));
                        } else {
                            showTipMessage(getStringSafely(R.string.super_ocr_drive_second));
                        }
                        break;
                    case ImageToDark:
                        // The startDetect check suppresses this tip while an image is being
                        // handled.
                        if (startDetect) {
                            showTipMessage(getStringSafely(R.string.super_to_dark));
                        }
                        break;
                    case ImageToBright:
                        ULog.e("OcrFragment", "ImageTo:图片过亮");
                        break;
                    // The worker posts EdgeUpdate only when scanCallBack is set.
                    case EdgeUpdate:
                        scanCallBack.onEdgeUpdate(dInfo);
                        break;
                    case CardDetected:
                        scanCallBack.onCardDetected(dInfo);
                        break;
                    // ocrDetListener stores the front bitmaps in dInfo before posting this, so the
                    // upload reads the detected images.
                    case OCR_FRONT:
                        hideAgreeLayout();
                        showFloatFront();

                        //做后台的检查
                        isManual = false;
                        ULog.i(TAG, " start front server check");
                        drivePresenter.uploadFront(dInfo.frontBitmap, dInfo.frontFaceBitmap);
                        break;
                    case OCR_BACK:
                        // showFloatBackPare also sets isScanningFront to false before the back
                        // image is uploaded.
                        showFloatBackPare();
                        isManual = false;
                        drivePresenter.uploadBack(bmBack);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void gotoHelp() {
        // The current time in milliseconds is sent as the time query value. The page opens in
        // WebActivity with the help title.
        String time = new Date().getTime() + "";
        String url = "https://help.example/ocrHelpCenter.html?time=" + time;
        startActivity(WebActivity.getIntent(getActivity(), url, getResources().getString(R.string.super_help_title)));
    }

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
        // The display rotation is read once here. openCamera uses it for the display orientation,
        // and initCamera passes it on to setCameraParameter.
        rotation = getActivity().
                getWindowManager().getDefaultDisplay().getRotation();
        // The new instance is initialised only later, in onInitCamera when the camera opens.
        // Frames reach cardDet only after that.
        mSdk = new OCRDrive();
        dInfo = new DetectionInfo();
        isRunning = true;
        // The worker runs until isRunning is false or until it finds mSdk or mHandler null.
        new Thread(this).start();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"),
                1, isScanningFront);
    }

    private void findView(View view) {
        previewFrame = (FrameLayout) view.findViewById(R.id.udcredit_preview_drive);
        tvFrontAndBackTips = (TextView) view.findViewById(R.id.udcredit_tv_front_back_tips_drive);
        tvTakeCardTips = (TextView) view.findViewById(R.id.udcredit_tv_take_card_tips_drive);
        vFront = view.findViewById(R.id.udcredit_layout_front_drive);
        vBack = view.findViewById(R.id.udcredit_layout_back_drive);
        ivFront = (ImageView) view.findViewById(R.id.udcredit_image_front_drive);
        vTips = view.findViewById(R.id.udcredit_layout_tips_drive);
        vDetecting = view.findViewById(R.id.udcredit_layout_detecting_drive);
        vBottom = view.findViewById(R.id.udcredit_layout_bottom_drive);
        vFloat = view.findViewById(R.id.udcredit_layout_float_drive);
        tvTipLongTime = (TextView) view.findViewById(R.id.udcredit_tv_tip_long_time_drive);
        ivFloat = (ImageView) view.findViewById(R.id.udcredit_image_float_drive);
        ivBack = (ImageView) view.findViewById(R.id.udcredit_image_back_drive);
        vDemo = view.findViewById(R.id.udcredit_tv_demo_drive);
        tvRight = (TextView) view.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) view.findViewById(R.id.udcredit_agree_check_box);
        mIbHelp = (ImageButton) view.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });
        photoBtn = (TextView) view.findViewById(R.id.udcredit_photo_btn_drive);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick();
            }
        });
        int color = ActivityCompat.getColor(getActivity(), R.color.ocr_manual_buttonTitleColor);
        String content = getResources().getString(R.string.super_emergency);
        SpannableString sp = new SpannableString(content);
        // Colours the text from the character after the first full-width question mark to the end.
        // If that mark is absent, indexOf returns -1, the span starts at 0 and the whole text is
        // coloured.
        sp.setSpan(new ForegroundColorSpan(color), content.indexOf("？") + 1,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoBtn.setText(sp);
        showAgree(view);
    }

    private void initLayout() {
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The surface is added before the overlay, so the overlay draws on top of the preview in
        // the same frame.
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());
        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);

        // Ties the camera to the surface's life: mSurfaceCallback opens it on creation and closes
        // it on destruction.
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        tvTakeCardTips.setText(getString(R.string.super_take_card, getString(R.string
                .super_ocr_drive)));
        vBack.setVisibility(View.VISIBLE);

        // In manual-OCR mode a right toolbar button opens manual input and the photo button is
        // shown. Otherwise both are removed from use, with INVISIBLE keeping the photo button's
        // layout space.
        if (mOcrComponent.isManualOCR()) {
            mHost.setRightButton(tvRight, getStringSafely(R.string.super_card_manual),
                    0, new SuperActivity.OnRightClickListener() {
                        @Override
                        public void click() {
                            mHost.showCardManual(drivePresenter.manualInput());
                        }
                    });
        } else {
            mHost.setRightButton(tvRight, "", 0, null);
        }
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);
    }
    private DrivePresenter.View mPresenterView = new DrivePresenter.View() {
        @Override
        public void onWaiting(boolean wait) {
            // The help button is disabled on every wait change. Later callbacks and showTipMessage
            // enable it again.
            mIbHelp.setEnabled(false);
            mIbHelp.setClickable(false);
            if (wait) {
                Runnable runnable = getLongTask();
                // If waiting lasts 15000 ms, the task from getLongTask cancels the upload and
                // shows the long-wait dialog. A call with wait false before then removes it.
                mHandler.postDelayed(runnable, 15000);

                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                // Removes every pending runnable and message on mHandler, the long-wait task and
                // any pending MSG_AUTO_FOCUS included.
                mHandler.removeCallbacksAndMessages(null);

                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onUploadFailed(BaseResponse response) {
            if (isAdded()) {

                if (response != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum
                            .LogLevel.W, "msg", response.getRet_msg(), "ret_code", response
                            .getRet_code()), isScanningFront);
                }
                // Code "900002" gets a message built with the network-error string, and other
                // codes go through formatMessage(response). A null response shows no message, but
                // the image is still reset.
                if (response != null && response.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance().formatMessage("900002",
                            getStringSafely(R.string.super_net_error)));
                } else if (response != null) {
                    showTipMessage(FormatMessage.getInstance().formatMessage(response));
                }
                drivePresenter.setWaitStart(0L);
                // needResetImg is set before resetImageView, so the flip's end handler sees it and
                // calls rescan. If a flip is already running, resetImageView only keeps the flag
                // set.
                needResetImg = true;
                resetImageView();
            }
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            startAnimation();
        }

        @Override
        public void onFrontSend(BaseResponse response) {
            // A detached or hidden fragment ignores the result, but the help button is enabled
            // again either way.
            if (isAdded() && isVisible()) {
                //正面发送结束 ( 正面长时间等待、识别成功、失败、超过次数退出)
                try {
                    // Results that arrive after switching to the back side are ignored.
                    if (isScanningFront) {
                        if (response.isSuccess()) {
                            vibratePhone();
                            mHost.cancelRightButton(tvRight);
                            if (mOcrComponent.isSingle()) {
                                //正面成功后返回
                                scannerFinish();
                            } else {
                                //继续扫描背面
                                switchBackCard();
                            }
                        } else {
                            // Code "500003" is shown with the fixed prefix "410004", and other
                            // codes are shown with their own value. Both paths spin the help icon
                            // and rescan.
                            if ("500003".equals(response.getRet_code())) {
                                showTipMessage("410004:" + getStringSafely(R.string.super_detect_failed));
                                DebugLog.e(response.getRet_msg());
                                startAnimation();
                                rescan();
                            } else {
                                showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                                DebugLog.e(response.getRet_msg());
                                startAnimation();
                                rescan();
                            }
                        }

                        if (!response.isSuccess()) {
                            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed",
                                    LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed",
                                    "ret_code", response.getRet_code(), "type", isManual ?
                                            "manual" : "ocr"), isScanningFront);
                        }
                        if (!response.isSuccess()) {
                            // The flip back to the front placeholder sets startDetect to true at
                            // its end, so scanning resumes.
                            resetImageView();
                        }
                        hideLongTimeDialog();
                    }
                } catch (Exception e) {
                    // Any exception inside the front result handling is printed and the rest of
                    // the block is skipped.
                    e.printStackTrace();
                }
            }
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
        }

        @Override
        public void onBackSend(BaseResponse response) {
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            if (response.isSuccess()) {
                vibratePhone();
                // Hiding the SurfaceView destroys its surface, so mSurfaceCallback closes the
                // camera.
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();
            } else {
                startAnimation();
                resetImageView();
                // A back failure count of exactly 3 opens the pausing dialog, and exactly 5 shows
                // a fixed-code tip and rescans. Other counts choose the message by response code.
                if (drivePresenter.backFailureCount() == 3) {
                    showTipsDialog(getStringSafely(R.string.super_ocr_drive_second_failed));
                } else if (drivePresenter.backFailureCount() == 5) {
                    showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                    rescan();
                } else {
                    // Code "410006" shows the server message, "500003" shows the fixed "410003"
                    // prefix, and other codes show their own value. Each path rescans.
                    if (response.getRet_code().equals("410006")) {
                        showTipMessage(response.getRet_code() + ":" + response
                                .getRet_msg());
                        rescan();
                    } else if ("500003".equals(response.getRet_code())) {
                        showTipMessage("410003:" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        rescan();
                    } else {
                        showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                        rescan();
                    }
                }
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed",
                        LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed",
                        "ret_code", response.getRet_code(), "type", isManual ?
                                "manual" : "ocr"), isScanningFront);
            }
            hideLongTimeDialog();
        }

        public long getExpendTime() {
            //点击了界面的耗时计算
            return new Date().getTime() - expendTimeStart;
        }

        // Applies a camera size config from the server when it differs from the stored value. The
        // camera is reopened, and the value is saved so the next onCreate starts with it. An empty
        // value is ignored, and a value that is not a number is caught and ignored.
        @Override
        public void onConfigBack(BaseResponse response) {
            try {
                String configValue = new JSONObject(response.toJson()).optString("configValue");
                if (TextUtils.isEmpty(configValue)) {
                    return;
                }
                Integer configValueInt = Integer.valueOf(configValue);
                if (configValueInt != cameraConfig) {
                    cameraConfig = configValueInt;
                    RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                    // The preview frame's top margin goes back to 0 before the new size is
                    // applied.
                    lyp.topMargin = 0;
                    previewFrame.setLayoutParams(lyp);
                    // An open camera is reopened at once, as the surface it shows on stays.
                    if (camera != null) {
                        closeCamera();
                        initCamera(surfaceView.getHolder());
                    }
                    rescan();
                    Utils.saveSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(configValueInt));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable getLongTask() {
        // Runs on mHandler 15000 ms after onWaiting(true), unless onWaiting(false) removes it
        // first. It clears the wait start, cancels the upload and asks the user to rescan or
        // leave.
        return new Runnable() {
            @Override
            public void run() {
                if (mHost != null) {
                    drivePresenter.setWaitStart(0L);
                    drivePresenter.cancelUpload();
                    showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                    startAnimation();
                }
            }
        };
    }

    private void showLongTimeDialog(String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        if (mHost == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg",
                "time_out", "type", isManual ? "manual" : "ocr"), isScanningFront);
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
        // The dialog cannot be cancelled, so the user must pick rescan or finish the host.
        builder.setCancelable(false);
        builder.setTitle(msg);
        builder.setPositiveButton(getStringSafely(R.string.super_rescan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vDetecting.setVisibility(View.INVISIBLE);
                vTips.setVisibility(View.VISIBLE);
                // The placeholder flip restores startDetect, and rescan restarts the tip timer and
                // the SDK type.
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
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    private void showFloatFront() {
        vFloat.setVisibility(View.VISIBLE);
        ivFloat.setImageBitmap(bmFront);
        tvTipLongTime.setVisibility(View.GONE);
        // Posted to the view's queue, so showFrontAnimator reads view sizes after vFloat has been
        // made visible.
        vFloat.post(new Runnable() {
            @Override
            public void run() {
                showFrontAnimator(ivFront);
            }
        });
    }

    private void showFrontAnimator(final ImageView iv) {
        //缩放比例
        float scaleBy = iv.getHeight() * 1.0f / ivFloat.getHeight();
        float tx = vFront.getLeft() - ivFloat.getLeft() - ivFloat.getWidth() * (1 - scaleBy) / 2;
        float ty = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator animator = vFloat.animate().translationX(tx).translationY(ty).scaleX
                (scaleBy).scaleY(scaleBy);
        animator.setDuration(300);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv.setImageBitmap(bmFront);
                ivFloat.destroyDrawingCache();
                // The transforms are reset after the move, so vFloat is back at full size in place
                // for the back image.
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);
                if (getActivity() != null) {
                    // Starts the clock that getExpendTime measures from.
                    expendTimeStart = new Date().getTime();
                    if (needResetImg) {
                        resetImageView();
                    }
                }
            }
        });
        animator.start();
    }

    private void showFloatBack() {
        tvTipLongTime.setVisibility(View.GONE);
        if (mHandler != null) {
            //后台返回正确并且关闭相机后需要移除时间消息
            mHandler.removeCallbacksAndMessages(null);
        }
        drivePresenter.complete();
    }

    private void rescan() {
        // Restarting the tip timer makes the next worker tip wait the full 4500 ms, and the SDK
        // type follows the current side.
        isFirstTips = false;
        tipsTime = System.currentTimeMillis();
        mSdk.setType(isScanningFront ? 0 : 1);
    }

    private void showTipsDialog(String msg) {
        if (isAdded()) {
            // Stops preview processing until the OK button clears the flag.
            detectTimeout = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
            builder.setCancelable(false);
            builder.setTitle(msg);
            builder.setPositiveButton(getStringSafely(R.string.super_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A count of 3 clears the pause and rescans, and a count of 5 finishes the
                    // host.
                    if (drivePresenter.backFailureCount() == 3) {
                        detectTimeout = false;
                        dialog.cancel();
                        vDetecting.setVisibility(View.INVISIBLE);
                        vTips.setVisibility(View.VISIBLE);
                        rescan();
                    } else if (drivePresenter.backFailureCount() == 5) {
                        mHost.finish();
                    }
                }
            });
            builder.show();
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Runs each time the surface is created again, for example after agreeChange makes it
            // visible, so the camera reopens.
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

    void initCamera(SurfaceHolder holder) {
        try {
            openCamera(holder);
            setCameraParameter(rotation);
            // The first autofocus pass starts 1500 ms after opening. Its callback enables
            // triggerAutoFocus.
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I,
                    "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)), 1,
                    isScanningFront);
            e.printStackTrace();
            // The first failure shows the permission dialog. Later failures show a toast and send
            // an authority error to the host through optionBack.
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                ToastUtil.show(getActivity(), "启动相机失败，请重启手机再试", Toast.LENGTH_SHORT);
                BaseResponse responseObj = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(AuthBuilder.OPTION_ERROR, responseObj.toJson());
            }
        }
    }

    private void openCamera(SurfaceHolder holder) throws Exception {
        // The first call asks for four permissions including READ_PHONE_STATE, and later calls ask
        // for three. When requestPermission returns true the method returns without opening, and a
        // later initCamera call, such as the one in onPermissionSucceed, opens the camera.
        if (permissionTimes == 0) {
            permissionTimes++;
            if (PermissionTool.requestPermission(this, new String[]{Manifest.permission
                    .READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100)) {
                return;
            }
        } else {
            if (PermissionTool.requestPermission(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.CAMERA}, 100)) {
                return;
            }
        }

        // An already open camera is kept, so repeated calls do not open a second one.
        if (null != camera) {
            return;
        }
        holder.setKeepScreenOn(true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = Utils.openCamera(false, info);

        if (null != camera && isHasPermission(camera)) {
            camera.setPreviewDisplay(holder);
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
                default:
                    break;
            }
            // Example: a sensor orientation of 90 with ROTATION_0 gives 90, and with ROTATION_270
            // gives (90-270+360)%360 = 180.
            int result = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(result);
            // set params
            Camera.Parameters param = camera.getParameters();
            // getPreviewSize returns null when no 4:3 size exists. The width read then throws, and
            // initCamera handles the exception.
            Camera.Size preSize = getPreviewSize(param);
            param.setPreviewSize(preSize.width, preSize.height);
            // 设置连续对焦
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); // 设置白平衡
            //设置zoom
            int zoom = 0;
            param.setZoom(zoom);

            camera.setParameters(param);

            // The worker, setCameraParameter and triggerAutoFocus read these preview dimensions.
            mPreviewWidth = preSize.width;
            mPreviewHeight = preSize.height;
            cameraSize = new Size(preSize.width, preSize.height);
            cameraOrientation = info.orientation;

            //获取并设置预览图像回调
            camera.setPreviewCallback(mPreviewCallback);

            param = camera.getParameters();
            int imageFormat = param.getPreviewFormat();
            // For the default NV21 format, 12 bits divide to 1 by integer division, so a 1440x1080
            // preview gets a buffer of 1440*1080*3 bytes.
            int bitsPerPixel = ImageFormat.getBitsPerPixel(imageFormat) / 8;
            byte[] mCameraPreviewBuffer = new byte[preSize.width * preSize.height *
                    bitsPerPixel * 3];
            camera.setParameters(param);
            camera.addCallbackBuffer(mCameraPreviewBuffer);

            // The SDK is initialised before startPreview, so the first frame's cardDet sees an
            // initialised instance.
            onInitCamera();
            camera.startPreview();
        } else {
            throw new Exception("no camera");
        }
    }

    void onInitCamera() {
        // Runs on every camera open, so the SDK is initialised again after each reopen.
        mSdk.init(getActivity());
        mSdk.setOcrDetListener(ocrDetListener);
        mSdk.setType(isScanningFront ? 0 : 1);
        isOcrInitialize = true;
    }

    OCRDrive.OcrDetListener ocrDetListener = new OCRDrive.OcrDetListener() {
        @Override
        public boolean detSuccess(int type, Bitmap frontBitmap, Bitmap frontFaceBitmap, float ratio, float score, float offset) {
            // The branch follows dInfo.cardType as filled by cardDet, not the type argument.
            switch (dInfo.cardType) {
                case 0:
                    if (startDetect) {
                        dInfo.frontBitmap = frontBitmap;//正面图
                        dInfo.frontFaceBitmap = frontFaceBitmap;//头像
                        bmFront = frontBitmap;
                        mHandler.sendEmptyMessage(OCR_FRONT);
                        // Clearing startDetect makes later detections and frames ignored until a
                        // reset or switchBackCard sets it again.
                        startDetect = false;
                    }
                    break;
                case 1:
                    if (startDetect) {
                        if (bmBack != null && !bmBack.isRecycled()) {
                            // The previous back bitmap is recycled before it is replaced.
                            bmBack.recycle();
                        }
                        bmBack = frontBitmap;
                        mHandler.sendEmptyMessage(OCR_BACK);
                        startDetect = false;
                    }
                    break;
                default:
                    break;
            }
            // The result is true on every path, whether or not a message was posted.
            return true;
        }

        @Override
        public void detSuccessScore(float ratio, float score, float offset) {
        }
    };

    /**
     * Sizes the surface and guide to the preview. Example: a 1080 px wide surface with a 1440x1080
     * preview gives finalHeight 1080*1440/1080 = 1440, targetHeight 810 and surfaceHeight
     * 810*1440/1440 = 810.
     */
    void setCameraParameter(int rotation) {
        // Returns when openCamera has not yet recorded a preview size.
        if (cameraSize == null)
            return;
        FrameLayout.LayoutParams fLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int lrWidth = surfaceView.getWidth();
        int finalHeight = lrWidth * cameraSize.width / cameraSize.height;

        fLp.height = finalHeight;
        surfaceView.setLayoutParams(fLp);
        if (mOverlay != null) {
            int targetHeight = mPreviewHeight * 3 / 4;
            // The detection region covers the full preview height and three quarters of it along
            // the other axis.
            mSdk.setRoi(0, 0, mPreviewHeight, targetHeight);

            int surfaceHeight = targetHeight * finalHeight / mPreviewWidth;
            int deltaHeight = surfaceHeight - vBottom.getTop();

            // Pulling vDemo up pulls vBottom up too, so it is done once, not again when the
            // surface comes back.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vDemo.getLayoutParams();
            if (!demoMoved) {
                demoMoved = true;
                lp.topMargin -= deltaHeight;
            }
            vDemo.setLayoutParams(lp);

            mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(),
                    surfaceView.getRight(), surfaceView.getBottom()));
            Rect frameRect = new Rect();
            mSdk.getFrame(finalHeight, surfaceView.getWidth(), mPreviewWidth, mPreviewHeight, mFrameOrientation, frameRect);
            // Maps the guide centre to the range -1000 to 1000. Example: centerY 405 with
            // finalHeight 1440 gives 405*2000/1440 = 562, then 562-1000 = -438.
            cardCenterX = (frameRect.centerY() * 2000 / finalHeight) - 1000;

            mOverlay.setGuideAndRotation(frameRect, rotation);
        }
        // The preview restarts after the surface layout changes.
        camera.startPreview();
    }

    public void triggerAutoFocus() {
        if (camera == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A pass starts only when the previous one has finished and more than 2000 ms have passed
        // since it started. For example, a call 1500 ms after the last start does nothing.
        if (focusCompleted && now - focusStartedAt > 2000) {
            try {
                focusStartedAt = now;
                camera.cancelAutoFocus();
                Camera.Parameters param = camera.getParameters();
                float previewCenterX = mPreviewWidth / 2;
                float previewCenterY = mPreviewHeight / 2;
                int left = clamp((int) previewCenterX - 50);
                int right = clamp(left + 100);
                int top = clamp((int) previewCenterY - 50);
                int bottom = clamp(top + 100);
                Rect touchRect = new Rect(left, top, right, bottom);
                // The focus area is built once from cardCenterX and then reused, giving a 200-unit
                // square clamped to the area range.
                if (focusRect == null) {
                    focusRect = new Rect();
                    focusRect.left = clamp(cardCenterX - 100);
                    focusRect.top = -100;
                    focusRect.right = clamp(cardCenterX + 100);
                    focusRect.bottom = 100;
                }
                // Focus areas are set only on cameras that support them. The weight 800 lies
                // within the area weight range of 1 to 1000.
                if (param.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 800));

                    param.setFocusAreas(focusAreas);
                }
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(param);
                // The pass is under way until mAutoFocusCallback marks it finished.
                focusCompleted = false;
                camera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusCompleted = true;
            if (success) {
                try {
                    // After a successful pass, cancelAutoFocus releases the focus lock.
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped while an image is being handled or the back-failure dialog is
            // open.
            if (!startDetect || detectTimeout) {
                return;
            }
            if (data != null && data.length > 1) {
                try {
                    onPreviewBack(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void onPreviewBack(byte[] data) {
        frameIndex++;
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            // The frame orientation is fixed to 1 on the first frame, and scanCallBack is told
            // about it once.
            mFrameOrientation = 1;
            if (scanCallBack != null) {
                scanCallBack.onFirstFrame(mFrameOrientation);
            }
        }
        synchronized (threadLock) {
            // The buffer is sized from the first frame and reused for later frames.
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

    void closeCamera() {

        try {
            if (camera != null) {
                // autoFocus throws when the preview is not running; the camera is released anyway.
                try {
                    // autoFocus(null) clears the focus callback before the preview stops.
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
            // The finally block nulls camera even when stopPreview or release throws, so
            // openCamera can try again.
            camera = null;
        }
    }

    /**
     * Sorts sizes by width, widest first, and returns the first 4:3 size, or null if none exists.
     * Example: 1920x1080 fails (5760 versus 4320), and 1440x1080 passes (4320 equals 4320).
     */
    protected Camera.Size getPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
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

    private ScanCallBack scanCallBack = new ScanCallBack() {
        @Override
        public void onEdgeUpdate(DetectionInfo detectionInfo) {
            detectionInfo.detected();
            // Runs on the main thread through the EdgeUpdate message, so the overlay redraws from
            // the latest dInfo.
            mOverlay.setDetectionInfo(detectionInfo);
        }

        @Override
        public void onFirstFrame(int orientation) {
        }

        @Override
        public void onCardDetected(DetectionInfo detectionInfo) {
            try {
                Vibrator vibrator = (Vibrator) mHost.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // hasFront and hasBack only change from false to true.
            if (!hasFront && detectionInfo.isHasFront) {
                hasFront = true;
            }
            if (!hasBack && detectionInfo.isHasBack) {
                hasBack = true;
            }
        }
    };

    private void showTipMessage(final String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        // Shows the text 1 ms later and hides it 1500 ms after that. A second call within that
        // time replaces the text, and the earlier hide still fires on schedule.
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

    private void showTipLongTimeBack() {
        // Ten seconds after switching to the back, and only while still scanning the back with the
        // tip not already shown, it shows a tip for 3000 ms.
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScanningFront) {
                    if (!tvTipLongTime.isShown()) {
                        tvTipLongTime.setText(R.string.super_tip_long_time);
                        tvTipLongTime.setVisibility(View.VISIBLE);
                        tvTipLongTime.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvTipLongTime.setVisibility(View.GONE);
                            }
                        }, 3 * 1000);
                    }
                }
            }
        }, 10 * 1000);
    }

    private void showTipFlip() {
        tvFrontAndBackTips.setText(getStringSafely(R.string.super_ocr_drive_second_scanner));
    }

    @Override
    public void onPermissionSucceed() {
        // Runs initCamera again once permission is granted.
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

    @Override
    public void onDestroyView() {
        // The image views are cleared before the bitmaps are recycled, so no view keeps a recycled
        // bitmap to draw.
        ivFront.setImageBitmap(null);
        ivFloat.setImageBitmap(null);
        ivBack.setImageBitmap(null);
        mIbHelp.setLayerType(View.LAYER_TYPE_NONE, null);
        if (dInfo != null) {
            if (dInfo.frontBitmap != null) {
                dInfo.frontBitmap.recycle();
                dInfo.frontFaceBitmap = null;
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

    @Override
    public void agreeChange(boolean isAgree) {
        checkBox.setChecked(isAgree);
        // Checking the box restores the tips and shows the surface, which recreates it and reopens
        // the camera. Unchecking hides the surface, which closes the camera through
        // mSurfaceCallback.
        if (isAgree) {
            opCamera = false;
            tvTakeCardTips.setVisibility(View.VISIBLE);
            if (isScanningFront) {
                tvFrontAndBackTips.setText(R.string.super_ocr_drive_first_scanner);
            } else {
                showTipFlip();
            }
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            tvTakeCardTips.setVisibility(View.GONE);
            tvFrontAndBackTips.setText(R.string.super_no_agree);
            if (dInfo != null) {
                // A fresh DetectionInfo clears the overlay. The worker fills the new object from
                // then on.
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void resetImageView() {
        // During a running flip, the request is only recorded. The flip's end then calls rescan.
        if (resetImg) {
            needResetImg = true;
            return;
        }
        int resImgId;
        final ImageView iv;
        if (isScanningFront) {
            iv = ivFront;
            resImgId = R.drawable.udcredit_img_drive_licence_front;
        } else {
            iv = ivBack;
            resImgId = R.drawable.udcredit_img_drive_licence_back;
        }
        iv.setImageDrawable(null);
        resetImageAnimation(iv, resImgId);
    }

    private void resetImageAnimation(final ImageView iv, final int resId) {
        // A two-step flip of 300 ms each. The image turns 0 to 90 degrees around the Y axis, the
        // drawable is swapped while the view is edge-on, and it turns 270 to 360 degrees to face
        // front again.
        final float centerX = iv.getWidth() / 2.0f;
        final float centerY = iv.getHeight() / 2.0f;
        resetImg = true;
        Rotate3dAnimation rotate = new Rotate3dAnimation(0, 90, centerX,
                centerY, 0, Rotate3dAnimation.ROTATE_Y_AXIS, false);
        rotate.setDuration(300);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.setImageResource(resId);
                Rotate3dAnimation rotate = new Rotate3dAnimation(270, 360, centerX,
                        centerY, 0, Rotate3dAnimation.ROTATE_Y_AXIS, true);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetImg = false;
                        // Detection resumes only when the flip has fully finished.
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
                rotate.setDuration(300);
                iv.startAnimation(rotate);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(rotate);

    }

    private void showBackAnimator(final ImageView iv) {
        //缩放比例
        float scaleBy = iv.getHeight() * 1.0f / ivFloat.getHeight();
        // Uses the same arithmetic as showFrontAnimator but lands on vBack.
        float tx = vBack.getLeft() - ivFloat.getLeft() - ivFloat.getWidth() * (1 - scaleBy) / 2;
        float ty = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator animator = vFloat.animate().translationX(tx).translationY(ty).scaleX
                (scaleBy).scaleY(scaleBy);
        animator.setDuration(300);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv.setImageBitmap(bmBack);
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);

                if (getActivity() != null) {
                    if (needResetImg) {
                        resetImageView();
                    }
                }
            }
        });
        animator.start();
    }

    private void switchBackCard() {
        isScanningFront = false;
        // The back side starts with detection enabled and SDK type 1. It also starts the long-time
        // tip timer, the flip text and an autofocus pass 1000 ms later.
        startDetect = true;

        rescan();
        showTipLongTimeBack();
        showTipFlip();
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
        // Flushes the front-side OCR log before the back side's init entry.
        LogEngine.summitOcr();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"),
                1, isScanningFront);
    }

    private void showFloatBackPare() {
        ivFloat.setImageBitmap(bmBack);
        vFloat.setVisibility(View.VISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        // isScanningFront is set to false here so the back placeholder is the one reset on
        // failure.
        isScanningFront = false;
        vFloat.post(new Runnable() {
            @Override
            public void run() {
                showBackAnimator(ivBack);
            }
        });
    }

    private void photoBtnClick() {
        // Ignored while an image is being handled or after a tap has already launched the capture.
        if (!startDetect) {
            return;
        }
        if (opCamera) {
            return;
        }
        opCamera = true;
        if (getView() != null) {
            CheckBox checkBox = (CheckBox) getView().findViewById(R.id.udcredit_agree_check_box);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()) {
                // The camera is closed before the capture activity starts, and surfaceCreated
                // reopens it when this fragment's surface returns.
                closeCamera();
                // The callback is held statically and released by the callback itself once it
                // runs.
                CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                intent.putExtra("isFront", isScanningFront);
                intent.putExtra("camera_component", 10);
                intent.putExtra("camera_sub_title", getResources().getString(R.string.super_drive_photo_tip));
                intent.putExtra("camera_title", isScanningFront ?
                        getResources().getString(R.string.super_drive_front) :
                        getResources().getString(R.string.super_drive_back));

                startActivityForResult(intent, 99);
            } else {
                ToastUtil.show(mHost, getStringSafely(R.string.super_no_agree), Toast
                        .LENGTH_SHORT);
            }
        }
    }

    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        @Override
        public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                byte[] bytes = Utils.bitmap2Bytes(bitmap);
                // A null bitmap skips the upload, but autofocus is still scheduled and the static
                // callback is released.
                picFront(bytes);
            }
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };

    private void picFront(byte[] data) {
        try {
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Clearing startDetect stops frames and detections during the manual upload.
            startDetect = false;
            isManual = true;
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ?
                    "front" : "back"), LogEnum.LogLevel.I, "isFront",
                    String.valueOf(isScanningFront)), 0);

            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(data, 0, data.length);
                FaceUtil.init(getActivity());
                int width = b.getWidth();
                int height = b.getHeight();
                ULog.i(TAG, "width " + width + " height " + height);
                // search for the face in the right half of the card
                Rect r = new Rect(width / 2, 0, width, height);
                // The face search runs first with the default call, then with the variant taking
                // 180. Each found crop is kept only if a second search inside the crop finds a
                // face again. If both fail, the whole photo is used as the face image.
                Bitmap bf = FaceUtil.findFaceInBitmap1(b, r);
                if (bf != null) {
                    Bitmap check = FaceUtil.findFaceInBitmap1(bf, new Rect(0, 0, bf.getWidth(), bf
                            .getHeight()));
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum
                            .LogLevel.I, "msg", "noHead", "times", "2"), 0);
                    if (check == null) {
                        bf = null;
                    }
                }
                if (bf == null) {
                    bf = FaceUtil.findFaceInBitmap1(b, 180, r);
                }
                if (bf != null) {
                    Bitmap check = FaceUtil.findFaceInBitmap1(bf, new Rect(0, 0, bf.getWidth(), bf
                            .getHeight()));
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum
                            .LogLevel.I, "msg", "noHead", "times", "2"), 0);
                    if (check == null) {
                        bf = null;
                    }
                }
                if (bf == null) {
                    LogEngine.addManualLog(LogBeanFactory.getBodyBean("noHead_front", LogEnum
                            .LogLevel.I, "msg", "noHead"), 0);
                    bf = b;
                }
                hideAgreeLayout();
                ivFront.setImageBitmap(bmFront);
                tvTipLongTime.setVisibility(View.GONE);
                drivePresenter.uploadFront(b, bf);

            } else {
                if (bmBack != null && !bmBack.isRecycled()) {
                    bmBack.recycle();
                }
                // The back photo replaces and recycles the previous back bitmap, then is uploaded.
                bmBack = b;
                ivBack.setImageBitmap(bmBack);
                tvTipLongTime.setVisibility(View.GONE);
                isScanningFront = false;
                drivePresenter.uploadBack(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared detection state. The worker fills it through cardDet, the listener stores bitmaps in
     * it, and the handler and overlay read it. initSdk and agreeChange replace it.
     */
    private DetectionInfo dInfo;

    /**
     * Main-thread hooks for detection events, called through mHandler messages or from
     * onPreviewBack.
     */
    interface ScanCallBack {
        void onEdgeUpdate(DetectionInfo detectionInfo);

        void onFirstFrame(int i);

        void onCardDetected(DetectionInfo detectionInfo);
    }

    /**
     * Limits a value to -1000 to 1000, the coordinate range of camera focus areas. Example: 1150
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

    private void scannerFinish() {
        // Ends a single-sided scan: the surface is hidden, which closes the camera, pending
        // messages are cleared, and the presenter completes.
        tvTipLongTime.setVisibility(View.GONE);
        surfaceView.setVisibility(View.INVISIBLE);
        if (mHandler != null) {
            //后台返回正确并且关闭相机后需要移除时间消息
            mHandler.removeCallbacksAndMessages(null);
        }
        drivePresenter.complete();
    }

}
