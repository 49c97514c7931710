// Stand-in for xUtils 3 (not served by a registry here): posts a request on a worker thread and hands the
// result, parsed by the parser that the result type names, to the callback on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public <T> Callback.Cancelable post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        final Task task = new Task();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = request(params, resultType(callback));
                } catch (Throwable e) {
                    error = e;
                }
                final Object finalResult = result;
                final Throwable finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            // Cancelling only makes onCancelled run once the request has gone to
                            // its end, and the connection is not stopped, unlike xUtils, where
                            // cancel stops the running task.
                            if (task.isCancelled()) {
                                callback.onCancelled(new Callback.CancelledException("cancelled"));
                            } else if (finalError != null) {
                                callback.onError(finalError, false);
                            } else {
                                try {
                                    callback.onSuccess((T) finalResult);
                                } catch (Throwable e) {
                                    callback.onError(e, true);
                                }
                            }
                        } finally {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
        return task;
    }

    private static Object request(RequestParams params, Type resultType) throws Throwable {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
        connection.setConnectTimeout(params.getConnectTimeout());
        connection.setReadTimeout(params.getConnectTimeout());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", params.getRequestBody().getContentType());
        try (OutputStream out = connection.getOutputStream()) {
            params.getRequestBody().writeTo(out);
        }
        int code = connection.getResponseCode();
        if (code >= 300) {
            // A status of 300 or more fails as a plain IOException here, where xUtils throws its
            // own HttpException holding the code.
            throw new java.io.IOException("HTTP " + code + " " + params.getUri());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String text = body.toString("UTF-8");
        Class<?> resultClass = rawClass(resultType);
        HttpResponse annotation = resultClass.getAnnotation(HttpResponse.class);
        if (annotation == null) {
            return text;
        }
        org.xutils.http.app.ResponseParser parser = annotation.parser().newInstance();
        // The parser's checkResponse gets a new, empty UriRequest rather than the request just
        // made, whereas xUtils hands it the live request.
        parser.checkResponse(new UriRequest());
        return parser.parse(resultType, resultClass, text);
    }

    /** The type argument of the CommonCallback that the callback's class implements. */
    private static Type resultType(Object callback) {
        for (Class<?> type = callback.getClass(); type != null; type = type.getSuperclass()) {
            for (Type implemented : type.getGenericInterfaces()) {
                if (implemented instanceof ParameterizedType
                        && ((ParameterizedType) implemented).getRawType() == Callback.CommonCallback.class) {
                    return ((ParameterizedType) implemented).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static class Task implements Callback.Cancelable {
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
