package data;

/**
 * The commit (upload batch) that new events join. A commit id is a time in milliseconds, so the
 * properties in force for a batch are those set before it; moving on starts a later commit.
 */
public class CommitManager {
    public static final Object LOCK = new Object();
    private static final CommitManager instance = new CommitManager();
    private long commitId = System.currentTimeMillis();

    public static CommitManager getInstance() {
        return instance;
    }

    public long getCommitId() {
        synchronized (LOCK) {
            return commitId;
        }
    }

    public void increaseCommitId() {
        synchronized (LOCK) {
            commitId = Math.max(System.currentTimeMillis(), commitId + 1);
        }
    }
}
