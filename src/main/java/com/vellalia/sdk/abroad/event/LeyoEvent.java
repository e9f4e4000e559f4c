/*
 * Reports ad revenue, purchases and custom events for the logged-in user to the analytics backend
 * as JSON POSTs through NetManager. Each send needs a non-null activity and an active server
 * login, or it logs an error and returns. Each request carries the app id, SDK version and login
 * token as headers. Results are only logged.
 */
package com.vellalia.sdk.abroad.event;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一上报事件
 */
public class LeyoEvent {
    private static volatile LeyoEvent instance;

    public static LeyoEvent getInstance() {
        if (instance == null) {
            synchronized (LeyoEvent.class) {
                if (instance == null) {
                    instance = new LeyoEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 广告
     *
     * @param activity
     * @param ecpm     转为不带科学计数法的小数字符串
     */
    public void rewardEvent(Activity activity, double ecpm) {
        // The pattern keeps up to 16 fractional digits with no exponent and no trailing zeros. For
        // example, 1.2E-5 becomes "0.000012" and 3.0 becomes "3".
        String ecpmStr = new DecimalFormat("0.################").format(ecpm);
        unifyEvent(activity, "ads", ecpmStr);
    }

    /**
     * 支付
     *
     * @param activity
     * @param amount   支付金额
     */
    public void purchaseEvent(Activity activity, double amount) {
        // Unlike rewardEvent this uses String.valueOf, so 12.0 is sent as "12.0", and very small
        // or very large amounts appear in exponent form, for example 1.0E-4.
        unifyEvent(activity, "purchase", String.valueOf(amount));
    }

    /**
     * Shared path for the two fixed names. The name picks the JSON field (ecpm or amount) and the
     * endpoint, and currency is added for both. Only rewardEvent and purchaseEvent call it, each
     * with one of the handled names.
     */
    private void unifyEvent(Activity activity, String eventName, String eventValue) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoBI event: activity is null");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoBI event: user do not login");
            return;
        }
        try {
            String url = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());

            if (eventName.equals("ads")) {
                jsonObject.put("ecpm", eventValue);
                url = "https://data.analytics.example/api/v1.user/ads";
            } else if (eventName.equals("purchase")) {
                jsonObject.put("amount", eventValue);
                url = "https://data.analytics.example/api/v1.user/purchase";
            }
            jsonObject.put("currency", BasicInfoUtil.getCurrencyCode());

            // The callbacks only log, so nothing is retried and the caller never learns the
            // result.
            NetManager.getInstance(activity).doPostWithJson(url, jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoBI " + eventName + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logI("LeyoBI " + eventName + " event onReqFailed:\n" + errMsg);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     *
     * @param activity
     * @param eventName
     * @param eventValue
     */
    public void event(Activity activity, String eventName, String eventValue) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoBI event: activity is null");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoBI event: user do not login");
            return;
        }
        try {
            // eventValue is stored as a string field rather than parsed, so structured data
            // arrives as text, and a null eventValue leaves the event_value key out.
            JSONObject eventValues = new JSONObject();
            eventValues.put("uid", LeyoGameServerLogin.getInstance().getUid());
            eventValues.put("event_name", eventName);
            eventValues.put("event_value", eventValue);

            NetManager.getInstance(activity).doPostWithJson("https://data.analytics.example/api/v1.user/custom_event", eventValues.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoBI " + eventName + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logI("LeyoBI " + eventName + " event onReqFailed:\n" + errMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Built fresh on every send, so each request carries the login token current at that moment,
     * looked up with the given activity.
     */
    private HashMap<String, String> getHeaders(Activity activity) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));
        return headers;
    }
}
