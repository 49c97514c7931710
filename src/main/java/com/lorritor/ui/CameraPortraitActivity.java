/*
 * Builds its screen in code, a full-size SurfaceView preview under a bottom panel with the two
 * extras and a shoot button, and ties the camera to the surface: surfaceCreated opens it and
 * starts the preview, surfaceDestroyed releases it. A tap takes a picture, decodes the bytes to a
 * Bitmap, hands it to the static callback and finishes. onDestroy also releases the camera and
 * reports null, but the delivered flag lets only the first deliver reach the callback.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.api.OnCameraPortraitCallback;
import com.lorritor.util.Utils;

/**
 * Takes a card photo by hand with the back camera. The photo, or null when the user leaves, goes
 * to the callback set before the activity was started. Extras: camera_title, camera_sub_title.
 */
public class CameraPortraitActivity extends Activity {

    /**
     * Static so the caller can set it before starting the activity; it stays set across instances
     * until cameraPortraitCallbackRelease clears it.
     */
    private static OnCameraPortraitCallback callback;

    private Camera camera;
    /**
     * Lets deliver reach the callback at most once for each activity instance.
     */
    private boolean delivered;

    public static void setOnCameraPortraitCallback(OnCameraPortraitCallback cb) {
        callback = cb;
    }

    public static void cameraPortraitCallbackRelease() {
        callback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(getIntent().getStringExtra("camera_title"));
        TextView subTitle = new TextView(this);
        subTitle.setTextColor(Color.WHITE);
        subTitle.setText(getIntent().getStringExtra("camera_sub_title"));
        Button shoot = new Button(this);
        shoot.setText(R.string.super_take_photo);
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        panel.addView(title);
        panel.addView(subTitle);
        panel.addView(shoot);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(panel, params);
        setContentView(root);

        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns early while a camera is held, so a repeated call opens no second one.
        if (camera != null) {
            return;
        }
        camera = Utils.openCamera(false, new Camera.CameraInfo());
        // With no camera the preview stays blank and takePicture returns at once.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // Null bytes and bytes BitmapFactory cannot decode both deliver null, the same
                // result as leaving.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                deliver(bitmap);
                // finish leads to onDestroy, whose deliver(null) is then skipped because delivered
                // is already set.
                finish();
            }
        });
    }

    private void deliver(Bitmap bitmap) {
        if (delivered) {
            return;
        }
        delivered = true;
        if (callback != null) {
            callback.callBack(bitmap);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera even if the surface was not destroyed first; closeCamera does
        // nothing once camera is null.
        closeCamera();
        // Leaving without a photo, by the back key for example, still tells the callback, with
        // null.
        deliver(null);
        super.onDestroy();
    }
}
