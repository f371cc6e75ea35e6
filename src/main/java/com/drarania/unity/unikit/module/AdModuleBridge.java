/*
 * Relays calls from Unity scripts to AdModule, posting most of them onto the UI thread, and sends
 * results back to Unity through UnityUtil.unitySendMessage. Replies are either "true"/"false"
 * followed by a callback id, or JSON built from AdFilledData and AdUnitInfo. Banner layout is kept
 * in static state shared by all calls. setBannerSize records a BannerSize per placement, and
 * showBanner reads it to size one reusable container added to the activity content. The margin it
 * applies is cached for getBannerOffsetPixel. pause, resume and destroy forward to AdModule and
 * then toggle that container's visibility.
 */
package com.drarania.unity.unikit.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.drarania.unity.unikit.R;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.mixer.AdFilledData;
import ads.mixer.AdUnitInfo;

import app.module.AdModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件说明 unity 桥接类
 */
public class AdModuleBridge {
  /**
   * Game object that receives the SDK init success and error callbacks.
   */
  private static final String UNITY_MESSAGE_RECEIVER = "EventCallback_Listener";

  /** banner广告大小缓存 */
  private static Map<String, BannerSize> sBannerSizeMap = new ConcurrentHashMap<>();

  /**
   * Final banner margin in pixels, including any safe-area inset. It is volatile because it is
   * written inside a UI-thread task and read by getBannerOffsetPixel without posting.
   */
  private static volatile int sCacheOffsetPx;

  /**
   * One banner container reused across showBanner calls; it is replaced only when the current
   * activity differs from the one it was created in.
   */
  private static ViewGroup sBannerViewGroup;

  /** 广告填充数据 转换为 json */
  private static JSONObject convertAdFilledDataToJSONObject(AdFilledData adFilledData) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("PlacementId", adFilledData.getPlacementId());
      jsonObject.put("Position", adFilledData.getPosition());
      // Platform and AdType are written as their name field rather than as the objects themselves.
      jsonObject.put("Platform", adFilledData.getPlatform().name);
      jsonObject.put("AdUnitId", adFilledData.getAdUnitId());
      jsonObject.put("AdType", adFilledData.getAdType().name);
      jsonObject.put("Ecpm", adFilledData.getEcpm());
      jsonObject.put("SecondaryNetwork", adFilledData.getSecondaryNetwork());
      jsonObject.put("SecondaryAdUnitId", adFilledData.getSecondaryAdUnitId());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  /**
   * Produces {"CallbackId":id,"AdUnitInfo":{"IsValid":bool,"AdFilledData":{...}}}.
   */
  private static String convertAdUnitInfoToJson(int callbackId, AdUnitInfo adUnitInfo) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("CallbackId", callbackId);
      JSONObject info = new JSONObject();
      info.put("IsValid", adUnitInfo.isValid());
      info.put("AdFilledData", convertAdFilledDataToJSONObject(adUnitInfo.getAdFilledData()));

      jsonObject.put("AdUnitInfo", info);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject.toString();
  }

  // 根据banner size 获取 banner 高度
  private static int getBannerDpDimen(BannerSize size) {
    // getDimension returns pixels already scaled for screen density; the final cast drops the
    // fraction.
    Context context = UnityUtil.getContext();
    float res;
    switch (size) {
      case HEIGHT_SMALL_60:
        res = context.getResources().getDimension(R.dimen.dp_60);
        break;
      case HEIGHT_MEDIUM:
        res = context.getResources().getDimension(R.dimen.dp_90);
        break;
      case HEIGHT_LARGE:
        res = context.getResources().getDimension(R.dimen.dp_250);
        break;

      // The default label sits before HEIGHT_SMALL and falls through, so any size not listed uses
      // dp_50.
      default:
      case HEIGHT_SMALL:
        res = context.getResources().getDimension(R.dimen.dp_50);
    }

    return (int) res;
  }

  /** 获取banner高度 */
  public static float getBannerHeightPixel(String placementId) {
    BannerSize size = sBannerSizeMap.get(placementId);
    // Placements never passed to setBannerSize fall back to HEIGHT_SMALL, the same default
    // showBanner uses.
    if (size == null) {
      size = BannerSize.HEIGHT_SMALL;
    }
    return getBannerDpDimen(size);
  }

  /** 获取banner偏移 */
  public static float getBannerOffsetPixel(String placementId) {
    // placementId is not consulted; the value is whatever the most recent createBannerView stored,
    // whichever placement that was for.
    return sCacheOffsetPx;
  }

  /** 根据高度获取 banner size */
  private static BannerSize getBannerSize(final int height) {
    // Only the exact heights 50, 60, 90 and 250 are recognised; for example, 100 maps to
    // HEIGHT_SMALL, the same as 50.
    switch (height) {
      case 50:
        return BannerSize.HEIGHT_SMALL;
      case 60:
        return BannerSize.HEIGHT_SMALL_60;
      case 90:
        return BannerSize.HEIGHT_MEDIUM;
      case 250:
        return BannerSize.HEIGHT_LARGE;

      default:
        return BannerSize.HEIGHT_SMALL;
    }
  }

  /**
   * align 0 pins the banner to the bottom, and any other value pins it to the top. Width wraps
   * content, and height is fixed from getBannerDpDimen.
   */
  private static void createBannerView(BannerSize size, final int align, int bannerOffset, boolean isAdaptive) {
    final Activity activity = UnityUtil.getContext();
    int bannerDpDimen = getBannerDpDimen(size);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, bannerDpDimen);
    if (isAdaptive) {
      // When adaptive, the cutout inset on the aligned edge is added; for example, offset 10 with
      // a bottom inset of 24 gives a margin of 34.
      bannerOffset += getSafeArea(align == 0, activity);
    }

    // Stored after the inset is added, so getBannerOffsetPixel reports the margin actually
    // applied.
    sCacheOffsetPx = bannerOffset;
    if (align == 0) {
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      layoutParams.bottomMargin = bannerOffset;
    } else {
      layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      layoutParams.topMargin = bannerOffset;
    }

    // A container from an earlier activity is replaced by a fresh one added to the current
    // activity. Otherwise only the layout params are updated, so the same view is never added
    // twice.
    if (sBannerViewGroup == null || sBannerViewGroup.getContext() != activity) {
      sBannerViewGroup =
          (ViewGroup)
              LayoutInflater.from(activity).inflate(R.layout.ad_banner_layout, null, false);
      activity.addContentView(sBannerViewGroup, layoutParams);

    } else {
      sBannerViewGroup.setLayoutParams(layoutParams);
    }

    sBannerViewGroup.setVisibility(View.VISIBLE);
  }

  /** 销毁广告 */
  public static void destroy(String adType) {
    // The container is only hidden, not removed, so the next showBanner reuses it.
    UnityUtil.runOnUiThread(() -> {
      AdModule.destroyAd(adType);
      if (sBannerViewGroup != null) {
        sBannerViewGroup.setVisibility(View.INVISIBLE);
      }
    });
  }

  public static void disableAdaptiveBanner() {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.disableAdaptiveBanner();
        });
  }

  public static String getAdAbTestTag() {
    return AdModule.getAdAbTestTag();
  }

  /**
   * Returns the cutout safe inset in pixels for the bottom or top edge. It returns 0 below API 28,
   * with no window, no root insets or no cutout. Any Exception or Error is printed and also yields
   * 0.
   */
  private static int getSafeArea(boolean isBottom, Activity mActivity) {
    try {
      if (mActivity != null) {
        if (Build.VERSION.SDK_INT >= 28) {
          Window mWindow = mActivity.getWindow();
          if (null == mWindow) {
            return 0;
          }
          View displayView = mWindow.getDecorView();
          // This is null while the decor view is not attached to a window, which the next check
          // handles.
          WindowInsets windowInsets = displayView.getRootWindowInsets();
          if (null == windowInsets) {
            return 0;
          }
          DisplayCutout displayCutout = windowInsets.getDisplayCutout();
          if (null != displayCutout) {
            if (isBottom) {
              return displayCutout.getSafeInsetBottom();
            } else {
              return displayCutout.getSafeInsetTop();
            }
          }
        }
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    return 0;
  }

  /** 获取有效广告信息 */
  public static void getValidAdInfo(
      String adType, String placementId, String gameobject, final int callbackId) {
    // The answer arrives asynchronously at the game object's GetValidAdInfo method, carrying
    // callbackId so the reply can be paired with its request.
    UnityUtil.runOnUiThread(
        () -> {
          AdUnitInfo info = AdModule.getValidAdInfo(adType, placementId);
          String message = convertAdUnitInfoToJson(callbackId, info);
          UnityUtil.unitySendMessage(gameobject, "GetValidAdInfo", message);
        });
  }

  /** 是否可以展示 */
  public static void isReady(
      String adType,
      String placementId,
      String condition,
      final String gameobject,
      final int callbackId) {
    UnityUtil.runOnUiThread(
        () -> {
          boolean isReady = AdModule.isReady(adType, placementId, condition);
          String val = isReady ? "true" : "false";

          // For example, a ready ad with callbackId 7 sends "true 7".
          val += " " + callbackId;
          UnityUtil.unitySendMessage(gameobject, "IsReady", val);
        });
  }

  /** 是否加载完成 */
  public static void isValid(
      String placementId, String adTags, final String gameobject, final int callbackId) {
    UnityUtil.runOnUiThread(
        () -> {
          boolean isValid = AdModule.isValid(placementId);
          String val = isValid ? "true" : "false";
          // Same reply format as isReady, for example "false 3".
          val += " " + callbackId;
          UnityUtil.unitySendMessage(gameobject, "IsValid", val);
        });
  }

  /** 加载广告 */
  public static void load(String adType) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.loadAd(adType);
        });
  }

  public static void onAdInitError(AdError adError) {
    // Sent directly on the calling thread rather than posted to the UI thread.
    UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitError", adError.toString());
  }

  public static void onAdInitSuccess() {
    UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitSuccess", "");
  }

  /** 暂停并隐藏 banner 广告 */
  public static void pause(String adType) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.pauseAd(adType);
          if (sBannerViewGroup != null) {
            sBannerViewGroup.setVisibility(View.INVISIBLE);
          }
        });
  }

  public static void registerUid2(String adId) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.registerUid2(UnityUtil.getContext(), adId);
        });
  }

  /** 显示 banner 广告 */
  public static void resume(String adType) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.resumeAd(adType);
          if (sBannerViewGroup != null) {
            sBannerViewGroup.setVisibility(View.VISIBLE);
          }
        });
  }

  /**
   * 设置广告回调监听
   */
  public static void setADListener(String adType, final String adEventCallback) {
    // Registered on the calling thread. Each overridden event sends adType to the adEventCallback
    // game object under the matching method name, then runs the default behaviour.
    AdModule.setAdListener(
        adType,
        new IADListener() {
          @Override
          public void onADClick(String adType) {
            UnityUtil.unitySendMessage(adEventCallback, "OnADClick", adType);
            super.onADClick(adType);
          }

          @Override
          public void onADClose(String adType) {
            UnityUtil.unitySendMessage(adEventCallback, "OnADClose", adType);
            super.onADClose(adType);
          }

          @Override
          public void onADLoaded(String adType) {
            UnityUtil.unitySendMessage(adEventCallback, "OnADLoaded", adType);
            super.onADLoaded(adType);
          }

          @Override
          public void onADWillShow(String adType) {
            UnityUtil.unitySendMessage(adEventCallback, "OnADWillShow", adType);
            super.onADWillShow(adType);
          }

          @Override
          public void onRewardedVideoCompleted(String adType) {
            UnityUtil.unitySendMessage(adEventCallback, "OnRewardedVideoCompleted", adType);
            super.onRewardedVideoCompleted(adType);
          }

          @Override
          public void onError(final String adType, final AdError adError) {}
        });
  }

  public static void setAdImpressionListener(final String gameObject) {
    UnityUtil.runOnUiThread(
        () ->
            AdModule.setAdImpressionListener(
                adFilledData -> {
                  // Each impression is sent in the same JSON shape used for AdFilledData in
                  // GetValidAdInfo replies.
                  JSONObject jsonObject = convertAdFilledDataToJSONObject(adFilledData);
                  UnityUtil.unitySendMessage(
                      gameObject, "OnAdImpression", jsonObject.toString());
                }));
  }

  public static void setBannerSize(final String placementId, int bannerHeight) {
    // Takes effect at the next showBanner or getBannerHeightPixel call; a banner already on screen
    // keeps its current height.
    sBannerSizeMap.put(placementId, getBannerSize(bannerHeight));
  }

  /** 设置广告静音 */
  public static void setMuteAd(final boolean isMute) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.muteAds(isMute);
        });
  }

  /** 展示广告 */
  public static void show(String placementId, String lastTemp, String tag) {
    UnityUtil.runOnUiThread(
        () -> {
          AdModule.showAd(placementId, lastTemp, tag);
        });
  }

  /** 显示 banner 广告 */
  public static void showBanner(
      String placementId,
      final int align,
      int bannerOffset,
      String tag,
      boolean isAdaptive,
      String bgColor) {
    UnityUtil.runOnUiThread(
        () -> {
          // Placements without a recorded size use HEIGHT_SMALL.
          BannerSize size = sBannerSizeMap.containsKey(placementId) ? sBannerSizeMap.get(placementId) : BannerSize.HEIGHT_SMALL;
          createBannerView(size, align, bannerOffset, isAdaptive);
          // The colour string goes to Color.parseColor, for example "#80000000"; a string it
          // rejects is caught, and the previous background stays.
          if (!TextUtils.isEmpty(bgColor)) {
            try {
              sBannerViewGroup.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }

          // Called only after the container has been positioned and made visible, so AdModule
          // receives an attached view.
          AdModule.showBannerAd(
              placementId, sBannerViewGroup, tag);
        });
  }

  public static void showNetworkAdInspector() {
    // Opens the AdMob debug view using the context from UnityUtil.
    UnityUtil.runOnUiThread(() -> AdModule.openAdmobDebugView(UnityUtil.getContext()));
  }

  public static void showNetworkDebugger() {
    // Opens the MAX debug view the same way.
    UnityUtil.runOnUiThread(() -> AdModule.openMaxDebugView(UnityUtil.getContext()));
  }

  public static void updateAdConfig() {
    UnityUtil.runOnUiThread(() -> AdModule.updateAdConfig());
  }
}
