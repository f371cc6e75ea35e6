/*
 * Keeps time-stamped snapshots of device and user properties in memory for the uploads to read.
 * init builds the device facts and stores them as a device snapshot. Each user property that is
 * set adds a whole new snapshot holding everything set before, so the lists grow in time order.
 * All members share the instance's lock, and the getters hand out copies of the lists so callers
 * can walk them while new snapshots arrive.
 */
package data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import device.DeviceInfo;
import entity.DynamicProperty;
import entity.EventProperty;
import entity.UserProperty;

/** The properties over time that uploads carry: the device's, the user's and the events'. */
public class DataManager {
    private static final DataManager instance = new DataManager();
    private final List<DynamicProperty> dynamicProperties = new ArrayList<>();
    private final List<UserProperty> userProperties = new ArrayList<>();
    private final List<EventProperty> eventProperties = new ArrayList<>();
    private DeviceInfo deviceInfo;

    public static DataManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        deviceInfo = new DeviceInfo(context);
        dynamicProperties.add(new DynamicProperty(System.currentTimeMillis(), deviceInfo.getPublicProperties().toString()));
    }

    /** The user's properties from now on: the last set, with this one added. */
    public synchronized void addUserProperty(String key, String value, boolean once) {
        // getJson parses a fresh object each time, so the put below leaves the earlier snapshot as
        // it was.
        org.json.JSONObject properties = userProperties.isEmpty() ? new org.json.JSONObject()
                : userProperties.get(userProperties.size() - 1).getJson();
        // Example: after level=3 is set, a call for level=4 with once true returns here and adds
        // no snapshot; with once false, a new snapshot holds level=4.
        if (once && properties.has(key)) {
            return;
        }
        try {
            properties.put(key, value);
        } catch (org.json.JSONException ignore) {
        }
        userProperties.add(new UserProperty(System.currentTimeMillis(), properties.toString()));
    }

    public synchronized DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public synchronized List<DynamicProperty> getDynamicProperties() {
        return new ArrayList<>(dynamicProperties);
    }

    public synchronized List<UserProperty> getUserProperties() {
        return new ArrayList<>(userProperties);
    }

    public synchronized List<EventProperty> getEventProperties() {
        return new ArrayList<>(eventProperties);
    }
}
