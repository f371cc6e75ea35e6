/*
 * Reads attribution fields from a string map by fixed keys and returns "" for an absent key or a
 * null value, so no getter returns null. A null map is replaced by an empty one.
 */
package attribution;

import java.util.HashMap;
import java.util.Map;

/** The install's attribution as the tag server gives it. */
public class AfData {
    private final Map<String, String> data;

    public AfData(Map<String, String> data) {
        this.data = data == null ? new HashMap<>() : data;
    }

    private String get(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    public String getMediaSource() {
        return get("media_source");
    }

    public String getAfStatus() {
        return get("af_status");
    }

    public String getCampaignId() {
        return get("campaign_id");
    }

    /**
     * The campaign name is read from the key "campaign".
     */
    public String getCampaignName() {
        return get("campaign");
    }

    public String getAdSetId() {
        return get("adset_id");
    }

    public String getAgency() {
        return get("agency");
    }

    /**
     * Returns the held map itself, so changes made through it show up in the getters.
     */
    public Map<String, String> getAllData() {
        return data;
    }
}
