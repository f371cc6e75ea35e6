/*
 * Adds to an adapter the state that mediation SDKs share. init wraps the subclass's initSdk so
 * loads asked for before its answer are held, then released together with the result. Each unit's
 * load and show listeners are kept in maps keyed by unit id. A subclass calls setupLoadParameters
 * when it starts a load, cacheLoad to wait for init, and the notify methods from its SDK
 * callbacks. Load success or error also clears the unit's running mark. Nothing here writes
 * mAdShowListenerMap, so subclasses fill it for the show notifications to reach anyone.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.minovex.adsdk.common.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shared state of a mediation adapter: the units with a load running, each unit's load and
 * show listeners, and loads that wait for the SDK's init. The notify methods hand the SDK's events
 * to those listeners.
 */
public abstract class CosmosMediationAdapter extends CosmosAdapter {

    /** The answer to a load that waited for init: whether the SDK started, and why not. */
    public interface CacheLoadCallback {
        /**
         * Loads that were waiting get the init's own error. Loads made after a failed init get an
         * AdapterInitFail error carrying that error's message.
         */
        void onResult(boolean success, AdError error);
    }

    /**
     * Unit ids with a load under way; added in setupLoadParameters and removed on load success or
     * error, but not on expiry.
     */
    protected final Set<String> mRunningSet = new HashSet<>();
    /**
     * One listener per unit; a new load of the same unit replaces the earlier listener, and
     * nothing here removes entries.
     */
    protected final Map<String, CosmosAdapter.IAdLoadListener> mAdLoadListenerMap = new HashMap<>();
    protected final Map<String, CosmosAdapter.IAdShowListener> mAdShowListenerMap = new HashMap<>();
    /**
     * volatile, because onSuccess writes it outside the lock while cacheLoad reads it again after
     * leaving the lock.
     */
    protected volatile boolean isInit;

    /**
     * Loads held until init answers; guarded by the list's own monitor.
     */
    private final List<CacheLoadCallback> waitingLoads = new ArrayList<>();
    private AdError initError;
    private Application application;

    /** Starts the SDK; loads that came before its answer then go on or fail with its error. */
    @Override
    public void init(android.content.Context context, String appId, Map<String, Object> params, IInitListener listener) {
        // Kept for getApplicationCtx, which falls back to the AppStatus application until this is
        // set.
        application = (Application) context.getApplicationContext();
        // The caller's listener is wrapped so waiting loads are released before it hears the
        // result.
        initSdk(application, appId, params, new IInitListener() {
            @Override
            public void onSuccess() {
                // Set before the flush, so a cacheLoad that takes the lock after the flush copied
                // the list already sees true and runs at once instead of waiting with no flush to
                // come.
                isInit = true;
                flushWaitingLoads(true, null);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(AdError error) {
                // Stored before the flush, so a cacheLoad that locks after it sees the error and
                // fails at once.
                initError = error;
                flushWaitingLoads(false, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * The list is copied and emptied under the lock, so each waiting load is answered once. The
     * callbacks then run outside the lock, so other threads calling cacheLoad are not held up by
     * them.
     */
    private void flushWaitingLoads(boolean success, AdError error) {
        List<CacheLoadCallback> loads;
        synchronized (waitingLoads) {
            loads = new ArrayList<>(waitingLoads);
            waitingLoads.clear();
        }
        for (CacheLoadCallback load : loads) {
            load.onResult(success, error);
        }
    }

    /** A load before init waits for it; after a failed init it fails at once. */
    protected void cacheLoad(String unitId, CacheLoadCallback callback) {
        synchronized (waitingLoads) {
            // Waits only while init has neither succeeded nor failed. After a failure, later loads
            // fail at once until a success sets isInit.
            if (!isInit && initError == null) {
                waitingLoads.add(callback);
                return;
            }
        }
        if (isInit) {
            callback.onResult(true, null);
        } else {
            // Wraps the stored init error's message in an AdapterInitFail error, while loads that
            // waited get the init error itself.
            callback.onResult(false, AdError.AdapterInitFail.createExtraMsgError(initError.getErrorMessage()));
        }
    }

    /** Marks the unit as loading, keeps its listener and gives the request's tracking ids. */
    protected TrackingContext setupLoadParameters(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        // Marked before the SDK call, so isRunning stays true until notifyLoadSuccess or
        // notifyLoadError.
        mRunningSet.add(requestAd.getUnitId());
        mAdLoadListenerMap.put(requestAd.getUnitId(), listener);
        return TrackingContext.fromExtras(requestAd);
    }

    protected Application getApplicationCtx() {
        // Before init sets the field, this falls back to the application AppStatus recorded, which
        // is null until observeActivityLifeCycle has been called.
        return application != null ? application : AppStatus.getInstance().getApplication();
    }

    protected Activity getHomeActivity() {
        // Null when no activity is resumed and still alive.
        return AppStatus.getInstance().getCurrentValidActivity();
    }

    @Override
    public boolean isRunning(String unitId) {
        return mRunningSet.contains(unitId);
    }

    protected void notifyNetworkRequest(String unitId, TrackingContext trackingContext) {
        CosmosAdapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onNetworkRequest(unitId, trackingContext);
        }
    }

    protected void notifyLoadSuccess(String unitId, TrackingContext trackingContext, Bundle extra, boolean replace) {
        // The running mark is cleared before the listener runs, so the listener already sees the
        // unit as not running; a null extra is passed on as an empty Bundle.
        mRunningSet.remove(unitId);
        CosmosAdapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadSuccess(unitId, trackingContext, extra == null ? new Bundle() : extra, replace);
        }
    }

    protected void notifyLoadError(String unitId, TrackingContext trackingContext, AdError error) {
        // A failed load also clears the running mark first, so the unit can be loaded again from
        // inside the listener.
        mRunningSet.remove(unitId);
        CosmosAdapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadError(unitId, trackingContext, error);
        }
    }

    protected void notifyExpired(String unitId, TrackingContext trackingContext, long delta) {
        // Expiry leaves the running mark and the stored listener as they are.
        CosmosAdapter.IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onExpired(unitId, trackingContext, delta);
        }
    }

    protected void notifyShowError(String unitId, AdError error) {
        // Shorthand with no tracking context and no extra bundle.
        notifyShowError(unitId, null, error, null);
    }

    protected void notifyShowError(String unitId, TrackingContext trackingContext, AdError error, Bundle extra) {
        // With no show listener stored for the unit, the event is dropped; the same holds for each
        // show notification below.
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onShowError(unitId, trackingContext, error, extra);
        }
    }

    protected void notifyCallAdShow(String unitId, TrackingContext trackingContext, boolean showRewarded, Bundle extra) {
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADShow(unitId, trackingContext, showRewarded, extra);
        }
    }

    protected void notifyAdClick(String unitId, TrackingContext trackingContext, Bundle extra) {
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClick(unitId, trackingContext, extra);
        }
    }

    protected void notifyAdClose(String unitId, TrackingContext trackingContext, Bundle extra) {
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClose(unitId, trackingContext, extra);
        }
    }

    protected void notifyRewardedVideoCompleted(String unitId, TrackingContext trackingContext, Bundle extra) {
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onRewardedVideoCompleted(unitId, trackingContext, extra);
        }
    }

    protected void notifyAdImpressionRevenue(String unitId, TrackingContext trackingContext, Bundle extra) {
        // Revenue goes to the same show listener as the other show events, through onAdRevenue.
        CosmosAdapter.IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onAdRevenue(unitId, trackingContext, extra);
        }
    }
}
