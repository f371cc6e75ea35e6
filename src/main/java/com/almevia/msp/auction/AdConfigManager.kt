/*
 * Keeps ad placement configuration in memory. It is seeded from a private local file when
 * initialize runs, then refreshed from the server in a background coroutine, either once or on a
 * repeating interval. Each fetched response is decoded, written back to the file and swapped into
 * the volatile cache. Each fetch also re-rolls the two sampling flags that gate MES and
 * ad_bid_lost logging. getAdConfig checks overrides supplied through ad request custom params
 * first, then the server cache, and finally a built-in single-bidder default. initialize must run
 * first, because the file helpers read appContext.
 */
package com.almevia.msp.auction

import android.content.Context
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger
import com.almevia.msp.util.UserId
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import ow.v_2
import pw.a_2

internal object AdConfigManager {
    /**
     * Built lazily, so it is only created when api is first used by a fetch.
     */
    private val retrofit : v_2 by lazy {
        v_2.b_2()
            .b("https://msp-platform.example/")
            .a(a_2.f())
            .d()
    }

    private val api: AdConfigApi by lazy {
        retrofit.b(AdConfigApi::class.java)
    }

    /**
     * Ignoring unknown keys lets server or external JSON carry extra fields without failing the
     * decode.
     */
    private val jsonParser = Json { ignoreUnknownKeys = true }

    private const val configFileName = "msp_ad_config.json"
    /**
     * Assigned in initialize before the file is loaded or any fetch is launched.
     */
    private lateinit var appContext: Context

    // ad config from remote server
    @Volatile
    private var cachedAdConfig: AdConfig? = null

    // external cached Ad config
    private val externalAdConfigs: MutableMap<String, Placement> = mutableMapOf()

    /**
     * Stays false until the first fetch completes, then is re-rolled on each fetch.
     */
    private var _shouldLogMESEvent = false
    // indicates if Logger can log MES event
    val shouldLogMESEvent: Boolean get() = _shouldLogMESEvent

    private var _shouldLogAdBidLostEvent = false
    // indicates if Logger can log ad_bid_lost event
    val shouldLogAdBidLostEvent: Boolean get() = _shouldLogAdBidLostEvent

    /**
     * Keeps only ids starting with "android" in any case, e.g. "Android_banner", and gives an
     * empty list when no config is cached.
     */
    internal val placementIds get() = cachedAdConfig?.placements
        ?.map { it.placementId }
        ?.filter { it.startsWith("android", ignoreCase = true) }
        ?: listOf()

    /**
     * A missing or non-string value is ignored. Invalid JSON is logged and leaves any earlier
     * override for that key in place. The override is stored under the placement argument, not
     * under the id inside the JSON.
     */
    fun setExternalAdConfigFromAdRequest(placement: String, adRequest: AdRequest) {
        val value = adRequest.customParams["msp_ad_config"]
        if (value is String) {
            try {
                val placementConfig = jsonParser.decodeFromString<Placement>(value)
                externalAdConfigs[placement] = placementConfig
                Logger.verbose("Set Ad config from external: $value")
            } catch (exception: Exception) {
                Logger.error("Exception occurred when parse external Ad config: ${exception.message}")
            }
        }
    }

    fun initialize(
        context: Context,
        initParams: InitializationParameters
    ) {
        appContext = context.applicationContext
        // Loading locally makes the last saved config usable before the network call returns; the
        // cache is null if nothing was saved.
        cachedAdConfig = loadConfigFromLocalStorage()
        Logger.verbose("ad config loaded from local file: $cachedAdConfig")
        CoroutineScope(Dispatchers.Default).launch {
            val settings =  initParams.settings
            fetchAdConfigFromServer(settings.appId, settings.organizationId, initParams.prebidApiKey)
            // With zero or negative, only the single fetch above happens. With 15, each delay is
            // 15*60*1000 = 900000 ms. The loop has no exit.
            if(settings.adConfigSyncIntervalInMinutes > 0) {
                while (true) {
                    kotlinx.coroutines.delay(settings.adConfigSyncIntervalInMinutes * 60 * 1000L) // Delay for the specified interval
                    fetchAdConfigFromServer(settings.appId, settings.organizationId, initParams.prebidApiKey)
                }
            }
        }
    }

    /**
     * Any failure, such as a missing file or bad JSON, yields null, so lookups fall back to the
     * default.
     */
    private fun loadConfigFromLocalStorage(): AdConfig? {
        return try {
            appContext.openFileInput(configFileName).bufferedReader().use { reader ->
                val text = reader.readText()
                jsonParser.decodeFromString<AdConfig?>(text)
            }
        } catch (e: Exception) {
            null // No cached configuration found or error reading file
        }
    }

    /**
     * MODE_PRIVATE overwrites the previous file on each save.
     */
    private fun saveConfigToLocalStorage(adConfig: AdConfig) {
        Logger.verbose("Save ad config from server to local file: $adConfig")
        val jsonString = jsonParser.encodeToString(adConfig)
        appContext.openFileOutput(configFileName, Context.MODE_PRIVATE).use {
            it.write(jsonString.toByteArray())
        }
    }

    /**
     * ad_config is a JSON string inside the response and is decoded separately. The file is saved
     * before the cache is set, so if decoding or saving throws, the cache keeps its old value.
     */
    private fun updateAdConfig(settings: AdConfigSettings) {
        try {
            Logger.verbose("Ad config returned from remote server: ${settings.ad_config}")
            val config = jsonParser.decodeFromString<AdConfig>(settings.ad_config)
            saveConfigToLocalStorage(config)
            cachedAdConfig = config
        } catch (e: Exception) {
            Logger.error("Failed to parse and update ad config: ${e.message}")
        }
    }

    /**
     * Precedence: an external override for the id wins, then a matching server placement, then
     * defaultAdConfig.
     */
    fun getAdConfig(placementId: String): Placement? {
        return externalAdConfigs[placementId]?.also {
            Logger.verbose("Ad config returned from external cache: $it. MSP server config is ignored")
        } ?: run {
            Logger.verbose("Ad config returned from server cache")
            cachedAdConfig?.placements?.find { it.placementId == placementId }
                ?: defaultAdConfig(placementId)
        }
    }

    /**
     * A new object is built on each call with one bidder "msp" that reuses the requested id; it is
     * never cached.
     */
    private fun defaultAdConfig(placementId: String) =
        Placement(
            placementId,
            8000,
            listOf(
                BidderInfo(
                    bidder = "msp",
                    placementId = placementId
                )
            )
        )

    /**
     * Returns true if the cached user id is whitelisted, otherwise by random draw. For example,
     * with a rate of 0.1 about one fetch in ten enables logging. A null user id leaves only the
     * draw.
     */
    private fun calculateShouldLogMESEvent(logConfig: LogConfig): Boolean {
        Logger.info("Calculate Should log MES event. logConfig: $logConfig")
        return (
                UserId.cachedUserId?.let {
                    logConfig.msp_id_whitelist.contains(it.toString())
                }
                    ?: false
        ) || Random.nextDouble() < logConfig.log_sample_rate
    }

    /**
     * For example, with a rate of 0.25 the draw in [0,1) enables logging about a quarter of the
     * time.
     */
    private fun calculateShouldLogAdBidLostEvent(eventSamplingRate: EventSamplingRate): Boolean {
        Logger.info("Calculate Should log ad_bid_lost event. eventSamplingRate: $eventSamplingRate")
        return Random.nextDouble() < eventSamplingRate.ad_bid_lost
    }

    private suspend fun fetchAdConfigFromServer(
        appId: Int,
        orgId: Int,
        prebidApiKey: String
    ): Unit = withContext(Dispatchers.IO) {
        val request = AdConfigRequest(
            app_id = appId,
            org_id = orgId,
            prebid_api_key = prebidApiKey
        )

        // Failures are logged instead of thrown, so the refresh loop keeps running and both flags
        // keep their previous values.
        runCatching {
            api.fetchAdConfig(request).apply {
                updateAdConfig(this)
                Logger.verbose("Ad config fetched from server: $this")
            }.also { response ->
                calculateShouldLogMESEvent(response.log_config).also {
                    _shouldLogMESEvent = it
                    Logger.info("Should log MES event: $it")
                }
                calculateShouldLogAdBidLostEvent(response.event_sample_rate).also {
                    _shouldLogAdBidLostEvent = it
                    Logger.info("Should log ad_bid_lost event: $it")
                }
            }
        }.getOrElse { error ->
            Logger.error("Failed to fetch ad config from server: $error")
        }
    }
}
