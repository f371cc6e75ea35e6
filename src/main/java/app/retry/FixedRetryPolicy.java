/*
 * Retries after the same delayMillis every time, and stops once attempts exceed maxAttempts unless
 * the limit is 0 or -1.
 */
package app.retry;

/**
 * 实现了固定延迟重试逻辑的策略。
 */
public class FixedRetryPolicy extends BaseRetryPolicy {

    private final long delayMillis;
    private final int maxAttempts;

    public FixedRetryPolicy(long delayMillis, int maxAttempts) {
        this.delayMillis = delayMillis;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public boolean differsFrom(RetryPolicy other) {
        if (!(other instanceof FixedRetryPolicy)) return true;
        FixedRetryPolicy o = (FixedRetryPolicy) other;
        return this.delayMillis != o.delayMillis || this.maxAttempts != o.maxAttempts;
    }

    @Override
    protected RetryDecision decide(String key, int attempt) {
        // maxAttempts 为0或-1时不限次数，否则尝试次数超过上限则停止
        if (maxAttempts != 0 && maxAttempts != -1 && attempt > maxAttempts) {
            // With maxAttempts 3, attempts 1 to 3 retry and the fourth call to next stops; a
            // negative delayMillis becomes 0 inside retryAfter.
            return RetryDecision.stop();
        }

        // 返回固定的延迟时间
        return RetryDecision.retryAfter(delayMillis);
    }
}
