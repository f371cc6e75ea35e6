package app.log;

import com.huawei.appgallery.log.LogAdaptor;

/**
 * Logging adaptor for the SVK module
 * Provides Singleton access pattern for log instance
 */
public class SvkLogAdaptor extends LogAdaptor {

    /**
     * Private, so the eager instance below is the only one.
     */
    private SvkLogAdaptor() {
        super("SVK", 1);
    }

    /**
     * Singleton instance for adaptor
     */
    public static final SvkLogAdaptor instance = new SvkLogAdaptor();

}
