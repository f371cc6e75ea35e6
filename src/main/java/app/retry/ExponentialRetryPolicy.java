/*
 * Retries with a delay that doubles on each attempt, capped at 64 seconds, and stops once the
 * attempt count exceeds maxAttempts unless that limit is 0 or -1.
 */
package app.retry;

import java.util.concurrent.TimeUnit;

/**
 * 实现了指数退避重试逻辑的策略。
 * 它继承自 BaseRetryPolicy，只需关心如何根据尝试次数计算延迟即可。
 */
public class ExponentialRetryPolicy extends BaseRetryPolicy {

    protected final int maxAttempts;
    public ExponentialRetryPolicy(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Override
    public boolean differsFrom(RetryPolicy other) {
        if (!(other instanceof ExponentialRetryPolicy)) return true;
        ExponentialRetryPolicy o = (ExponentialRetryPolicy) other;
        return this.maxAttempts != o.maxAttempts;
    }

    @Override
    protected RetryDecision decide(String key, int attempt) {
        // maxAttempts 为0或-1时不限次数，否则尝试次数超过上限则停止
        if (maxAttempts != 0 && maxAttempts != -1 && attempt > maxAttempts) {
            return RetryDecision.stop();
        }

        // 使用指数退避算法计算延迟
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, attempt)));
        // Attempt 1 gives 2^1 = 2 s (2000 ms) and attempt 3 gives 8000 ms. From attempt 6 on the
        // exponent is held at 6, so the delay stays 64000 ms.
        return RetryDecision.retryAfter(delay);
    }
}
