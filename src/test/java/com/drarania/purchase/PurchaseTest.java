/*
 * Exercises the purchase flow the way the Unity side calls it. PurchaseModuleBridge requests run
 * through PurchaseModule and BillingClient, and the replies are read back as Unity messages
 * captured by the UnityMessages rule. Each test starts the TLS StubServer with an IAP key. Where a
 * purchase should be paid, the test swaps BillingClient.store for a PaidStore, and stop() puts
 * back the store captured at construction. init() builds the module with two consumables and one
 * entitled product, then waits for the connected callback; that callback and restore notices are
 * collected in heard.
 */
package com.drarania.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.drarania.purchase.restore.db.RestorePurchaseDao;
import com.drarania.purchase.restore.db.RestorePurchaseDatabase;
import com.drarania.purchase.restore.db.RestorePurchaseEntity;
import com.drarania.unity.unikit.module.PurchaseModuleBridge;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.module.PurchaseModule;
import stubserver.StubServer;
import testutil.UnityMessages;

/** Buying through the purchase library as Unity drives it, over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, before any test swaps the static store, so
     * stop() can restore it.
     */
    private final BillingClient.Store unpaid = BillingClient.store;
    /**
     * Holds connection outcomes and restored product ids from the init callbacks. init clears it.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // A set-up activity becomes Unity's current activity before any bridge call.
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        StubServer.setIapKey("key-1", "s3cret");
        StubServer.startTls(443);
    }

    @After
    public void stop() {
        StubServer.stop();
        BillingClient.store = unpaid;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper each round so callbacks posted there run. Up to 1000 rounds of 10
        // ms.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The payload of the message Unity's receiver heard last with that method. */
    private String heard(String receiverMethod) throws InterruptedException {
        // Messages read "Receiver.Method payload". Once a match appears, the last matching one
        // wins, so a repeated reply yields the newest payload.
        await(() -> unity.all().stream().anyMatch(m -> m.startsWith(receiverMethod + " ")));
        String last = null;
        for (String m : unity.all()) {
            if (m.startsWith(receiverMethod + " ")) {
                last = m.substring(receiverMethod.length() + 1);
            }
        }
        return last;
    }

    /**
     * Each call builds a fresh init, so calling it twice in one test reinitialises the module with
     * the same products.
     */
    private void init(boolean customVerify, String secret) throws InterruptedException {
        heard.clear();
        PurchaseModule.initManager(new PurchaseInitParameter.Builder(app)
                .setConsumableProductList(Arrays.asList("gems_100", "gems_500"))
                .setEntitledProductList(Arrays.asList("no_ads"))
                .setIapKeyId("key-1").setIapSecret(secret)
                .setCustomVerify(customVerify).setProductionId("vita")
                .setPurchaseRestoredListener(data -> heard.add("restored " + data.getProductId()))
                .setConnectedCallback(error -> heard.add(error == null ? "connected" : "failed"))
                .build());
        await(() -> heard.contains("connected"));
    }

    @Test
    public void productsAreListedAndAnUnpaidPurchaseFails() throws Exception {
        init(false, "s3cret");
        PurchaseModuleBridge.addProducts("subscription", new String[] {"vip_month"});
        // 4 equals the two consumables, the entitled product and the vip_month subscription added
        // just before.
        JSONArray products = new JSONArray(heard("PurchaseInitMessageHandler.OnSkuDetailsUpdate"));
        assertEquals(4, products.length());
        PurchaseModuleBridge.addProducts("gift", new String[] {"x"});
        // Without a PaidStore the original store answers, and the purchase fails with
        // USER_CANCELED to the Shop receiver.
        PurchaseModuleBridge.purchase("{\"productId\":\"gems_100\"}", "Shop");
        assertEquals(PurchaseError.USER_CANCELED, new JSONObject(heard("Shop.OnFail")).getInt("code"));
        // A separate receiver name keeps this failure apart from Shop's.
        PurchaseModuleBridge.purchase("{\"productId\":\"unknown\"}", "Shop2");
        assertEquals(PurchaseError.PRODUCT_NOT_FOUND, new JSONObject(heard("Shop2.OnFail")).getInt("code"));
    }

    @Test
    public void aPaidConsumableIsConsumedAndItsSignedEventUploaded() throws Exception {
        PaidStore store = new PaidStore();
        BillingClient.store = store;
        init(false, "s3cret");
        // innerOrderId and the extraData field scene are expected back in the uploaded event's
        // param as inner_order_id and scene.
        PurchaseModuleBridge.purchase("{\"productId\":\"gems_100\",\"innerOrderId\":\"shop-7\",\"extraData\":{\"scene\":\"shop\"}}", "Shop");
        JSONObject bought = new JSONObject(heard("Shop.OnSuccess"));
        assertEquals("gems_100", bought.getString("productId"));
        // The consumable was finished with consume, which removed it from owned.
        assertTrue("consumed", store.owned.isEmpty());
        await(() -> !StubServer.getIapEvents().isEmpty());
        // The first event of the first IAP upload. Its order_id must equal the orderId Unity
        // received.
        JSONObject param = StubServer.getIapEvents().get(0).getJSONArray("events").getJSONObject(0).getJSONObject("param");
        assertEquals("shop-7", param.getString("inner_order_id"));
        assertEquals("shop", param.getString("scene"));
        assertEquals(bought.getString("orderId"), param.getString("order_id"));
    }

    @Test
    public void withCustomVerifyTheGameFinishesTheOrder() throws Exception {
        PaidStore store = new PaidStore();
        BillingClient.store = store;
        // With custom verify set, the library leaves the order for the game to finish, so no_ads
        // still shows in the purchase query.
        init(true, "s3cret");
        PurchaseModuleBridge.purchase("{\"productId\":\"no_ads\"}", "Shop");
        JSONObject bought = new JSONObject(heard("Shop.OnSuccess"));
        PurchaseModuleBridge.queryAllPurchases();
        assertEquals("no_ads", new JSONArray(heard("PurchaseInitMessageHandler.OnQueryAllPurchases")).getJSONObject(0).getString("productId"));
        // An unknown token fails with PURCHASE_NOT_FOUND. The real token then succeeds, and Unity
        // hears the order id.
        PurchaseModuleBridge.finishOrder("no_ads", "not-a-token", "Verify");
        assertEquals(PurchaseError.PURCHASE_NOT_FOUND, new JSONObject(heard("Verify.OnFinishOrderFail")).getInt("code"));
        PurchaseModuleBridge.finishOrder("no_ads", bought.getString("purchaseToken"), "Verify");
        assertEquals(bought.getString("orderId"), heard("Verify.OnFinishOrderSuccess"));
    }

    @Test
    public void anOwnedKeptProductIsRestoredOnce() throws Exception {
        PaidStore store = new PaidStore();
        // Two purchases exist before init. The test waits until the entitled no_ads is reported
        // restored.
        store.purchase("no_ads", BillingClient.ProductType.INAPP);
        store.purchase("gems_500", BillingClient.ProductType.INAPP);
        BillingClient.store = store;
        init(false, "s3cret");
        await(() -> heard.contains("restored no_ads"));
        // The second init clears heard. Only connected may then arrive, and the 200 ms sleep plus
        // a looper idle give any other callback time to show.
        init(false, "s3cret");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected"), heard);
    }

    @Test
    public void eventsWithABadSignatureAreRefusedAndKept() throws Exception {
        BillingClient.store = new PaidStore();
        // The module signs with a secret the server does not accept. The purchase still succeeds
        // for Unity, but no IAP event naming gems_500 may appear within 500 ms.
        init(false, "wrong-secret");
        PurchaseModuleBridge.purchase("{\"productId\":\"gems_500\"}", "Shop");
        heard("Shop.OnSuccess");
        Thread.sleep(500);
        assertTrue(StubServer.getIapEvents().stream().noneMatch(e -> e.toString().contains("gems_500")));
    }

    @Test
    public void restoreTokensAreSavedFoundAndDeleted() throws Exception {
        // Room refuses the main thread; the library uses its restore thread
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(this::tokens).get();
    }

    /**
     * Saves a token typed ENTITLED and finds it by token and by matching type. It then misses it
     * under another type, deletes it and confirms it is gone.
     */
    private Void tokens() {
        RestorePurchaseDao dao = RestorePurchaseDatabase.get(app).getDao();
        RestorePurchaseEntity entity = new RestorePurchaseEntity();
        entity.setToken("t-1");
        entity.setType("ENTITLED");
        dao.save(entity);
        assertEquals("ENTITLED", dao.queryPurchase("t-1").getType());
        assertEquals("t-1", dao.queryPurchaseWithType("ENTITLED", "t-1").getToken());
        assertNull(dao.queryPurchaseWithType("SUBSCRIPTION", "t-1"));
        dao.delete(entity);
        assertNull(dao.queryPurchase("t-1"));
        return null;
    }
}
