/*
 * Small working replacement for the ThinkingAnalytics SDK (not served here): each tracked event
 * is posted at once, off the main thread, as {"appid", "data": [event]} to <serverUrl>/sync.
 * Nothing is queued or retried.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static ThinkingAnalyticsSDK instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String appId;
    private final String serverUrl;
    private final String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * Later calls get the first instance whatever appId and serverUrl they pass, and context is
     * ignored. The real ThinkingAnalytics SDK keeps one instance per appId.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId, serverUrl);
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        String body;
        try {
            JSONObject event = new JSONObject()
                    .put("#type", "track")
                    .put("#event_name", eventName)
                    .put("#time", System.currentTimeMillis())
                    .put("#distinct_id", distinctId)
                    .put("properties", properties == null ? new JSONObject() : properties);
            body = new JSONObject().put("appid", appId).put("data", new JSONArray().put(event)).toString();
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName + ": " + e);
            return;
        }
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/sync").openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                Log.i(TAG, "track " + eventName + ": " + conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "track " + eventName + ": " + e);
            }
        });
    }
}
