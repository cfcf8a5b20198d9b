/*
 * Holds city, province and country strings and converts them to and from a JSON object under "ct",
 * "pr" and "cy"; DeviceInfo nests this object under its "lt" key.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

public final class LocationInfo extends HostEntry {

    /**
     * 地理位置-城市
     */
    public String city;

    /**
     * 地理位置-省份
     */
    public String province;

    /**
     * 地理位置-国家
     */
    public String country;

    @Override
    protected final JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.putOpt("ct", city);
            root.putOpt("pr", province);
            root.putOpt("cy", country);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected final void fromJson(JSONObject root) {
        try {
            // opt gives null for an absent key; a non-string value makes the cast throw, the catch
            // logs it, and the remaining fields are not read.
            city = (String) root.opt("ct");
            province = (String) root.opt("pr");
            country = (String) root.opt("cy");
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }
}
