/*
 * Builds an AlertDialog with a fixed title and the caller's message, and shows it on the given
 * activity. The cancel button only closes it. The positive button starts the system screen for
 * this app's details. The context supplies the package name, and the activity hosts the dialog and
 * launches the intent.
 */
package com.torvidex.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Shown when a permission was refused for good: offers to open the app's page in the system
 * settings, where the user can grant it.
 */
public class PermissionDialog {

    private final Context context;
    private final Activity activity;

    public PermissionDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void openSettingActivity(String message) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI carrying this app's own package name makes the settings
                        // screen open on this app rather than on a list of apps.
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
