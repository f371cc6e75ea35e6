/*
 * Callback that reports whether an auth step succeeded or failed.
 */
package app.callback;

public interface AuthCallback {
    void onSuccess();

    void onFailure();
}
