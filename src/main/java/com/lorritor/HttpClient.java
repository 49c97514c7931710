package com.lorritor;

import com.lorritor.module.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends requests to the SDK's service and reads its JSON answer. */
public enum HttpClient {
    /**
     * Holds no state; each call opens its own connection.
     */
    INSTANCE;

    /**
     * The service's address: the system property lorritor.host, by default the host the log URLs
     * name.
     */
    public static final String HOST = System.getProperty("lorritor.host", "https://log-service.example");

    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** A failed connection comes back as a network-error answer, an HTTP error status as a failed answer. */
    public BaseResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body is sent as an empty POST.
            byte[] body = request.getBody() == null ? new byte[0] : request.getBody().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            // Any status but 200, other 2xx codes included, gives a failed answer with the status
            // as its code, and the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new BaseResponse(String.valueOf(status), connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // The whole answer is collected before decoding, so a UTF-8 character split across two
            // chunks still decodes.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new BaseResponse(buffer.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // Timeouts are IOExceptions too, so they also come back as NET_ERROR.
            return new BaseResponse(BaseResponse.ResponseError.NET_ERROR);
        } finally {
            if (connection != null) {
                // Runs on every return path, error statuses included.
                connection.disconnect();
            }
        }
    }

    /** Sends json to the service's path. */
    public BaseResponse post(String path, String json) {
        // HOST and path are joined with nothing between them, so path must start with "/".
        return execute(new HttpRequest(HOST + path, json));
    }
}
