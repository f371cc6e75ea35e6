/*
 * Keeps at most one pending delayed task per id. schedule cancels any earlier task for the id,
 * wraps the new one, records the wrapper and posts it to the UI thread after the delay. The
 * wrapper removes its own entry before running, so isScheduled turns false as soon as the task
 * starts. cancel and cancelAll remove the posted wrappers from the UI thread queue.
 */
package app.retry;

import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理针对特定ID的延迟重试任务。
 */
public class RetryScheduler<T> {

    private final Map<T ,Runnable> pendingTasks = new ConcurrentHashMap<>();
    private final String tag;

    public RetryScheduler(String tag){
        this.tag = tag;
    }

    /**
     * 安排一个新的重试任务。如果该ID的旧任务存在，会先被取消。
     *
     * @param id       任务的唯一ID
     * @param task     要执行的重试逻辑 (Runnable)
     * @param delayMs  延迟时间（毫秒）
     */
    public void schedule(T id, Runnable task, long delayMs){
        // A null id or task is ignored, and nothing is scheduled.
        if(id == null || task == null) return;

        // 取消该ID可能存在的旧任务
        cancel(id);
        // The wrapper, not task itself, is both stored and posted, so cancel can hand
        // removeUiThreadCallbacks the very object that was posted.
        Runnable runnable = ()->{runTask(id,task);};
        // 将新任务存入Map
        pendingTasks.put(id,runnable);

        // 提交到主线程延迟执行
        ThreadUtils.runOnUiThreadDelay(runnable,delayMs);

    }

    // 内部执行任务的方法，执行前从Map中移除
    private void runTask(Object id, Runnable task) {
        // 从待处理列表中移除自己
        pendingTasks.remove(id);
        // 执行任务
        task.run();
    }

    /**
     * 取消指定ID的待执行重试任务。
     * @param id 任务ID
     */
    public void cancel(T id) {
        if (id == null) return;
        Runnable oldTask = pendingTasks.remove(id);
        if (oldTask != null) {
            ThreadUtils.removeUiThreadCallbacks(oldTask);
            LogUtil.d("ADSDK_RetryScheduler", this.tag + " Cancelled task for ID: " + id);
        }
    }

    /**
     * 取消所有待执行的重试任务。
     */
    public void cancelAll() {
        if (pendingTasks.isEmpty()) return;

        // Every posted wrapper is removed from the UI thread before the map is cleared, so no
        // cancelled task can still run and find its entry missing.
        for (Runnable task : pendingTasks.values()) {
            ThreadUtils.removeUiThreadCallbacks(task);
        }
        pendingTasks.clear();
        LogUtil.i("ADSDK_RetryScheduler", this.tag + " All scheduled tasks have been cancelled.");
    }

    /**
     * 检查一个ID是否已有计划中的重试任务。
     * @param id 任务ID
     * @return 如果有，返回true
     */
    public boolean isScheduled(T id) {
        return pendingTasks.containsKey(id);
    }


}
