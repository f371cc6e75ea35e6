// Stand-in for the in-house ad engine's init listener (see LiteAdSDK).
package com.minovex.adsdk.inhouse;

public interface OnInitListener {
    void onInitSuccess();

    void onInitFailed(SDKError reason);
}
