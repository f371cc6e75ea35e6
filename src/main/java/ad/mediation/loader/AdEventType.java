/*
 * Ad lifecycle events passed to a loader's handleEvent, which uses them to trigger retries or
 * reloads.
 */
package ad.mediation.loader;

public enum AdEventType {
    LOAD_ERROR,
    SHOW_ERROR,
    AD_CLOSE,
    BANNER_SHOW,
    NATIVE_SHOW,
    POST_LOAD_SUCCESS,
    EXPIRED
}
