package com.lorritor;

import android.content.Context;
import android.util.Base64;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.CompareItemSession;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The liveness and compare calls to the SDK's service. Runs on the caller's (background) thread. */
public enum SdkService {
    /**
     * One instance; files is shared between threads, so every use locks it.
     */
    INSTANCE;

    /**
     * Paths under HttpClient.HOST.
     */
    static final String PATH_UPLOAD = "/idsafe/file/upload";
    static final String PATH_LIVING = "/idsafe/living";
    static final String PATH_COMPARE = "/idsafe/compare/face";

    /** Files uploaded in this session, by the name the service gave them. */
    private final Map<String, byte[]> files = new HashMap<>();

    /** The request header: the partner's order and signature, the session, the device. */
    public static JSONObject header(Context context) {
        // Built from AuthBuilder's statics, so it holds the order only after start. Before that
        // the fields are null, and a put with a null value leaves the key out.
        JSONObject json = new JSONObject();
        try {
            json.put("pub_key", AuthBuilder.PUB_KEY);
            json.put("sign_time", AuthBuilder.SIGN_TIME);
            json.put("sign", AuthBuilder.SIGN);
            json.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
            json.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
            json.put("notify_url", AuthBuilder.URL_NOTIFY);
            json.put("fp_info", DeviceUtil.INSTANCE.putParams(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Uploads one picture; params holds the "header" JSON. The answer names the stored file. */
    public BaseResponse upload(byte[] bytes, Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            // With no header, an empty object is sent.
            String header = params.get("header");
            json.put("header", header == null ? new JSONObject() : new JSONObject(header));
            json.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseResponse response = HttpClient.INSTANCE.post(PATH_UPLOAD, json.toString());
        // Only successful uploads are remembered; a later upload with the same name replaces the
        // earlier bytes.
        if (response.isSuccess()) {
            try {
                String filename = new JSONObject(response.toJson()).optString("filename");
                // Locked because upload, sendLiving and clearFiles can run on different threads.
                synchronized (files) {
                    files.put(filename, bytes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Sends the liveness record (a SuperBean as JSON). On success the living photo becomes this
     * session's PHOTO_LIVING for a later compare.
     */
    public BaseResponse sendLiving(Context context, String superBean) {
        JSONObject json;
        try {
            json = new JSONObject(superBean);
            json.put("header", header(context));
        } catch (JSONException e) {
            // A record that is not a JSON object is never sent.
            return new BaseResponse(BaseResponse.ResponseError.SERVER_ERROR);
        }
        BaseResponse response = HttpClient.INSTANCE.post(PATH_LIVING, json.toString());
        if (response.isSuccess()) {
            // body.living_photo must name a file an earlier upload in this session returned;
            // otherwise no PHOTO_LIVING is stored.
            String living = json.optJSONObject("body") == null ? null : json.optJSONObject("body").optString("living_photo");
            synchronized (files) {
                if (files.containsKey(living)) {
                    CompareItemSession.putPhoto(CompareItemSession.SessionType.PHOTO_LIVING, files.get(living));
                }
            }
        }
        return response;
    }

    /** Sends the two pictures to compare; the answer carries their similarity. */
    public BaseResponse compare(Context context, byte[] photoA, byte[] photoB) {
        if (photoA == null || photoB == null) {
            // A missing photo gives this fixed answer without any request.
            return new BaseResponse("410301", "缺少比对照片");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("header", header(context));
            json.put("photo_a", Base64.encodeToString(photoA, Base64.NO_WRAP));
            json.put("photo_b", Base64.encodeToString(photoB, Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpClient.INSTANCE.post(PATH_COMPARE, json.toString());
    }

    /** Forgets the files of the session that ended. */
    public void clearFiles() {
        // Called by AuthBuilder.start, so a new session never sees the last one's files.
        synchronized (files) {
            files.clear();
        }
    }
}
