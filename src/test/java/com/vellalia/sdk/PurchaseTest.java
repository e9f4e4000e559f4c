/*
 * Drives the purchase side of QdSdk end to end against GameServer: product lookup, buying, listing
 * unconsumed orders and consuming them. Each helper starts one asynchronous SDK call and records
 * the callback's outcome as a string or array. It then pumps the main looper through await until
 * that outcome appears, so the tests read top to bottom. Results are checked in three places: the
 * events recorded by the server, the order list stored locally under leyo_and_local_orders, and
 * the server's own order query.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Products, purchase, order query and consume. */
public class PurchaseTest extends SdkTestBase {
    /**
     * One-element array, so the anonymous callbacks can write a result that the helpers read back.
     * products and purchase share it and clear it first, because await stops on any non-null value
     * and a stale answer would end the wait at once.
     */
    private final String[] answer = new String[1];

    private String products() {
        answer[0] = null;
        QdSdk.getInstance().pullProductInfoList(Arrays.asList("gem_100", "gem_500"), new LeyoGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<SkuDetails> productList) {
                // Assumes at least two products come back in the order they were asked for. Fewer
                // would throw IndexOutOfBoundsException inside the callback instead of failing an
                // assertion.
                answer[0] = productList.get(0).getSku() + "," + productList.get(1).getSku();
            }

            @Override
            public void onFailed(String errMsg) {
                answer[0] = "failed " + errMsg;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private String purchase(String productId) {
        answer[0] = null;
        // Only the callback outcome is asserted. For example, a paid buy of gem_100 gives "ok
        // gem_100 LY..." and a cancelled one gives "cancel".
        QdSdk.getInstance().purchase(productId, 0.99, new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(String productID, String orderID) {
                answer[0] = "ok " + productID + " " + orderID;
            }

            @Override
            public void onPurchaseFailed(String errMsg) {
                answer[0] = "failed " + errMsg;
            }

            @Override
            public void onPurchaseCancel() {
                answer[0] = "cancel";
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private JSONArray queryOrders() {
        // Uses its own slot because the callback delivers a JSONArray. A null list from onSuccess
        // would keep await spinning until its ten-second limit.
        JSONArray[] orders = new JSONArray[1];
        QdSdk.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onSuccess(JSONArray list) {
                orders[0] = list;
            }

            @Override
            public void onFailed(String errMsg) {
                // A failed query leaves nothing to wait for, so the callback raises an
                // AssertionError.
                throw new AssertionError(errMsg);
            }
        });
        await(() -> orders[0] != null);
        return orders[0];
    }

    private static JSONObject lastFailEvent() {
        List<JSONObject> fails = events("/api/v1.order/fail");
        // Takes the newest fail event, since events lists them oldest first. An empty list throws
        // here, so callers first await at least one fail event.
        return fails.get(fails.size() - 1).optJSONObject("body");
    }

    @Test
    public void beforeLoginNothingIsSoldOrListed() {
        assertEquals("failed user do not login", purchase("gem_100"));
        assertEquals("failed LeyoPurchase sdk not init", products());
    }

    @Test
    public void productListAfterLogin() {
        login("g-products");
        assertEquals("gem_100,gem_500", products());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndCanBeBoughtAgain() throws Exception {
        login("g-paid");
        // Makes the next buy through the test BillingClient come back paid. Without this call the
        // purchase ends in a cancel, as unpaidPurchaseIsCancelledAndReported shows.
        BillingClient.setNextPurchasePaid(true);
        String result = purchase("gem_100");
        assertTrue(result, result.startsWith("ok gem_100 LY"));
        // The order id is everything after the fixed prefix; for example, "ok gem_100 LY123" gives
        // "LY123".
        String orderId = result.substring("ok gem_100 ".length());
        // Waits for the analytics order_init event that carries this order id; it arrives on the
        // /sync path.
        await(() -> events("/sync").stream().map(e -> e.optJSONObject("event")).anyMatch(e -> e.optString("#event_name").equals("order_init")
                && e.optJSONObject("properties").optString("order_id").equals(orderId)));
        // An empty stored list and an empty query show the order was verified and consumed, which
        // is what lets the same product be bought again below.
        assertEquals("[]", SPUtil.getStringSP(activity, "leyo_and_local_orders"));
        assertEquals(0, queryOrders().length());

        BillingClient.setNextPurchasePaid(true);
        assertTrue(purchase("gem_100").startsWith("ok gem_100 LY"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndReported() throws Exception {
        login("g-unpaid");
        // setNextPurchasePaid is not called here, so the billing flow ends unpaid and the callback
        // reports a cancel.
        assertEquals("cancel", purchase("gem_100"));
        await(() -> !events("/api/v1.order/fail").isEmpty());
        assertEquals("5", lastFailEvent().getString("type"));
    }

    @Test
    public void refusedVerifyIsKeptVerifiedAtNextStartThenQueriedAndConsumed() throws Exception {
        login("g-refused");
        BillingClient.setNextPurchasePaid(true);
        // The server refuses the next verify call with this message, which the purchase callback
        // passes on after "failed ".
        server.refuseNextVerify("verify service down");
        assertEquals("failed verify service down", purchase("gem_500"));
        // The server is started once for all tests, so its events accumulate. Matching on type 7
        // keeps an older fail event from ending the wait.
        await(() -> !events("/api/v1.order/fail").isEmpty() && lastFailEvent().optString("type").equals("7"));
        String orderId = lastFailEvent().getString("order_id");
        assertTrue(SPUtil.getStringSP(activity, "leyo_and_local_orders").contains(orderId));

        // Restarting the SDK and logging in again acts as the next game start. The kept order is
        // verified then, which empties the stored list.
        startSdk();
        login("g-refused");
        await(() -> SPUtil.getStringSP(activity, "leyo_and_local_orders").equals("[]"));
        JSONArray orders = queryOrders();
        assertEquals(1, orders.length());
        assertEquals(orderId, orders.getJSONObject(0).getString("order_id"));
        assertEquals("gem_500", orders.getJSONObject(0).getString("product_id"));
        // consume takes no callback, so the query is repeated inside await until the order is
        // gone.
        QdSdk.getInstance().consume(orderId);
        await(() -> queryOrders().length() == 0);
    }
}
