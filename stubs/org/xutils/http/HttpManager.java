/*
 * Stand-in for the xUtils3 library's HTTP manager (what org.xutils.x.http() returns), which is not
 * on the class path. Requests run on background threads with HttpURLConnection; callbacks come on
 * the main thread. A request with a save path downloads to that file and its result is the File;
 * otherwise the result is the response body as a String.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpManager {

    public static volatile boolean debug;

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return start("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return start("POST", params, callback);
    }

    private <T> Callback.Cancelable start(String method, RequestParams params,
                                          Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<>(method, params, callback,
                new Handler(Looper.getMainLooper()));
        task.waiting();
        EXECUTOR.execute(task);
        return task;
    }
}
