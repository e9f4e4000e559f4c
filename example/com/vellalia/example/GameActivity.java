/*
 * Drives the SDK through every public call once, strictly one after another, and prints each
 * callback's result. onCreate inits and logs in, and a successful login starts next(). next() is a
 * step counter: each case issues one call, and that call's final callback calls next() again. The
 * last step sets the static done flag, which ExampleRun polls. The lifecycle and onActivityResult
 * overrides forward to the SDK so it can finish login and follow the Activity.
 */
package com.vellalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.vellalia.sdk.QdSdk;
import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.callback.RewardVideoCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A game's Activity: starts the SDK, logs in, then makes each other QdSdk call once, one after the
 * other, and prints what every callback brings.
 */
public class GameActivity extends Activity {
    /**
     * Static and set only by the final step; nothing resets it, so it stays true for later
     * activities in the same process.
     */
    public static boolean done;
    private final QdSdk sdk = QdSdk.getInstance();
    /**
     * Index of the next step; next() reads it and then increments it, so each call to next() runs
     * exactly one case.
     */
    private int step;

    private static void print(String line) {
        System.out.println("[Game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GameApplication already inits the same singleton with the Application; this call hands
        // it the Activity.
        sdk.init(this);
        sdk.login(String.valueOf(LeyoLogin.LOGIN_TYPE_GOOGLE), new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
                print("login: " + loginResult);
                // Only a successful login starts the chain; on failure no step runs and done stays
                // false, so ExampleRun reports a timeout.
                next();
            }

            @Override
            public void onLoginFailed(String msg) {
                print("login failed: " + msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed so the sign-in result reaches the SDK; without it the login
        // callback never fires.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    /**
     * Every branch that ends a step calls next() exactly once, which keeps the steps in order.
     * Trace: step is 0, so case 0 runs and step becomes 1. When the config callback fires, next()
     * sees 1 and runs case 1. A callback that fired twice would skip a step.
     */
    private void next() {
        switch (step++) {
            case 0:
                sdk.getCofing("game_config", new LeyoConfigsCallback() {
                    @Override
                    public void onSuccess(LeyoConfigs configs) {
                        print("config: " + configs);
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("config failed: " + message);
                        next();
                    }
                });
                break;
            case 1:
                // trackEvent takes no callback, so the chain advances directly; this recursion
                // runs case 2 inside the same call.
                sdk.trackEvent("level_up", new JSONObject());
                print("trackEvent level_up sent");
                next();
                break;
            case 2:
                sdk.pullProductInfoList(Arrays.asList("gem_100", "gem_500"), new LeyoGooglePayProductListCallback() {
                    @Override
                    public void onSuccess(List<SkuDetails> productList) {
                        print("products: " + productList);
                        next();
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        print("products failed: " + errMsg);
                        next();
                    }
                });
                break;
            case 3:
                // Success, failure and cancel all advance, so the chain goes on whatever the
                // purchase outcome.
                sdk.purchase("gem_100", 0.99, new LeyoPurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess(String productID, String orderID) {
                        print("purchase success: " + productID + " " + orderID);
                        next();
                    }

                    @Override
                    public void onPurchaseFailed(String errMsg) {
                        print("purchase failed: " + errMsg);
                        next();
                    }

                    @Override
                    public void onPurchaseCancel() {
                        print("purchase cancelled");
                        next();
                    }
                });
                break;
            case 4:
                sdk.queryOrder(new LeyoQueryOrderCallback() {
                    @Override
                    public void onSuccess(JSONArray orders) {
                        print("orders to grant: " + orders);
                        // Every pending order returned is consumed by its "order_id"; an empty
                        // array consumes nothing.
                        for (int i = 0; i < orders.length(); i++) {
                            sdk.consume(orders.optJSONObject(i).optString("order_id"));
                        }
                        next();
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        print("query orders failed: " + errMsg);
                        next();
                    }
                });
                break;
            case 5:
                // Only completion or an error advances; start and click just print, so a video
                // that never ends stalls the chain.
                sdk.showRewardVideo(new RewardVideoCallback() {
                    @Override
                    public void videoStart(String revenue) {
                        print("video start: " + revenue);
                    }

                    @Override
                    public void videoClick(String revenue) {
                        print("video click: " + revenue);
                    }

                    @Override
                    public void videoComplete(String revenue) {
                        print("video complete: " + revenue);
                        next();
                    }

                    @Override
                    public void videoError(String msg) {
                        print("video error: " + msg);
                        next();
                    }
                }, "double_gold");
                break;
            case 6:
                sdk.redeemCodeSwitch(new LeyoRedeemCodeSwitchCallback() {
                    @Override
                    public void onSuccess(boolean isOpen) {
                        print("redeem codes open: " + isOpen);
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("redeem switch failed: " + message);
                        next();
                    }
                });
                break;
            case 7:
                sdk.useRedeemCode("SPRING2026", new LeyoRedeemCodeCallback() {
                    @Override
                    public void onSuccess(String reward) {
                        print("redeem reward: " + reward);
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("redeem failed: " + message);
                        next();
                    }
                });
                break;
            case 8:
                // The first argument is the save's version tag and the second is the save itself
                // as JSON text.
                sdk.uploadGameData("md5-v1", "{\"level\":7}", new LeyoGameServerDataUploadCallback() {
                    @Override
                    public void onSuccess() {
                        print("game data uploaded");
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("upload failed: " + message);
                        next();
                    }
                });
                break;
            case 9:
                sdk.requestGameData(new LeyoGameServerDataRequestCallback() {
                    @Override
                    public void onSuccess(String data, LeyoRequestDataBean bean) {
                        print("game data: " + data + " " + bean);
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("request failed: " + message);
                        next();
                    }
                });
                break;
            case 10:
                sdk.deleteGameData(new LeyoGameServerDataDeleteCallback() {
                    @Override
                    public void onSuccess() {
                        print("game data deleted");
                        next();
                    }

                    @Override
                    public void onFailed(String message) {
                        print("delete failed: " + message);
                        next();
                    }
                });
                break;
            // Any step from 11 onward lands here; it shows the rating dialog and sets done for
            // ExampleRun.
            default:
                sdk.review("Like it?", "Rate us");
                print("rating dialog shown");
                done = true;
        }
    }
}
