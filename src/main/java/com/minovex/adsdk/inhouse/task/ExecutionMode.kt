package com.minovex.adsdk.inhouse.task

import androidx.annotation.Keep

/**
 * Task execution modes determine the running behavior of tasks in a chain
 */
@Keep
enum class ExecutionMode {
    /**
     * Concurrent execution mode: tasks run concurrently
     */
    CONCURRENT,
    
    /**
     * Serial execution mode: tasks run one after another
     */
    SERIAL
}
