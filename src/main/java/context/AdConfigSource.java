package context;

/** Where the ad config in use came from. */
public enum AdConfigSource {
    REMOTE("remote"),
    BACKUP("backup"),
    DEFAULT("default"),
    LOCAL("local");

    private final String value;

    AdConfigSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
