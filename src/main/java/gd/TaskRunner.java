package gd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The tag SDK's work, in order, on one thread. */
public class TaskRunner {
    private static final ExecutorService single = Executors.newSingleThreadExecutor();

    public static void run(Runnable runnable) {
        single.execute(runnable);
    }
}
