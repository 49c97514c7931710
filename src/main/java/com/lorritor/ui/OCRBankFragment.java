/*
 * Runs a bank-card scanning screen: camera preview frames go to a background worker that passes
 * them to the OCRBank detector, and an accepted card image is uploaded through BankPresenter.
 * onPreviewBack copies each frame into temp under threadLock and bumps frameIndex. The worker
 * thread started in initSdk picks up only the newest frame, runs cardDet under sdkLock, and
 * reports edges, lighting tips and refocus needs to the main thread through mHandler. When the
 * detector accepts an image, startDetect turns false so frames stop flowing, and the image
 * animates into the front slot and is uploaded. Presenter callbacks then either complete the flow
 * or call rescan and resetImageView to restart detection. The camera opens only once the
 * SurfaceView's surface exists and permissions are granted, and onDestroy must stop the worker and
 * release the shared detector.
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
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritor.BankPresenter;
import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.component.OCRBankComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;
import com.lorritor.util.DebugLog;
import com.lorritor.util.FormatMessage;
import com.lorritor.util.PermissionTool;
import com.lorritor.util.Size;
import com.lorritor.util.ToastUtil;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;
import com.lianlian.face.DetectionInfo;
import com.lianlian.face.OCRBank;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/*
 * 描    述:  银行卡ocr
 */
public class OCRBankFragment extends BaseFragment implements Runnable {

    private static final String TAG = "OCRBankFragment";

    private BankPresenter bankPresenter;

    /**
     * Handler message codes. OCR_FRONT is posted by the detector listener when a front image is
     * captured; OCR_BACK switches the screen to the back-side animation.
     */
    private static final int OCR_FRONT = 10002;
    private static final int OCR_BACK = 10003;
    /**
     * Minimum gap between repeated lighting or invalid-card tips in run(). The first tip after
     * start uses 3000 ms instead, chosen through isFirstTips.
     */
    private static final long TIP_SLIP_TIME = 4500L;//提示翻面的间隔时间

    /**
     * Read in the camera callback and written by the detector listener and the main thread, hence
     * volatile. False keeps frames from reaching the worker after a capture; resetImageView sets
     * it back to true.
     */
    private volatile boolean startDetect = true;
    /**
     * Set while the back-side failure dialog is open, so preview frames are ignored until the user
     * confirms.
     */
    private volatile boolean detectTimeout = false;
    /**
     * Turned false only in showFloatBackPare. It selects the prompts, the log tagging and whether
     * onFrontSend acts.
     */
    private boolean isScanningFront = true;//识别的是正面
    /**
     * initCamera uses this to show the permission dialog on the first failure and to abort the
     * flow on any later one.
     */
    private boolean firstCameraFail = true;

    private FrameLayout previewFrame;
    private SurfaceView surfaceView;
    private ImageView ivFront;//正面本地照片
    private ImageView ivFloat;//翻牌动画的正面
    private ImageView ivBack;//反面照片
    private View vFront, vBack, vDetecting;
    private TextView tvFrontAndBackTips;
    private TextView tvTipLongTime;
    private TextView tvTakeCardTips;
    private TextView tvRight;
    private CheckBox checkBox;
    private View vBottom;
    private View vTips;
    private View vFloat;
    private View vDemo;
    /**
     * Set when an upload fails. The animation end handlers call resetImageView if it is still set,
     * so detection resumes after an animation that was running during the failure.
     */
    private boolean needResetImg = false;
    /**
     * While true, resetImageView only records the request in needResetImg instead of restarting
     * detection.
     */
    private boolean resetImg = false;
    private boolean demoMoved = false;//示例框已上移




    private Camera camera;
    private OverlayView mOverlay;
    private OCRBankComponent mOcrComponent;
    /**
     * Cleared by the first preview frame, so onFirstFrame fires at most once per fragment
     * instance.
     */
    private boolean mFirstPreviewFrame = true;


    /**
     * Loop condition of the worker thread: set in initSdk just before the thread starts and
     * cleared in onDestroy.
     */
    private boolean isRunning = false;
    /**
     * Filled by cardDet on the worker and read by the handler on the main thread. agreeChange
     * replaces it with a fresh instance to clear the overlay.
     */
    private DetectionInfo dInfo;
    private boolean isFirstTips = true;
    /**
     * Time of the last tip, or of the start of a tip wait; 0 means no wait has started yet.
     * Together with isFirstTips it throttles tips in run(), and rescan resets it to now.
     */
    private long tipsTime;
    /**
     * Vibrator pattern: no delay, 70 ms on, 10 ms off, 40 ms on. It is used with repeat index -1,
     * so it plays once.
     */
    private final static long[] VIBRATE_PATTERN = {0L, 70L, 10L, 40L};
    /**
     * Passed to cardDet as its focus threshold for every processed frame.
     */
    private static final float MIN_FOCUS_SCORE = 29.5f;
    private static final int MSG_AUTO_FOCUS = 1;
    /**
     * Static, so a fragment created later finds the detector left by an earlier instance and
     * releases it in initSdk.
     */
    private static OCRBank mSdk;
    // mSdk is used by the worker and released on the main thread only while holding this lock.
    private static final Object sdkLock = new Object();
    /**
     * Main-thread handler created in initHandler. It receives worker results and timed tasks, and
     * is nulled in onDestroy.
     */
    private Handler mHandler;

    /**
     * Set by openCamera; setCameraParameter does nothing while it is still null.
     */
    private Size cameraSize;
    /**
     * Sensor orientation of the open camera. A value of 270 makes the worker rotate frames by 180
     * degrees before detection.
     */
    private int cameraOrientation;
    /**
     * Display rotation read once in initSdk and mapped to degrees in openCamera.
     */
    private int rotation;
    /**
     * temp receives each preview frame under threadLock, and dataBuffer is the worker's own copy.
     * This lets the camera overwrite temp while cardDet reads dataBuffer. Both arrays are
     * allocated once, at the first frame's length.
     */
    private byte[] dataBuffer;
    private byte[] temp;
    private boolean isOpenFlashLight;//是否闪光灯开着
    private boolean isManual = false;

    private ImageButton mFlashLight;

    /**
     * Message codes for mHandler. The worker thread sends EdgeUpdate, ImageToDark and InvalidCard.
     */
    final private int CardDetected = 98;
    final private int EdgeUpdate = 97;
    final private int ImageToDark = 96;
    final private int ImageToBright = 95;
    final private int InvalidCard = 91;

    /**
     * Frame orientation passed to getFrame; onPreviewBack sets it to 1 at the first frame.
     */
    private int mFrameOrientation = 1;
    /**
     * Square of 200 preview pixels around the guide frame's centre. It is computed in
     * setCameraParameter and used by the worker for refocusing.
     */
    private Rect focusRect;
    /**
     * Server camera config value: -1 until a value is cached in shared preferences or received in
     * onConfigBack.
     */
    private int cameraConfig = -1;
    private Bitmap bmFront;
    private Bitmap bmBack;
    //正在识别的标志位
    public boolean isRecognition = false;

    /**
     * Latched to true by onCardDetected when the detection info reports that side; never set back
     * here.
     */
    private boolean hasFront = false;
    private boolean hasBack = false;

    /**
     * Time the front-image animation ended; getExpendTime measures from this value.
     */
    private long expendTimeStart = 0;

    /**
     * Main-thread reactions to detection results, dispatched through mHandler.
     */
    private ScanCallBack scanCallBack = new ScanCallBack() {
        @Override
        public void onEdgeUpdate(DetectionInfo info) {
            // Redraws the guide overlay with the latest edge flags written by the worker.
            mOverlay.setDetectionInfo(info);
        }

        @Override
        public void onCardDetected(DetectionInfo info) {
            try {
                // Vibration is best effort. Without the VIBRATE permission the call raises
                // SecurityException, which is only printed.
                Vibrator vibrator = (Vibrator) mHost.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!hasFront && info.isHasFront) {
                hasFront = true;
            }
            if (!hasBack && info.isHasBack) {
                hasBack = true;
            }
        }

        @Override
        public void onFirstFrame(int frameOrientation) {

        }
    };

    //接口回调 正在检测的照片
    OCRBank.OcrDetListener ocrDetListener = new OCRBank.OcrDetListener() {
        @Override
        public void detSuccessScore(float brightScore, float exposure, float focusScore) {

        }

        // Receives an accepted image from the detector. Clearing startDetect first stops
        // onPreviewFrame from feeding more frames. isRecognition lets only the first accepted
        // image per attempt reach the main thread. Two bitmaps are made with Bitmap.createBitmap
        // before OCR_FRONT is posted: dInfo.frontBitmap is uploaded by the handler, and bmFront is
        // shown in the animation.
        @Override
        public boolean detSuccess(Bitmap bitmap, float brightScore, float exposure, float focusScore) {
            startDetect = false;
            if (!isRecognition) {
                isRecognition = true;
                dInfo.frontBitmap = Bitmap.createBitmap(bitmap);
                bmFront = Bitmap.createBitmap(bitmap);
                //通知主线程处理正面照片
                mHandler.sendEmptyMessage(OCR_FRONT);
            }
            return true;
        }
    };

    //手动识别回调
    private OnCameraPortraitCallback callback = new OnCameraPortraitCallback() {
        // Runs when the manual photo activity delivers its image, and a null bitmap skips the
        // upload. In every case autofocus is requested again after one second, the manual log is
        // submitted, and the static callback registration in CameraPortraitActivity is released.
        @Override
        public void callBack(Bitmap bitmap) {
            if (bitmap != null) {
                // picFront takes bytes, so the bitmap is encoded here and decoded again there.
                byte[] bytes = Utils.bitmap2Bytes(bitmap);
                picFront(bytes);
            }
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
            LogEngine.summitManual();
            CameraPortraitActivity.cameraPortraitCallbackRelease();
        }
    };


    /**
     * The component travels as a Parcelable argument, so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    public static OCRBankFragment newInstance(OCRBankComponent ocrComponent) {
        OCRBankFragment fragment = new OCRBankFragment();
        Bundle args = new Bundle();
        args.putParcelable("component", ocrComponent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOcrComponent = getArguments().getParcelable("component");
        bankPresenter = new BankPresenter(mPresenterView, mHost);
        // The camera config cached from the last server answer is the starting value, and
        // onConfigBack compares fresh answers against it. Integer.valueOf throws if the stored
        // string is not numeric.
        cameraConfig = Integer.valueOf(Utils.getSharedPref(mHost, CAMERA_SIZE_CONFIG, "" + cameraConfig));
        bankPresenter.requestCameraConfig();
        // initSdk starts the worker before initHandler creates mHandler. The worker only uses the
        // handler after a preview frame has arrived, and it null-checks its copy.
        initSdk();
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.udcredit_fragment_ocr_bank, container, false);
        // findView must run first, because initLayout uses previewFrame, tvTakeCardTips and
        // photoBtn found there.
        findView(v);
        initLayout();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view, getResources().getString(R.string.super_ocr_bank_title));
        View topBar = view.findViewById(R.id.udcredit_toolbar_ocr_bank);
        // Lets the toolbar take the system window insets, so it is padded below the status bar.
        topBar.setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(topBar);
        // Needs mIbHelp, which findView set up in onCreateView.
        initAnimation();
    }


    private AlertDialog timeoutDialog;

    /**
     * Builds a looping, linear 0-to-360 degree spin of the help button, 800 ms per turn. The spin
     * is not started here.
     */
    private void initAnimation() {
        rotateAnimator = ObjectAnimator.ofFloat(mIbHelp, "rotation", 0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private ObjectAnimator rotateAnimator;

    /**
     * Swaps in the alternate help icon and starts the spin unless it is already running. Called
     * after failures and timeouts.
     */
    public void startAnimation() {
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help_a);
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    /**
     * end() jumps the rotation to its final value before cancel(), and then the normal icon is
     * restored.
     */
    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        mIbHelp.setImageResource(R.drawable.udcredit_ic_ocr_help);
    }

    /**
     * Guards photoBtnClick against opening the manual camera twice. It is reset in onResume and
     * when agreement is given.
     */
    private boolean opCamera = false;

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the manual camera activity makes the photo button usable again.
        opCamera = false;
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        ToastUtil.cancel();
        // Logs and submits the OCR log for the side being scanned before teardown.
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("finish", LogEnum.LogLevel.I, "msg", "finish"), isScanningFront);
        LogEngine.summitOcr();
        // Ends the worker's while loop at its next check.
        isRunning = false;
        // The listener is cleared before release so no detection callback can reach the fragment
        // during teardown. Nulling the static mSdk also makes the worker's run() return. sdkLock
        // waits for a cardDet in progress to finish first.
        synchronized (sdkLock) {
            if (mSdk != null) {
                mSdk.setOcrDetListener(null);
                if (isOcrInitialize){
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        // Pending tips, autofocus requests and the 15 s timeout are dropped before the handler is
        // nulled.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        bankPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * frameIndex counts frames written to temp by onPreviewBack, and threadIndex holds the last
     * count the worker consumed. A gap means a new frame is waiting. Frames that arrive while
     * cardDet runs overwrite each other, so only the newest one is processed.
     */
    private final Object threadLock = new Object();
    private int frameIndex = 0;
    private int threadIndex = 0;

    @Override
    public void run() {
        while (isRunning) {
            // Polls every 10 ms while no new frame is waiting or none has arrived yet.
            if (threadIndex >= frameIndex || temp == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Copying under threadLock keeps onPreviewBack from writing temp mid-copy. cardDet
                // then works on dataBuffer outside this lock.
                synchronized (threadLock) {
                    if (temp != null && temp.length > 0) {
                        if (dataBuffer == null) {
                            dataBuffer = new byte[temp.length];
                        }
                        System.arraycopy(temp, 0, dataBuffer, 0, temp.length);
                    }
                    threadIndex = frameIndex;
                }
                boolean beautyDetect;
                synchronized (sdkLock) {
                    if (mSdk == null) {
                        return;
                    }
                    byte[] data;
                    // Frames from a sensor mounted at 270 degrees are turned by 180 degrees, which
                    // gives the detector the same orientation as frames from a 90 degree sensor.
                    if (cameraOrientation == 270) {
                        data = rotateYUV420Degree180(dataBuffer, mPreviewWidth, mPreviewHeight);
                    } else {
                        data = dataBuffer;
                    }
                    // cardDet fills dInfo with edge, lighting and focus flags. A false return, on
                    // a detected card whose light and focus pass, leads to the invalid-card tip
                    // below.
                    beautyDetect = mSdk.cardDet(data, mPreviewWidth, mPreviewHeight, dInfo, MIN_FOCUS_SCORE);
                }

                // onDestroy may null mHandler at any time, so it is read once.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                if (scanCallBack != null) {
                    // An overlay refresh is posted for every processed frame.
                    handler.sendEmptyMessage(EdgeUpdate);
                }

                if (dInfo.topEdge || dInfo.bottomEdge || dInfo.rightEdge || dInfo.leftEdge) {
                    // Counts how many of the four card edges were found; the count is only logged.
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
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("hasEdge", LogEnum.LogLevel.I, "count", "" + count),
                            true, isScanningFront);
                }
                // The tip branches are exclusive. lightType 1 ends with a log line only. lightType
                // -1 or a focus need leads to the dark tip. Any other case with a false cardDet
                // result leads to the invalid-card tip.
                if (dInfo.detected()) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("allEdge", LogEnum.LogLevel.I, "msg", "allEdge"),
                            true, isScanningFront);
                    LogEngine.summitOcr();
                    // The first tip waits 3000 ms, later ones 4500 ms.
                    long tipSlipTime = isFirstTips ? 3000 : TIP_SLIP_TIME;
                    if (dInfo.lightType == 1) {
                        // 光线正常
                        ULog.i("light is normal ");
                    } else if (dInfo.lightType == -1 || dInfo.isNeedFocus) {
                        // The dark tip needs a running timer, so the first bad frame only starts
                        // it. Example: a first bad frame at t=1000 sets tipsTime=1000. A bad frame
                        // at t=4200 is 3200 ms later, at least 3000, so the tip is sent, and the
                        // next one can follow from t=8700.
                        if (tipsTime != 0 && System.currentTimeMillis() - tipsTime >= tipSlipTime) {
                            isFirstTips = false;
                            tipsTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(ImageToDark);
                        } else if (tipsTime == 0) {
                            tipsTime = System.currentTimeMillis();
                        }
                    } else if (!beautyDetect) {
                        // first show words "identity is invalid"
                        if (tipsTime == 0 || System.currentTimeMillis() - tipsTime >= tipSlipTime) {
                            isFirstTips = false;
                            tipsTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(InvalidCard);
                        } else if (tipsTime == 0) {
                            tipsTime = System.currentTimeMillis();
                        }
                    }

                }
                // Refocus runs on every processed frame flagged as needing focus, whether or not
                // the card was detected, using the rect from setCameraParameter.
                if (dInfo.isNeedFocus) {
                    // 对焦失败 重新对焦
                    focusOnRect(camera, focusRect);
                }
            }
        }
    }

    /**
     * Rotates a YUV 4:2:0 buffer laid out as a full Y plane followed by interleaved chroma pairs
     * by 180 degrees, by reversing both parts. Chroma pairs are taken from the end, but each pair
     * keeps its byte order. For w=4, h=2: out[0..7] = in[7..0], out[8],out[9] = in[10],in[11], and
     * out[10],out[11] = in[8],in[9].
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        // Holds w*h luma bytes plus half as many chroma bytes; for 4x2 that is 8 + 4 = 12.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int y = 0; y < imageWidth * imageHeight; y++) {
            yuv[i] = data[imageWidth * imageHeight - y - 1];
            i++;
        }
        // Rotate the U and V color components
        for (int y = imageWidth * imageHeight * 3 / 2 - 1; y >= imageWidth * imageHeight; y -= 2) {
            yuv[i] = data[y - 1];
            i++;
            yuv[i] = data[y];
            i++;
        }
        return yuv;
    }


    /**
     * The handler is bound to the thread that calls onCreate, the main thread. All view work
     * triggered by the worker goes through it.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CardDetected:
                        scanCallBack.onCardDetected(dInfo);

                        break;
                    case EdgeUpdate:
                        scanCallBack.onEdgeUpdate(dInfo);
                        break;
                    case ImageToDark:
                        // Skipped once a capture has stopped detection, so no lighting tip shows
                        // over a capture in progress.
                        if (startDetect) {
                            showTipMessage(getStringSafely(R.string.super_to_dark));
                        }
                        break;
                    case ImageToBright:
                        Log.e("OcrFragment", "ImageTo:图片过亮");
                        break;
                    case InvalidCard:
                        if (isScanningFront) {
                            showTipMessage(getStringSafely(R.string.super_ocr_bank_first));
                        } else {
                            showTipMessage(getStringSafely(R.string.super_ocr_bank_second));
                        }
                        break;
                    // 抓拍前端图片
                    case OCR_FRONT:
                        // Front capture: hides the consent area, animates the image into the front
                        // slot, and uploads the detector's bitmap held in dInfo.
                        hideAgreeLayout();
                        showFloatFront();
                        isManual = false;
                        bankPresenter.uploadFront(dInfo.frontBitmap);
                        break;
                    case OCR_BACK:
                        showFloatBackPare();
                        isManual = false;
                        break;
                    case MSG_AUTO_FOCUS:
                        if (camera != null) {
                            try {
                                // Starts a one-shot focus, which mAutoFocusCallback cancels on
                                // success. Exceptions, for example with no preview running, are
                                // printed and ignored.
                                camera.autoFocus(mAutoFocusCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Set once onInitCamera has initialised the detector. release is called only while it is true.
     */
    public boolean isOcrInitialize = false;
    /**
     * Releases any detector left by an earlier instance under sdkLock. Then it creates a fresh
     * detector and DetectionInfo and starts this fragment's worker thread. The detector is
     * initialised later, in onInitCamera, before startPreview lets any frame reach it.
     */
    private void initSdk() {
        synchronized (sdkLock) {
            if (mSdk != null){
                if (isOcrInitialize){
                    mSdk.release();
                    isOcrInitialize = false;
                }
                mSdk = null;
            }
        }
        // Needs an attached activity. The rotation is read once here, so later display rotations
        // are not picked up.
        rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mSdk = new OCRBank();
        dInfo = new DetectionInfo();
        isRunning = true;
        new Thread(this).start();
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("init", LogEnum.LogLevel.I, "msg", "into"), 1,isScanningFront);
    }

    private TextView photoBtn;
    private ImageButton mIbHelp;

    private void findView(View v) {
        previewFrame = (FrameLayout) v.findViewById(R.id.udcredit_preview_bank);
        tvFrontAndBackTips = (TextView) v.findViewById(R.id.udcredit_tv_front_back_tips_bank);
        tvTakeCardTips = (TextView) v.findViewById(R.id.udcredit_tv_take_card_tips_bank);
        vFront = v.findViewById(R.id.udcredit_layout_front_bank);
        vBack = v.findViewById(R.id.udcredit_layout_back_bank);
        ivFront = (ImageView) v.findViewById(R.id.udcredit_image_front_bank);
        vTips = v.findViewById(R.id.udcredit_layout_tips_bank);
        vDetecting = v.findViewById(R.id.udcredit_layout_detecting_bank);
        vBottom = v.findViewById(R.id.udcredit_layout_bottom_bank);
        vFloat = v.findViewById(R.id.udcredit_layout_float_bank);
        tvTipLongTime = (TextView) v.findViewById(R.id.udcredit_tv_tip_long_time_bank);
        ivFloat = (ImageView) v.findViewById(R.id.udcredit_image_float_bank);
        ivBack = (ImageView) v.findViewById(R.id.udcredit_image_back_bank);
        vDemo = v.findViewById(R.id.udcredit_tv_demo_bank);
        tvRight = (TextView) v.findViewById(R.id.udcredit_toolbar_tv_right);
        checkBox = (CheckBox) v.findViewById(R.id.udcredit_agree_check_box);
        mIbHelp = (ImageButton) v.findViewById(R.id.udcredit_toolbar_ib_right);
        mIbHelp.setVisibility(View.VISIBLE);
        mIbHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null);//硬件层，用于旋转动画
        mIbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp();
            }
        });
        photoBtn = (TextView) v.findViewById(R.id.udcredit_photo_btn_bank);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoBtnClick(v);
            }
        });
        mFlashLight = (ImageButton) v.findViewById(R.id.udcredit_ib_flash_light_bank);
        mFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFlashLight();
            }
        });

        // Colours the text after the first full-width question mark. If there is none, indexOf
        // gives -1, the start becomes 0, and the whole text is coloured.
        int color = ActivityCompat.getColor(getActivity(), R.color.ocr_manual_buttonTitleColor);
        final String message = getResources().getString(R.string.super_emergency);
        SpannableString spannableString = new SpannableString(message);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan,
                message.indexOf("？") + 1, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        photoBtn.setText(spannableString);
        showAgree(v);
    }


    /**
     * Toggles the stored state and icon first, so they follow the tap even with no open camera.
     * The torch mode is applied only if the camera is open and lists the needed mode. closeCamera
     * calls this to turn a lit torch off, which also resets the flag and icon.
     */
    private void openFlashLight() {
        isOpenFlashLight = !isOpenFlashLight;
        mFlashLight.setImageResource(isOpenFlashLight ? R.drawable.udcredit_ic_flashlight_on : R.drawable.udcredit_ic_flashlight_off);
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        ULog.i(TAG, "flashModes " + flashModes);
        if (flashModes == null) {
            return;
        }
        if (isOpenFlashLight) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        } else {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    }

    private void gotoHelp() {
        // The current epoch milliseconds are added as a time parameter, so every help request has
        // a distinct query.
        String url = "https://static.ocr-help.example/id/idsafeOcrHelpCenter.html?" + "time=" + new Date().getTime();
        startActivity(WebActivity.getIntent(getActivity(), url, getResources().getString(R.string.super_help_title)));
    }

    /**
     * Adds the preview SurfaceView, with the guide overlay on top of it, to previewFrame. The
     * surface callback then opens and closes the camera along with the surface's lifetime. The
     * manual-entry toolbar button and the photo button appear only when the component allows
     * manual OCR.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void initLayout() {
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        previewFrame.addView(surfaceView, surfaceView.getLayoutParams());
        mOverlay = new OverlayView(getActivity(), null);
        mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(mOverlay);
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        tvTakeCardTips.setText(getString(R.string.super_take_card, getString(R.string.super_ocr_bank)));
        vBack.setVisibility(View.VISIBLE);
        if (mOcrComponent.isManualOCR()) {
            mHost.setRightButton(tvRight, getStringSafely(R.string.super_card_manual), 0, new SuperActivity.OnRightClickListener() {
                @Override
                public void click() {
                    mHost.showCardManual(bankPresenter.manualInput());
                }
            });
        } else {
            mHost.setRightButton(tvRight, "", 0, null);
        }
        photoBtn.setVisibility(mOcrComponent.isManualOCR() ? View.VISIBLE : View.INVISIBLE);
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initCamera(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        // The camera is released whenever the surface goes away, and surfaceCreated opens it again
        // when the surface returns.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        // Besides stopping after a capture, frames are dropped while the back-side failure dialog
        // is open (detectTimeout) and when they are empty. Exceptions are printed, so one bad
        // frame does not escape the camera callback.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // 抓拍后停止检测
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
            // cancelAutoFocus releases the focus lock, so the continuous focus mode set in
            // openCamera resumes.
            if (success) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BankPresenter.View mPresenterView = new BankPresenter.View() {
        @Override
        public void onWaiting(boolean motionDetect) {
            mIbHelp.setEnabled(false);
            mIbHelp.setClickable(false);
            if (motionDetect) {
                Runnable task = getLongTask();
                mHandler.postDelayed(task, 15000);
                vTips.setVisibility(View.INVISIBLE);
                vDetecting.setVisibility(View.VISIBLE);
            } else {
                mHandler.removeCallbacksAndMessages(null);
                vTips.setVisibility(View.VISIBLE);
                vDetecting.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onUploadFailed(BaseResponse response) {
            // Code 900002 gets the local network-error text, other codes get the formatted server
            // message, and a null response shows nothing. Setting needResetImg before
            // resetImageView makes it call rescan, so the next tip waits a full 4500 ms.
            // isRecognition is cleared even when the fragment is detached, so a later capture can
            // proceed.
            if (isAdded()) {
                if (response != null) {
                    LogEngine.addOcrLog(LogBeanFactory.getBodyBean("uploadFailed", LogEnum.LogLevel.W, "msg", response.getRet_msg(), "ret_code", response.getRet_code()),
                            isScanningFront);
                }
                if (response != null && response.getRet_code().equals("900002")) {
                    showTipMessage(FormatMessage.getInstance().formatMessage("900002", getStringSafely(R.string.super_net_error)));
                } else if (response != null) {
                    showTipMessage(FormatMessage.getInstance().formatMessage(response));
                }
                bankPresenter.setWaitStart(0L);
                needResetImg = true;
                resetImageView();
            }
            isRecognition = false;
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            startAnimation();
        }

        @Override
        public void onFrontSend(BaseResponse response) {

            // Acted on only while the fragment is shown and still on the front side. Code 500003
            // is shown under the display code 410004. On failure, rescan restarts the tip timer
            // and resetImageView lets frames reach the worker again.
            if (isAdded() && isVisible() && isScanningFront) {
                try {
                    if (response.isSuccess()) {
                        vibratePhone();
                        mHost.cancelRightButton(tvRight);

                        // Success ends the flow: the manual-entry button is removed and finishOCR
                        // hands over to the presenter.
                        finishOCR();
                    } else if ("500003".equals(response.getRet_code())) {
                        showTipMessage("410004" + ":" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                        // 重新检测
                        rescan();
                    } else {
                        showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                        DebugLog.e(response.getRet_msg());
                        startAnimation();
                        rescan();
                    }

                    if (!response.isSuccess()) {
                        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);

                    }

                    if (!response.isSuccess()) {
                        resetImageView();
                    }
                    hideLongTimeDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared whatever the outcome, even when the response was ignored above, so the next
            // capture is accepted.
            isRecognition = false;
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
        }

        // Back-side result. Success vibrates, hides the preview and completes through
        // showFloatBack. Failure restarts detection. Failure counts 3 and 5 are checked before the
        // response codes; after them, 410006 shows the server message and 500003 is shown as
        // 410003.
        public void onBackSend(BaseResponse response) {
            isRecognition = false;
            mIbHelp.setEnabled(true);
            mIbHelp.setClickable(true);
            if (response.isSuccess()) {
                vibratePhone();
                surfaceView.setVisibility(View.INVISIBLE);
                showFloatBack();
            } else {
                startAnimation();
                resetImageView();
                // The presenter's backFailureCount() decides how a back-side failure is shown. A value of 3
                // shows a retry dialog, and the dialog handler finishes the screen on 5.
                if (bankPresenter.backFailureCount() == 3) {
                    showTipsDialog(getStringSafely(R.string.super_ocr_bank_second_failed));
                } else if (bankPresenter.backFailureCount() == 5) {
                    showTipMessage("410003" + ":" + getStringSafely(R.string.super_detect_failed));
                    rescan();
                } else if (response.getRet_code().equals("410006")) {
                    showTipMessage(response.getRet_code() + ":" + response.getRet_msg());
                    rescan();
                } else if ("500003".equals(response.getRet_code())) {
                    showTipMessage("410003" + ":" + getStringSafely(R.string.super_detect_failed));
                    DebugLog.e(response.getRet_msg());
                    // 重新检测
                    rescan();
                } else {
                    showTipMessage(response.getRet_code() + ":" + getStringSafely(R.string.super_detect_failed));
                    rescan();
                }
                LogEngine.addOcrLog(LogBeanFactory.getBodyBean("identifyFailed", LogEnum.LogLevel.E, "msg", "identifyFailed", "retMsg", "identifyFailed", "ret_code", response.getRet_code(), "type", isManual ? "manual" : "ocr"), isScanningFront);
            }
            hideLongTimeDialog();
        }

        // Milliseconds since the front animation ended. While expendTimeStart is still 0, this is
        // the full epoch time.
        public long getExpendTime() {
            return new Date().getTime() - expendTimeStart;
        }

        @Override
        public void onConfigBack(BaseResponse cameraSizeResponse) {
            try {
                // The response is serialised and parsed again to read configValue. A missing key
                // or a non-numeric value throws and is only printed, which leaves the config
                // unchanged.
                JSONObject jsonObject = new JSONObject(cameraSizeResponse.toJson());
                String configValue = jsonObject.getString("configValue");
                if (!TextUtils.isEmpty(configValue)) {
                    Integer v = Integer.valueOf(configValue);
                    // v is unboxed for this comparison. When the value changes, the preview is
                    // reset, the camera reopened and the new value is saved for the next onCreate.
                    if (v != cameraConfig) {
                        cameraConfig = v;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
                        // Resets the preview's top margin before the camera is reopened with the
                        // new config.
                        params.topMargin = 0;
                        previewFrame.setLayoutParams(params);
                        // An open camera is reopened at once, as the surface it shows on stays.
                        if (camera != null) {
                            closeCamera();
                            initCamera(surfaceView.getHolder());
                        }
                        rescan();
                        Utils.saveSharedPref(mHost, CAMERA_SIZE_CONFIG, String.valueOf(v));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * permissionTimes makes openCamera include READ_PHONE_STATE only in the first permission
     * request.
     */
    private final String CAMERA_SIZE_CONFIG = "CAMERA_SIZE_CONFIG";
    private int permissionTimes = 0;

    /**
     * Opens the camera, sizes the preview and schedules autofocus after 1500 ms. On the first
     * open, if openCamera returned early for permissions, setCameraParameter also returns because
     * cameraSize is still unset. Any exception closes the camera. The first failure shows the
     * camera permission dialog; a second one shows a toast and reports an authority error to the
     * host through optionBack.
     */
    void initCamera(SurfaceHolder holder) {
        try {
            openCamera(holder);
            setCameraParameter(rotation);
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
        } catch (Exception e) {
            closeCamera();
            LogEngine.addOcrLog(LogBeanFactory.getBodyBean("cameraError", LogEnum.LogLevel.I, "msg", e.getMessage(), "isFirst", String.valueOf(firstCameraFail)),
                    1,isScanningFront);
            e.printStackTrace();
            if (firstCameraFail) {
                firstCameraFail = false;
                showPermissionDeniedDialog(Manifest.permission.CAMERA);
            } else {
                ToastUtil.show(getActivity(), "启动相机失败，请重启手机再试", 0);
                BaseResponse baseResponse = new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD);
                mHost.optionBack(AuthBuilder.OPTION_ERROR, baseResponse.toJson());
            }
        }
    }

    private void openCamera(SurfaceHolder holder) throws Exception {
        if (permissionTimes == 0) {
            permissionTimes++;
            // When requestPermission returns true, the method returns without opening the camera;
            // onPermissionSucceed calls initCamera again later.
            if (PermissionTool.requestPermission(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100)) {
                return;
            }
        } else {
            if (PermissionTool.requestPermission(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100)) {
                return;
            }
        }
        // A camera that is already open is kept as it is.
        if (camera != null) {
            return;
        }
        holder.setKeepScreenOn(true);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Utils opens a camera and fills cameraInfo. A null camera or a failed access check
        // becomes an exception, which initCamera handles.
        camera = Utils.openCamera(false, cameraInfo);
        if (camera == null || !isHasPermission(camera)) {
            throw new Exception("no camera");
        }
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
        }
        // The display orientation compensates the sensor mounting for the screen rotation. Sensor
        // 90 with ROTATION_0 gives (90-0+360)%360 = 90. Sensor 90 with ROTATION_90 gives 0. Sensor
        // 270 with ROTATION_0 gives 270.
        int result = (cameraInfo.orientation - degrees + 360) % 360;

        camera.setDisplayOrientation(result);
        Camera.Parameters params = camera.getParameters();
        // getPreviewSize picks the widest 4:3 size. If there is none it returns null, the next
        // line throws, and initCamera handles that as a camera failure.
        Camera.Size size = getPreviewSize(params);
        params.setPreviewSize(size.width, size.height);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        params.setZoom(0);
        camera.setParameters(params);

        // mPreviewWidth and mPreviewHeight are the frame dimensions used by the worker and by
        // setCameraParameter. They are in sensor orientation, so width is the long side of the 4:3
        // size chosen.
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;

        cameraSize = new Size(size.width, size.height);
        // A value of 270 here turns on the 180 degree frame rotation in run().
        cameraOrientation = cameraInfo.orientation;
        camera.setPreviewCallback(mPreviewCallback);
        //设置重复利用内存
        Camera.Parameters parameter = camera.getParameters();
        int imageFormat = parameter.getPreviewFormat();
        // getBitsPerPixel is divided by 8 in integer math. For a 12-bit format such as NV21, bpp
        // becomes 1, so a 1280x960 preview gets a buffer of 1280*960*1*3 = 3686400 bytes.
        int bpp = ImageFormat.getBitsPerPixel(imageFormat) / 8;
        byte[] cameraBuffer = new byte[size.width * size.height * bpp * 3];
        camera.setParameters(parameter);
        camera.addCallbackBuffer(cameraBuffer);

        // The detector must be initialised and listening before startPreview lets frames flow to
        // the worker.
        onInitCamera();

        camera.startPreview();
    }


    /**
     * Runs on every camera open, including the reopen in onConfigBack.
     */
    void onInitCamera() {
        mSdk.init(getActivity());
        mSdk.setOcrDetListener(ocrDetListener);
        isOcrInitialize = true;
    }

    /**
     * Stretches the surface to the preview aspect ratio: height = surface width * preview width /
     * preview height. A 1080 pixel wide surface with a 1280x960 preview becomes 1440 pixels high.
     */
    void setCameraParameter(int curRotation) {
        if (cameraSize == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int height = surfaceView.getWidth() * cameraSize.width / cameraSize.height;
        lp.height = height;
        surfaceView.setLayoutParams(lp);

        if (mOverlay != null) {
            int rectHeight = mPreviewHeight * 3 / 4;
            // For mPreviewHeight 960, the ROI arguments are 0, 48, 960 and 624, that is 5% and 65%
            // of the height for the second and fourth.
            mSdk.setRoi(0, (int) (mPreviewHeight * 0.05), mPreviewHeight, (int) (mPreviewHeight * 0.65));
            // The demo view moves up by the amount three quarters of the preview height, scaled to
            // screen height, reaches below the top of the bottom bar. A negative margin moves it
            // down. The move moves the bottom bar too, so it is made once, not again when the
            // surface comes back.
            int margin = rectHeight * height / mPreviewWidth - vBottom.getTop();
            // Set LinearLayout LayoutParams
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) vDemo.getLayoutParams();
            // Example: rectHeight 720, height 1440 and mPreviewWidth 1280 give 810. With vBottom's
            // top at 900, margin is -90 and topMargin grows by 90.
            if (!demoMoved) {
                demoMoved = true;
                linearLayoutParams.topMargin -= margin;
            }
            vDemo.setLayoutParams(linearLayoutParams);

            // The overlay is given the surface's bounds in the parent's coordinates.
            mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(),
                    surfaceView.getRight(), surfaceView.getBottom()));
            //设置指导框rect
            Rect rect = new Rect();
            // getFrame fills rect from the surface size, the preview size and the frame
            // orientation. Its centre sets focusRect and its bounds go to the overlay.
            mSdk.getFrame(height, surfaceView.getWidth(), mPreviewWidth, mPreviewHeight, mFrameOrientation, rect);

            if (focusRect == null) {
                focusRect = new Rect();
            }
            // Maps the guide centre to preview pixels, using preview height over surface width for
            // both axes, since the surface's width spans the preview's short side. Example: centre
            // (540, 600), surface width 1080 and height 960 give (480, 533), so focusRect is (380,
            // 433, 580, 633).
            int fcX = rect.centerX() * mPreviewHeight / surfaceView.getWidth();
            int fcY = rect.centerY() * mPreviewHeight / surfaceView.getWidth();
            focusRect.left = fcX - 100;
            focusRect.top = fcY - 100;
            focusRect.right = fcX + 100;
            focusRect.bottom = fcY + 100;
            mOverlay.setGuideAndRotation(rect, curRotation);
        }
        // Restarts the preview after the layout changes. The early return above skips this when no
        // camera has been opened yet.
        camera.startPreview();
    }

    /**
     * Turns a lit torch off through openFlashLight, which also flips the flag and icon. The
     * preview callback is detached before stopping, so no frame arrives after release. camera is
     * nulled in finally even if a step throws, so initCamera can open a new one.
     */
    void closeCamera() {
        try {
            if (camera != null) {
                if (isOpenFlashLight) {
                    openFlashLight();
                }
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
     * Sorts the supported sizes by width, widest first, and returns the first exact 4:3 size
     * (width*3 == height*4). From 1920x1080, 1280x960 and 640x480 it picks 1280x960. The list from
     * params is sorted in place.
     */
    protected Camera.Size getPreviewSize(Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size left, Camera.Size right) {
                return right.width - left.width;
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
     * Re-enables the help button, then shows the text on tvTipLongTime's message queue for 1500 ms
     * before hiding it.
     */
    private void showTipMessage(final String message) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvTipLongTime.setText(message);
                tvTipLongTime.setVisibility(View.VISIBLE);
                tvTipLongTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvTipLongTime.setVisibility(View.GONE);
                    }
                }, 1500L);
            }
        }, 1L);

    }

    /**
     * After 10 s, shows the long-wait hint for 3 s, but only on the back side and only if no other
     * tip is visible at that moment.
     */
    private void showTipLongTimeBack() {
        tvTipLongTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScanningFront && !tvTipLongTime.isShown()) {
                    tvTipLongTime.setText(R.string.super_tip_long_time);
                    tvTipLongTime.setVisibility(View.VISIBLE);
                    tvTipLongTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvTipLongTime.setVisibility(View.GONE);
                        }
                    }, 3000L);
                }
            }
        }, 1000 * 10L);
    }

    /**
     * Timeout task posted by onWaiting for 15 s. It stops waiting on the upload, cancels it and
     * offers rescan or quit. It does nothing if the host activity is gone.
     */
    private Runnable getLongTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (mHost == null) {
                    return;
                }
                bankPresenter.setWaitStart(0L);
                bankPresenter.cancelUpload();
                showLongTimeDialog(getStringSafely(R.string.super_long_time_tip));
                startAnimation();
            }
        };
    }

    /**
     * Non-cancellable dialog. Rescan swaps the detecting view back to the tips and turns detection
     * on again; the other button finishes the host activity. The dialog is kept in timeoutDialog
     * so hideLongTimeDialog can dismiss it when a late response arrives.
     */
    private void showLongTimeDialog(String msg) {
        mIbHelp.setEnabled(true);
        mIbHelp.setClickable(true);
        if (mHost == null) {
            return;
        }
        LogEngine.addOcrLog(LogBeanFactory.getBodyBean("timeout", LogEnum.LogLevel.I, "msg", "time_out", "type", isManual ? "manual" : "ocr"),
                isScanningFront);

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
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    private void showTipFlip() {
        tvFrontAndBackTips.setText(getStringSafely(R.string.super_ocr_bank_second_scanner));
    }

    /**
     * Puts the captured image on the float view and defers the animation with post until the views
     * have been laid out, since showFrontAnimator needs their sizes.
     */
    private void showFloatFront() {
        vFloat.setVisibility(View.INVISIBLE);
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
        // With the pivot at the centre, scaling shrinks the view by (1-scale)*width and moves its
        // left edge right by half of that; the last term removes this so the left edges line up.
        // Example: float view 900 wide, 600 high, left 90; target 150 high, vFront left 40. Then
        // scale is 0.25 and translationX = 40-90-0.75*900/2 = -387.5.
        float scale = imageView.getHeight() * 1F / ivFloat.getHeight();
        float translationX = vFront.getLeft() - ivFloat.getLeft() - (1 - scale) * ivFloat.getWidth() / 2;
        // Integer division of the summed heights: the float view moves down by half of the two
        // heights together.
        float translationY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator animator = vFloat.animate().translationX(translationX).translationY(translationY).scaleX(scale).scaleY(scale);
        animator.setDuration(300);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmFront);
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);
                // expendTimeStart marks the end of the animation for getExpendTime. If an upload
                // failed during the 300 ms animation, needResetImg is still set and detection
                // restarts here.
                if (getActivity() != null) {
                    expendTimeStart = new Date().getTime();
                    if (needResetImg)
                        resetImageView();
                }

            }
        });
        animator.start();
    }

    // 识别完反面
    private void showFloatBack() {
        tvTipLongTime.setVisibility(View.GONE);
        // Clears pending timeouts, tips and autofocus before completion, so none of them fires on
        // the finished flow.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        bankPresenter.complete();
    }

    /**
     * Restarts the tip throttle from now with the longer gap. A rescan at t=10000 allows the next
     * tip at t=14500.
     */
    private void rescan() {
        isFirstTips = false;
        tipsTime = System.currentTimeMillis();
    }

    /**
     * While the dialog is up, detectTimeout keeps preview frames away from the worker. OK at
     * failure count 3 clears the flag and returns to the tips view; at count 5 it finishes the
     * host.
     */
    private void showTipsDialog(String message) {
        if (!isAdded())
            return;
        detectTimeout = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(mHost);
        builder.setCancelable(false);
        builder.setTitle(message);
        builder.setPositiveButton(getStringSafely(R.string.super_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (bankPresenter.backFailureCount() == 3) {
                    detectTimeout = false;
                    dialog.cancel();
                    vDetecting.setVisibility(View.INVISIBLE);
                    vTips.setVisibility(View.VISIBLE);
                    // 重新检测
                    rescan();
                } else if (bankPresenter.backFailureCount() == 5) {
                    mHost.finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Hides the preview, clears pending handler work, and lets the presenter complete the flow.
     */
    private void finishOCR() {
        surfaceView.setVisibility(View.INVISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        bankPresenter.complete();

    }

    /**
     * Main-thread events for detection results. onFirstFrame fires at most once per instance, from
     * onPreviewBack.
     */
    interface ScanCallBack {
        void onCardDetected(DetectionInfo info);

        void onEdgeUpdate(DetectionInfo info);

        void onFirstFrame(int frameOrientation);
    }

    /**
     * Retries the camera open that openCamera skipped while it was requesting permissions.
     */
    @Override
    public void onPermissionSucceed() {
        initCamera(surfaceView.getHolder());
    }

    /**
     * Plays VIBRATE_PATTERN once. Any failure, including a detached activity, is printed and
     * ignored.
     */
    private void vibratePhone() {
        try {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The image views let go of their bitmaps before those are recycled, so no view draws a
        // recycled bitmap. All bitmap references are nulled, so the null checks here skip them
        // later.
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

    @Override
    public void agreeChange(boolean agree) {
        // Agree shows the capture prompt for the current side and the preview, and clears opCamera
        // so the photo button works again. Disagree shows the consent prompt, hides the preview,
        // and replaces dInfo with an empty one so the overlay drops stale edges.
        checkBox.setChecked(agree);
        if (agree) {
            opCamera = false;
            tvTakeCardTips.setVisibility(View.VISIBLE);
            if (isScanningFront) {
                tvFrontAndBackTips.setText(R.string.super_ocr_bank_first_scanner);
            } else {
                showTipFlip();
            }
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            tvTakeCardTips.setVisibility(View.GONE);
            tvFrontAndBackTips.setText(R.string.super_no_agree);
            if (dInfo != null) {
                dInfo = new DetectionInfo();
                mOverlay.setDetectionInfo(dInfo);
            }
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 判断是否需要reset
     */
    private void resetImageView() {
        // While resetImg is set, the request is parked in needResetImg for the animation end
        // handlers. Otherwise frames reach the worker again, and a parked request also restarts
        // the tip timer through rescan.
        if (resetImg) {
            needResetImg = true;
            return;
        }
        startDetect = true;
        if (needResetImg) {
            needResetImg = false;
            rescan();
        }
    }

    /**
     * Uses the same scale and offset math as showFrontAnimator, but moves towards vBack. On end,
     * bmBack is shown and a parked reset runs if the activity is still attached.
     */
    private void showBackAnimator(final ImageView imageView) {
        float scale = imageView.getHeight() * 1F / ivFloat.getHeight();
        float translationX = vBack.getLeft() - ivFloat.getLeft() - (1 - scale) * ivFloat.getWidth() / 2;
        float translationY = (vFloat.getHeight() + vFront.getHeight()) / 2;
        ViewPropertyAnimator animator = vFloat.animate().translationX(translationX).translationY(translationY).scaleX(scale).scaleY(scale);
        animator.setDuration(300);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(bmBack);
                ivFloat.destroyDrawingCache();
                vFloat.setVisibility(View.INVISIBLE);
                vFloat.setScaleX(1);
                vFloat.setScaleY(1);
                vFloat.setTranslationX(0);
                vFloat.setTranslationY(0);
                if (getActivity() == null) {
                    return;
                }
                if (needResetImg) {
                    resetImageView();
                }
            }
        });
        animator.start();
    }

    /**
     * Switches the flow to the back side. isScanningFront turns false here, which changes prompts,
     * logging, and whether onFrontSend acts.
     */
    private void showFloatBackPare() {
        ivFloat.setImageBitmap(bmBack);
        vFloat.setVisibility(View.VISIBLE);
        tvTipLongTime.setVisibility(View.GONE);
        isScanningFront = false;
        vFloat.post(new Runnable() {
            @Override
            public void run() {
                showBackAnimator(ivBack);
            }
        });
    }

    private void photoBtnClick(View v) {
        // Ignored while detection is stopped or the manual camera is already opening.
        if (!startDetect || opCamera) {
            return;
        }
        opCamera = true;
        if (getView() != null) {
            CheckBox agree = (CheckBox) getView().findViewById(R.id.udcredit_agree_check_box);
            // Needs the consent box visible and checked. The live camera is closed before launch,
            // since an open Camera cannot be opened again by another client, and the static
            // callback is registered first.
            if (agree != null && agree.getVisibility() == View.VISIBLE && agree.isChecked()) {
                closeCamera();
                CameraPortraitActivity.setOnCameraPortraitCallback(callback);
                Intent intent = new Intent(getActivity(), CameraPortraitActivity.class);
                intent.putExtra("isFront", isScanningFront);
                intent.putExtra("camera_component", 12);
                intent.putExtra("camera_sub_title", getResources().getString(R.string.super_bank_photo_tip));
                intent.putExtra("camera_title", isScanningFront ? getResources().getString(R.string.super_bank_front) : getResources().getString(R.string.super_bank_back));
                startActivityForResult(intent, 99);
            } else {
                ToastUtil.show(mHost, getStringSafely(R.string.super_no_agree), 0);
            }
        }
    }

    //处理手动按钮点击后的拍照结果
    private void picFront(byte[] data) {
        try {

            // Decodes the bytes twice: one bitmap for the upload and a separate bmFront for
            // display. Detection stops, and isManual marks the upload result as manual in the
            // logs. Only the front side triggers an upload here, and exceptions are printed and
            // ignored.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            startDetect = false;
            isManual = true;
            LogEngine.addManualLog(LogBeanFactory.getBodyBean("manual_" + (isScanningFront ? "front" : "back"), LogEnum.LogLevel.I, "isFront", String.valueOf(isScanningFront)), 0);
            if (isScanningFront) {
                bmFront = BitmapFactory.decodeByteArray(data, 0, data.length);
                hideAgreeLayout();
                ivFront.setImageBitmap(bmFront);
                tvTipLongTime.setVisibility(View.GONE);
                bankPresenter.uploadFront(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPreviewBack(byte[] data) {
        // Bumping frameIndex tells the worker that new data is waiting. onFirstFrame fires once,
        // at the first frame.
        frameIndex++;
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            mFrameOrientation = 1;
            if (scanCallBack != null) {
                scanCallBack.onFirstFrame(1);
            }
        }
        synchronized (threadLock) {
            // temp is allocated once, at the first frame's length, and is overwritten by every
            // later frame under threadLock.
            if (temp == null) {
                temp = new byte[data.length];
            }
            System.arraycopy(data, 0, temp, 0, data.length);
        }
    }

}
