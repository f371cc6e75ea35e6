/*
 * Retries on a fixed schedule where attempt n waits the nth configured interval, and stops once
 * the list runs out. Seconds are converted to milliseconds once, in the constructor.
 */
package app.retry;

import java.util.concurrent.TimeUnit;

/**
 * 一个简单的基于预定义时间间隔列表进行重试的策略。它内部预先处理好了秒到毫秒的转换
 */
public class IntervalRetryPolicy extends BaseRetryPolicy {

    protected final long[] delaysMillis;


    public IntervalRetryPolicy(long[] intervalsSeconds) {
        if (intervalsSeconds == null || intervalsSeconds.length == 0) {
            // A null or empty schedule yields an empty array, so the very first attempt already
            // stops.
            this.delaysMillis = new long[0];
        } else {
            this.delaysMillis = new long[intervalsSeconds.length];
            for (int i = 0; i < intervalsSeconds.length; i++) {
                this.delaysMillis[i] = TimeUnit.SECONDS.toMillis(intervalsSeconds[i]);
            }
        }
    }

    @Override
    public boolean differsFrom(RetryPolicy other) {
        if (!(other instanceof IntervalRetryPolicy)) return true;
        IntervalRetryPolicy o = (IntervalRetryPolicy) other;
        // Compares the converted millisecond arrays element by element, so equal schedules of the
        // same length count as the same.
        return !java.util.Arrays.equals(this.delaysMillis, o.delaysMillis);
    }

    @Override
    protected RetryDecision decide(String key, int attempt) {
        // 如果尝试次数超过了定义的间隔列表长度，则停止重试
        if (attempt > delaysMillis.length) {
            return RetryDecision.stop();
        }
        // 返回对应尝试次数的预设间隔
        long delay = delaysMillis[attempt - 1];
        // Attempt counts start at 1, hence the index attempt - 1. With intervals {5, 30}, attempt
        // 1 waits 5000 ms, attempt 2 waits 30000 ms and attempt 3 stops.
        return RetryDecision.retryAfter(delay);
    }
}
