/*
 * Mutable holder for one scheduled local notification: an id, an alarm time, a repeat flag with
 * its interval, a disturb type, content entries keyed by string, and string extension pairs. The
 * accessors only read and assign fields, with no validation or copying, so callers share any map
 * they pass in or read out.
 */
package com.drarania.unity.unikit.push.localpush;

import java.util.Map;

public class LocalPushModel {
    private boolean isRepeat;
    private String id;
    private long alarmTime;
    /**
     * Stored apart from isRepeat, and nothing here checks that the two agree.
     */
    private long repeatInterval;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace it
     * without the accessors.
     */
    Map<String, LocalContentModel> contentMap;
    private Map<String, String> extension;
    private int disturbType;

    public long getAlarmTime() {
        return alarmTime;
    }

    public Map<String, LocalContentModel> getContentMap() {
        return contentMap;
    }

    public int getDisturbType() {
        return disturbType;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setContentMap(Map<String, LocalContentModel> contentMap) {
        this.contentMap = contentMap;
    }

    public void setDisturbType(int disturbType) {
        this.disturbType = disturbType;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }
}
