/*
 * Holds the settings the A/B test SDK is started with, as a builder whose setters each return this
 * object so calls chain, for example new AbInitParams().setContext(c).setDebug(true). Nothing is
 * checked or copied. Fields never set stay null or false, and each getter hands back exactly what
 * was set.
 */
package com.minovex.abtest.model;

import android.content.Context;

import com.minovex.abtest.AbTestManager;

import java.util.List;

/** What the A/B test SDK starts with. */
public class AbInitParams {
    /**
     * Supplies the files directory and assets that IOUtil reads and writes. Since IOUtil catches
     * its own exceptions, a null context makes those calls give "" or false rather than throw.
     */
    private Context context;
    private String productionId;
    private boolean debug;
    private boolean showLog;
    private boolean dyeing;
    private boolean updateByAccountId;
    /**
     * Name of the asset read as the bundled config; when the asset cannot be opened, that read
     * gives "".
     */
    private String defaultConfigFileName;
    /**
     * Stored by reference, so later changes the caller makes to this list show through
     * getFilterGroupKeyList.
     */
    private List<String> filterGroupKeyList;
    private AbTestManager.AbResultCallback abResultCallback;

    public AbInitParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public AbInitParams setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public AbInitParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AbInitParams setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public AbInitParams setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
        return this;
    }

    public AbInitParams setUpdateByAccountId(boolean updateByAccountId) {
        this.updateByAccountId = updateByAccountId;
        return this;
    }

    public AbInitParams setDefaultConfigFileName(String defaultConfigFileName) {
        this.defaultConfigFileName = defaultConfigFileName;
        return this;
    }

    /**
     * Any list, including null, is accepted as is.
     */
    public AbInitParams setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
        return this;
    }

    public AbInitParams setAbResultCallback(AbTestManager.AbResultCallback abResultCallback) {
        this.abResultCallback = abResultCallback;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getProductionId() {
        return productionId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDyeing() {
        return dyeing;
    }

    public boolean isUpdateByAccountId() {
        return updateByAccountId;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public AbTestManager.AbResultCallback getAbResultCallback() {
        return abResultCallback;
    }
}
