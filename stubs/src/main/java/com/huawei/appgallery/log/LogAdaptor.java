// Stand-in for the app store SDK's log adaptor (com.huawei.appgallery.log), which this machine cannot
// reach: a module's log over Android's, its lines tagged with the module. See README "Stand-ins".
package com.huawei.appgallery.log;

import android.util.Log;

public class LogAdaptor {
    private final String module;
    private final int level;

    /** Lines of a priority below level (Android's numbering) are left out. */
    public LogAdaptor(String module, int level) {
        this.module = module;
        this.level = level;
    }

    private void log(int priority, String tag, String message, Throwable throwable) {
        if (priority >= level) {
            Log.println(priority, module + "_" + tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
        }
    }

    public void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    public void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }
}
