/*
 * Sends each JSON POST from a thread pool and hands the answer back through a Handler on the main
 * looper. Every caller's callback therefore runs on the main thread, whatever the outcome.
 * resolveUrl rewrites the host just before each connection, so setting the system property later
 * in the run still takes effect. The singleton keeps one pool and one Handler for the whole
 * process.
 */
package com.vellalia.sdk.abroad.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON off the main thread and answers on the main thread. The system property
 * "leyo.server" (e.g. http://127.0.0.1:8080), when set, replaces the scheme and host of every
 * server URL the SDK names.
 */
public class NetManager {
    private static volatile NetManager instance;
    /**
     * A cached pool starts a new thread whenever none is idle, with no cap, so parallel posts
     * never queue behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Under Robolectric, tasks posted here run only while the main looper is idled, which is why
     * ExampleRun idles it in a loop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }

    public static String resolveUrl(String url) {
        String server = System.getProperty("leyo.server", "");
        return server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * A 2xx answer goes to onReqSuccess with the body; any other status or an I/O error goes to
     * onReqFailed.
     */
    public void doPostWithJson(String url, String json, Map<String, String> headers, ReqCallBack<String> callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                int code;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
                    conn.setRequestMethod("POST");
                    // Connecting and reading each wait up to 15 seconds; a timeout throws and goes
                    // to the failure path.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    // Statuses of 400 or more carry their body on the error stream; that stream
                    // can be null, and then the body stays empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream stream = in) {
                            byte[] buffer = new byte[4096];
                            int read;
                            while ((read = stream.read(buffer)) != -1) {
                                bytes.write(buffer, 0, read);
                            }
                        }
                    }
                    body = bytes.toString(StandardCharsets.UTF_8.name());
                } catch (Exception e) {
                    // Any exception, from building the URL to reading the answer, ends here. A
                    // null message is passed on as the text "null".
                    LeyoLogUtil.logE("NetManager doPostWithJson " + url + ": " + e);
                    deliverFailed(callBack, String.valueOf(e.getMessage()));
                    return;
                }
                // Only 2xx counts as success. For example, 201 goes to onReqSuccess, while 404
                // goes to onReqFailed as "http 404: " followed by the body.
                if (code / 100 == 2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onReqSuccess(body);
                        }
                    });
                } else {
                    deliverFailed(callBack, "http " + code + ": " + body);
                }
            }
        });
    }

    /**
     * Failures also go through the main-looper Handler, so success and failure callbacks run on
     * the same thread.
     */
    private void deliverFailed(ReqCallBack<String> callBack, String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errMsg);
            }
        });
    }
}
