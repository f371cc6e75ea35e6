/*
 * Receives application lifecycle callbacks through IAppDelegate, but only onCreate does any work;
 * the other callbacks are empty. onCreate runs setup on the main process only. After log
 * visibility and activity tracking are set, a sanctions check decides whether the analytics, push
 * and user tag modules are set up. The main-process test compares the package name with the name
 * of the running process whose pid matches the current one.
 */
package com.drarania.unity.unikit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.beatles.unity.delegate.IAppDelegate;
import com.drarania.unity.unikit.module.AnalyzeModuleBridge;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.unity.unikit.util.UnityLogUtil;

import java.util.List;

import pd.ActivityTracking;

import qd.DebugBuild;

/**
 * UnityKitSdk 初始化参数设置
 */
public class AppDelegate implements IAppDelegate {

    @Override
    public void onAttachBaseContext(Context base) {

    }

    /**
     * Log visibility and ActivityTracking.start run even for blocked countries. Analyze, push and
     * user tag setup run only after the country check passes.
     */
    @Override
    public void onCreate(Application application) {
        Context context = application.getApplicationContext();
        // 忽略其它进程
        if (!isMainProcess(context)) {
            return;
        }
        UnityLogUtil.setShowLog(DebugBuild.isDebuggable(application));

        ActivityTracking.start(application);
        // 被制裁国直接硬拦截
        boolean blockedCountry = md.SanctionsCheck.blockIfSanctioned(application);
        if (blockedCountry) {
            UnityLogUtil.i("Bridge_LearningsKit", "AnalyzeSDK、PushSDK not init, blocked by country");
            return;
        }

        AnalyzeModuleBridge.init(application);

        PushModuleBridge.init(application);

        UserTagModuleBridge.preInit();
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    /**
     * When the ActivityManager or its process list is null, this falls back to the package name,
     * so isMainProcess then treats the process as the main one. When no entry matches the pid, the
     * empty initial name is returned and the process counts as non-main.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager) {
            return context.getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (null == runningAppProcesses) {
            return context.getPackageName();
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    private boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }
}
