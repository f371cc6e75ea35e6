/*
 * Mutable holder pairing an update-type string with a map of user details; the constructor and
 * setters keep the given references.
 */
package com.drarania.unity.unikit.abtest;

import java.util.Map;

public class UpdateInfo {
    private String updateType;
    private Map<String, Object> userInfo;

    public UpdateInfo(String updateType, Map<String, Object> userInfo) {
        this.updateType = updateType;
        this.userInfo = userInfo;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Returns the held map itself, so caller edits show through this object.
     */
    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }
}
