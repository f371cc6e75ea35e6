package testutil;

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
     * manifest's content providers (WorkManager starts from one).
     */
    public static void complete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
