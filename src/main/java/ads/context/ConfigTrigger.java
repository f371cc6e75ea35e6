package ads.context;

/** What started a config fetch: the SDK's start, a retry, a local or a remote control. */
public enum ConfigTrigger {
    INIT("init"),
    RETRY("retry"),
    LOCAL_CONTROL("local_control"),
    REMOTE_CONTROL("remote_control");

    private final String value;

    ConfigTrigger(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
