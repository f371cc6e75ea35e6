package sdk;

import consent.manager.TaskDispatcher;

import app.module.ModuleManager;
import config.ModuleConfig;

/**
 * The kit's start: the modules that need no consent at once; with isInitAll, also the ad and
 * analytics modules, which wait until the privacy policy is agreed and the consent check allows ads.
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
            // once the policy is agreed and the consent check (Unity's checkCMP) allows ads
            TaskDispatcher.getInstance2().addTask(PrivacyManager.TASK_KEY_PRIVACY_AGREED,
                    () -> TaskDispatcher.getInstance2().addTask(PrivacyManager.TASK_KEY_CMP_ALLOWED,
                            () -> ModuleManager.getInstance().initModulesRelyPrivacy(config.getContext())));
        }
    }
}
