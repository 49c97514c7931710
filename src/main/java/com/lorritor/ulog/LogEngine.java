/*
 * Collects log entries per stage in static buffers and uploads them as JSON on background threads.
 * Each add method appends a body to its stage's LogBean, created on demand by LogBeanFactory, and
 * passes it to preSubmitLogBean. That method either waits until three entries exist or sends at
 * once. Sending takes a copy, empties the stage's buffer through cleanData, appends any bodies
 * cached from a failed upload of the same stage, and hands the copy to submit. onceMap lets chosen
 * actions be logged only once, and recyle drops both shared maps.
 */
package com.lorritor.ulog;

import android.text.TextUtils;

import com.lorritor.api.AuthBuilder;
import com.lorritor.HttpClient;
import com.lorritor.HttpRequest;
import com.lorritor.DeviceUtils;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.LogBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogEngine {

    //日志上传接口
    public static String URL_LOG = HttpClient.HOST + "/front/las/4.0/log/post_log/processor/idsafe_front/platform/android/pub_key/%s";

    //OCR交互时上传
    public static String URL_LOG_CLOCK = HttpClient.HOST + "/front/las/4.0/log/clock/processor/clock/platform/android/pub_key/%s";

    public static LogBean ocrFLogBean;   //ocr正面日志

    public static LogBean ocrBLogBean;   //ocr反面日志

    private static LogBean agreementLogBean;

    public static LogBean liveLogBean;    //活体日志

    public static LogBean manualLogBean; //手工审核日志

    /**
     * Keyed by stage and holding one list per stage, so a later failure replaces an earlier one;
     * it is written from upload threads.
     */
    public static Map<String, List<LogBean.BodyBean>> bodyCache = new HashMap<>(); //日志上传失败时，缓存body数据

    /**
     * Keyed by action alone across all stages, so an action marked once on the front side also
     * blocks that action on the back side and in the confirm log.
     */
    public static Map<String, Boolean> onceMap = new HashMap<>();


    /**
     * 立即上传日志
     */
    public static void submit(final LogBean logBean) {
        // The whole upload runs on a new thread, so callers return at once and never see the
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = 0;
                    // Waits for a device id for up to three tries 500 ms apart, about 1.5 s in
                    // total. An interrupted sleep does not count as a try, and the upload goes
                    // ahead even if the id is still empty.
                    while (TextUtils.isEmpty(logBean.getHeader().getDevice_id()) && index < 3) {
                        try {
                            Thread.sleep(500);
                            logBean.getHeader().setDevice_id(DeviceUtils.getDeviceId());
                            index++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    logBean.getHeader().setUpload_time(System.currentTimeMillis());
                    HttpRequest httpRequest = new HttpRequest(String.format(URL_LOG, AuthBuilder.PUB_KEY), new Gson().toJson(logBean));
                    BaseResponse response = HttpClient.INSTANCE.execute(httpRequest);
                    try {
                        JSONObject jsonObject = new JSONObject(response.toJson());

                        // Boolean.valueOf is true only for the text true in any letter case, so
                        // any other value caches the bodies for this stage's next send. A missing
                        // success key throws instead and nothing is cached, and a null bodyCache
                        // after recyle also skips caching.
                        if (bodyCache != null && !Boolean.valueOf(jsonObject.getString("success"))) {
                            bodyCache.put(logBean.getHeader().getStage(), logBean.getBody());
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).

                start();
    }

    /**
     * 添加ocr日志信息
     *
     * @param bodyBean
     * @param isFront  是否为身份证正面
     */
    public static void addOcrLog(LogBean.BodyBean bodyBean, boolean isFront) {
        if (isFront) {
            addOcrFLog(bodyBean);
        } else {
            addOcrBLog(bodyBean);
        }
    }

    /**
     * 添加ocr日志
     *
     * @param bean
     * @param once    同一action是否只记录一次
     * @param isFront 是否为身份证正面
     */
    public static void addOcrLog(LogBean.BodyBean bean, boolean once, boolean isFront) {
        if (isFront) {
            addOcrFLog(bean, once);
        } else {
            addOcrBLog(bean, once);
        }
    }


    /**
     * 添加ocr正面日志
     *
     * @param bodyBean
     */
    public static void addOcrFLog(LogBean.BodyBean bodyBean) {
        // Created on first use and again after each send, because preSubmitLogBean clears the
        // field through cleanData.
        if (ocrFLogBean == null) {
            ocrFLogBean = LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_F);
        }
        ocrFLogBean.getBody().add(bodyBean);
        // Batched: the buffer is sent once it holds three entries.
        preSubmitLogBean(ocrFLogBean, true);
    }

    /**
     * 添加ocr日志信息
     *
     * @param bodyBean 日志body
     * @param mode     模式  1-一次性上传，0-缓存日志，检测是否满足上传条件；
     * @param isFront  是否为身份证正面
     */
    public static void addOcrLog(LogBean.BodyBean bodyBean, int mode, boolean isFront) {
        if (isFront) {
            addOcrFLog(bodyBean);
        } else {
            addOcrBLog(bodyBean);
        }
        // Mode 1 forces a send of what remains. If the add above already reached three entries and
        // sent, the field is now null and the forced send does nothing.
        if (mode == 1) {
            if (isFront) {
                preSubmitLogBean(ocrFLogBean, false);
            } else {
                preSubmitLogBean(ocrBLogBean, false);
            }
        }

    }

    public static void addOcrFLog(LogBean.BodyBean bodyBean, boolean once) {
        if (once) {
            String action = bodyBean.getAction();
            // With once set and onceMap null, as after recyle, the entry is dropped; the back-side
            // variant recreates the map instead.
            if (onceMap != null && !onceMap.containsKey(action)) {
                onceMap.put(action, true);
                addOcrFLog(bodyBean);
            }
        } else {
            addOcrFLog(bodyBean);
        }
    }

    /**
     * 添加ocr背面日志
     *
     * @param bodyBean
     */
    public static void addOcrBLog(LogBean.BodyBean bodyBean) {
        if (ocrBLogBean == null) {
            ocrBLogBean = LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_B);
        }
        ocrBLogBean.getBody().add(bodyBean);
        preSubmitLogBean(ocrBLogBean, true);
    }

    public static void addOcrBLog(LogBean.BodyBean bodyBean, boolean once) {
        // Any exception from the add and send path is swallowed here without output.
        try {
            if (once) {
                String action = bodyBean.getAction();
                if (onceMap == null) {
                    onceMap = new HashMap<>();
                }
                if (!onceMap.containsKey(action)) {
                    onceMap.put(action, true);
                    addOcrBLog(bodyBean);
                }
            } else {
                addOcrBLog(bodyBean);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 活体日志
     *
     * @param bodyBean 日志body
     * @param type     模式
     */
    public static void addLiveLog(LogBean.BodyBean bodyBean, int type) {
        if (liveLogBean == null) {
            liveLogBean = LogBeanFactory.getLogBean(LogEnum.LogStage.LIVE);
        }
        liveLogBean.getBody().add(bodyBean);
        // Type 1 sends immediately; any other value batches in threes.
        if (type == 1) {
            preSubmitLogBean(liveLogBean, false);
        } else {
            preSubmitLogBean(liveLogBean, true);
        }
    }

    /**
     * 手工审核日志
     *
     * @param bodyBean 日志body
     * @param type     模式
     */
    public static void addManualLog(LogBean.BodyBean bodyBean, int type) {
        if (manualLogBean == null) {
            manualLogBean = LogBeanFactory.getLogBean(LogEnum.LogStage.MANUAL);
        }
        manualLogBean.getBody().add(bodyBean);
        // Same rule as the live log: type 1 sends now, anything else waits for three entries.
        if (type == 1) {
            preSubmitLogBean(manualLogBean, false);
        } else {
            preSubmitLogBean(manualLogBean, true);
        }
    }

    public static void addAgreementLog(LogBean.BodyBean bodyBean, boolean once) {
        if (agreementLogBean == null) {
            agreementLogBean = LogBeanFactory.getLogBean(LogEnum.LogStage.AGREEMENT);
        }
        agreementLogBean.getBody().add(bodyBean);
        // A true once sends the agreement buffer immediately; false batches it in threes.
        if (once) {
            preSubmitLogBean(agreementLogBean, false);
        } else {
            preSubmitLogBean(agreementLogBean, true);
        }
    }

    /**
     * 满足条件时上传日志     checkNums为true时日志达到三条才上传
     *
     * @param logBean
     */
    public static void preSubmitLogBean(LogBean logBean, boolean checkNums) {
        try {
            // Sends when batching is off, or when it is on and the body holds at least three
            // entries. A null bean, as for a stage with nothing pending, is skipped.
            if (logBean != null && (!checkNums || (checkNums && logBean.getBody().size() >= 3))) {
                String json = new Gson().toJson(logBean);
                // A Gson round trip yields a separate object, so entries added to the stage
                // afterwards do not enter the request being sent.
                LogBean copy = new Gson().fromJson(json, LogBean.class);
                String stage = copy.getHeader().getStage();
                // Clearing the stage field makes the next add start a fresh bean. Stages such as
                // OCR_C and ON_RESULT match no branch in cleanData, so nothing is cleared for
                // them.
                cleanData(stage);

                if (bodyCache != null && bodyCache.containsKey(stage)) {
                    // Cached bodies go after the new entries and are removed from the cache, so
                    // they are sent once. If this send fails too, submit caches the combined list.
                    copy.getBody().addAll(bodyCache.remove(stage));
                }
                submit(copy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cleanData(String stage) {
        // Maps a stage value back to its static buffer and nulls it; unknown values change
        // nothing.
        if (LogEnum.LogStage.OCR_F.getValue().equals(stage)) {
            ocrFLogBean = null;
        } else if (LogEnum.LogStage.OCR_B.getValue().equals(stage)) {
            ocrBLogBean = null;
        } else if (LogEnum.LogStage.LIVE.getValue().equals(stage)) {
            liveLogBean = null;
        } else if (LogEnum.LogStage.MANUAL.getValue().equals(stage)) {
            manualLogBean = null;
        } else if (LogEnum.LogStage.AGREEMENT.getValue().equals(stage)) {
            agreementLogBean = null;
        }
    }

    /**
     * 上传ocr日志
     */
    public static void summitOcr() {
        // Flushes both sides regardless of count; a side with no pending entries is skipped.
        preSubmitLogBean(ocrFLogBean, false);
        preSubmitLogBean(ocrBLogBean, false);
    }

    /**
     * 上传活体日志
     */
    public static void summitLive() {
        preSubmitLogBean(liveLogBean, false);
    }

    /**
     * 上传手工审核日志
     */
    public static void summitManual() {
        preSubmitLogBean(manualLogBean, false);
    }


    /**
     * 上传日志
     */
    public static void sumitAll() {
        // Covers four stages; the agreement buffer is sent only through addAgreementLog.
        preSubmitLogBean(ocrFLogBean, false);
        preSubmitLogBean(ocrBLogBean, false);
        preSubmitLogBean(liveLogBean, false);
        preSubmitLogBean(manualLogBean, false);
    }

    /**
     * 释放日志缓存
     */
    public static void recyle() {
        // After this, failed uploads are not cached, cached bodies are not merged, and addOcrFLog
        // with once drops entries. addOcrBLog and addConfrimLog recreate onceMap on demand.
        bodyCache = null;
        onceMap = null;
    }

    /**
     * 确认按钮日志
     *
     * @param bodyBean
     */
    public static void addConfrimLog(LogBean.BodyBean bodyBean, boolean once) {

        try {
            if (once) {
                String action = bodyBean.getAction();
                if (onceMap == null) {
                    onceMap = new HashMap<>();
                }
                if (onceMap.containsKey(action)) {
                    return;
                } else {
                    onceMap.put(action, true);
                }
            }
            // Each confirm entry gets its own OCR_C bean and is sent at once rather than buffered.
            LogBean logBean = LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_C);
            logBean.getBody().add(bodyBean);
            preSubmitLogBean(logBean, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ocr和活体最后一步，上传
     *
     * @param bodyBean 回调body
     */
    public static void addOnResultLog(LogBean.BodyBean bodyBean) {
        try {
            // Likewise builds a fresh ON_RESULT bean per call and sends it immediately.
            LogBean logBean = LogBeanFactory.getLogBean(LogEnum.LogStage.ON_RESULT);
            logBean.getBody().add(bodyBean);
            preSubmitLogBean(logBean, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final boolean isDebug = false;

    /**
     * 上传OCR接口的速度
     *
     * @param map
     */
    public static void clockOCR(Map<String, Object> map) {

        // The map is converted on the calling thread, so entries added or removed afterwards are
        // not seen by the upload.
        final JSONObject object = new JSONObject(map);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest(String.format(URL_LOG_CLOCK, AuthBuilder.PUB_KEY), object.toString());
                // The response is ignored; nothing is cached or retried for these timings.
                HttpClient.INSTANCE.execute(httpRequest);
            }
        }).

                start();
    }
}
