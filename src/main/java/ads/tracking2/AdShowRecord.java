/*
 * One ad show, built from a shown ad unit by fromAd or restored from stored JSON by fromJson, and
 * written back by toJson with the same keys and the time under "ts". The getters for show ID, ID
 * type, secondary network and secondary ad unit ID turn null or "void" into an empty string, so
 * toJson never writes "void" for them. The show state is not in the JSON and is supplied by the
 * caller of fromJson.
 */
package ads.tracking2;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ads.core.AdUnitInfo;
import ads.core.SessionManager;

public class AdShowRecord {
    private String secId;
    private String adShowId;
    private String primaryNetwork;
    private String adUnitId;
    private boolean clicked;
    private String secondaryNetwork;
    private String secondaryAdUnitId;
    private String idType;
    private double adValue;
    private long timestamp;
    private ShowState state;

    /**
     * Malformed JSON returns null. Missing keys give empty strings, false, NaN for adValue and 0
     * for the timestamp.
     */
    public static AdShowRecord fromJson(String jsonStr, AdShowRecord.ShowState state) {
        AdShowRecord record = new AdShowRecord();
        try {
            JSONObject json = new JSONObject(jsonStr);
            record.setAdShowId(json.optString("adShowId"));
            record.setSecId(json.optString("secId"));
            record.setPrimaryNetwork(json.optString("primaryNetwork"));
            record.setAdUnitId(json.optString("adUnitId"));
            record.setClicked(json.optBoolean("clicked"));
            record.setSecondaryNetwork(json.optString("secondaryNetwork"));
            record.setSecondaryAdUnitId(json.optString("secondaryAdUnitId"));
            record.setIdType(json.optString("idType"));
            record.setAdValue(json.optDouble("adValue"));
            record.setTimestamp(json.optLong("ts"));
            record.setState(state);
        } catch (Exception e) {
            return null;
        }
        return record;
    }

    /**
     * adUnitId holds the unit's mediation ID and secondaryAdUnitId its network ad unit ID. Only
     * the SHOWN state fills the click flag, time, ID type and show ID, and it then needs a
     * non-null exParams. For FILLED these keep their defaults: timestamp 0 and a null show ID.
     */
    public static AdShowRecord fromAd(AdUnitInfo adUnit, Bundle exParams, AdShowRecord.ShowState state) {
        AdShowRecord record = new AdShowRecord();
        record.setSecId(SessionManager.getInstance().getSessionId());
        record.setPrimaryNetwork(adUnit.getMediation().getName());
        record.setSecondaryNetwork(adUnit.getPaymentNetwork());
        record.setSecondaryAdUnitId(adUnit.getAdUnitId());
        record.setAdUnitId(adUnit.getMediationId());
        record.setAdValue(adUnit.getAdValueInUsd());
        if (state == ShowState.SHOWN) {
            record.setClicked(false);
            record.setTimestamp(System.currentTimeMillis());
            record.setIdType(exParams.getString("id_type"));
            record.setState(AdShowRecord.ShowState.SHOWN);
            String position = SessionManager.getInstance().getPosition(adUnit.getPlacement());
            // The show ID is looked up from the session by placement and the placement's current
            // position.
            record.setAdShowId(SessionManager.getInstance().getAdShowId(adUnit.getPlacement(), position));
        }
        return record;
    }

    public String getAdShowId() {
        // A null or "void" show ID comes back as an empty string, and this is the ID that
        // AdShowHistory uses for storage and for matching stored copies.
        if (adShowId == null || "void".equals(adShowId)) {
            return "";
        }
        return adShowId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getAdValue() {
        return adValue;
    }

    public String getIdType() {
        if (idType == null || "void".equals(idType)) {
            return "";
        }
        return idType;
    }

    public String getPrimaryNetwork() {
        return primaryNetwork;
    }

    public String getSecId() {
        return secId;
    }

    public String getSecondaryAdUnitId() {
        if (secondaryAdUnitId == null || "void".equals(secondaryAdUnitId)) {
            return "";
        }
        return secondaryAdUnitId;
    }

    public String getSecondaryNetwork() {
        if (secondaryNetwork == null || "void".equals(secondaryNetwork)) {
            return "";
        }
        return secondaryNetwork;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setAdShowId(String adId) {
        this.adShowId = adId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdValue(double adValue) {
        this.adValue = adValue;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setPrimaryNetwork(String name) {
        this.primaryNetwork = name;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSecondaryAdUnitId(String secondaryAdUnitId) {
        this.secondaryAdUnitId = secondaryAdUnitId;
    }

    public void setSecondaryNetwork(String secondaryNetwork) {
        this.secondaryNetwork = secondaryNetwork;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(AdShowRecord.ShowState showState) {
        this.state = showState;
    }

    /**
     * Writes through the getters, so a stored show ID of "void" is written as "".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adShowId", getAdShowId());
            json.put("secId", getSecId());
            json.put("primaryNetwork", getPrimaryNetwork());
            json.put("adUnitId", getAdUnitId());
            json.put("clicked", isClicked());
            json.put("secondaryNetwork", getSecondaryNetwork());
            json.put("secondaryAdUnitId", getSecondaryAdUnitId());
            json.put("idType", getIdType());
            json.put("adValue", getAdValue());
            json.put("ts", getTimestamp());
        } catch (JSONException e) {
            e.getMessage();
        }
        return json;
    }

    public enum ShowState {
        FILLED,
        SHOWN
    }


}
