/*
 * Follows a purchase from RootView through the billing calls to the game: price queries, purchases
 * the store refuses, a paid purchase granted by a server and consumed, and the mapping of failure
 * codes. PaidStore.use() switches to a store that lets purchases through. The @After reset()
 * undoes it, so the other tests see the refusing store. The paid test answers the game's billing
 * request from a MockWebServer on the port named by the test.billing.port property.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.PaidStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldevo.undeadfactory.util.string.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PurchaseTest extends GameTestBase {
    private static final String KNOWN = "com.veldevo.undeadfactory.dia_60";

    @After
    public void unpaidStore() {
        PaidStore.reset();
    }

    private void queryPrices() {
        // productData is itself a JSON string holding an escaped array, so it is two levels deep:
        // product 1 has the known code, product 2 a code the store lacks.
        rootView.queryItemPrices("{\"productData\":\"[{\\\"productID\\\":\\\"1\\\",\\\"productCode\\\":\\\"" + KNOWN
                + "\\\"},{\\\"productID\\\":\\\"2\\\",\\\"productCode\\\":\\\"unknown.sku\\\"}]\"}");
    }

    @Test
    public void pricesAreReportedForTheProductsTheStoreKnows() {
        queryPrices();
        // Only product 1 comes back with its price; the unknown code is left out.
        assertEquals("onGetItemPrices(\"[{\"productID\":\"1\",\"productPrice\":\"$0.99\"}]\")", game.await("onGetItemPrices("));
    }

    @Test
    public void theStoreCancelsEveryUnpaidPurchase() {
        // The helper is set up before each purchase; without use() the known product fails with
        // code 1 and the unknown one with 3.
        rootView.setupBillingHelper();
        rootView.callBillingItem(KNOWN, "payload");
        game.await("onBillingFailure(1)");
        rootView.callBillingItem("unknown.sku", "payload");
        game.await("onBillingFailure(3)");
    }

    @Test
    public void aPaidPurchaseIsGrantedByTheServerAndConsumed() throws Exception {
        MockWebServer server = new MockWebServer();
        // Integer.getInteger gives null when the property is unset, and unboxing it for start
        // throws, so the run has to set it.
        server.start(Integer.getInteger("test.billing.port"));
        try {
            server.enqueue(new MockResponse().setBody("{\"ret\":1,\"data\":{\"dia_num\":60,\"package_id\":2,\"add_items\":["
                    + "{\"item_kind\":0,\"item_type\":3,\"value\":1},{\"item_kind\":1,\"item_type\":2,\"value\":4},{\"item_kind\":1,\"item_type\":6,\"value\":9}]}}"));
            PaidStore.use();
            queryPrices();
            game.await("onGetItemPrices(");
            rootView.setupBillingHelper();
            rootView.callBillingItem(KNOWN, "payload");
            frameUntil("onBillingSuccess(0, true, 1)");

            List<String> calls = game.calls();
            assertTrue(calls.contains("onAddConsumedItem(5, 60)"));
            assertTrue(calls.contains("onAddManifactureItem(2, 1)"));
            assertTrue(calls.contains("onAddConsumedItem(1, 4)"));
            // dia_num 60 reaches the game as onAddConsumedItem(5, 60) just once.
            assertEquals(1, game.count("onAddConsumedItem(5,"));

            RecordedRequest request = server.takeRequest();
            assertEquals("/billing", request.getPath());
            // The body's billing array carries the purchase's signature and data, each as Base64
            // text; data decodes to JSON naming the productId.
            JSONObject billing = new JSONObject(request.getBody().readUtf8()).getJSONObject("body").getJSONArray("billing").getJSONObject(0);
            assertEquals(Base64.encode("store-signature".getBytes(StandardCharsets.UTF_8)), billing.getString("signature"));
            assertEquals(KNOWN, new JSONObject(new String(Base64.decode(billing.getString("data")), StandardCharsets.UTF_8)).getString("productId"));

            List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
            Pair<String, Bundle> tracked = events.get(events.size() - 1);
            assertEquals("revenue", tracked.first);
            assertEquals(KNOWN, tracked.second.getString("label"));

            // The purchase was consumed: nothing is left to restore.
            rootView.handleUnconsumedItem();
            game.await("onBillingSuccess(0, false, 0)");
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void failureCodesAreMappedForTheGame() throws Exception {
        // The mapping is private, so it is reached by reflection and called with each input.
        Method map = RootView.class.getDeclaredMethod("checkBillingFailureCode", int.class);
        map.setAccessible(true);
        // Each pair is {code passed in, code the game receives}: 4 gives onBillingFailure(3),
        // while 7 and -1 both give 6.
        int[][] expected = {{2, 2}, {3, 2}, {4, 3}, {5, 4}, {6, 5}, {8, 7}, {7, 6}, {-1, 6}};
        for (int[] pair : expected) {
            Game one = new Game();
            map.invoke(rootView, pair[0]);
            one.await("onBillingFailure(" + pair[1] + ")");
        }
    }
}
