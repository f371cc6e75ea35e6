/*
 * Resets the kit's singletons and static flags by reflection so a test starts from a fresh-process
 * state. Each field goes through one helper, which empties a map or collection in place and
 * otherwise assigns the given value. reset() runs in a test's @Before, ahead of any call into the
 * kit.
 */
package testutil;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * A new process for the kit's singletons: Robolectric keeps static state from one test class to the
 * next, while the kit's start (modules, privacy tasks, the ad SDK) happens once per process, and
 * the activity count of earlier tests' activities would keep the app in the foreground.
 */
public class KitReset {
    /**
     * The target is null for static fields. A field that currently holds a Map or Collection keeps
     * the same instance and is emptied, and the value argument is then ignored. Any other current
     * value, null included, is replaced by value.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object current = field.get(target);
        if (current instanceof Map) {
            ((Map<?, ?>) current).clear();
        } else if (current instanceof Collection) {
            ((Collection<?>) current).clear();
        } else {
            field.set(target, value);
        }
    }

    public static void reset() throws Exception {
        Object status = com.minovex.adsdk.common.AppStatus.getInstance();
        set(status, status.getClass(), "started", 0);
        set(status, status.getClass(), "background", false);
        Object tasks = consent.manager.TaskDispatcher.getInstance2();
        set(tasks, tasks.getClass(), "pendingTasks", null);
        set(tasks, tasks.getClass(), "completedTasks", null);
        Object modules = app.module.ModuleManager.getInstance();
        set(modules, modules.getClass(), "initialized", false);
        set(modules, modules.getClass(), "params", null);
        // Each listed module class has its own static sInitialized flag, so the target is null.
        for (Class<?> module : new Class<?>[] {app.module.AdModule.class, app.module.AbTestModule.class,
                app.module.GrtModule.class, app.module.PurchaseModule.class, app.module.UserTagModule.class}) {
            set(null, module, "sInitialized", false);
        }
        Object mediations = app.mediation.MediationManager.getInstance();
        for (String name : new String[] {"enabledMediations", "pendingMediations", "initializedAdapters", "failedAdapters", "adaptersByMediation"}) {
            set(mediations, mediations.getClass(), name, null);
        }
        set(null, app.util.ClientIdUtils.class, "lowMemoryDevice", null);
        set(null, com.google.android.ump.UserMessagingPlatform.class, "information", null);
        set(sdk.facade.SdkFacade.getInstance(), sdk.facade.SdkFacade.class, "initialized", false);
        Object history = ads.tracking2.AdShowHistory.getInstance();
        // "cache" gets null and the other names get false. For example, if eventsByType holds a
        // map, that map is cleared and the false is not used.
        for (String name : new String[] {"eventsByType", "cache", "loaded", "initialized"}) {
            set(history, history.getClass(), name, name.equals("cache") ? null : false);
        }
        Object mixer = ads.mixer.AdMixer.getInstance();
        // Here the values are the other way round: "initialized" gets false and the rest get null,
        // or are cleared if they hold collections.
        for (String name : new String[] {"lastShowTimes", "loadingPlacements", "adInstances", "initialized", "pendingTasks"}) {
            set(mixer, mixer.getClass(), name, name.equals("initialized") ? false : null);
        }
    }
}
