/*
 * Exercises the QdSdk calls that reach the game server: Google and Facebook login, remote config,
 * redeem codes, cloud saves and BI events. Each helper clears the shared answer slot, starts one
 * asynchronous call whose callbacks write a result string, then awaits that string. Successes and
 * failures therefore compare as plain text, for example "failed redeem code not found". A test
 * builds state step by step on one user, so the order of its assertions matters.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The calls that go to the game's server. */
public class ServerCallsTest extends SdkTestBase {
    /**
     * Cleared before each call, because await ends on the first non-null value.
     */
    private final String[] answer = new String[1];

    /**
     * One callback object serves every loginAnswer call, and each call overwrites the same slot.
     */
    private final LeyoLoginCallback loginCallback = new LeyoLoginCallback() {
        @Override
        public void onLoginSuccess(LeyoLoginResult loginResult) {
            answer[0] = "ok " + loginResult.getUserId();
        }

        @Override
        public void onLoginFailed(String msg) {
            answer[0] = "failed " + msg;
        }
    };

    private String loginAnswer(String type, int resultCode, Intent data) {
        answer[0] = null;
        QdSdk.getInstance().login(type, loginCallback);
        // Answers the sign-in Activity the SDK has just started with the given result code and
        // data; the answer reaches the SDK through GameActivity's forwarding.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void googleLoginKeepsUserAndStartsPurchaseSdk() {
        LeyoLoginResult result = login("g-login");
        LeyoGameServerLogin serverLogin = LeyoGameServerLogin.getInstance();
        assertEquals(0, result.getIsBan());
        // The user id and token are expected to be kept after login, as read back through
        // LeyoGameServerLogin.
        assertEquals(result.getUserId(), serverLogin.getLoginUserId(activity));
        assertFalse(serverLogin.getLoginToken(activity).isEmpty());
        assertTrue(serverLogin.isLogin());
        // Billing setup finishes asynchronously, so the log line is awaited. A response code of 0
        // is BillingClient's OK.
        await(() -> logged("LeyoGameSDK_Log", "LeyoGooglePay onBillingSetupFinished: 0"));
    }

    @Test
    public void facebookLoginAndEveryFailedLogin() {
        // Type "2" is Facebook, whose data carries user_id and access_token rather than Google's
        // id and idToken.
        assertTrue(loginAnswer("2", Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-1").putExtra("access_token", "t")).startsWith("ok "));
        assertEquals("failed facebook login cancel", loginAnswer("2", Activity.RESULT_CANCELED, null));
        // Only the prefix is checked for the Google failure, so any detail after it is allowed.
        assertTrue(loginAnswer("1", Activity.RESULT_CANCELED, null).startsWith("failed google sign-in failed"));
        // An id without an idToken extra fails with this fixed message.
        assertEquals("failed account or token missing", loginAnswer("1", Activity.RESULT_OK, new Intent().putExtra("id", "g-no-token")));
        answer[0] = null;
        // An unknown type fails synchronously and starts no sign-in screen, so answer is read at
        // once without await.
        QdSdk.getInstance().login("9", loginCallback);
        assertEquals("failed unknown login type: 9", answer[0]);
    }

    private String config(String key) {
        answer[0] = null;
        QdSdk.getInstance().getCofing(key, new LeyoConfigsCallback() {
            @Override
            public void onSuccess(LeyoConfigs configs) {
                // For game_config the value is a JSON string, which the test parses.
                answer[0] = configs.getValue();
            }

            @Override
            public void onFailed(String message) {
                answer[0] = "failed " + message;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void remoteConfigOfTheChannel() throws Exception {
        assertEquals(60, new JSONObject(config("game_config")).getInt("max_level"));
        // An unknown key fails with the key appended to the message.
        assertEquals("failed config not found: no_such_key", config("no_such_key"));
    }

    private String redeem(String code) {
        answer[0] = null;
        LeyoRedeemCodeCallback callback = new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String reward) {
                answer[0] = reward;
            }

            @Override
            public void onFailed(String message) {
                answer[0] = "failed " + message;
            }
        };
        // A null code asks for the redeem switch instead of redeeming. The switch's failure goes
        // through the same callback, so both paths report "failed ...".
        if (code == null) {
            QdSdk.getInstance().redeemCodeSwitch(new LeyoRedeemCodeSwitchCallback() {
                @Override
                public void onSuccess(boolean isOpen) {
                    answer[0] = "open " + isOpen;
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }
            });
        } else {
            QdSdk.getInstance().useRedeemCode(code, callback);
        }
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void redeemCodes() {
        login("g-redeem");
        assertEquals("open false", redeem(null));
        // Adding a code on the server turns the switch from closed to open within this test.
        server.addRedeemCode("WELCOME", "gold:100");
        assertEquals("open true", redeem(null));
        assertEquals("gold:100", redeem("WELCOME"));
        // A code works once; using it a second time fails.
        assertEquals("failed redeem code already used", redeem("WELCOME"));
        assertEquals("failed redeem code not found", redeem("NOPE"));
        assertEquals("failed redeem code is empty", redeem(""));
    }

    private String save(String action) {
        answer[0] = null;
        LeyoGameServerDataRequestCallback callback = new LeyoGameServerDataRequestCallback() {
            @Override
            public void onSuccess(String data, LeyoRequestDataBean bean) {
                // Packs the data, the version and whether a last time was set; for example,
                // {"level":7} md5-1 true, where the version echoes the md5 given at upload.
                answer[0] = data + " " + bean.getVer() + " " + (bean.getLastTime() > 0);
            }

            @Override
            public void onFailed(String message) {
                answer[0] = "failed " + message;
            }
        };
        // A local class implements both the upload and the delete callback, since both only report
        // success or failure.
        class Done implements LeyoGameServerDataUploadCallback, LeyoGameServerDataDeleteCallback {
            @Override
            public void onSuccess() {
                answer[0] = "done";
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        }
        // Any action other than request or delete is uploaded as the save data itself.
        if (action.equals("request")) {
            QdSdk.getInstance().requestGameData(callback);
        } else if (action.equals("delete")) {
            QdSdk.getInstance().deleteGameData(new Done());
        } else {
            QdSdk.getInstance().uploadGameData("md5-1", action, new Done());
        }
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void cloudSaveUploadRequestDelete() {
        // Before login the request fails on the token, so the other steps come after login.
        assertEquals("failed token invalid, please login", save("request"));
        login("g-save");
        assertEquals("failed no game data", save("request"));
        assertEquals("done", save("{\"level\":7}"));
        assertEquals("{\"level\":7} md5-1 true", save("request"));
        assertEquals("done", save("delete"));
        assertEquals("failed no game data", save("request"));
    }

    @Test
    public void biEventsAreSentOnlyWhenLoggedIn() throws Exception {
        // Events sent before login are expected to add nothing, so exactly three new server events
        // are awaited after login.
        int before = server.events().size();
        LeyoEvent.getInstance().rewardEvent(activity, 0.5);
        LeyoEvent.getInstance().event(activity, "stage", "1");
        String uid;
        login("g-bi");
        uid = LeyoGameServerLogin.getInstance().getUid();
        // Expected to reach the server as the plain decimal 0.000015, not in exponent form.
        LeyoEvent.getInstance().rewardEvent(activity, 1.5E-5);
        LeyoEvent.getInstance().purchaseEvent(activity, 2.0);
        LeyoEvent.getInstance().event(activity, "stage", "{\"n\":1}");
        await(() -> server.events().size() == before + 3);
        List<JSONObject> ads = events("/api/v1.user/ads");
        JSONObject body = ads.get(ads.size() - 1).getJSONObject("body");
        assertEquals(uid, body.getString("uid"));
        assertEquals("0.000015", body.getString("ecpm"));
        assertEquals("USD", body.getString("currency"));
        // app_id sits at the top level of the recorded event, beside body, not inside it.
        assertEquals("10001", ads.get(ads.size() - 1).getString("app_id"));
        List<JSONObject> purchases = events("/api/v1.user/purchase");
        // The amount arrives as the string "2.0".
        assertEquals("2.0", purchases.get(purchases.size() - 1).getJSONObject("body").getString("amount"));
        List<JSONObject> custom = events("/api/v1.user/custom_event");
        assertEquals("{\"n\":1}", custom.get(custom.size() - 1).getJSONObject("body").getString("event_value"));
    }
}
