/*
 * Process-wide gate that holds runnables under a string key until that key is marked done. At that
 * point they run once, in the order they were added, and any runnable added later runs at once.
 * All work runs on the calling thread while the instance lock is held. UmpConsentManager uses one
 * key to hold back its consent request until setFinishCallback is called.
 */
package consent.manager;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskDispatcher {

    /**
     * Each list is removed once it has run, so a key only has an entry here while it is still
     * pending.
     */
    private final Map<String, List<Runnable>> pendingTasks = new ArrayMap<>();
    private final Set<String> completedTasks = new ArraySet<>();

    public static TaskDispatcher getInstance2() {
        return Holder.getInstance();
    }

    /**
     * Called only from markDone, which already holds the lock; Java monitors are reentrant, so
     * taking it again here cannot deadlock. An exception from one task is swallowed so the tasks
     * after it still run.
     */
    private void runPendingTasks(String mark) {
        synchronized (this) {
            List<Runnable> allTask = pendingTasks.get(mark);
            if (allTask != null) {
                for (Runnable runnable : allTask) {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
                pendingTasks.remove(mark);
            }
        }
    }

    public void addTask(String mark, Runnable runnable) {
        synchronized (this) {
            if (completedTasks.contains(mark)) {
                // Runs synchronously under the lock; unlike the queued case, an exception thrown
                // here reaches the caller.
                runnable.run();
            } else {
                pendingTasks.computeIfAbsent(mark, k -> new ArrayList<>()).add(runnable);
            }
        }
    }

    public void markDone(String mark) {
        synchronized (this) {
            // A second markDone for the same key does nothing, so queued tasks never run twice.
            if (!completedTasks.contains(mark)) {
                completedTasks.add(mark);
                runPendingTasks(mark);
            }
        }
    }

    private TaskDispatcher() {

    }

    /**
     * Holder idiom: the JVM builds the instance on first use, and class initialisation keeps that
     * step thread-safe.
     */
    private static class Holder {
        private static final TaskDispatcher instance = new TaskDispatcher();

        static TaskDispatcher getInstance() {
            return instance;
        }
    }
}
