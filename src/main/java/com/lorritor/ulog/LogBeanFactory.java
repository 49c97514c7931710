/*
 * Builds the two parts of an upload log entry: a header with the stage name and the device,
 * session, order and SDK values, and a timestamped body.
 */
package com.lorritor.ulog;

import com.lorritor.DeviceUtils;
import com.lorritor.api.AuthBuilder;
import com.lorritor.module.LogBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogBeanFactory {

    public static LogBean getLogBean(LogEnum.LogStage stage) {
        LogBean logBean = new LogBean();
        LogBean.HeaderBean header = logBean.getHeader();
        header.setStage(stage.getValue());
        header.setDevice_id(DeviceUtils.getDeviceId());
        header.setSession_id(AuthBuilder.PACKAGE_SESSION_ID);
        header.setPartner_order_id(AuthBuilder.PARTNER_ORDER_NUMBER);
        header.setSdk_version(AuthBuilder.SDK_VERSION);
        return logBean;
    }

    /**
     * @param keyValues key, value, key, value ...; an odd last key is dropped
     */
    public static LogBean.BodyBean getBodyBean(String action, LogEnum.LogLevel level, String... keyValues) {
        Map<String, String> data = new LinkedHashMap<>();
        // The loop stops at the last full pair: for ("a", "1", "b") it puts a=1 at i = 0, then 2 +
        // 1 < 3 fails; a repeated key keeps its first position with the later value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new LogBean.BodyBean(action, level.name(), System.currentTimeMillis(), data);
    }
}
