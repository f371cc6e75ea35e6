package cd;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ad units asked to load ahead; the ad SDK takes them when it starts. */
public class PreloadManager {
    private static final PreloadManager instance = new PreloadManager();
    private final Set<String> pending = new LinkedHashSet<>();

    public static PreloadManager getInstance() {
        return instance;
    }

    public synchronized void preload(Context context, PreloadConfig config) {
        if (config.getAdUnitIds() != null) {
            pending.addAll(config.getAdUnitIds());
        }
    }

    public synchronized Set<String> takePending() {
        Set<String> taken = new LinkedHashSet<>(pending);
        pending.clear();
        return taken;
    }
}
