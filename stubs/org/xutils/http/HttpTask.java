/*
 * Part of the stand-in for the xUtils3 library's HTTP requests (see HttpManager): one request run
 * on a background thread, its callbacks posted to the main thread.
 */
package org.xutils.http;

import android.os.Handler;
import android.util.Log;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class HttpTask<T> implements Runnable, Callback.Cancelable {

    private static final String TAG = "xutils-http";
    private static final int TIMEOUT_MS = 15000;
    /** Shortest gap between two progress callbacks, so a fast download does not flood the UI. */
    private static final long LOADING_INTERVAL_MS = 200;

    private final String method;
    private final RequestParams params;
    private final Callback.CommonCallback<T> callback;
    private final Handler mainHandler;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /** Set on the main thread once the final callback has gone out. */
    private boolean finished;

    HttpTask(String method, RequestParams params, Callback.CommonCallback<T> callback,
             Handler mainHandler) {
        this.method = method;
        this.params = params;
        this.callback = callback;
        this.mainHandler = mainHandler;
    }

    void waiting() {
        if (callback instanceof Callback.ProgressCallback) {
            mainHandler.post(() -> {
                if (!finished && !cancelled) {
                    ((Callback.ProgressCallback<T>) callback).onWaiting();
                }
            });
        }
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        final HttpURLConnection c = connection;
        if (c != null) {
            // Closing can wait for a read in progress, so it is kept off the caller's (UI) thread.
            HttpManager.EXECUTOR.execute(c::disconnect);
        }
        mainHandler.post(() -> {
            if (finished) {
                return;
            }
            finished = true;
            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
            callback.onFinished();
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (callback instanceof Callback.ProgressCallback) {
            mainHandler.post(() -> {
                if (!finished && !cancelled) {
                    ((Callback.ProgressCallback<T>) callback).onStarted();
                }
            });
        }
        try {
            Object result = execute();
            if (HttpManager.debug) {
                Log.d(TAG, method + " " + params.uri + " done");
            }
            mainHandler.post(() -> {
                if (finished || cancelled) {
                    return;
                }
                finished = true;
                try {
                    callback.onSuccess((T) result);
                } catch (Throwable e) {
                    callback.onError(e, true);
                }
                callback.onFinished();
            });
        } catch (Throwable e) {
            if (cancelled) {
                return;
            }
            if (HttpManager.debug) {
                Log.d(TAG, method + " " + params.uri + " failed", e);
            }
            mainHandler.post(() -> {
                if (finished || cancelled) {
                    return;
                }
                finished = true;
                callback.onError(e, false);
                callback.onFinished();
            });
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private Object execute() throws IOException {
        if (params.uri == null || params.uri.isEmpty()) {
            throw new IOException("request has no address");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(params.uri).openConnection();
        connection = c;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setRequestMethod(method);
        File file = params.saveFilePath == null ? null : new File(params.saveFilePath);
        long existing = 0;
        if (file != null && params.autoResume && file.isFile()) {
            existing = file.length();
            if (existing > 0) {
                c.setRequestProperty("Range", "bytes=" + existing + "-");
            }
        }
        if ("POST".equals(method)) {
            byte[] body = formBody(params.bodyParams);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        // Any status of 300 or more ends the request here as a plain IOException holding the code,
        // the message and the address, whereas xUtils3 reports such an answer as its own
        // HttpException, from which the caller can read the code.
        if (code >= 300) {
            throw new IOException("HTTP " + code + " " + c.getResponseMessage() + ": " + params.uri);
        }
        boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        long length = c.getContentLengthLong();
        long total = length < 0 ? -1 : (append ? existing + length : length);
        try (InputStream in = c.getInputStream()) {
            if (file == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, total, 0);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(file, append)) {
                copy(in, out, total, append ? existing : 0);
            }
            return file;
        }
    }

    private void copy(InputStream in, OutputStream out, long total, long current) throws IOException {
        byte[] buf = new byte[8192];
        long lastPost = 0;
        long posted = -1;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (now - lastPost >= LOADING_INTERVAL_MS) {
                lastPost = now;
                posted = current;
                loading(total, current);
            }
        }
        if (posted != current) {
            loading(total, current);
        }
    }

    private void loading(long total, long current) {
        if (callback instanceof Callback.ProgressCallback) {
            mainHandler.post(() -> {
                if (!finished && !cancelled) {
                    ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                }
            });
        }
    }

    private static byte[] formBody(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
