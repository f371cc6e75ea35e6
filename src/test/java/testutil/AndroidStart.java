package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The part of the app's start that Android does and Robolectric leaves out. */
public class AndroidStart {
    /**
     * Names the application's process after its package, as Android does, and creates the
     * manifest's content providers (WorkManager and the activity tracking start from them), and
     * gives the device its memory.
     */
    public static void complete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A new process tracks no activity yet; the tracker is a singleton that outlives a test
        for (String name : new String[] {"mActivityCount", "isAppInBackground", "mCurrentActivity"}) {
            java.lang.reflect.Field field = com.drarania.purchase.util.AppStatus.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(com.drarania.purchase.util.AppStatus.getInstance(), field.getType() == int.class ? (Object) 0
                    : field.getType() == boolean.class ? (Object) false : null);
        }
        // nor the start-up components (WorkManager) of an earlier test's application: the manifest's
        // provider starts its own
        for (String name : new String[] {"androidx.work.impl.WorkManagerImpl.sDelegatedInstance",
                "androidx.work.impl.WorkManagerImpl.sDefaultInstance", "androidx.startup.AppInitializer.sInstance"}) {
            int dot = name.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // A phone has memory, where Robolectric's device reports none
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 6_000_000_000L;
        memory.availMem = 2_500_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.getApplicationInfo().processName = app.getPackageName();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
