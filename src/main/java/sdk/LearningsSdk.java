package sdk;

import consent.manager.TaskDispatcher;

import app.module.ModuleManager;
import config.ModuleConfig;

/**
 * The kit's start: the modules that need no consent at once; with isInitAll, also the ad and
 * analytics modules, which wait until the privacy policy is agreed.
 */
public class LearningsSdk {
    public static void init(ModuleConfig config, boolean isInitAll) {
        ModuleManager.getInstance().setup(config);
        ModuleManager.getInstance().initModules();
        if (PrivacyManager.isPrivacyAgreed(config.getContext())) {
            // agreed on an earlier start
            TaskDispatcher.getInstance2().markDone(PrivacyManager.TASK_KEY_PRIVACY_AGREED);
        }
        if (isInitAll) {
            TaskDispatcher.getInstance2().addTask(PrivacyManager.TASK_KEY_PRIVACY_AGREED,
                    () -> ModuleManager.getInstance().initModulesRelyPrivacy(config.getContext()));
        }
    }
}
