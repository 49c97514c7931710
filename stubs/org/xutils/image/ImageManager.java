// Stand-in for xUtils 3 (not served by a registry here): loads a picture from a URL or a file into a view on a
// worker thread, showing the loading drawable meanwhile and the failure drawable when it can't be had.
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** What each view was last asked to show (the view's tag is its caller's); read and written on the main thread. */
    private final Map<ImageView, String> loading = new WeakHashMap<>();

    public void bind(ImageView view, String url) {
        bind(view, url, ImageOptions.DEFAULT);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (options.loadingDrawableId != 0) {
            view.setImageResource(options.loadingDrawableId);
        }
        loading.put(view, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    // Never cached and never made circular here, unlike xUtils, which does both.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // shown as a failure below
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(loading.get(view))) {
                            return;
                        }
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        } else if (options.failureDrawableId != 0) {
                            view.setImageResource(options.failureDrawableId);
                        }
                    }
                });
            }
        });
    }
}
