/*
 * Picks a RetryPolicy for a mediation from the retry config held by AdManager, falling back to
 * defaults when there is no config or its type is not recognised.
 */
package app.retry;

import ads.core.AdManager;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.RetryConfig;

/**
 * 工厂类，用于根据后台配置创建具体的重试策略实例。
 */
public class RetryPolicyFactory {

    public static RetryPolicy create(Mediation mediation){
        RetryConfig config = AdManager.getInstance().getRetryConfig(mediation);

        if(config == null){
            // Without config, MAX gets exponential backoff and every other mediation gets a fixed
            // 60-second delay. With Integer.MAX_VALUE as the limit, the attempt count can never
            // exceed it, so retries do not stop.
            if (mediation == Mediation.MAX) {
                return new ExponentialRetryPolicy(Integer.MAX_VALUE);
            } else {
                // 其他平台使用默认策略
                return new FixedRetryPolicy(60 * 1000L, Integer.MAX_VALUE);
            }
        }

        // Type matching ignores case. For the fixed type, the interval is given in seconds, so 30
        // becomes 30000 ms.
        switch(config.getType().toLowerCase()){
            case "exponential_backoff":
                return new ExponentialRetryPolicy(config.getMaxRetryCount());
            case "fixed_interval":
                // 将配置的秒转换为毫秒
                long delayMs = config.getInterval() * 1000L;
                return new FixedRetryPolicy(delayMs, config.getMaxRetryCount());
            default:
                // 如果配置了不认识的类型，返回默认策略
                return new FixedRetryPolicy(60 * 1000L, Integer.MAX_VALUE);
        }
    }

}
