/*
 * Gathers the kit's startup settings into one object. Callers create a Builder with a production
 * id and a Context, chain setters in any order, then call build(), which checks the required
 * values and only then runs the private constructor that copies every Builder field across. The
 * constructor is private and only build calls it, so every instance has passed those checks. The
 * built object offers getters but no setters, though its maps and lists are the caller's own
 * objects, shared by reference rather than copied.
 */
package app.init;

import android.content.Context;
import android.text.TextUtils;

import app.analyze.AnalyzeConfig;
import app.store.StoreConfig;
import app.util.AppInfoUtils;
import com.minovex.push.notification.PushConfig;
import config.ModuleCallback;

import java.util.List;
import java.util.Map;

public class KitInitParams {

    //====================== 基础部分，不可为空 ======================
    private String productionId;
    /**
     * Holds the application context fetched in the Builder constructor, not the object the caller
     * passed, so an Activity given to the Builder is not what getContext returns.
     */
    private Context context;
    //====================== 基础部分，不可为空 ======================

    /**
     * SDK Debug开启/关闭, 生产环境必须为 false
     */
    private boolean isDebug;
    /**
     * 是否打印log
     */
    private boolean isShowLog;

    /**
     * These three flags are only stored here and returned by their getters; each is false unless
     * the matching Builder setter was called, because the Builder field starts at false and is
     * copied as is.
     */
    private boolean isUpdateByAccountId;
    private boolean isSwitchAdConfig;

    private boolean isGRTChannelRule;

    /**
     * 第一次安装时间。
     */
    private long firstOpenTime;

    /**
     * 变量用户标签
     */
    private Map<String, String> variableTags;
    /**
     * List-valued counterpart of variableTags; it is null whenever setVariableListTags was never
     * called, so readers must handle a missing map.
     */
    private Map<String, List<String>> variableListTags;
    /**
     * 固定用户标签
     */
    private Map<String, String> fixedTags;
    private Map<String, List<String>> fixedListTags;

    private String analyzeKeyId;
    private String analyzeSecret;
    private String analyzeAfDevKey;
    private String analyzeTTAppId;
    private String analyzeTTAppSecret;
    private String pushApiKey;
    private String pushSecret;
    private int smallIconResId;
    private String smallIconBgColor;
    /**
     * 自定义过滤key的前缀
     */
    private List<String> filterGroupKeyList;
    // algorithm 等待时长
    private long adAlgorithmTimeOut;
    // 商品类型
    private List<String> entitledProductList;
    /**
     * The three product lists are told apart only by which setter filled them; nothing here checks
     * that an id appears in just one list or that a list is non-empty.
     */
    private List<String> consumableProductList;
    private List<String> subscriptionProductList;
    // 是否自行验证订单
    private boolean isPurchaseCustomVerify;

    // 是否延迟初始化内购
    private boolean isLateInitPurchase;
    private AnalyzeConfig analyzeConfig;
    private PushConfig pushConfig;
    private StoreConfig storeConfig;
    /**
     * May be null when setInitCallback was never called, so code that reads getInitCallback must
     * check it before invoking any ModuleCallback method.
     */
    private ModuleCallback initCallback;

    //===================== Getter =====================

    public boolean isDebug() {
        // True only if the build-time check passed with isNotDebuggable returning false for the
        // application; an app for which isNotDebuggable is true can never produce an instance with
        // this set.
        return isDebug;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public String getProductionId() {
        // Never null or empty in a built instance, because build rejects it with
        // TextUtils.isEmpty.
        return productionId;
    }

    /**
     * Never null for a built instance, since build rejects a null context.
     */
    public Context getContext() {
        return context;
    }

    public boolean isUpdateByAccountId() {
        return isUpdateByAccountId;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public boolean isGRTChannelRule() {
        return isGRTChannelRule;
    }

    /**
     * May be null when the matching setter was never called; the same holds for the other list and
     * map getters.
     */
    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public boolean isPurchaseCustomVerify() {
        return isPurchaseCustomVerify;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    public long getFirstOpenTime() {
        // Always above zero in a built instance, since build throws for zero or below; no unit or
        // upper bound is enforced.
        return firstOpenTime;
    }

    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }


    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public ModuleCallback getInitCallback() {
        return initCallback;
    }
    //===================== Getter =====================

    //===================== 组包 =====================
    private KitInitParams(Builder builder) {
        // Runs only from build, after validation. Each value is read through the Builder's private
        // static accessors, so adding an option means a Builder field, its setter, an accessor, a
        // field here and a copy line here; leaving out the copy line keeps the new field at its
        // Java default.
        this.productionId = Builder.getProductionId(builder);
        this.context = Builder.getContext(builder);
        this.isDebug = Builder.isDebug(builder);
        this.isShowLog = Builder.isShowLog(builder);
        this.isUpdateByAccountId = Builder.isUpdateByAccountId(builder);
        this.isSwitchAdConfig = Builder.isSwitchAdConfig(builder);
        this.isGRTChannelRule = Builder.isGRTChannelRule(builder);

        this.firstOpenTime = Builder.getFirstOpenTime(builder);
        this.variableTags = Builder.getVariableTags(builder);
        this.variableListTags = Builder.getVariableListTags(builder);
        this.fixedTags = Builder.getFixedTags(builder);
        this.fixedListTags = Builder.getFixedListTags(builder);

        this.analyzeKeyId = Builder.getAnalyzeKeyId(builder);
        this.analyzeSecret = Builder.getAnalyzeSecret(builder);
        this.analyzeAfDevKey = Builder.getAnalyzeAfDevKey(builder);
        this.pushApiKey = Builder.getPushApiKey(builder);
        this.pushSecret = Builder.getPushSecret(builder);
        this.smallIconResId = Builder.getSmallIconResId(builder);
        this.smallIconBgColor = Builder.getSmallIconBgColor(builder);
        this.filterGroupKeyList = Builder.getFilterGroupKeyList(builder);
        this.adAlgorithmTimeOut = Builder.getAdAlgorithmTimeOut(builder);
        this.entitledProductList = Builder.getEntitledProductList(builder);
        this.consumableProductList = Builder.getConsumableProductList(builder);
        this.subscriptionProductList = Builder.getSubscriptionProductList(builder);
        this.isPurchaseCustomVerify = Builder.isPurchaseCustomVerify(builder);
        this.isLateInitPurchase = Builder.isLateInitPurchase(builder);
        this.analyzeConfig = Builder.getAnalyzeConfig(builder);
        this.pushConfig = Builder.getPushConfig(builder);
        this.storeConfig = Builder.getStoreConfig(builder);
        this.initCallback = Builder.getInitCallback(builder);
        this.analyzeTTAppId = Builder.getAnalyzeTTAppId(builder);
        this.analyzeTTAppSecret = Builder.getAnalyzeTTAppSecret(builder);
    }

    /**
     * Mutable collector for the options. productionId and context are fixed in the constructor;
     * every other field starts at its Java default (false, 0 or null) and can be set in any order,
     * with a repeated setter call replacing the earlier value. Setters return this for chaining.
     */
    public static class Builder {
        private final String productionId;
        private final Context context;

        private boolean isDebug;
        private boolean isShowLog;
        private boolean isUpdateByAccountId;
        private boolean isSwitchAdConfig;
        private boolean isGRTChannelRule;

        private long firstOpenTime;
        private Map<String, String> variableTags;
        private Map<String, List<String>> variableListTags;
        private Map<String, String> fixedTags;
        private Map<String, List<String>> fixedListTags;

        private String analyzeKeyId;
        private String analyzeSecret;
        private String analyzeAfDevKey;
        private String pushApiKey;
        private String pushSecret;
        private int smallIconResId;
        private String smallIconBgColor;
        private List<String> filterGroupKeyList;
        private long adAlgorithmTimeOut;
        private String analyzeTTAppId;
        private String analyzeTTAppSecret;

        private List<String> entitledProductList;
        private List<String> consumableProductList;
        private List<String> subscriptionProductList;
        private boolean isPurchaseCustomVerify;
        private boolean isLateInitPurchase;

        public Builder(String productionId, Context context) {
            this.productionId = productionId;
            // Calling getApplicationContext here means a null context argument throws
            // NullPointerException at construction, before build runs, and the builder keeps the
            // application context rather than a possibly short-lived one.
            this.context = context.getApplicationContext();
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            isShowLog = showLog;
            return this;
        }

        public Builder setUpdateByAccountId(boolean updateByAccountId) {
            isUpdateByAccountId = updateByAccountId;
            return this;
        }

        public Builder setSwitchAdConfig(boolean switchAdConfig) {
            isSwitchAdConfig = switchAdConfig;
            return this;
        }

        public Builder setGRTChannelRule(boolean GRTChannelRule) {
            isGRTChannelRule = GRTChannelRule;
            return this;
        }

        /**
         * Required: zero, the default when this is never called, and negative values both make
         * build throw, so call it with a positive value before build.
         */
        public Builder setFirstOpenTime(long firstOpenTime) {
            this.firstOpenTime = firstOpenTime;
            return this;
        }

        public Builder setVariableTags(Map<String, String> variableTags) {
            this.variableTags = variableTags;
            return this;
        }

        public Builder setVariableListTags(Map<String, List<String>> variableListTags) {
            this.variableListTags = variableListTags;
            return this;
        }

        public Builder setFixedTags(Map<String, String> fixedTags) {
            this.fixedTags = fixedTags;
            return this;
        }

        public Builder setFixedListTags(Map<String, List<String>> fixedListTags) {
            this.fixedListTags = fixedListTags;
            return this;
        }

        /**
         * Stored as given, with no unit conversion or range check; negative values pass build
         * unchanged.
         */
        public Builder setAdAlgorithmTimeOut(long adAlgorithmTimeOut) {
            this.adAlgorithmTimeOut = adAlgorithmTimeOut;
            return this;
        }

        public Builder setFilterGroupKeyList(List<String> filterGroupKeyList) {
            this.filterGroupKeyList = filterGroupKeyList;
            return this;
        }

        public Builder setEntitledProductList(List<String> products) {
            this.entitledProductList = products;
            return this;
        }

        public Builder setConsumableProductList(List<String> products) {
            this.consumableProductList = products;
            return this;
        }

        public Builder setSubscriptionProductList(List<String> products) {
            this.subscriptionProductList = products;
            return this;
        }

        public Builder setPurchaseCustomVerify(boolean purchaseCustomVerify) {
            isPurchaseCustomVerify = purchaseCustomVerify;
            return this;
        }

        public Builder setLateInitPurchase(boolean lateInitPurchase) {
            isLateInitPurchase = lateInitPurchase;
            return this;
        }

        /**
         * The callback is only stored and exposed through getInitCallback; nothing in this class
         * invokes it.
         */
        public Builder setInitCallback(ModuleCallback initCallback) {
            this.initCallback = initCallback;
            return this;
        }

        /**
         * Checks run in a fixed order: context, productionId, firstOpenTime, then the debug rule.
         * The first failure throws, so a builder with several problems reports only the first.
         * Each successful call returns a new KitInitParams that shares the same maps and lists.
         */
        public KitInitParams build() {

            if (context == null) {
                throw new NullPointerException("context must set, use Builder(Context context)");
            }
            if (TextUtils.isEmpty(productionId)) {
                throw new IllegalArgumentException("productionId must set, use setProductionId(String productionId)");
            }
            // A zero or negative value throws NullPointerException, unlike the empty productionId
            // case, which throws IllegalArgumentException; callers that catch by type need to
            // handle both.
            if (firstOpenTime <= 0) {
                throw new NullPointerException("installTime must set, use setInstallTime(long installTime)");
            }
            // release 包不允许开启 debug
            if (AppInfoUtils.isNotDebuggable((android.app.Application) context.getApplicationContext()) && isDebug) {
                // Reached only when isDebug is true and isNotDebuggable reports true. The cast in
                // the condition needs getApplicationContext to return an android.app.Application,
                // or ClassCastException is thrown first. Because isNotDebuggable is the left
                // operand of &&, it is called even when isDebug is false.
                throw new RuntimeException("Apk is release，But isDebug = true，the correct isDebug must be false");
            }
            return new KitInitParams(this);
        }


        private AnalyzeConfig analyzeConfig;

        private PushConfig pushConfig;

        private StoreConfig storeConfig;
        private ModuleCallback initCallback;

        /**
         * This and the following private static accessors only return the Builder's field; the
         * KitInitParams constructor is their sole caller.
         */
        private static String getProductionId(Builder builder) {
            return builder.productionId;
        }

        private static Context getContext(Builder builder) {
            return builder.context;
        }

        private static boolean isDebug(Builder builder) {
            return builder.isDebug;
        }

        private static boolean isShowLog(Builder builder) {
            return builder.isShowLog;
        }

        private static boolean isUpdateByAccountId(Builder builder) {
            return builder.isUpdateByAccountId;
        }

        private static boolean isSwitchAdConfig(Builder builder) {
            return builder.isSwitchAdConfig;
        }

        private static boolean isGRTChannelRule(Builder builder) {
            return builder.isGRTChannelRule;
        }

        private static long getFirstOpenTime(Builder builder) {
            return builder.firstOpenTime;
        }

        private static Map<String, String> getVariableTags(Builder builder) {
            return builder.variableTags;
        }

        private static Map<String, List<String>> getVariableListTags(Builder builder) {
            return builder.variableListTags;
        }

        private static Map<String, String> getFixedTags(Builder builder) {
            return builder.fixedTags;
        }

        private static Map<String, List<String>> getFixedListTags(Builder builder) {
            return builder.fixedListTags;
        }

        private static String getAnalyzeKeyId(Builder builder) {
            return builder.analyzeKeyId;
        }

        private static String getAnalyzeSecret(Builder builder) {
            return builder.analyzeSecret;
        }

        private static String getAnalyzeAfDevKey(Builder builder) {
            return builder.analyzeAfDevKey;
        }

        private static String getAnalyzeTTAppId(Builder builder) {
            return builder.analyzeTTAppId;
        }

        private static String getAnalyzeTTAppSecret(Builder builder) {
            return builder.analyzeTTAppSecret;
        }

        private static String getPushApiKey(Builder builder) {
            return builder.pushApiKey;
        }

        private static String getPushSecret(Builder builder) {
            return builder.pushSecret;
        }

        private static int getSmallIconResId(Builder builder) {
            return builder.smallIconResId;
        }

        private static String getSmallIconBgColor(Builder builder) {
            return builder.smallIconBgColor;
        }

        private static List<String> getFilterGroupKeyList(Builder builder) {
            return builder.filterGroupKeyList;
        }

        private static long getAdAlgorithmTimeOut(Builder builder) {
            return builder.adAlgorithmTimeOut;
        }

        private static List<String> getEntitledProductList(Builder builder) {
            return builder.entitledProductList;
        }

        private static List<String> getConsumableProductList(Builder builder) {
            return builder.consumableProductList;
        }

        private static List<String> getSubscriptionProductList(Builder builder) {
            return builder.subscriptionProductList;
        }

        private static boolean isPurchaseCustomVerify(Builder builder) {
            return builder.isPurchaseCustomVerify;
        }

        private static boolean isLateInitPurchase(Builder builder) {
            return builder.isLateInitPurchase;
        }

        private static AnalyzeConfig getAnalyzeConfig(Builder builder) {
            return builder.analyzeConfig;
        }

        private static PushConfig getPushConfig(Builder builder) {
            return builder.pushConfig;
        }

        private static StoreConfig getStoreConfig(Builder builder) {
            return builder.storeConfig;
        }

        private static ModuleCallback getInitCallback(Builder builder) {
            return builder.initCallback;
        }
    }


    @Override
    public String toString() {
        // Lists one option per line, covering every stored field except context, initCallback,
        // analyzeConfig, pushConfig and storeConfig. Maps and lists print through their own
        // toString, and null values appear as the text null through string concatenation.
        return "KitInitParams{" +
                "\nproductionId = '" + productionId + "" +
                "\nisDebug = " + isDebug +
                "\nisShowLog = " + isShowLog +
                "\nisUpdateByAccountId = " + isUpdateByAccountId +
                "\nisSwitchAdConfig = " + isSwitchAdConfig +
                "\nisGRTChannelRule = " + isGRTChannelRule +
                "\nfirstOpenTime = " + firstOpenTime +
                "\nvariableTags = " + variableTags +
                "\nvariableListTags = " + variableListTags +
                "\nfixedTags = " + fixedTags +
                "\nfixedListTags = " + fixedListTags +
                "\nanalyzeKeyId = '" + analyzeKeyId + "'" +
                "\nanalyzeSecret = '" + analyzeSecret + "'" +
                "\nanalyzeAfDevKey = '" + analyzeAfDevKey + "'" +
                "\nanalyzeTTAppId = '" + analyzeTTAppId + "'" +
                "\nanalyzeTTAppSecret = '" + analyzeTTAppSecret + "'" +
                "\npushApiKey = '" + pushApiKey + "'" +
                "\npushSecret = '" + pushSecret + "'" +
                "\nsmallIconResId = " + smallIconResId +
                "\nsmallIconBgColor = '" + smallIconBgColor + "'" +
                "\nfilterGroupKeyList = " + filterGroupKeyList +
                "\nadAlgorithmTimeOut = " + adAlgorithmTimeOut +
                "\nentitledProductList = " + entitledProductList +
                "\nconsumableProductList = " + consumableProductList +
                "\nsubscriptionProductList = " + subscriptionProductList +
                "\nisPurchaseCustomVerify = " + isPurchaseCustomVerify +
                "\nisLateInitPurchase = " + isLateInitPurchase +
                "\n}";
    }
    //===================== 组包 =====================
}
