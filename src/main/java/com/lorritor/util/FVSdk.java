package com.lorritor.util;

public class FVSdk {

    /** The liveness actions; the value is the action's code for the detector and the service. */
    public enum FVLivingType {
        FVLivingBlink(1),
        FVLivingSmile(2),
        FVLivingShake(3),
        FVLivingFaceToLeft(4),
        FVLivingFaceToRight(5);

        private final int value;

        FVLivingType(int value) {
            this.value = value;
        }

        /** The code the detector is set to. */
        public int valueOf() {
            return value;
        }

        /** The code the action's photo and log carry. */
        public int getFaceValue() {
            return value;
        }
    }
}
