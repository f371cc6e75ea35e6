/*
 * Keeps a per-key attempt counter and turns each next call into a numbered attempt, which
 * subclasses map to a retry decision in decide; reset forgets one key and drain forgets all of
 * them.
 */
package app.retry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个抽象的重试策略基类，提供了线程安全的尝试次数管理和重置功能。
 * 具体的重试延迟计算逻辑留给子类实现。
 */
public abstract class BaseRetryPolicy implements RetryPolicy {

    // 为每个任务的key存储其尝试次数
    protected final Map<String, Integer> attemptCounts = new ConcurrentHashMap<>();

    @Override
    public void reset(String key) {
        attemptCounts.remove(key);
    }

    @Override
    public final RetryDecision next(String key) {
        // merge inserts 1 for an unseen key or adds 1 atomically, so the first call for a key
        // yields attempt 1, the second yields 2, and concurrent callers get distinct counts.
        int currentAttempt = attemptCounts.merge(key, 1, Integer::sum);
        return decide(key, currentAttempt);
    }

    @Override
    public Set<String> drain() {
        Set<String> keys = new HashSet<>(attemptCounts.keySet());
        attemptCounts.clear();
        return keys;
    }

    /**
     * 具体的重试决策逻辑，由子类实现。
     *
     * @param key 任务的key
     * @param attempt 当前的尝试次数 (从1开始计数)
     * @return 重试决策
     */
    protected abstract RetryDecision decide(String key, int attempt);

}
