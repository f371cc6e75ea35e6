/*
 * Declares the suspending call that turns an AdConfigRequest into an AdConfigResponse.
 */
package com.almevia.msp.auction

import qw.a_2
import qw.o_2

internal interface AdConfigApi {
    @o_2("getAdConfig")
    suspend fun fetchAdConfig(
        @a_2 request: AdConfigRequest
    ): AdConfigResponse
}
