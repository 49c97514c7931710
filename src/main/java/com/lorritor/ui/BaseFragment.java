package com.lorritor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.module.BaseResponse;
import com.lorritor.ulog.LogBeanFactory;
import com.lorritor.ulog.LogEngine;
import com.lorritor.ulog.LogEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A step's screen inside SuperActivity (mHost): its title bar, the agreement box, the camera
 * permission, and focusing the camera on a part of the preview.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The least gap between two focus requests; focusOnRect drops calls that come sooner.
     */
    private static final long AUTO_FOCUS_INTERVAL = 2000L;

    /**
     * Set in onAttach only when the activity is a SuperActivity, and cleared in onDetach. Check it
     * for null before each use, since clicks and dialog callbacks can come after detach.
     */
    protected SuperActivity mHost;
    /** The camera preview size the fragment chose. */
    protected int mPreviewWidth;
    /**
     * Both are zero until chosen. focusOnRect does nothing while either is zero, which also keeps
     * it from dividing by zero.
     */
    protected int mPreviewHeight;
    /** When focusing was last asked for. */
    protected long mAutoFocusStartedAt;
    /** Set once the camera is being released, so the worker thread stops asking for focus. */
    protected volatile boolean isRelease;

    private View agreeLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SuperActivity) {
            mHost = (SuperActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHost = null;
    }

    /** Sets the title bar's text; its back button leaves the step as the back key does. */
    protected void initTitle(View view, String title) {
        TextView tvTitle = view.findViewById(R.id.udcredit_toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View back = view.findViewById(R.id.udcredit_toolbar_ib_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHost != null) {
                        mHost.onBackPressed();
                    }
                }
            });
        }
    }

    /** The string, or "" once the fragment has no activity (safe from the worker threads). */
    protected String getStringSafely(int id) {
        Context context = getActivity();
        return context == null ? "" : context.getString(id);
    }

    /** Shows the agreement box, ticked as the host remembers it; a change goes to agreeChange. */
    protected void showAgree(View view) {
        agreeLayout = view.findViewById(R.id.udcredit_agree_layout);
        CheckBox checkBox = view.findViewById(R.id.udcredit_agree_check_box);
        if (checkBox == null) {
            return;
        }
        // With no host the box shows ticked, matching SuperActivity's default of agree = true.
        checkBox.setChecked(mHost == null || mHost.isAgree());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mHost != null) {
                    mHost.setAgree(isChecked);
                }
                // Logged even when there is no host to tell.
                agreeChange(isChecked);
            }
        });
    }

    /** Hides the agreement line once the scan has started. */
    protected void hideAgreeLayout() {
        if (agreeLayout != null) {
            agreeLayout.setVisibility(View.GONE);
        }
    }

    /** The agreement box changed. */
    public void agreeChange(boolean isAgree) {
        LogEngine.addAgreementLog(LogBeanFactory.getBodyBean("agree", LogEnum.LogLevel.I, "checked", String.valueOf(isAgree)),
                true);
    }

    /** The permissions asked for were granted. */
    public void onPermissionSucceed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays, so arrays of different lengths never index out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            onPermissionSucceed();
        } else {
            // Only the first denied permission is passed on.
            showPermissionDeniedDialog(denied.get(0));
        }
    }

    /** Offers the app's settings page; leaving ends the step with an authority error. */
    protected void showPermissionDeniedDialog(String permission) {
        if (mHost == null) {
            return;
        }
        // Not cancelable, so the user has to choose settings or cancel.
        new AlertDialog.Builder(mHost)
                .setCancelable(false)
                .setTitle(getStringSafely(R.string.super_permission_denied))
                .setPositiveButton(getStringSafely(R.string.super_go_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mHost.getPackageName(), null));
                        // Going to settings leaves the step open; only cancel ends it here.
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getStringSafely(R.string.super_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHost != null) {
                            // OPTION_ERROR ends the run in optionBack whatever the JSON says.
                            mHost.optionBack(AuthBuilder.OPTION_ERROR,
                                    new BaseResponse(BaseResponse.ResponseError.AUTHORITY_FAILD).toJson());
                        }
                    }
                })
                .show();
    }

    /** Some devices open the camera without the permission; reading its parameters then fails. */
    protected boolean isHasPermission(Camera camera) {
        try {
            camera.getParameters();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Focuses once on rect (preview pixels), at most every two seconds. The rect is mapped to the
     * camera's -1000..1000 area space.
     */
    protected void focusOnRect(Camera camera, Rect rect) {
        long now = System.currentTimeMillis();
        if (camera == null || rect == null || mPreviewWidth == 0 || mPreviewHeight == 0
                || now - mAutoFocusStartedAt < AUTO_FOCUS_INTERVAL) {
            return;
        }
        // Stamped before any camera call, so a failed attempt also waits two seconds before the
        // next.
        mAutoFocusStartedAt = now;
        // Each edge maps from 0..size to -1000..1000, multiplying before the integer division. For
        // a 1280x720 preview, left 320 gives 320*2000/1280-1000 = -500, and top 180 gives
        // 180*2000/720-1000 = -500. The clamp keeps a rect that reaches past the preview inside
        // the range.
        Rect area = new Rect(clamp(rect.left * 2000 / mPreviewWidth - 1000), clamp(rect.top * 2000 / mPreviewHeight - 1000),
                clamp(rect.right * 2000 / mPreviewWidth - 1000), clamp(rect.bottom * 2000 / mPreviewHeight - 1000));
        // A rect wholly outside the preview clamps to zero width or height and is skipped.
        if (area.isEmpty()) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Devices without focus areas still get a plain autofocus below.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<>();
                // A weight must be 1..1000. With a single area its value does not change the
                // result.
                areas.add(new Camera.Area(area, 1000));
                parameters.setFocusAreas(areas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            // No callback: the focus result is not used.
            camera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setFocusAreas rejects coordinates outside -1000..1000.
     */
    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
