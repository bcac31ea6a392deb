/*
 * Stand-in for the xUtils3 library's org.xutils.common.Callback, which is not on the class path.
 * Only the types and members that the app's download and post callers use are here.
 */
package org.xutils.common;

public interface Callback {

    /** Result of one request, delivered on the main thread; onFinished comes last. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback is true when the error was thrown by this callback's own onSuccess. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    interface Cancelable {
        void cancel();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
