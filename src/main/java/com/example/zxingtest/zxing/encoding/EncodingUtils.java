/*
 * Turns a string into a black-and-white QR code bitmap of the requested size, and can draw a logo
 * over its center. createQRCode encodes the text as UTF-8 at the highest error-correction level
 * and copies the bit matrix into an ARGB pixel array row by row. When a logo is given, it passes
 * the bitmap to addLogo, which draws the logo scaled to a fifth of the code's width. Empty input
 * and encoding failures return null instead of throwing.
 */
package com.example.zxingtest.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/** 
 *  create QR
 */  
public class EncodingUtils {  

	/**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param url
     * @param width
     * @param height
     * @param logo 中间的logo,可为null
     * @return
     */
    public static Bitmap createQRCode(String url, int width, int height,Bitmap logo) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the most redundancy of the QR levels, so the code can still be read
            // when a logo covers its middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major layout: pixel (x, y) sits at y*width+x, so with width 200 the pixel at
            // x=3, y=2 is index 403.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = Color.BLACK;
                    else
                        pixels[y * width + x] = Color.WHITE;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap qrBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // The stride equals width because each row of the pixel array is exactly width entries
            // long.
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null){
                return addLogo(qrBitmap, logo);
            }
            return qrBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param logo
     *            二维码图片上中间的logo
     * @return bitmap 生成带logo的二维码图片
     * */
    private static Bitmap addLogo(Bitmap bitmap, Bitmap logo) {
        if (bitmap == null) {
            return null;
        }
        if (logo == null) {
            return bitmap;
        }

        // 获取图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (bitmapWidth==0||bitmapHeight==0){
            return null;
        }
        if (logoWidth==0||logoHeight==0){
            return bitmap;
        }
        // logo宽度缩放为二维码宽度的1/5
        float scaleFactor = bitmapWidth * 1.0f / 5 / logoWidth;
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // save/restore limits the scale to the logo draw, so the already drawn code is not
            // affected.
            canvas.save();
            // Scaling about the bitmap's center point keeps the center fixed while the logo is
            // enlarged or shrunk.
            canvas.scale(scaleFactor, scaleFactor, bitmapWidth/2, bitmapHeight/2);
            canvas.drawBitmap(logo, (bitmapWidth-logoWidth)/2, (bitmapHeight-logoHeight)/2, null);
            canvas.restore();
            bitmap = output;
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
