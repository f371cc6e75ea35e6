/*
 * Starts PurchaseModule from a ModuleConfig that lists one consumable and one subscription
 * product. It then waits for the module to report through the kit callback. The success callback
 * reads PurchaseManager.getProducts() at the moment it fires. That means the final assertion
 * proves the product list is already filled when success is reported, not later.
 */
package app.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import config.ModuleCallback;
import config.ModuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.KitReset;

/** Purchase starts from the kit config and reports to the kit callback. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseModuleTest {
    @Test
    public void purchaseStartsFromTheKitConfigAndListsItsProducts() throws Exception {
        KitReset.reset();
        List<String> heard = new ArrayList<>();
        PurchaseModule.init(new ModuleConfig.Builder("vita", RuntimeEnvironment.getApplication())
                .consumableProductList(Arrays.asList("gems_100"))
                .subscriptionProductList(Arrays.asList("vip_month"))
                .callback(new ModuleCallback() {
                    public void onAdInitSuccess() {}
                    public void onAdInitError(AdError adError) {}
                    public void onAnalyzeInitSuccess() {}
                    public void onPushInitSuccess() {}
                    // Products are read inside the callback, so an empty list at this moment would
                    // leave only "success" and fail the assertion.
                    public void onPurchaseInitSuccess() {
                        heard.add("success");
                        for (com.drarania.purchase.ProductData product : PurchaseManager.getProducts()) {
                            heard.add(product.getProductId());
                        }
                    }
                    public void onPurchaseRestored(PurchaseData purchaseData) {}
                    // On failure "success" never arrives, so the loop runs all 500 rounds and the
                    // assertion fails.
                    public void onPurchaseInitFail(PurchaseError error) {
                        heard.add("fail");
                    }
                    public void onUserTagInitSuccess() {}
                    public void onGrtInitSuccess() {}
                    public void onAbTestInit(Map<String, Object> configs) {}
                    public void onAbTestRemoteConfigResult() {}
                    public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> configs) {}
                }).build());
        // Idles the main looper each round, for up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !heard.contains("success"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // containsAll ignores order and extra entries, so the check passes whatever order the
        // products come back in.
        assertTrue("the success comes with the product list", heard.containsAll(Arrays.asList("success", "gems_100", "vip_month")));
    }
}
