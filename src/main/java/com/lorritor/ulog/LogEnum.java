package com.lorritor.ulog;

public class LogEnum {

    /**
     * The body carries the level name (I, W or E), so renaming a constant changes the logs sent.
     */
    public enum LogLevel {
        I, W, E
    }

    /** The stages logs are kept and uploaded by; the value is the stage name sent. */
    public enum LogStage {
        OCR_F("ocr_front"),
        OCR_B("ocr_back"),
        OCR_C("ocr_confirm"),
        LIVE("live"),
        MANUAL("manual"),
        AGREEMENT("agreement"),
        ON_RESULT("on_result");

        private final String value;

        LogStage(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
