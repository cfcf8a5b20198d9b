/*
 * Carries three numeric values stored under the keys "mt", "md" and "ad"; encoding and decoding
 * log exceptions instead of throwing them.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

public class AdRecord extends HostEntry {
    public int messageType;
    public long modifiedTime;
    public int adCount;

    @Override
    protected JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("mt", messageType);
            root.put("md", modifiedTime);
            root.put("ad", adCount);
        } catch (Exception e) {
            PushHelper.logException(e);
        }

        return root;
    }

    @Override
    protected void fromJson(JSONObject root) {
        try {
            // The keys are read in order with the throwing getters, so a missing or non-numeric
            // key stops the remaining assignments and leaves those fields unchanged.
            messageType = root.getInt("mt");
            modifiedTime = root.getLong("md");
            adCount = root.getInt("ad");
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }

}
