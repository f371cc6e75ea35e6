/*
 * Starts the purchase manager once from the config's product lists, key pair and flags, unless the
 * config asks for a delayed start. The restore listener and the connection callback each log their
 * event and pass it to the config's ModuleCallback when one is set. initManager is the public way
 * to start PurchaseManager with parameters built elsewhere.
 */
package app.module;

import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.ConnectedCallback;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

public class PurchaseModule {

    private static volatile boolean sInitialized;

    private static void initPurchase(ModuleConfig config) {
        // With delayInit the method returns before building anything, yet init still sets
        // sInitialized. Later init calls then do nothing, and only initManager can start the
        // manager.
        if (config.isDelayInit()) {
            Logger.info("PurchaseModule", "init PurchaseModule delay");
            return;
        }

        final ModuleCallback callback = config.getCallback();

        PurchaseInitParameter initParameter = new PurchaseInitParameter.Builder(config.getContext())
                .setSubscriptionProductList(config.getSubscriptionProductList())
                .setEntitledProductList(config.getEntitledProductList())
                .setConsumableProductList(config.getConsumableProductList())
                .setIapKeyId(config.getIapKeyId())
                .setIapSecret(config.getIapSecret())
                .setShowLog(config.isShowLog())
                .setDebug(config.isDebug())
                .setCustomVerify(config.isCustomVerify())
                .setProductionId(config.getProductionId())
                .setPurchaseRestoredListener(pd -> {
                    Logger.info("PurchaseModule", "onPurchaseRestored: " + pd);
                    if (callback != null) {
                        callback.onPurchaseRestored(pd);
                    }
                })
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onFail(PurchaseError e) {
                        Logger.info("PurchaseModule", "onPurchaseInitFail: " + e);
                        if (callback != null) {
                            callback.onPurchaseInitFail(e);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Logger.info("PurchaseModule", "onPurchaseInitSuccess");
                        if (callback != null) {
                            callback.onPurchaseInitSuccess();
                        }
                    }
                })
                .build();
        // Both this path and a delayed start end in initManager, the one call into
        // PurchaseManager.init.
        initManager(initParameter);
    }

    static void init(ModuleConfig config) {
        try {
            if (sInitialized) {
                return;
            }

            // A Throwable from the builder or from PurchaseManager.init is logged and leaves
            // sInitialized false.
            PurchaseModule.initPurchase(config);
            sInitialized = true;
        } catch (Throwable e) {
            Logger.error("PurchaseModule", "init PurchaseModule error", e);
        }
    }

    /**
     * 懒初始化
     */
    public static void initManager(PurchaseInitParameter initParameter) {
        PurchaseManager.init(initParameter);
    }
}
