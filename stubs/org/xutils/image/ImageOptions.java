// Stand-in for xUtils 3 (not served by a registry here): how x.image() shows a picture.
package org.xutils.image;

public class ImageOptions {

    public static final ImageOptions DEFAULT = new ImageOptions();

    int loadingDrawableId;
    int failureDrawableId;
    boolean circular;

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        /**
         * This stub ignores the fade-in flag, unlike xUtils, whose builder keeps it for showing
         * the picture.
         */
        public Builder setFadeIn(boolean fadeIn) {
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
