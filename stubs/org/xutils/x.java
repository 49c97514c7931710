// Stand-in for xUtils 3 (not served by a registry here): the entry point of its view, http and image parts.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.ViewInjector;

public final class x {

    private static Application app;
    private static ViewInjector viewInjector;
    private static HttpManager httpManager;
    private static ImageManager imageManager;

    private x() {
    }

    /**
     * Before x.Ext.init this stub returns null, whereas xUtils throws a RuntimeException asking
     * for init to be called first.
     */
    public static Application app() {
        return app;
    }

    public static synchronized ViewInjector view() {
        if (viewInjector == null) {
            viewInjector = new ViewInjector();
        }
        return viewInjector;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
