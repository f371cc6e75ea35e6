package com.minovex.adsdk.inhouse.task

import androidx.annotation.Keep

/**
 * 任务链执行完成状态
 */
@Keep
enum class CompletionStatus {
    ALL_SUCCESS,        // 全量成功
    PARTIAL_SUCCESS,    // 部分成功
    ALL_FAILURE,        // 全量失败
    CANCELLED,          // 任务链被取消
    OVERALL_TIMEOUT     // 整链超时
}
