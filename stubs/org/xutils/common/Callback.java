// Stand-in for xUtils 3 (not served by a registry here): request callbacks and cancelling.
package org.xutils.common;

public interface Callback {

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
