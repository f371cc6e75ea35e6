/*
 * Carries the kit's startup settings from a Builder to each module. The config keeps the Builder
 * itself, so its getters read the builder's fields live. Several getters read fields with other
 * names: isAdTestMode returns debug, isDelayInit returns lateInitPurchase, getIapKeyId and
 * getGrtKey both return analyzeKeyId, and the four user-tag getters return the fixed and variable
 * tag maps. build() is the only place a value is checked, and it refuses debug mode when the app
 * is not debuggable.
 */
package config;

import android.app.Application;
import android.content.Context;

import app.util.AppInfoUtils;

import java.util.List;
import java.util.Map;

/** The kit's settings from Unity's initialize call, which each module reads. */
public class ModuleConfig {
    /**
     * This builder is shared, not copied, so setters called on it after build() change what this
     * config returns.
     */
    private final Builder b;

    private ModuleConfig(Builder builder) {
        b = builder;
    }

    public Context getContext() {
        return b.context;
    }

    public String getProductionId() {
        return b.productionId;
    }

    public ModuleCallback getCallback() {
        return b.callback;
    }

    public boolean isDebug() {
        return b.debug;
    }

    public boolean isShowLog() {
        return b.showLog;
    }

    /** The ad networks serve test ads in a debug build. */
    public boolean isAdTestMode() {
        // This has no field of its own, so switching debug on the builder switches test ads as
        // well.
        return b.debug;
    }

    public boolean isUpdateByAccountId() {
        return b.updateByAccountId;
    }

    public List<String> getFilterGroupKeyList() {
        return b.filterGroupKeyList;
    }

    /** Purchase starts later, from the game's late-init call. */
    public boolean isDelayInit() {
        return b.lateInitPurchase;
    }

    public List<String> getSubscriptionProductList() {
        return b.subscriptionProductList;
    }

    public List<String> getEntitledProductList() {
        return b.entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return b.consumableProductList;
    }

    /** The IAP events are signed with the analytics key pair. */
    public String getIapKeyId() {
        return b.analyzeKeyId;
    }

    /**
     * Returns analyzeSecret, which pairs with the analyzeKeyId returned by getIapKeyId.
     */
    public String getIapSecret() {
        return b.analyzeSecret;
    }

    public boolean isCustomVerify() {
        return b.purchaseCustomVerify;
    }

    /** The app key of the kit's servers (GRT, user tags): the analytics key id. */
    public String getGrtKey() {
        return b.analyzeKeyId;
    }

    /**
     * A boolean flag read from grtChannelRule.
     */
    public boolean getGrtChannel() {
        return b.grtChannelRule;
    }

    /** The game's fixed tags, set whatever is stored. */
    public Map<String, String> getUserTagsPersistent() {
        return b.fixedTags;
    }

    public Map<String, List<String>> getUserTagsForced() {
        // The list-valued counterpart of getUserTagsPersistent, read from fixedListTags.
        return b.fixedListTags;
    }

    /** The game's variable tags, set only where nothing is stored. */
    public Map<String, String> getUserTagsOptional() {
        return b.variableTags;
    }

    public Map<String, List<String>> getUserTagsDefault() {
        // The list-valued counterpart of getUserTagsOptional, read from variableListTags.
        return b.variableListTags;
    }

    public static class Builder {
        /**
         * productionId and context are final and are set only by the constructor. Every other
         * field starts at null, false or 0 until its setter runs.
         */
        private final String productionId;
        private final Context context;
        private boolean debug;
        private boolean showLog;
        private String analyzeKeyId;
        private String analyzeSecret;
        private boolean updateByAccountId;
        private boolean switchAdConfig;
        private boolean grtChannelRule;
        private long firstOpenTime;
        private List<String> filterGroupKeyList;
        private boolean purchaseCustomVerify;
        private boolean lateInitPurchase;
        private List<String> entitledProductList;
        private List<String> consumableProductList;
        private List<String> subscriptionProductList;
        private Map<String, String> variableTags;
        private Map<String, List<String>> variableListTags;
        private Map<String, String> fixedTags;
        private Map<String, List<String>> fixedListTags;
        private ModuleCallback callback;

        /**
         * Neither argument is checked here. build() uses context only when debug is true, so a
         * null context fails there only in that case.
         */
        public Builder(String productionId, Context context) {
            this.productionId = productionId;
            this.context = context;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder showLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder analyzeKeyId(String analyzeKeyId) {
            this.analyzeKeyId = analyzeKeyId;
            return this;
        }

        public Builder analyzeSecret(String analyzeSecret) {
            this.analyzeSecret = analyzeSecret;
            return this;
        }

        public Builder updateByAccountId(boolean updateByAccountId) {
            this.updateByAccountId = updateByAccountId;
            return this;
        }

        public Builder switchAdConfig(boolean switchAdConfig) {
            this.switchAdConfig = switchAdConfig;
            return this;
        }

        public Builder grtChannelRule(boolean grtChannelRule) {
            this.grtChannelRule = grtChannelRule;
            return this;
        }

        public Builder firstOpenTime(long firstOpenTime) {
            this.firstOpenTime = firstOpenTime;
            return this;
        }

        public Builder filterGroupKeyList(List<String> filterGroupKeyList) {
            this.filterGroupKeyList = filterGroupKeyList;
            return this;
        }

        public Builder purchaseCustomVerify(boolean purchaseCustomVerify) {
            this.purchaseCustomVerify = purchaseCustomVerify;
            return this;
        }

        public Builder lateInitPurchase(boolean lateInitPurchase) {
            this.lateInitPurchase = lateInitPurchase;
            return this;
        }

        /**
         * Lists and maps are stored by reference, and the built config reads them through this
         * same builder. Edits to them after build therefore show through the getters.
         */
        public Builder entitledProductList(List<String> entitledProductList) {
            this.entitledProductList = entitledProductList;
            return this;
        }

        public Builder consumableProductList(List<String> consumableProductList) {
            this.consumableProductList = consumableProductList;
            return this;
        }

        public Builder subscriptionProductList(List<String> subscriptionProductList) {
            this.subscriptionProductList = subscriptionProductList;
            return this;
        }

        public Builder variableTags(Map<String, String> variableTags) {
            this.variableTags = variableTags;
            return this;
        }

        public Builder variableListTags(Map<String, List<String>> variableListTags) {
            this.variableListTags = variableListTags;
            return this;
        }

        public Builder fixedTags(Map<String, String> fixedTags) {
            this.fixedTags = fixedTags;
            return this;
        }

        public Builder fixedListTags(Map<String, List<String>> fixedListTags) {
            this.fixedListTags = fixedListTags;
            return this;
        }

        public Builder callback(ModuleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** A release build may not run the kit in debug mode (the check of KitInitParams.build). */
        public ModuleConfig build() {
            // The check short-circuits on debug, so the app is inspected only when debug is true.
            // For example, debug(true) in a release APK throws a RuntimeException, and no config
            // is made.
            if (debug && AppInfoUtils.isNotDebuggable((Application) context.getApplicationContext())) {
                throw new RuntimeException("Apk is release，But isDebug = true，the correct isDebug must be false");
            }
            return new ModuleConfig(this);
        }
    }
}
