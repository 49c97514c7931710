package com.lorritor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultListener;
import com.lorritor.module.BaseResponse;
import com.lorritor.stub.SdkServer;
import com.lorritor.ui.SuperActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The in-process service stand-in, camera frames and a run of the SDK for the tests. */
public final class SdkTestSupport {

    /**
     * Frames are a luma plane of WIDTH * HEIGHT bytes followed by half as many chroma bytes: 640 *
     * 480 * 3 / 2 = 460800 bytes in all. Every frame helper below relies on this layout.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    /** The service; the log test stops it and starts it again on its port. */
    public static SdkServer SERVER;

    static {
        // This runs once, when the class is first used. The host property is set only after the
        // service has started, so it always holds the running service's URL.
        try {
            SERVER = new SdkServer(0).start();
        } catch (Exception e) {
            // An exception thrown here reaches every test that touches this class as an
            // ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
        System.setProperty("lorritor.host", SERVER.getUrl());
    }

    /**
     * Only static helpers; no instances.
     */
    private SdkTestSupport() {
    }

    /** The results the listener heard. */
    public static final class Results implements OnResultListener {
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> results = new ArrayList<>();

        @Override
        public void onResult(int code, String result) {
            // The code is recorded before the result is parsed. A result that is not JSON still
            // leaves its code in codes, and results is then one shorter than codes.
            codes.add(code);
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                // The raw result text becomes the message, so an unparsable answer shows up in the
                // failure.
                throw new AssertionError(result, e);
            }
        }
    }

    public static AuthBuilder builder(Results results) {
        return new AuthBuilder("order-1", "pub-key", "20190301120000", "sign", results);
    }

    /** The device: the permissions granted, a back and a front camera. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared first so cameras added by an earlier test don't add up. Id 0 is the back camera,
        // id 1 the front.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the builder as the app does and opens the SuperActivity it asked for. */
    public static SuperActivity start(AuthBuilder builder) {
        builder.start(RuntimeEnvironment.getApplication());
        return open();
    }

    /** Opens the SuperActivity that AuthBuilder.start asked for. */
    public static SuperActivity open() {
        // This takes the intent off the queue, so each start can be opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SuperActivity.class, intent).setup().get();
    }

    /** The camera preview the card screen put into its preview frame. */
    public static SurfaceView preview(Fragment step, int previewId) {
        // The preview must be the frame's first child; anything else fails with a
        // ClassCastException.
        return (SurfaceView) ((ViewGroup) step.getView().findViewById(previewId)).getChildAt(0);
    }

    public static Fragment step(SuperActivity activity) {
        // Idles first so pending fragment transactions are committed. The last fragment is the
        // newest step; an empty list throws.
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The screen's preview surface comes up. */
    public static void surfaceCreated(SurfaceView surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surfaceView)).getFakeSurfaceHolder();
        // The callbacks are copied, so a callback that adds or removes callbacks while running
        // can't break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /** The screen's preview surface goes, as when the app goes to the background. */
    public static void surfaceDestroyed(SurfaceView surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        idle();
    }

    /** The service answers the card step a camera config other than the one cached. */
    public static void cameraConfigChanged(Fragment step) {
        OcrPresenter.View view = ReflectionHelpers.getField(step, "mPresenterView");
        view.onConfigBack(new BaseResponse("{\"success\":\"true\",\"configValue\":\"1\"}"));
        idle();
    }

    /** Hands the frame to the step's camera again and again until done. */
    public static void feedUntil(Fragment step, byte[] frame, BooleanSupplier done) {
        feedUntil(step, new byte[][]{frame}, done);
    }

    /** Hands the frames in turn to the step's camera until done. */
    public static void feedUntil(Fragment step, byte[][] frames, BooleanSupplier done) {
        // The deadline is 60 s, written in nanoseconds: 60_000_000_000.
        long end = System.nanoTime() + 60_000_000_000L;
        // done is checked before every frame, so a condition that is already true hands in no
        // frame. Frames cycle with i % length, so two frames alternate.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (System.nanoTime() > end) {
                fail("timed out handing frames in");
            }
            // Steps keep their camera in either mCamera or camera; the name must match one of
            // them.
            Camera camera = ReflectionHelpers.hasField(step.getClass(), "mCamera")
                    ? (Camera) ReflectionHelpers.getField(step, "mCamera") : (Camera) ReflectionHelpers.getField(step, "camera");
            // A null camera (not opened yet, or closed) skips the frame but keeps waiting until
            // the deadline.
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frames[i % frames.length]);
            }
            pause();
        }
    }

    /** Lets the worker threads and the main looper run until done. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting");
            }
            pause();
        }
    }

    private static void pause() {
        try {
            // The real sleep lets worker threads run. The main looper's clock is then moved 100
            // ms, so each pause runs delayed messages up to 100 ms ahead.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] blank() {
        // Luma 20 gives a dark table. Chroma 128 is the neutral midpoint, so the frame has no
        // colour.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < WIDTH * HEIGHT ? 20 : 128);
        }
        return frame;
    }

    /**
     * A card on a dark table: light on its left with the QR code of text (none when null), fine
     * stripes on its right.
     */
    public static byte[] cardFrame(String text) {
        byte[] frame = blank();
        // The card covers x 80..559 and y 60..419 (480 x 360). Left of x 320 it is a flat 240; on
        // the right, columns alternate 240 and 120.
        for (int y = 60; y < 420; y++) {
            for (int x = 80; x < 560; x++) {
                frame[y * WIDTH + x] = (byte) (x < 320 || x % 2 == 0 ? 240 : 120);
            }
        }
        if (text != null) {
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 4);
                // The QR code is 200 x 200 with a margin of 4 modules. It is drawn at x 100..299,
                // y 120..319, inside the card's flat left part, with dark modules at 30.
                BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
                for (int y = 0; y < 200; y++) {
                    for (int x = 0; x < 200; x++) {
                        frame[(y + 120) * WIDTH + x + 100] = (byte) (qr.get(x, y) ? 30 : 240);
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return frame;
    }

    /** A face in the middle of the frame; changed: its lower half differs (an action). */
    public static byte[] faceFrame(boolean changed) {
        byte[] frame = blank();
        // The face covers x 220..419, y 140..339. When changed, rows 240 and below become a flat
        // 110.
        for (int y = 140; y < 340; y++) {
            for (int x = 220; x < 420; x++) {
                frame[y * WIDTH + x] = (byte) (changed && y >= 240 ? 110 : (x % 2 == 0 ? 240 : 120));
            }
        }
        return frame;
    }
}
