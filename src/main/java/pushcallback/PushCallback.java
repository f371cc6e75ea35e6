package pushcallback;

/** The outcome of a notification permission request: 1 granted, 2 denied. */
public interface PushCallback {
    /** The permission can only be given in the system settings, which were opened. */
    void onGotoSetting();

    void onResult(int result);

    void onError(Throwable e);
}
