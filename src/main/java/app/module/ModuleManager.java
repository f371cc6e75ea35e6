/*
 * Holds the one ModuleConfig and starts the modules in two steps. setup stores the config.
 * initModules starts the tag, A/B test, GRT and purchase modules and reports push and analytics.
 * initModulesRelyPrivacy starts ads and analytics. Neither init step does anything until setup has
 * run.
 */
package app.module;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ModuleConfig;

import logging.Logger;

import executor.TaskDispatcher;

public class ModuleManager {

    private volatile boolean initialized;
    private ModuleConfig params;

    public static ModuleManager getInstance() {
        return InstanceHolder.get();
    }

    private void initAdModule() {
        AdModule.init(params);
    }

    public void setup(@NonNull ModuleConfig params) {
        this.params = params;
        Logger.info("ModuleManager", "LearningsKit sdk version: 2.6.0.6");
    }

    public void initModules() {
        if (params == null || initialized) {
            return;
        }

        // Set before any module runs, so a second call returns even if a module failed, and
        // isInitialized reports true from here on.
        initialized = true;
        Logger.info("ModuleManager", "init UserTagModule、AbTestModule、GrtModule、PurchaseModule");

        // Each of these four inits catches its own errors, so one failing module does not stop
        // those after it.
        UserTagModule.init(params);
        AbTestModule.init2(params);
        GrtModule.init(params);
        PurchaseModule.init(params);
        PushModule.notifyPushInit(params);
        AnalyzeModule.notifyAnalyzeInit(params);
    }

    /**
     * Not guarded by initialized, so it can run more than once: AdModule's own flag stops a second
     * ad start, but initAnalytics runs on every call.
     */
    public void initModulesRelyPrivacy(@NonNull Context context) {
        if (params == null) {
            return;
        }

        Logger.info("ModuleManager", "init initModulesRelyPrivacy: AdModule");

        // Ad init runs on the TaskDispatcher, while analytics init runs on the calling thread.
        TaskDispatcher.getInstance().post(this::initAdModule);
        AnalyzeModule.initAnalytics(context);
    }

    boolean isInitialized() {
        return initialized;
    }

    private ModuleManager() {
    }

    private static final class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();

        static ModuleManager get() {
            return InstanceHolder.INSTANCE;
        }
    }
}
