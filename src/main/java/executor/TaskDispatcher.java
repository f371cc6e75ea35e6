package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The analytics uploads and the kit's module starts, one at a time. */
public class TaskDispatcher {
    private static final TaskDispatcher instance = new TaskDispatcher();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        single.execute(runnable);
    }
}
