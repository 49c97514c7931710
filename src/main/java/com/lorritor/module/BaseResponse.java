package com.lorritor.module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service answer, or an error made on the device. The JSON is kept as it came: "success" is the
 * string "true" or "false", "errorcode" and "message" describe a failure, and the other fields are
 * the answer's data.
 */
public class BaseResponse {

    public enum ResponseError {
        AUTHORITY_FAILD("410001", "相机权限被拒绝"),
        LIVE_OVER_TIMES("410101", "活体检测失败次数过多"),
        LIVE_TIME_OUT("410102", "活体检测超时"),
        LIVE_FACE_OUT("410103", "人脸离开检测区域"),
        USER_CANCEL("410201", "用户取消"),
        NET_ERROR("900002", "网络错误"),
        SERVER_ERROR("900001", "服务返回格式错误");

        private final String code;
        private final String message;

        ResponseError(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private String json;

    public BaseResponse(String json) {
        this.json = json;
    }

    /**
     * A device-side error carries the same success, errorcode and message keys as a service
     * answer.
     */
    public BaseResponse(ResponseError error) {
        this(error.code, error.message);
    }

    public BaseResponse(String code, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", "false");
            object.put("errorcode", code);
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = object.toString();
    }

    /**
     * Parsed again on every call. Text that is not a JSON object reads as an empty one, so the
     * getters give defaults instead of throwing.
     */
    private JSONObject object() {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean isSuccess() {
        // Only the exact string "true" counts; a missing field counts as failure.
        return "true".equals(object().optString("success"));
    }

    public String getRet_code() {
        // A missing errorcode becomes "000000" on success and "900001", SERVER_ERROR's code, on
        // failure. That includes json that does not parse.
        return object().optString("errorcode", isSuccess() ? "000000" : "900001");
    }

    public String getRet_msg() {
        return object().optString("message");
    }

    public String toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
