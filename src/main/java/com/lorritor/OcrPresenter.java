package com.lorritor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.lorritor.module.BaseResponse;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.BitmapUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * What the four card presenters share: each side's picture goes to the service's OCR,
 * what it reads is gathered into the step's result, and the finished result goes to the host.
 * One upload runs at a time; an answer that comes after the wait was given up is dropped.
 */
public abstract class OcrPresenter {

    /**
     * Every callback runs on the main thread, from onPostExecute.
     */
    public interface View {
        void onWaiting(boolean waiting);

        /** The upload did not reach the service. */
        void onUploadFailed(BaseResponse response);

        /** The service's answer for the front. */
        void onFrontSend(BaseResponse response);

        /** The service's answer for the back. */
        void onBackSend(BaseResponse response);

        /**
         * Read on the calling thread when an upload starts and sent as expend_time.
         */
        long getExpendTime();

        void onConfigBack(BaseResponse response);
    }

    /**
     * Kind and side are appended, e.g. "/idsafe/ocr/idcard/front".
     */
    static final String PATH_OCR = "/idsafe/ocr/";
    static final String PATH_CAMERA_CONFIG = "/idsafe/config/camera";
    static final String PATH_MODEL_CONFIG = "/idsafe/config/model";

    /**
     * Null after release; every callback checks it, so nothing reaches a destroyed screen.
     */
    protected View view;
    protected final SuperActivity host;
    /** The card kind in the service's paths: idcard, bank, drive, vehicle. */
    private final String kind;
    /**
     * The code the finished result is handed to the host under.
     */
    private final int code;
    /**
     * Gathers every answer field across front and back; a later answer overwrites a field of the
     * same name.
     */
    protected final JSONObject result = new JSONObject();
    /**
     * Counts failed back answers only; failed fronts and 900002 answers are not counted.
     */
    private int backFailures;
    /** When the running upload started; 0 when nothing is awaited. */
    private long waitStart;
    /**
     * Not null while an upload runs; cleared by onPostExecute and by cancel.
     */
    private AsyncTask<Void, Void, BaseResponse> task;

    OcrPresenter(View view, SuperActivity host, String kind, int code) {
        this.view = view;
        this.host = host;
        this.kind = kind;
        this.code = code;
    }

    /** The fields that entering the card by hand fills in. */
    abstract String[] manualKeys();

    /** Called when the front was read, with the pictures sent. */
    void onFrontRead(byte[] card, byte[] portrait) {
    }

    @SuppressLint("StaticFieldLeak")
    void upload(final boolean front, Bitmap card, Bitmap portrait) {
        // A second upload while one runs is ignored, not queued, and so is one after release.
        if (task != null || view == null) {
            return;
        }
        // Compressed on the calling thread, so the background never touches the bitmaps.
        final byte[] cardBytes = BitmapUtil.bitmap2Bytes(card);
        final byte[] portraitBytes = portrait == null ? null : BitmapUtil.bitmap2Bytes(portrait);
        final long expendTime = view.getExpendTime();
        // Not zero marks the answer as awaited.
        waitStart = System.currentTimeMillis();
        view.onWaiting(true);
        task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("header", SdkService.header(host));
                    json.put("image", Base64.encodeToString(cardBytes, Base64.NO_WRAP));
                    if (portraitBytes != null) {
                        json.put("portrait", Base64.encodeToString(portraitBytes, Base64.NO_WRAP));
                    }
                    json.put("expend_time", expendTime);
                } catch (JSONException e) {
                    // A field that fails to go in is left out; the request is still sent.
                    e.printStackTrace();
                }
                // e.g. kind "bank" with front gives "/idsafe/ocr/bank/front".
                return HttpClient.INSTANCE.post(PATH_OCR + kind + (front ? "/front" : "/back"), json.toString());
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // Cleared first, so a new upload can start even when this answer is dropped below.
                task = null;
                // After release or setWaitStart(0) the answer is dropped, and onWaiting(false) is
                // not called either.
                if (view == null || waitStart == 0) {
                    return;
                }
                waitStart = 0;
                view.onWaiting(false);
                // This code goes only to onUploadFailed: nothing is merged or counted, and neither
                // onFrontSend nor onBackSend is called.
                if ("900002".equals(response.getRet_code())) {
                    view.onUploadFailed(response);
                    return;
                }
                if (response.isSuccess()) {
                    merge(response);
                    if (front) {
                        // Only a successful front hands on the pictures it sent.
                        onFrontRead(cardBytes, portraitBytes);
                    }
                } else if (!front) {
                    backFailures++;
                }
                if (front) {
                    view.onFrontSend(response);
                } else {
                    view.onBackSend(response);
                }
            }
        };
        // Registered so that SdkTasks.cancelAll can cancel it.
        SdkTasks.get().add(task);
        task.execute();
    }

    private void merge(BaseResponse response) {
        try {
            // The answer's own status fields stay out of the result, so they never mix with the
            // "success" that resultJson sets.
            JSONObject answer = new JSONObject(response.toJson());
            Iterator<String> keys = answer.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"success".equals(key) && !"errorcode".equals(key) && !"message".equals(key)) {
                    result.put(key, answer.get(key));
                }
            }
        } catch (JSONException e) {
            // A malformed answer merges nothing.
            e.printStackTrace();
        }
    }

    /** Gives up the running upload (for the screens). */
    public void cancelUpload() {
        cancel();
    }

    /** Gives up the running upload; its answer, if it comes, is dropped. */
    void cancel() {
        if (task != null) {
            // A cancelled AsyncTask does not call onPostExecute, so its answer never reaches the
            // view.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Setting 0 drops the running upload's answer when it comes, without cancelling the request.
     */
    public void setWaitStart(long time) {
        waitStart = time;
    }

    /** Asks for the camera config. */
    public void requestCameraConfig() {
        requestConfig(PATH_CAMERA_CONFIG, false);
    }

    int getBackFailures() {
        return backFailures;
    }

    @SuppressLint("StaticFieldLeak")
    void requestConfig(final String path, final boolean model) {
        // Config requests are not limited to one at a time and leave task and waitStart alone.
        AsyncTask<Void, Void, BaseResponse> config = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("header", SdkService.header(host));
                    json.put("kind", kind);
                    json.put("model", Build.MODEL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return HttpClient.INSTANCE.post(path, json.toString());
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // Only release drops a config answer; cancel does not reach these tasks.
                if (view == null) {
                    return;
                }
                if (model) {
                    onModelConfig(response);
                } else {
                    view.onConfigBack(response);
                }
            }
        };
        SdkTasks.get().add(config);
        config.execute();
    }

    void onModelConfig(BaseResponse response) {
    }

    /** What has been read so far, with an empty value for each field still to be filled in. */
    String manual() {
        JSONObject json = new JSONObject();
        try {
            for (String key : manualKeys()) {
                // optString gives "" for a field not yet read, e.g.
                // {"bank_card_no":"","bank_name":"…"} when only the name was read.
                json.put(key, result.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The step's result: success and everything read. */
    String resultJson() {
        try {
            // Sets "success" in the result itself, so it stays there for later calls.
            result.put("success", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /** Hands the finished result to the host. */
    void finish() {
        // Can run more than once; each call sends the current result.
        host.optionBack(code, resultJson());
    }

    void release() {
        // The task is cancelled before the view is dropped.
        cancel();
        view = null;
    }
}
