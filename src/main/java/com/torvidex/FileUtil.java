package com.torvidex;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.torvidex.window.PickPictureWindow;

import java.io.File;

/**
 * External storage helpers for the update download: whether storage is there and has room, the
 * download folder, and handing the downloaded apk to the installer.
 */
public class FileUtil {

    /** Whether external storage is mounted and writable. */
    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether external storage has at least sizeMb megabytes free. */
    public static boolean isAvaiableSpace(long sizeMb) {
        File root = Environment.getExternalStorageDirectory();
        long free;
        try {
            StatFs stat = new StatFs(root.getPath());
            free = stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            free = root.getUsableSpace();
        }
        // Whole megabytes, rounded down: 1.9 MB free counts as 1.
        return free / 1024 / 1024 >= sizeMb;
    }

    /** Creates dirName (e.g. "repayapp/download") under the external storage root. */
    public static File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        // The folder is returned whether it already existed, was made, or could not be made.
        dir.mkdirs();
        return dir;
    }

    /** Opens the file at path with the package installer, through the app's FileProvider. */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file must be under a path configured for the FileProvider of
        // PickPictureWindow.AUTHORITY, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, PickPictureWindow.AUTHORITY, new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
