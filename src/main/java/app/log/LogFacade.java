package app.log;

import android.util.Log;

/**
 * Log facade
 * Prioritizes framework adaptor with fallback to standard Android logging
 */
public class LogFacade {
    public static final LogFacade instance = new LogFacade();
    
    private boolean hasAdaptor;
    
    /**
     * Detects adaptor availability during initialization
     */
    private LogFacade() {
        // Checked once per process; later availability changes are not seen.
        try {
            Class.forName("com.huawei.appgallery.log.LogAdaptor");
            hasAdaptor = true;
        } catch (ClassNotFoundException e) {
            hasAdaptor = false;
        }
    }
    
    /**
     * Logs error message with adaptor or fallback
     */
    public void error(String tag, String message) {
        // SvkLogAdaptor extends LogAdaptor, so it is touched only when that class loads; otherwise
        // class loading would fail.
        if (hasAdaptor) {
            SvkLogAdaptor.instance.e(tag, message);
        } else {
            Log.e(tag, message);
        }
    }
    
    /**
     * Logs error message with exception details
     */
    public void errorWithThrowable(String tag, String message, Throwable throwable) {
        // Same guard as error, keeping the throwable in both branches.
        if (hasAdaptor) {
            SvkLogAdaptor.instance.e(tag, message, throwable);
        } else {
            Log.e(tag, message, throwable);
        }
    }
    
    /**
     * Logs warning message with adaptor or fallback
     */
    public void warn(String tag, String message) {
        if (hasAdaptor) {
            SvkLogAdaptor.instance.w(tag, message);
        } else {
            Log.w(tag, message);
        }
    }
}
