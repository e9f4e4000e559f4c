/*
 * Asks the game server whether redeem codes are enabled and submits a code for its reward, both
 * through LeyoGameServerLogin.postToServer. Each call reduces the JSON reply to one value for its
 * callback. Failures are logged and then sent to onFailed.
 */
package com.vellalia.sdk.abroad.redeemCode;

import android.app.Activity;

import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeem codes on the game's server: whether they are open, and the reward of a code.
 */
public class LeyoGameServerRedeemCode {
    private static volatile LeyoGameServerRedeemCode instance;
    private static final String SWITCH_URL = "https://api.game.example/api/v1.redeem_code/switch";
    private static final String USE_URL = "https://api.game.example/api/v1.redeem_code/use";

    public static LeyoGameServerRedeemCode getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerRedeemCode.class) {
                if (instance == null) {
                    instance = new LeyoGameServerRedeemCode();
                }
            }
        }
        return instance;
    }

    public void redeemCodeSwitch(Activity activity, LeyoRedeemCodeSwitchCallback callback) {
        LeyoGameServerLogin.postToServer(activity, SWITCH_URL, new JSONObject(), new NetManager.ReqCallBack<JSONObject>() {
            @Override
            public void onReqSuccess(JSONObject data) {
                // optBoolean reads a missing open field as false, so such a reply reports codes as
                // closed.
                callback.onSuccess(data.optBoolean("open"));
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerRedeemCode redeemCodeSwitch: " + errorMsg);
                callback.onFailed(errorMsg);
            }
        });
    }

    public void useRedeemCode(Activity activity, String code, LeyoRedeemCodeCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            LeyoGameServerLogin.postToServer(activity, USE_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject data) {
                    // A reply without a reward field still counts as success, with an empty reward
                    // string.
                    callback.onSuccess(data.optString("reward"));
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerRedeemCode useRedeemCode: " + errorMsg);
                    callback.onFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            // A JSON error while building the body reaches the same onFailed as a server failure.
            callback.onFailed(e.getMessage());
        }
    }
}
