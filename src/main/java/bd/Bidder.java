package bd;

import deeplink.DeepLinkData;

/** Told of each deep link handed to the SDK. */
public interface Bidder {
    void onDeepLink(DeepLinkData link);
}
