package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The core's database work, in order, off the upload thread. */
public class ExecutorManager {
    private static final ExecutorManager instance = new ExecutorManager();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static ExecutorManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        single.execute(runnable);
    }
}
