/*
 * Callback for auth lifecycle events; three methods carry a text message.
 */
package sdk.callback;

public interface AuthCallback {
    void onStart();

    void onSuccess();

    void onError(String msg);

    void onCancel();

    void onTimeout();

    void onMessage(String msg);

    void onWarning(String msg);

    void onReset();
}
