package app.retry;

import java.util.Set;

/**
 * 重试策略
 */
public interface RetryPolicy {

    /**
     * 根据当前尝试次数，决定下一步是重试还是停止。
     *
     * @param key 任务的唯一标识符
     * @return 返回一个 RetryDecision 对象.
     */
    RetryDecision next(String key);
    // 清除某个任务的重试记录
    void reset(String key);
    /**
     * 静默停止所有重试。
     * drain() 会静默地清除所有待处理的重试状态。
     *
     * @return 返回需要被清理的任务的key集合。
     */
    Set<String> drain();

    /**
     * 判断当前策略与另一个策略实例之间是否存在实质性差异。
     * @param other 另一个要比较的RetryPolicy实例，可能为null。
     * @return 如果策略有实质性差异（例如，类型变了或核心参数变了），则返回true。
     */
    boolean differsFrom(RetryPolicy other);

    /**
     * Check shouldRetry before reading delayMillis, because stop() always carries -1 while
     * retryAfter never carries a negative value.
     */
    class RetryDecision {
        public final boolean shouldRetry;
        public final long delayMillis;

        private RetryDecision(boolean shouldRetry, long delayMillis) {
            this.shouldRetry = shouldRetry;
            this.delayMillis = delayMillis;
        }

        public static RetryDecision stop() {
            return new RetryDecision(false, -1L);
        }

        public static RetryDecision retryAfter(long delayMillis) {
            // Negative delays are clamped to 0. For example, retryAfter(-500) means retry at once,
            // with delayMillis 0.
            return new RetryDecision(true, Math.max(0, delayMillis));
        }
    }

}
