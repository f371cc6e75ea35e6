package com.renlarix.sdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.renlarix.sdk.StabilityHelper

object UrlHandler {

    /**
     * Creates an intent to view a given URI.
     *
     * @param uri The URI to be viewed.
     * @return Intent configured to view the provided URI.
     */
    @VisibleForTesting
    fun createIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK lets startActivity work from a non-Activity context, such as an application
            // context; without it that call throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Parses a given URL string into a [Uri].
     *
     * @param url The string representation of the URL to be parsed.
     * @return The parsed [Uri].
     */
    @VisibleForTesting
    fun parseUri(url: String): Uri? {
        return Uri.parse(url)
    }

    /**
     * Opens a given URL in an external browser.
     *
     * This method attempts to open a given URL in an external browser. If the URL
     * is valid and a resolving activity is found on the device, the URL is opened in
     * the browser. If no resolving activity is found or opening fails, the provided
     * `onError` function is called.
     *
     * @param url The URL string to be opened.
     * @param context Context used to open the URL.
     * @param onComplete Function to be called after the URL has been successfully opened.
     *                   This parameter is optional and defaults to null.
     * @param onError Function to be called when there is an error opening the URL.
     *                This parameter is optional and defaults to null.
     */
    @JvmStatic
    @JvmOverloads
    fun openBrowser(
        url: String,
        context: Context,
        onComplete: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        try {
            // If parseUri returns null, nothing happens: neither onComplete nor onError is called.
            parseUri(url)?.let { uri ->
                val intent = createIntent(uri)
                // Checking for a handler first means a device with no browser goes to onError
                // instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                    onComplete?.invoke()
                } else {
                    onError?.invoke()
                }
            }
        } catch (t: Throwable) {
            // An exception thrown by onComplete also lands here, so onError can run after
            // onComplete.
            StabilityHelper.logException(this, t)
            onError?.invoke()
        }
    }
}
