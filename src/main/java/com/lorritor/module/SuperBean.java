package com.lorritor.module;

/** The liveness record sent after the last action: the photos' file names and the timings. */
public class SuperBean {
    public Body body = new Body();

    /**
     * Every field is a string, numbers included. Unset fields stay null.
     */
    public static class Body {
        public String living_photo;
        public String action_history;
        public String action_photo;
        public String sdk_expend_time;
        public String expend_time;
        public String fail_times;
    }
}
