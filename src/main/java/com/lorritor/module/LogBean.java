/*
 * Models one log upload as a header and a list of body entries. Both are created with the LogBean,
 * so callers fill them in place through getHeader and getBody rather than setting them. HeaderBean
 * is filled field by field with setters, while a BodyBean gets all four values at construction and
 * offers only getAction afterwards.
 */
package com.lorritor.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One log upload: a header naming the stage and device, and the entries of that stage. */
public class LogBean {

    private HeaderBean header = new HeaderBean();
    /**
     * Entries are added to the returned list directly; the class has no setter for it.
     */
    private List<BodyBean> body = new ArrayList<>();

    public HeaderBean getHeader() {
        return header;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class HeaderBean {
        private String stage;
        private String device_id;
        private String session_id;
        private String partner_order_id;
        private String sdk_version;
        private long upload_time;

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public void setPartner_order_id(String partner_order_id) {
            this.partner_order_id = partner_order_id;
        }

        public void setSdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
        }

        public void setUpload_time(long upload_time) {
            this.upload_time = upload_time;
        }
    }

    public static class BodyBean {
        private String action;
        private String level;
        private long time;
        private Map<String, String> data;

        /**
         * The data map is stored as given, so later changes the caller makes to that map show in
         * this entry.
         */
        public BodyBean(String action, String level, long time, Map<String, String> data) {
            this.action = action;
            this.level = level;
            this.time = time;
            this.data = data;
        }

        public String getAction() {
            return action;
        }
    }
}
