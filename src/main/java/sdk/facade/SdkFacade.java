/*
 * Single entry point that forwards user-tag, event, preload, debug-panel and bidder calls to their
 * managers. Many methods silently drop null or empty arguments, then wrap the manager call in
 * TaskRunner.run. getConfig, getUserTagStore, setUserTagFilter and the listener registrations call
 * their managers directly on the caller's thread. init attaches and initializes UserTagManager and
 * takes effect once. The instance comes from a lazily initialized holder class.
 */
package sdk.facade;

import ad.UidManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarania.usertag.debug.UserTagDebugActivity;

import gd.DebugLogger;
import gd.TaskRunner;

import deeplink.DeepLinkData;

import bd.Bidder;
import bd.BidderManager;

import cd.PreloadConfig;
import cd.PreloadManager;

import uc.AdEvent;
import uc.AdEventManager;

import java.util.List;
import java.util.Map;

import tagfetch.TagFetchCallback;
import tagfilter.TagFilter;
import usertag.UserTagListener;

public class SdkFacade {

  public static SdkFacade getInstance() {
    return InstanceHolder.get();
  }

  /**
   * Volatile, so a value set by init on one thread is seen by later init calls on others. It is
   * set only after both manager calls return, so if either throws, a later init runs again.
   */
  private volatile boolean initialized;

  private SdkFacade() {

  }

  public void setUserTags(Map<String, String> tags) {
    TaskRunner.run(() -> UserTagManager.getInstance().setUserTags(tags));
  }

  public void removeUserTags(Map<String, String> tags) {
    TaskRunner.run(() -> UserTagManager.getInstance().removeUserTags(tags));
  }

  /**
   * An empty uid is ignored, so this method cannot clear the uid.
   */
  public void setUid(String uid) {
    if (TextUtils.isEmpty(uid)) {
      return;
    }
    TaskRunner.run(() -> UidManager.getInstance().setUid(uid));
  }

  public void addAdEvent(AdEvent adEvent) {
    if (adEvent == null) {
      return;
    }
    TaskRunner.run(() -> AdEventManager.getInstance().addEvent(adEvent));
  }

  /**
   * Both key and value must be non-empty. setUserTag accepts an empty value, so setUserTag("k",
   * "") is forwarded while setProperty("k", "") is dropped.
   */
  public void setProperty(String key, String value) {
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      TaskRunner.run(() -> UserTagManager.getInstance().setProperty(key, value));
    }
  }

  /**
   * An empty list is dropped here, whereas setUserTagList forwards one.
   */
  public void addTagValues(String key, List<String> values) {
    if(!TextUtils.isEmpty(key) && values != null && !values.isEmpty()) {
      TaskRunner.run(() -> UserTagManager.getInstance().addTagValues(key, values));
    }
  }

  public void preloadAd(Context context, PreloadConfig config) {
    if (context == null || config == null) {
      return;
    }
    TaskRunner.run(() -> PreloadManager.getInstance().preload(context, config));
  }

  public void logEvent(TrackEvent event) {
    if (event == null) {
      return;
    }
    TaskRunner.run(() -> EventManager.getInstance().logEvent(event));
  }

  public UserTagData getConfig() {
    return EventManager.getInstance().getConfig();
  }

  public void init(SdkConfig config) {
    if (initialized) {
      return;
    }
    DebugLogger.setDebugMode(config.getKey());
    // attach receives the application context cast to Application.
    UserTagManager.getInstance().attach((Application) config.getContext().getApplicationContext());
    UserTagManager.getInstance().init(config);
    initialized = true;
  }

  public void openDebugPanel(Activity activity) {
    if (activity == null) {
      return;
    }
    // The activity is captured by the task and started from inside it.
    TaskRunner.run(() -> {
      activity.startActivity(new Intent(activity, UserTagDebugActivity.class));
    });
  }

  public void deleteUserTag(String key) {
    if (TextUtils.isEmpty(key)) {
      return;
    }
    TaskRunner.run(() -> UserTagManager.getInstance().deleteUserTag(key));
  }

  public void addUserTags(Map<String, String> tags) {
    if (tags == null || tags.isEmpty()) {
      return;
    }
    TaskRunner.run(() -> UserTagManager.getInstance().addUserTags(tags));
  }

  public void registerBidder(DeepLinkData link) {
    if (link == null) {
      return;
    }
    TaskRunner.run(() -> BidderManager.getInstance().register(link));
  }

  public void unregisterBidder(Bidder bidder) {
    if (bidder == null) {
      return;
    }
    TaskRunner.run(() -> BidderManager.getInstance().unregister(bidder));
  }

  /** The game's tags as kept now. */
  public UserTagStore getUserTagStore() {
    return UserTagManager.getInstance().getStore();
  }

  public void setUserTag(String key, String value) {
    if (!TextUtils.isEmpty(key) && value != null) {
      TaskRunner.run(() -> UserTagManager.getInstance().setUserTag(key, value));
    }
  }

  public void setUserTagList(String key, List<String> values) {
    if (!TextUtils.isEmpty(key) && values != null) {
      TaskRunner.run(() -> UserTagManager.getInstance().setUserTagList(key, values));
    }
  }

  public void removeUserTag(String key) {
    // Behaves exactly like deleteUserTag, including its empty-key check.
    deleteUserTag(key);
  }

  /** Forgets the tag's value, as removing it does. */
  public void clearUserTag(String key) {
    deleteUserTag(key);
  }

  public void setUserTagFilter(TagFilter tagFilter) {
    // Called directly, with no null check and no TaskRunner.
    UserTagManager.getInstance().setFilter(tagFilter);
  }

  public void registerUserTagListener(UserTagListener listener) {
    if (listener != null) {
      UserTagManager.getInstance().addListener(listener);
    }
  }

  public void addAfDataListener(UserTagManager.AfListener listener) {
    if (listener != null) {
      UserTagManager.getInstance().addAfListener(listener);
    }
  }

  /** Fetches the tag server's tags for this user, then answers on the SDK's thread. */
  public void fetchUserTags(Context context, TagFetchCallback callback) {
    // Neither argument is checked, and the callback goes straight to UserTagManager.fetch.
    TaskRunner.run(() -> UserTagManager.getInstance().fetch(callback));
  }

  public void reportUserTags(UserTagReport report) {
    TaskRunner.run(() -> UserTagManager.getInstance().report(report));
  }

  /** Reports the game's tags and fetches the server's again. */
  public void refreshUserTags(Activity activity) {
    // Report and fetch run in one task, report first and with a null report. The fetch callback
    // ignores its result, so this method returns no tags.
    TaskRunner.run(() -> {
      UserTagManager.getInstance().report(null);
      UserTagManager.getInstance().fetch(pairs -> { });
    });
  }

  private static class InstanceHolder {
    /**
     * Class initialization builds INSTANCE on the first get, only once, even when threads call
     * getInstance concurrently.
     */
    private static final SdkFacade INSTANCE = new SdkFacade();

    static SdkFacade get() {
      return INSTANCE;
    }
  }
}
