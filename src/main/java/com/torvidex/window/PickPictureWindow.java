package com.torvidex.window;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * Lets the member take a picture or choose one from the album. The activity gets the result in
 * onActivityResult: TAKE_PHOTO (the picture is at getPicUri()) or PICK_PHOTO (the picture is the result's data).
 */
public class PickPictureWindow {

    /**
     * Request codes for onActivityResult. They must differ from any other request codes the
     * activity uses.
     */
    public static final int PICK_PHOTO = 22;
    public static final int TAKE_PHOTO = 23;
    /** The FileProvider of the manifest that hands the camera where to write, and the installer the update. */
    public static final String AUTHORITY = "com.torvidex.zhidaipay.pictures";

    private final Activity activity;
    private Uri picUri;
    private AlertDialog dialog;

    public PickPictureWindow(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickPhoto();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Opens the camera, which writes the picture to getPicUri() (a content: address of the app's FileProvider). */
    public void takePhoto() {
        // The chooser closes before the camera opens.
        dismiss();
        // A timestamped name gives each shot its own file.
        File picture = new File(getFolderPath(), "Photo_" + System.currentTimeMillis() + ".jpg");
        // picUri is replaced on every call, so getPicUri gives only the latest shot.
        picUri = FileProvider.getUriForFile(activity, AUTHORITY, picture);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // Without these grants the camera could not write to the content: address.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /** Opens the album. */
    public void pickPhoto() {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_PHOTO);
    }

    /** Where the last picture taken is, or null. */
    public Uri getPicUri() {
        return picUri;
    }

    /** The app's own picture folder, created if need be, ending with "/". */
    public String getFolderPath() {
        // External storage can be unavailable and return null. The app's internal files folder is
        // used then.
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(activity.getFilesDir(), "pictures");
        }
        // mkdirs returns false for an existing folder. The result is not checked.
        folder.mkdirs();
        // The trailing "/" lets callers append a file name directly.
        return folder.getAbsolutePath() + "/";
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
