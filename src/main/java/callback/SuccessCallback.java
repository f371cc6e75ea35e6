package callback;

/** A sign-in step succeeded. */
public interface SuccessCallback {
    void onSuccess();
}
