/*
 * A process-wide singleton that routes Runnables to three places: a single-threaded core executor,
 * a single-threaded log executor, and the Android main thread through a Handler. The first call to
 * get builds the instance, and its constructor runs init once to create the handler and both
 * executors. NamedThreadFactory creates each worker thread, names it "<type name>-thread-N" and
 * tags it with its type in a ThreadLocal. The run methods read that tag, or the main looper, to
 * run a task inline when the caller is already on the target thread. After shutdown or
 * shutdownNow, the run methods log a warning and drop new tasks, and no method here calls init
 * again.
 */
package com.minovex.adsdk.inhouse.core.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import logging.AdLogger;

public class TaskDispatcher {
    private static final String TAG = "TaskDispatcher";
    
    // 线程本地 ThreadLocal 用于标记线程类型，避免重复提交
    private static final ThreadLocal<TaskDispatcherType> threadMarker = new ThreadLocal<>();

    /**
     * Each name is the thread-name prefix checked by isInCoreThread and isInLogThread. MAIN has no
     * executor, and the main thread is found through the Looper instead.
     */
    public enum TaskDispatcherType {
        CORE("lite-ad-core"),
        LOG("lite-ad-log"),
        MAIN("app-ui-main");
        
        private String name;
        
        TaskDispatcherType(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
    }
    
    // 使用静态内部类实现单例
    private static class Holder{
        /**
         * Class initialization is lazy and runs once under the JVM's rules, so INSTANCE is built
         * on the first get call, even when several threads call it at the same time.
         */
        private static final TaskDispatcher INSTANCE = new TaskDispatcher();
        static TaskDispatcher getInstance(){ return TaskDispatcher.Holder.INSTANCE; }
    }
    
    /**
     * Volatile, so a shutdown on one thread is seen by run calls made on other threads.
     */
    private volatile boolean initialized = false;

    public static TaskDispatcher get() {
        return TaskDispatcher.Holder.getInstance();
    }

    private TaskDispatcher() {
        init();
    }

    private void init() {
        if (initialized) {
            AdLogger.warn(TAG, "already initialized");
            return;
        }

        try {
            mainHandler = new Handler(Looper.getMainLooper());
            
            // 使用 SingleThreadExecutor 确保任务按顺序执行
            adCoreThreadPool = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(TaskDispatcherType.CORE)
            );
            
            adLogReportThreadPool = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(TaskDispatcherType.LOG)
            );
            
            // This is set last, so if anything above throws, the core and log run methods refuse
            // every task. mainHandler may already be set in that case, so main-thread tasks still
            // run.
            initialized = true;
        } catch (Exception e) {
            AdLogger.error(TAG, "Failed to initialize TaskDispatcher " + e);
        }
    }
    
    /**
     * 自定义线程工厂，为每个线程设置名称
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final TaskDispatcherType threadType;
        /**
         * Numbering starts at 1, so the first core thread is lite-ad-core-thread-1, and any
         * replacement thread the executor creates gets the next number.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        
        NamedThreadFactory(TaskDispatcherType threadType) {
            this.threadType = threadType;
        }
        
        @Override
        public Thread newThread(Runnable r) {
            String threadName = threadType.getName();
            // r is the executor's worker loop for the whole life of the thread, so the tag set
            // here covers every task that thread runs.
            Thread thread = new Thread(() -> {
                // 在线程启动时设置标记
                threadMarker.set(threadType);
                try {
                    r.run();
                } finally {
                    // 清理标记，避免内存泄漏
                    threadMarker.remove();
                }
            }, threadName + "-thread-" + threadNumber.getAndIncrement());
            
            // Non-daemon, so these threads do not let the JVM exit until the executors are shut
            // down.
            thread.setDaemon(false);
            thread.setPriority(Thread.NORM_PRIORITY);
            
            // 设置异常处理器，避免线程异常崩溃
            thread.setUncaughtExceptionHandler((t, e) -> {
                // Only throwables that get past the task wrappers reach here, such as Errors,
                // because those wrappers catch Exception. The thread still ends afterwards.
                AdLogger.error(TAG, "Uncaught exception in " + t.getName() + " " + e);
            });
            
            return thread;
        }
    }


    /**
     * 获取当前工作线程的信息
     */
    public String getCurrentThreadInfo() {
        Thread currentThread = Thread.currentThread();
        return String.format("Thread: %s, ID: %d",
                currentThread.getName(),
                currentThread.getId());
    }
    
    /**
     * 检查当前线程是否是核心工作线程
     */
    public boolean isInCoreThread() {
        // Matches by name prefix, unlike the ThreadLocal check in runTaskOnCoreThread, so any
        // thread whose name starts with lite-ad-core passes.
        return Thread.currentThread().getName().startsWith(TaskDispatcherType.CORE.getName());
    }
    
    public boolean isInLogThread() {
        return Thread.currentThread().getName().startsWith(TaskDispatcherType.LOG.getName());
    }

    public boolean isInMainThread() {
        // myLooper is null on threads without a looper, so those threads return false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private ExecutorService adCoreThreadPool;
    private ExecutorService adLogReportThreadPool;
    private Handler mainHandler;
    
    /**
     * 在核心线程池执行任务
     * 如果当前已在核心线程，直接执行
     * 否则提交到线程池执行
     */
    public void runTaskOnCoreThread(Runnable runnable) {
        // The task is dropped with only a warning; it is not kept to run later.
        if (!initialized || adCoreThreadPool == null || adCoreThreadPool.isShutdown()) {
            Log.w(TAG, "Core thread pool not available");
            return;
        }
        
        try {
            // Running inline means a task that submits more core work from inside a core task runs
            // that work at once, ahead of tasks already queued. An exception from it reaches the
            // outer catch and is logged as a submit failure.
            if (threadMarker.get() == TaskDispatcherType.CORE) {
                // 已经在核心线程池中，直接执行
                runnable.run();
            } else {
                // 提交到线程池执行
                adCoreThreadPool.execute(() -> {
                    // Catching Exception here keeps one failing task from ending the single worker
                    // thread.
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Log.e(TAG, "Error executing core thread task", e);
                    }
                });
            }
        } catch (Exception e) {
            // This also catches the RejectedExecutionException thrown if the executor is shut down
            // between the check above and execute.
            Log.e(TAG, "Failed to submit core thread task", e);
        }
    }
    
    /**
     * 在日志线程池执行任务
     * 如果当前已在日志线程，直接执行
     * 否则提交到线程池执行
     */
    public void runTaskOnLogReportThread(Runnable runnable) {
        if (!initialized || adLogReportThreadPool == null || adLogReportThreadPool.isShutdown()) {
            Log.w(TAG, "Log report thread pool not available");
            return;
        }
        
        try {
            // Same rule as the core path: a log task called from a log thread runs at once, and
            // its exceptions land in the outer catch.
            if (threadMarker.get() == TaskDispatcherType.LOG) {
                // 已经在日志线程池中，直接执行
                runnable.run();
            } else {
                // 提交到线程池执行
                adLogReportThreadPool.execute(() -> {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Log.e(TAG, "Error executing log report task", e);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to submit log report task", e);
        }
    }

    /**
     * 在主线程执行任务
     * 如果当前已在UI主线程，直接执行
     * 否则切换到UI主线程执行
     */
    public void runTaskOnMainThread(Runnable runnable) {
        // Only the handler is checked, not initialized, so main-thread tasks still run after a
        // partly failed init but stop after shutdown.
        if (mainHandler == null) {
            Log.w(TAG, "Main handler not available");
            return;
        }
        
        // A caller already on the main thread gets the task done before this returns. Other
        // callers have it posted, and the main looper runs posted tasks in the order they were
        // posted.
        try {
            // 检查是否已在主线程中
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 已经在主线程，直接执行
                runnable.run();
            } else {
                // 切换到主线程执行
                mainHandler.post(() -> {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Log.e(TAG, "Error executing main thread task", e);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to execute main thread task", e);
        }
    }

    /**
     * 优雅关闭所有线程池
     */
    public void shutdown() {
        // shutdown lets tasks already queued finish but refuses new ones. The isShutdown check
        // skips a pool that is already shut down.
        if (adCoreThreadPool != null && !adCoreThreadPool.isShutdown()) {
            adCoreThreadPool.shutdown();
        }
        
        if (adLogReportThreadPool != null && !adLogReportThreadPool.isShutdown()) {
            adLogReportThreadPool.shutdown();
        }

        // Runnables already posted to the main looper still run; only new main-thread requests are
        // dropped.
        mainHandler=null;

        initialized = false;
    }

    /**
     * 强制关闭所有线程池
     */
    public void shutdownNow() {
        // shutdownNow interrupts running tasks and removes queued ones, and the list of removed
        // tasks it returns is ignored here.
        if (adCoreThreadPool != null) {
            adCoreThreadPool.shutdownNow();
        }
        
        if (adLogReportThreadPool != null) {
            adLogReportThreadPool.shutdownNow();
        }

        mainHandler=null;

        initialized = false;
    }
}
