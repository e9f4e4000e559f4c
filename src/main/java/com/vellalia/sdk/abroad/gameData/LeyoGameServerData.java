/*
 * Reads remote configs and keeps the cloud save on the game's server. Every call goes through
 * LeyoGameServerLogin.postToServer, which adds the stored login token as a header; that header is
 * what ties the save to the logged-in user. Success and failure both reach the caller's callback
 * on the main thread, because NetManager posts its answers there. The one exception is a JSON
 * error while building the body, which fails synchronously on the caller's thread. The lazy
 * singleton uses double-checked locking on a volatile field, so all threads share one instance.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote configs and the cloud save on the game's server. The save belongs to the logged-in user.
 */
public class LeyoGameServerData {
    private static volatile LeyoGameServerData instance;
    private static final String CONFIGS_URL = "https://api.game.example/api/v1.game/configs";
    private static final String UPLOAD_URL = "https://api.game.example/api/v1.game_data/upload";
    private static final String REQUEST_URL = "https://api.game.example/api/v1.game_data/request";
    private static final String DELETE_URL = "https://api.game.example/api/v1.game_data/delete";

    public static LeyoGameServerData getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerData.class) {
                if (instance == null) {
                    instance = new LeyoGameServerData();
                }
            }
        }
        return instance;
    }

    /**
     * Sends channel and key and wraps the answer's "value" string; a missing value becomes an
     * empty string, not null.
     */
    public void getConfigs(Activity activity, String channel, String key, LeyoConfigsCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("channel", channel);
            params.put("key", key);
            LeyoGameServerLogin.postToServer(activity, CONFIGS_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject data) {
                    // The key in the result is the one asked for, not one read back from the
                    // answer.
                    callback.onSuccess(new LeyoConfigs(key, data.optString("value")));
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData getConfigs: " + errorMsg);
                    callback.onFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            callback.onFailed(e.getMessage());
        }
    }

    /**
     * @param ver  the version of the data, e.g. its md5
     * @param data the game's save
     */
    public void uploadGameDataByVer(Activity activity, String ver, String data, LeyoGameServerDataUploadCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("ver", ver);
            params.put("data", data);
            // The answer's content is ignored; a code-0 reply counts as a successful upload.
            LeyoGameServerLogin.postToServer(activity, UPLOAD_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject result) {
                    callback.onSuccess();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData uploadGameDataByVer: " + errorMsg);
                    callback.onFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            callback.onFailed(e.getMessage());
        }
    }

    public void requestGameData(Activity activity, LeyoGameServerDataRequestCallback callback) {
        // The empty body relies on the token header to pick whose save to return.
        LeyoGameServerLogin.postToServer(activity, REQUEST_URL, new JSONObject(), new NetManager.ReqCallBack<JSONObject>() {
            @Override
            public void onReqSuccess(JSONObject data) {
                // The save text, its "ver" and its "last_time" come from the answer's data object;
                // missing fields become an empty string or 0.
                callback.onSuccess(data.optString("data"), new LeyoRequestDataBean(data.optString("ver"), data.optLong("last_time")));
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerData requestGameData: " + errorMsg);
                callback.onFailed(errorMsg);
            }
        });
    }

    public void deleteGameData(Activity activity, LeyoGameServerDataDeleteCallback callback) {
        // Like the request, the empty body relies on the token header to pick whose save to
        // delete.
        LeyoGameServerLogin.postToServer(activity, DELETE_URL, new JSONObject(), new NetManager.ReqCallBack<JSONObject>() {
            @Override
            public void onReqSuccess(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerData deleteGameData: " + errorMsg);
                callback.onFailed(errorMsg);
            }
        });
    }
}
