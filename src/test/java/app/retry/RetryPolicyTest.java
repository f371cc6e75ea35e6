/*
 * Plain JUnit tests of the retry policies, with no Android runtime. Each policy's next(key)
 * returns a RetryDecision holding shouldRetry and delayMillis, and keeps a separate count for each
 * key. reset(key) clears one count and drain() hands back and clears every pending key.
 * differsFrom compares a policy's type and parameters.
 */
package app.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.retry.RetryPolicy.RetryDecision;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

/** The retry policies that the ad loaders ask before they load a failed unit again. */
public class RetryPolicyTest {

    @Test
    public void fixedPolicyRetriesAtItsDelayUntilTheLimitPerKey() {
        // A 60 s delay with a limit of 2: the first two calls retry, and the third refuses with
        // delay -1.
        RetryPolicy policy = new FixedRetryPolicy(60_000L, 2);
        assertEquals(60_000L, policy.next("max").delayMillis);
        assertTrue(policy.next("max").shouldRetry);
        RetryDecision third = policy.next("max");
        assertFalse(third.shouldRetry);
        assertEquals(-1L, third.delayMillis);
        // "admob" has its own count, so it still retries after "max" is used up.
        assertTrue("keys count apart", policy.next("admob").shouldRetry);
        policy.reset("max");
        assertTrue(policy.next("max").shouldRetry);
    }

    @Test
    public void exponentialPolicyDoublesUpToSixtyFourSecondsAndZeroMeansNoLimit() {
        // Limit 0 means unlimited; the delay starts at 2000 ms and doubles, 2, 4, 8, 16, 32, 64 s,
        // and then stays at 64000.
        RetryPolicy policy = new ExponentialRetryPolicy(0);
        long[] delays = new long[8];
        for (int i = 0; i < delays.length; i++) delays[i] = policy.next("k").delayMillis;
        assertEquals(Arrays.toString(new long[] {2000, 4000, 8000, 16000, 32000, 64000, 64000, 64000}),
                Arrays.toString(delays));
        // A negative limit refuses on the very first call.
        assertFalse(new ExponentialRetryPolicy(-2).next("k").shouldRetry);
    }

    @Test
    public void intervalPolicyWalksItsListInSecondsThenStops() {
        // Intervals are given in seconds: {1, 5} yields 1000 then 5000 ms, and the third call,
        // past the end, refuses; a null list refuses at once.
        RetryPolicy policy = new IntervalRetryPolicy(new long[] {1, 5});
        assertEquals(1000L, policy.next("k").delayMillis);
        assertEquals(5000L, policy.next("k").delayMillis);
        assertFalse(policy.next("k").shouldRetry);
        assertFalse(new IntervalRetryPolicy(null).next("k").shouldRetry);
    }

    @Test
    public void drainHandsBackThePendingKeysAndForgetsThem() {
        // With a limit of 1, one call each leaves "a" and "b" pending; drain returns both and
        // empties the set, and the forgotten count lets "a" retry again.
        RetryPolicy policy = new FixedRetryPolicy(1000L, 1);
        policy.next("a");
        policy.next("b");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), policy.drain());
        assertTrue(policy.drain().isEmpty());
        assertTrue("a drained key starts again", policy.next("a").shouldRetry);
    }

    @Test
    public void policiesDifferByTypeOrParameters() {
        // Equal arrays count as the same; a different array, a different limit, a different type
        // or null all count as different.
        assertFalse(new IntervalRetryPolicy(new long[] {1, 5}).differsFrom(new IntervalRetryPolicy(new long[] {1, 5})));
        assertTrue(new IntervalRetryPolicy(new long[] {1}).differsFrom(new IntervalRetryPolicy(new long[] {2})));
        assertTrue(new FixedRetryPolicy(1000L, 3).differsFrom(new FixedRetryPolicy(1000L, 4)));
        assertTrue(new ExponentialRetryPolicy(3).differsFrom(new FixedRetryPolicy(1000L, 3)));
        assertTrue(new ExponentialRetryPolicy(3).differsFrom(null));
    }
}
