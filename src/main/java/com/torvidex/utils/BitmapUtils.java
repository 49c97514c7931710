/*
 * Saves bitmaps as PNG files under subfolders of UrlContant.COMMON_DIRECTORY, registers them with
 * the system media store, shares a saved image through a chooser, and draws a text caption below a
 * bitmap. The two shorter saveBitmap overloads pick the "inviteCode/" folder and hand off to the
 * four-argument version, which writes the file and inserts it into the gallery. shareBitmap does
 * the same with "shareCode/" and builds the send intent only when that save reports success.
 */
package com.torvidex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvidex.config.UrlContant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, null);
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
        // The folder is created on demand because the four-argument overload assumes the directory
        // exists; if it is missing, opening the output stream fails and the call returns false.
        String inviteCodeUrl = UrlContant.COMMON_DIRECTORY + "inviteCode/";
        File inviteCodeUrlFile = new File(inviteCodeUrl);
        if (!inviteCodeUrlFile.exists()) {
            inviteCodeUrlFile.mkdirs();
        }
        return saveBitmap(context, bitmap, inviteCodeUrl, fileName);
    }


    /**
     * 把图片以PNG压缩，写入 path/fileName.png，并插入系统图库
     * Compress the bitmap as PNG, write it to path/fileName.png and insert it into the media store
     *
     * @see android.graphics.Bitmap.CompressFormat
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path, String fileName) {

        String name = null;
        // A null fileName yields "IMG_" followed by the current time in milliseconds, so repeated
        // unnamed saves rarely collide.
        if (fileName == null) {
            name = "IMG_" + System.currentTimeMillis() + ".png";
        } else {
            name = fileName + ".png";
        }
        File file = new File(path, name);
        // An existing file with the same name is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);


            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream when opening or writing threw before the close in the try block
            // ran; on the success path this is a second close.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // insertImage adds a copy of the written file to the media store, titled with the file
            // name. Only its FileNotFoundException makes the method return false, and the PNG
            // already on disk stays.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/namecard/")));

        return true;
    }

    public static void shareBitmap(Context context, Bitmap bitmap, String fileName) {
        String shareCodeUrl = UrlContant.COMMON_DIRECTORY + "shareCode/";
        File shareCodeUrlFile = new File(shareCodeUrl);
        if (!shareCodeUrlFile.exists()) {
            shareCodeUrlFile.mkdirs();
        }
        // The URI below is rebuilt from the same folder and fileName + ".png", which is the name
        // saveBitmap uses for a non-null fileName.
        if (saveBitmap(context, bitmap, shareCodeUrl, fileName)) {
            //设置分享列表的标题，并且每次都显示分享列表
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            File file = new File(shareCodeUrl + fileName + ".png");
            Uri uri = Uri.fromFile(file);
            // 分享的主题
            intent.putExtra(Intent.EXTRA_SUBJECT, "share");
            // 分享的内容
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, "分享二维码到"));
        } else {
            ToastUtils.warning(context, "分享发生错误");
        }

    }


    /**
     * Returns a new bitmap with the original on top and a white band beneath it, holding factCode
     * in centred lines of 20 px text; the input bitmap is not changed.
     */
    public static Bitmap getBitmapWithText(Context context, Bitmap bitmap, String factCode) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);


        // Worked example: a width of 250 gives maxNum (250-50)/20 = 10 characters per line. A
        // 23-character code then gives count ceil(2.3) = 3 lines and textTotalHeight 3*20 + 3*5 =
        // 75, so the result is 75 + 40 px taller than the source. An empty code gives count 0 and
        // only a blank 40 px band.
        int maxNum = (bitmap.getWidth() - 50) / 20;
        int count = (int) Math.ceil(Double.valueOf(factCode.length()) / Double.valueOf(maxNum));
        int textTotalHeight = count * 20 + count * 5;


        // Create a bitmap for editing
        Bitmap bitmapShow = Bitmap.createBitmap(bmWidth, bmHeight + textTotalHeight + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapShow);
        canvas.save();

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        paint.setColor(Color.WHITE);


        canvas.drawRect(0, bmHeight, bmWidth, bmHeight + textTotalHeight + 40, paint);

        paint.setColor(Color.parseColor("#333333"));

        paint.setTextSize(20);
        String text;
        Rect bounds = new Rect();
        // The last line takes whatever remains, such as characters 20 to 22 in the example above;
        // every other line takes exactly maxNum characters.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                text = factCode.substring(i * maxNum, factCode.length());
            } else {
                text = factCode.substring(i * maxNum, (i + 1) * maxNum);
            }
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Each line is centred horizontally using its measured width. Line i sits 25 px (20 px
            // of text plus a 5 px gap) below line i-1, and the first line starts 20 px under the
            // image.
            canvas.drawText(text, bmWidth / 2 - bounds.width() / 2, bmHeight + i * 20 + 20
                    + i * 5 + bounds.height() / 2, paint);

        }


        canvas.restore();
        return bitmapShow;

    }
}
