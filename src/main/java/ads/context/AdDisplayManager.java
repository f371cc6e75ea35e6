/*
 * Decides when ad activity leads to a config refresh and whether an ad may show, handing the
 * update itself to AdMixer.updateAdConfig. showAd and preloadAd resolve a placement through
 * findShowableAd and record it in AdShowHistory. showAd then asks AlgorithmControl whether the
 * show should trigger a remote request for that ad type. registerLifecycleListeners hooks
 * foreground and background changes once. When no media source is known, it also watches AB user
 * tag changes so a new media source triggers one full refresh. Every path that records history or
 * requests config returns early on low-memory devices.
 */
package ads.context;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.config.model.AlgorithmControl;

import adconfig.AdConfigLoader;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.mixer.AdMixer;
import ads.tracking2.AdShowHistory;
import app.util.ClientIdUtils;
import app.util.MediaSourceChecker;

/**
 * 广告展示管理器
 * 负责管理广告的显示逻辑，包括广告配置刷新、前后台切换监听等功能
 * 实现单例模式，确保全局唯一实例，并支持条件化的广告展示控制
 */
public class AdDisplayManager {

    /**
     * Set by the first registerLifecycleListeners call; later calls return before adding any
     * listener.
     */
    private volatile boolean started = false;

    private static class InstanceHolder {
        private final static AdDisplayManager instance = new AdDisplayManager();

        static AdDisplayManager get() {
            return instance;
        }
    }

    public static AdDisplayManager getInstance() {
        return InstanceHolder.get();
    }

    private AdDisplayManager() {
    }

    /**
     * 根据广告单元ID查找可展示的广告单元信息
     * <p>只有当广告单元存在且类型为激励、插屏或横幅时，才返回该广告单元信息，否则返回null。
     *
     * @param placementId 广告单元ID
     * @return 满足展示条件的广告单元信息，否则返回null
     */
    private AdUnitInfo findShowableAd(String placementId) {
        AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(placementId);
        if (adUnitInfo == null) {
            return null;
        }
        AdType placementType = adUnitInfo.getPlacementType();
        // Any type outside these three yields null, so showAd and preloadAd return without
        // recording anything.
        if (placementType != AdType.REWARDED && placementType != AdType.INTERSTITIAL && placementType != AdType.BANNER) {
            return null;
        }
        return adUnitInfo;
    }

    /**
     * 处理媒体源变更事件
     * <p>当用户标签发生变化时调用，根据其中的媒体源信息执行媒体源同步。
     * @param data 包含用户标签数据的对象，其中 getMediaSource() 方法提供当前的媒体源信息
     */
    private void onMediaSourceChanged(AbUserTagData data) {
        syncMediaSource(data.getMediaSource());
    }

    /**
     * Records the show, then passes the type name to AlgorithmControl.addShowToReqCondition; only
     * a true answer leads to a remote config request limited to that ad type.
     */
    public void showAd(String placementId, Bundle extras) {
        if (ClientIdUtils.isLowMemoryDevice()) {
            return;
        }
        AdUnitInfo adUnitInfo = findShowableAd(placementId);
        if (adUnitInfo == null) {
            return;
        }
        // Recording comes before the condition check, so every showable show reaches AdShowHistory
        // even when no request follows.
        AdShowHistory.getInstance().recordShow(adUnitInfo, extras);

        AdType placementType = adUnitInfo.getPlacementType();
        if (!AlgorithmControl.get().addShowToReqCondition(placementType.getName())) {
            return;
        }
        requestRemoteConfig(AdConfigLoader.AdConfigType.fromAdType(placementType));
    }

    public void registerLifecycleListeners() {
        if (started) {
            return;
        }
        started = true;
        AppStatus.getInstance().addAppStatusListener(new AdSdkContext.ForegroundListener() {
            // Starts at registration time, so a foreground event that arrives before any
            // background event measures from registration.
            long lastBackgroundTime = System.currentTimeMillis();
            @Override
            public void onBackToForeground() {
                super.onBackToForeground();
                // Example: background at 10000 ms and foreground at 70000 ms gives 60000 ms.
                // AlgorithmControl.shouldUpdateOnFg decides on that value, and a true answer
                // requests the full config.
                long backgroundDurationMs = System.currentTimeMillis() - lastBackgroundTime;
                if (!AlgorithmControl.get().shouldUpdateOnFg(backgroundDurationMs)) {
                    return;
                }
                AdDisplayManager.getInstance().requestRemoteConfig(AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL);
            }

            @Override
            public void onBackground() {
                super.onBackground();
                lastBackgroundTime = System.currentTimeMillis();
            }
        });
        // The tag observer is added only when no media source is known at registration;
        // syncMediaSource then handles each tag change.
        if (TextUtils.isEmpty(MediaSourceChecker.getMediaSource())) {
            AbUserTagManager.get().observeAbUserTagChange(config -> onMediaSourceChanged(config));
        }
    }

    /**
     * Returns true for an empty id, an unknown unit, or any type other than REWARDED and
     * INTERSTITIAL. Only those two types ask calcShowTiming, so banners pass here.
     */
    public boolean canShowAd(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return true;
        }
        AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(placementId);
        if (adUnitInfo == null) {
            return true;
        }
        AdType placementType = adUnitInfo.getPlacementType();
        if (placementType != AdType.REWARDED && placementType != AdType.INTERSTITIAL) {
            return true;
        }
        return AlgorithmControl.get().calcShowTiming(placementType.getName());
    }

    /**
     * One-shot: the first AB tag media source that is non-empty and differs from
     * MediaSourceChecker's value triggers a full LOCAL_CONTROL update. It also sets a persisted
     * flag, after which later changes are ignored.
     */
    void syncMediaSource(String mediaSourceFromAbTag) {
        SharedProxy sharedProxy = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication());
        boolean cosMediaSourceUpdated = sharedProxy.getBoolean("cosmos_media_source_updated", false);
        if (!cosMediaSourceUpdated && !TextUtils.isEmpty(mediaSourceFromAbTag) && !mediaSourceFromAbTag.equals(MediaSourceChecker.getMediaSource())) {
            getInstance().requestConfigUpdate(AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL, ConfigTrigger.LOCAL_CONTROL);
            sharedProxy.setBoolean("cosmos_media_source_updated", true);
        }
    }

    /**
     * Tags the update as REMOTE_CONTROL; requestConfigUpdate repeats the low-memory check.
     */
    public void requestRemoteConfig(AdConfigLoader.AdConfigType configType) {
        if (ClientIdUtils.isLowMemoryDevice()) {
            return;
        }
        requestConfigUpdate(configType,ConfigTrigger.REMOTE_CONTROL);
    }

    public void requestConfigUpdate(AdConfigLoader.AdConfigType configType, ConfigTrigger trigger) {
        if (ClientIdUtils.isLowMemoryDevice()) {
            return;
        }
        AdMixer.getInstance().updateAdConfig(configType, trigger);
    }

    /**
     * Marks the unit as last clicked in AdShowHistory; unlike showAd, this path never requests
     * config.
     */
    public void preloadAd(String placementId){
        if (ClientIdUtils.isLowMemoryDevice()) {
            return;
        }
        AdUnitInfo adUnitInfo = findShowableAd(placementId);
        if (adUnitInfo == null) {
            return;
        }
        AdShowHistory.getInstance().markLastClicked(adUnitInfo);
    }
}
