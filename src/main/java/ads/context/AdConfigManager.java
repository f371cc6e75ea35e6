/*
 * Fetches the ad SDK configuration in the background and reports the outcome to an optional
 * ConfigCallback. init must run first, because every ConfigSource built here is given the stored
 * AdConfigSettings and AbCenterHelper. The app-enter fetch tries a chain of sources in order:
 * remote, then backup, then default. When DebugSettings forces local mode, the chain holds only
 * the local source. The fetch stops at the first non-null result. refreshConfig asks only the
 * remote source, with a longer timeout, and is skipped entirely in force-local mode. Fetches run
 * on the IO thread, and callbacks are posted to the single thread.
 */
package ads.context;

import androidx.annotation.Nullable;

import configsource.BackupConfigSource;
import configsource.ConfigSource;
import configsource.DefaultConfigSource;
import configsource.LocalConfigSource;
import configsource.RemoteConfigSource;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import adconfig.AdConfigLoader;
import ads.core.AdManager;
import ads.mixer.AdConfigSettings;
import debug.DebugSettings;

/**
 * 广告配置管理器
 * 负责获取广告SDK的配置，依次尝试远程配置、备用配置和默认配置，失败时回退到下一个来源
 * 强制本地模式下只使用本地配置，结果在单线程上回调
 */
public class AdConfigManager {
    /**
     * Per fetch, a non-null callback gets exactly one of onSuccess or onError, run on the thread
     * used by ThreadUtils.runOnSingleThread.
     */
    public interface ConfigCallback {
        void onSuccess(AdConfigResult result);

        void onError(Throwable throwable);
    }

    private final String tag = "ADSDK_AdConfigManager";

    private AbCenterHelper abCenterHelper;
    /**
     * Volatile, so a thread that reads true also sees the config and abCenterHelper that init
     * wrote before it.
     */
    private volatile boolean initialized;

    private AdConfigSettings config;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final AdConfigManager instance = new AdConfigManager();

        static AdConfigManager get() {
            return instance;
        }
    }

    public static AdConfigManager getInstance() {
        return InstanceHolder.get();
    }

    private AdConfigManager() {
    }

    /**
     * Each factory builds a fresh source per fetch from the current config and abCenterHelper, so
     * they all depend on init having run.
     */
    private ConfigSource createDefaultSource() {
        return new DefaultConfigSource(config, abCenterHelper);
    }

    private ConfigSource createBackupSource() {
        return new BackupConfigSource(config, abCenterHelper);
    }

    private ConfigSource createRemoteSource() {
        return new RemoteConfigSource(config, abCenterHelper);
    }

    private ConfigSource createForceLocalSource() {
        return new LocalConfigSource(config, abCenterHelper);
    }

    private void fetchConfigWithFallback(final AbUserTagData tagData, @Nullable ConfigCallback callback) {
        // The app-enter chain gives the remote source 3 * 1000 = 3000 ms, a tenth of
        // refreshConfig's 30000 ms, and sets no domainId.
        final AdRequestContext requestContext = new AdRequestContext.Builder()
                .timeout(3 * 1000)
                .requestId(UUID.randomUUID().toString())
                .showLog(LogUtil.isShowLog())
                .configType(AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL)
                .trigger(ConfigTrigger.INIT.getValue())
                .build();

        // Only the remote source receives the request context; backup and default fetch with the
        // tag data alone.
        final List<ConfigSource> chain = DebugSettings.getInstance().isForceLocal()
                ? Collections.singletonList(createForceLocalSource())
                : Arrays.asList(
                createRemoteSource().withRequestContext(requestContext),
                createBackupSource(),
                createDefaultSource());

        Throwable lastError = null;
        for (ConfigSource source : chain) {
            try {
                AdConfigResult adConfigResult = source.fetch(tagData);
                // A null result is not an error: the loop moves on without touching lastError.
                // Example: remote throws, backup and default return null, so onError receives the
                // remote exception.
                if (adConfigResult != null) {
                    notifySuccess(adConfigResult, callback);
                    return;
                }
            } catch (Throwable e) {
                lastError = e;
                LogUtil.e(tag, source.getName() + ": " + e.getMessage());
            }
        }
        notifyError(callback, lastError);
    }

    private void fetchConfigAsync(@Nullable ConfigCallback callback) {
        // The tag data is generated on the calling thread before the hop to the IO thread, and
        // that captured object is what the fetch uses.
        final AbUserTagData tagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnIOThread(() -> fetchConfigWithFallback(tagData, callback));
    }

    /**
     * Refresh path: a single remote source with the current domainId and the caller's type and
     * trigger; no fallback, and a thrown error is not logged here.
     */
    private void fetchConfigRemote(AdConfigLoader.AdConfigType configType, ConfigTrigger trigger, final AbUserTagData tagData, @Nullable ConfigCallback callback) {
        final AdRequestContext requestContext = new AdRequestContext.Builder()
                .timeout(30 * 1000)
                .requestId(UUID.randomUUID().toString())
                .domainId(AdManager.getInstance().getDomainId())
                .showLog(LogUtil.isShowLog())
                .configType(configType)
                .trigger(trigger.getValue())
                .build();

        final ConfigSource source = createRemoteSource()
                .withRequestContext(requestContext);

        Throwable lastError = null;
        try {
            AdConfigResult adConfigResult = source.fetch(tagData);
            if (adConfigResult != null) {
                notifySuccess(adConfigResult, callback);
                return;
            }
        } catch (Throwable e) {
            lastError = e;
        }
        notifyError(callback, lastError);
    }

    private void notifyError(@Nullable ConfigCallback callback, Throwable lastError) {
        ThreadUtils.runOnSingleThread(() -> {
            // When nothing was thrown, as when every source returned null, a generic Throwable
            // with message config get error is reported.
            Throwable error = lastError != null ? lastError : new Throwable("config get error");
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    private void notifySuccess(AdConfigResult result, @Nullable ConfigCallback callback) {
        ThreadUtils.runOnSingleThread(() -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    public void fetchOnAppEnterFront(@Nullable ConfigCallback callback) {
        // The fallback fetch runs as the task registered with AdRelyTaskManager under
        // task_key_app_enter_front.
        AdRelyTaskManager.getInstance().dealTask("task_key_app_enter_front", () -> fetchConfigAsync(callback));
    }

    public void init(AdConfigSettings config) {
        this.config = config;
        abCenterHelper = new AbCenterHelper(
                config.getApplication(),
                AbCenterHelper.From.AD_SDK)
                .setShowLog(config.isShowLog());
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void refreshConfig(AdConfigLoader.AdConfigType configType, @Nullable ConfigCallback callback, ConfigTrigger trigger) {
        // In force-local mode the refresh returns without ever invoking the callback.
        if (DebugSettings.getInstance().isForceLocal()) {
            LogUtil.i(tag, "forceLocal not update adConfig");
            return;
        }
        final AbUserTagData tagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnIOThread(() -> fetchConfigRemote(configType, trigger, tagData, callback));
    }
}
