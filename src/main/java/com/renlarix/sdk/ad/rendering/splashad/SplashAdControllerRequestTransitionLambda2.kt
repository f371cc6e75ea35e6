/*
 * Makes the controller's web view visible and detaches the optional image view from its parent.
 * Any error thrown while doing so goes through a fixed log-and-ignore strategy, so it never
 * reaches the caller.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Shows the splash ad web view and removes the placeholder image from its parent,
 * logging and ignoring any exception.
 */
class `SplashAdController$requestTransition$$inlined$gracefullyHandleException$lambda$2`(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        invoke_2()
    }

    fun invoke_2() {
        // The strategy is fixed to LogAndIgnore, so a failure is logged and invoke returns
        // normally.
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            this.hideImageView()
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore ->
                    StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private fun hideImageView() {
        controller.webView.visibility = View.VISIBLE
        // A null image view, or one that is already detached, is skipped. Removal happens only
        // when the parent is a ViewGroup.
        imageView?.parent?.let {
            (it as? ViewGroup)?.removeView(imageView)
        }
    }
}
