package ad;

/** The game's own user id, which the user-tag reports carry. */
public class UidManager {
    private static final UidManager instance = new UidManager();
    private volatile String uid = "";

    public static UidManager getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
