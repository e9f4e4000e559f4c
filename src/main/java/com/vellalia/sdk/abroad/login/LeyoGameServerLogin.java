/*
 * Logs an account that a platform has already signed in on the game's server, and sends every
 * later server call. login posts the platform, open id, token and device id. A code-0 answer
 * stores the uid in memory and saves the user id and token to preferences. postToServer reads that
 * saved token back into the X-LEYO-TOKEN header on every request, so calls made after login act
 * for that user. Each answer is unwrapped into its "data" object or a failure message before it
 * reaches the caller, on the main thread.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a signed-in account in on the game's server. The uid lives in memory for this run; the
 * user id and the token are kept in preferences.
 */
public class LeyoGameServerLogin {
    private static volatile LeyoGameServerLogin instance;
    private static final String LOGIN_URL = "https://api.game.example/api/v1.user/login";
    private static final String SP_USER_ID = "leyo_login_user_id";
    private static final String SP_TOKEN = "leyo_login_token";
    /**
     * Empty until a login succeeds and never saved, so a new process reports isLogin false even if
     * a token is still in preferences.
     */
    private String mUid = "";

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                if (instance == null) {
                    instance = new LeyoGameServerLogin();
                }
            }
        }
        return instance;
    }

    /**
     * @param platform    "google" or "facebook"
     * @param openId      the account id on that platform
     * @param accessToken the platform's token for that account
     */
    public void login(Activity activity, String platform, String openId, String accessToken, LeyoLoginCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("platform", platform);
            params.put("open_id", openId);
            params.put("access_token", accessToken);
            // The value LeyoGameSDK.getUid returns is sent as device_id.
            params.put("device_id", LeyoGameSDK.getInstance().getUid());
            postToServer(activity, LOGIN_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject data) {
                    // Fields missing from the answer become empty strings, so a success without
                    // "uid" still leaves isLogin false.
                    mUid = data.optString("uid");
                    SPUtil.setStringSP(activity, SP_USER_ID, data.optString("user_id"));
                    SPUtil.setStringSP(activity, SP_TOKEN, data.optString("token"));
                    LeyoLogUtil.logI("LeyoGameServerLogin login success, uid: " + mUid);
                    // The ban flag defaults to 0 when the answer lacks "is_ban".
                    callback.onLoginSuccess(new LeyoLoginResult(data.optString("user_id"), data.optInt("is_ban")));
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin login failed: " + errorMsg);
                    callback.onLoginFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            // Building the body failed, so the callback runs synchronously on the caller's thread
            // and no request is sent.
            callback.onLoginFailed(e.getMessage());
        }
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(mUid);
    }

    public String getUid() {
        return mUid;
    }

    public String getLoginUserId(Activity activity) {
        return SPUtil.getStringSP(activity, SP_USER_ID);
    }

    public String getLoginToken(Activity activity) {
        return SPUtil.getStringSP(activity, SP_TOKEN);
    }

    /**
     * Posts to the game's server with the X-LEYO headers. An answer with code 0 hands on its
     * "data" object; any other code, or no answer, hands on the message.
     */
    public static void postToServer(Activity activity, String url, JSONObject params, NetManager.ReqCallBack<JSONObject> callBack) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        // The token comes from preferences on each call, so the login request itself carries
        // whatever token an earlier login stored.
        headers.put("X-LEYO-TOKEN", getInstance().getLoginToken(activity));
        NetManager.getInstance(activity).doPostWithJson(url, params.toString(), headers, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code reads as -1 and fails. {"code":0,"data":{"uid":"u1"}} passes
                    // on {"uid":"u1"}, while {"code":3,"msg":"x"} fails with "x".
                    if (json.optInt("code", -1) == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing or non-object "data" becomes an empty object, so callers can
                        // use opt getters without a null check.
                        callBack.onReqSuccess(data == null ? new JSONObject() : data);
                    } else {
                        callBack.onReqFailed(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A 2xx body that is not JSON fails with the raw text attached.
                    callBack.onReqFailed("bad answer: " + result);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                callBack.onReqFailed(errorMsg);
            }
        });
    }
}
