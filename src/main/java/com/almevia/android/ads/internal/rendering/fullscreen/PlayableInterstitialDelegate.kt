/*
 * Shows a full-screen playable ad inside an AdActivity. onCreate inflates the playable layout,
 * looks up the web view, icon, advertiser label and dismiss control, fills them from a
 * NativeAdImpl, and registers the web view with an AdViewHelper. Pause and resume are forwarded to
 * the web view, and destroy unregisters the helper before blanking and destroying it.
 * setContentView must run before initLayout, or every view lookup returns null.
 */
package com.almevia.android.ads.internal.rendering.fullscreen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.b_2
import com.almevia.android.ads.AdActivity
import com.almevia.android.ads.R
import com.almevia.android.ads.internal.BaseAdImpl
import com.almevia.android.ads.internal.NativeAdImpl
import com.almevia.android.ads.internal.rendering.AdWebView
import com.almevia.android.ads.internal.util.AdViewHelper

internal class PlayableInterstitialDelegate(activity: AdActivity, private val ad: BaseAdImpl) : BaseInterstitialDelegate(activity, ad) {
    private var adViewHelper: AdViewHelper? = null
    private var adWebView: AdWebView? = null
    private var adIconView: ImageView? = null
    private var advertiserView: TextView? = null
    private var adDismissView: View? = null

    private fun initLayout() {
        adWebView = findViewById(R.id.ad_playable)
        // Media in the playable stays paused until the user interacts, instead of autoplaying.
        adWebView?.settings?.mediaPlaybackRequiresUserGesture = true
        adWebView?.setOnAdClickThrough(::onAdClickThrough)
        adWebView?.setOnAdClose { dismiss() }

        adIconView = findViewById(R.id.ad_icon)
        advertiserView = findViewById(R.id.ad_social_context)
        adDismissView = findViewById(R.id.ad_dismiss)
        adDismissView?.setOnClickListener { dismiss() }
    }

    private fun onAdClickThrough(url: String?) {
        // A click is reported only while the web view exists, tagged with the "playable" source.
        val adView = adWebView ?: return
        ad.onAdClicked(adView, "playable")
    }

    private fun render(ad: NativeAdImpl) {
        adIconView?.let {
            val url = ad.icon?.uri
            b_2.t(context)
                    .p(url)
                    .i()
                    .x0(it)
            // For a null or empty icon URI, for example, the icon is hidden.
            it.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        advertiserView?.text = ad.advertiser
        adWebView?.enableMraid(true)
        // Without a playable URL nothing is loaded and the web view stays empty.
        ad.creative.playable?.url?.let {
            adWebView?.loadUrl(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._nova_playable_ads)
        initLayout()
        // A non-native ad is wrapped in a new NativeAdImpl built from its session, with its extras
        // copied over. The local ad shadows the property, so the property is reached through the
        // qualified this.
        val ad = ad as? NativeAdImpl ?: NativeAdImpl(ad.adSession).apply {
            extras = this@PlayableInterstitialDelegate.ad.extras
        }
        render(ad)
        // No helper is created, and nothing is registered, if the layout has no web view.
        adViewHelper = adWebView?.let { AdViewHelper(it) }
        adViewHelper?.register(ad)
    }

    override fun onDestroy() {
        super.onDestroy()
        adViewHelper?.unregister()
        // Loading a blank page before destroy stops the playable's running content.
        adWebView?.loadUrl("about:blank")
        adWebView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        adWebView?.onResume()
    }
}
