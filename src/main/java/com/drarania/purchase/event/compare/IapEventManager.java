/*
 * Queues comparison purchase events in the local database and uploads them one at a time. init
 * checks the credentials, builds the uploader and, on the event-DB thread, opens the database and
 * starts a drain. sendEvent fetches extra parameters asynchronously, then storeEvent builds the
 * payload, inserts it and starts a drain if none is running. dispatchNext hands the newest row to
 * the upload thread. upload posts it, deletes the row only on success, and waits 15 seconds before
 * dispatchNext runs again. Failed rows are therefore retried, and the loop stops once the
 * newest-row query yields nothing.
 */
package com.drarania.purchase.event.compare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import params.ParamsHub;

import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.util.PurchaseLogUtil;
import com.drarania.purchase.util.PurchaseThreadUtil;

import codec.BundleJson;

import org.json.JSONObject;

import com.drarania.unity.nativeutil.internal.NetworkUtils;

import app.ui.GoogleAdIdProvider;

/**
 * 对比测试IAP事件上报
 */
public class IapEventManager {

    private static final String TAG = "Purchase_IapEventManager";
    // 两次上报之间的最小轮询间隔
    private static final long LOOP_INTERVAL_MS = 15_000L;

    /**
     * Set in init and read by storeEvent for session and network lookups, so it is null before a
     * successful init.
     */
    private Context mAppContext;
    private IapEventUploader mUploader;
    // 是否具备上报条件（init 时根据凭证校验结果设置）
    private volatile boolean enabled;
    // 是否正在串行上报循环中（仅在 event DB 队列线程读写）
    private boolean uploading;

    /**
     * The JVM initializes Holder once, on the first call to get(), so exactly one manager is
     * created without explicit locking.
     */
    private static class Holder {
        private static final IapEventManager singleton = new IapEventManager();
    }

    public static IapEventManager get() {
        return IapEventManager.Holder.singleton;
    }

    private IapEventManager() {
    }


    /**
     * 初始化对比测试事件管理器。
     * <p>
     * iapKeyId 或 iapSecret 为空时，禁用所有对比上报逻辑，不影响主项目。
     * 调用后在事件数据库线程中初始化 Room，并执行一次历史事件补报。
     *
     * @param parameter 业务侧初始化参数
     */
    public void init(PurchaseInitParameter parameter) {
        try {
            if (parameter == null
                    || TextUtils.isEmpty(parameter.getIapKeyId())
                    || TextUtils.isEmpty(parameter.getIapSecret())
            ) {
                PurchaseLogUtil.log(TAG, "iap compare event disabled: credentials missing");
                this.enabled = false;
                return;
            }
             // Keeping the application context means the long-lived singleton does not hold on to
             // the caller's context.
             this.mAppContext = parameter.getContext().getApplicationContext();
             this.mUploader = new IapEventUploader(parameter);
             this.enabled = true;
             // 在数据库线程初始化 Room，再补报一次历史事件
             PurchaseThreadUtil.runOnEventDBThread(() -> {
                 // The database must exist before dispatchNext, because getDataBase returns null
                 // until init has run.
                 IapEventDatabase.init(mAppContext);
                 PurchaseLogUtil.log(TAG, "start check history event.");
                 dispatchNext();
             });
        } catch (Throwable e) {
            // 静默处理，不影响主项目
        }
    }

    /**
     * 对比测试：接收 IAP 事件，获取参数后存入数据库。
     *
     * @param bundle 事件参数
     */
    public void sendEvent(Bundle bundle) {
        try {
            if (!enabled || bundle == null) return;
            PurchaseLogUtil.log(TAG, "compare event received.");
            // storeEvent runs in the ParamsHub callback. A null params object still works, because
            // the assembler puts empty objects in place of missing sections.
            ParamsHub.getInstance().requestParams((params) -> storeEvent(bundle, params));
        } catch (Throwable e) {
            // 静默处理，不影响主项目
        }
    }

    /**
     * 将事件组装成完整 payload JSON 字符串后以 TEXT 形式存入数据库。
     *
     * @param bundle 上游事件 Bundle
     * @param info 用户信息
     */
    private void storeEvent(Bundle bundle, JSONObject info) {
        // All database work is moved to the event-DB thread. Room rejects main-thread queries
        // unless the builder allows them, and this builder does not.
        PurchaseThreadUtil.runOnEventDBThread(() -> {
            try {
                // 参数 JSON
                JSONObject paramsJson = BundleJson.toJson(bundle);
                // 额外字段
                paramsJson.put("ses_id", GoogleAdIdProvider.getSessionId());
                paramsJson.put("ses_num", GoogleAdIdProvider.getSessionNum(mAppContext));
                // 封装单条事件
                JSONObject event = IapEventPayloadAssembler.buildEvent(paramsJson, NetworkUtils.getNetworkType(mAppContext));
                // 封装完整 payload 并序列化为字符串
                JSONObject payload = IapEventPayloadAssembler.assemble(event, info);
                IapEventEntity entity = new IapEventEntity();
                entity.setEventJson(payload.toString());
                IapEventDatabase.getDataBase().getDao().insert(entity);
                PurchaseLogUtil.log(TAG, "event stored. id=" + entity.getId());
            } catch (Throwable e) {
                // 静默处理
            }
            // 若没有正在进行的上报循环，立即触发补报
            if (!uploading) {
                dispatchNext();
            }
        });
    }

    /**
     * 串行上报循环。
     * <p>
     * 由事件数据库线程调用。
     * 流程：取最新一条 -> 抛给 upload 线程/网络请求 -> 回调删除数据并dispatchNext -> 无数据后退出
     */
    private void dispatchNext() {
        IapEventEntity entity = null;
        try {
            entity = IapEventDatabase.getDataBase().getDao().queryLatest();
        } catch (Throwable e) {
            // DB 异常，静默退出
        }
        // entity is null both for an empty table and for a query that threw. Either case ends the
        // loop.
        if (entity == null) {
            // 无待上报事件，结束循环
            uploading = false;
            PurchaseLogUtil.log(TAG, "no pending event, idle.");
            return;
        }
        // Set before handing off, so a storeEvent arriving while this upload is in flight does not
        // start a second loop.
        uploading = true;
        final IapEventEntity target = entity;
        PurchaseLogUtil.log(TAG, "dispatch upload. id=" + entity.getId());
        try {
            // 切换到上报线程发起网络请求
            PurchaseThreadUtil.runOnEventUploadThread(() -> upload(target));
        } catch (Throwable e) {
            // 提交失败，静默
        }
    }

    /**
     * 上报网络请求线程
     * @param entity 待上报数据
     */
    private void upload(IapEventEntity entity){
        PurchaseLogUtil.log(TAG, "upload start. id=" + entity.getId());
        // This is a blocking network call on the upload thread, and it returns true only for an
        // HTTP 200 response.
        boolean success = mUploader.upload(entity.getEventJson());
        PurchaseLogUtil.log(TAG, "upload result=" + success);
        // 切回数据库线程删除数据，并安排下次上报
        PurchaseThreadUtil.runOnEventDBThread(() -> {
            // 数据库线程，可以操作数据库
            try {
                // 上报标识
                if(success){
                    IapEventDatabase.getDataBase().getDao().deleteById(entity.getId());
                    PurchaseLogUtil.log(TAG, "after upload delete event success, id=" + entity.getId());
                }
            } catch (Throwable e) {
                // 静默处理
            }
            // 延迟轮询
            PurchaseThreadUtil.runDelay(() -> {
                // 延迟回调后回到数据库线程继续上报
                PurchaseThreadUtil.runOnEventDBThread(this::dispatchNext);
            }, LOOP_INTERVAL_MS);
        });
    }
}
