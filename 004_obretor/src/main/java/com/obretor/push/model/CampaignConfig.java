/*
 * Represents a configuration made of a list of entries plus optional time bounds, a version and a
 * free-form extras object, and converts it to and from JSON. The entries are always decoded as
 * AppInfo objects through AppInfoFactory.
 */
package com.obretor.push.model;

import java.util.ArrayList;

import com.obretor.notify.PushHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignConfig extends HostEntry {

    /**
     * 配置项列表
     */
    public ArrayList<HostEntry> items;

    /**
     * 最小时间
     */
    public Long startTime;

    /**
     * 最大时间
     */
    public Long endTime;

    /**
     * 当前的版本号
     */
    public Integer version;
    
    /**
     * 存放配置文件的全局配置
     */
    public JSONObject extras;

    @Override
    protected final JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("al", JsonUtils.entriesToJson(items));
            root.putOpt("st", startTime);
            root.putOpt("et", endTime);
            root.putOpt("ve", version);
            root.putOpt("ot", extras);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected final void fromJson(JSONObject root) {
        JSONArray jsonArray = null;
        try {
            jsonArray = root.optJSONArray("al");
            // The optional numbers are checked with has(), so an absent key becomes null instead
            // of the 0 that optLong or optInt would return.
            startTime = root.has("st") ? root.optLong("st") : null;
            endTime = root.has("et") ? root.optLong("et") : null;
            version = root.has("ve") ? root.optInt("ve") : null;
            extras = root.optJSONObject("ot");
        } catch (Exception e) {
            PushHelper.logException(e);
        }

        // This runs outside the try, so the list is built even if reading the scalar fields
        // failed; jsonArray is still null when "al" is absent or not an array.
        items = JsonUtils.jsonToEntries(jsonArray, new AppInfoFactory());
    }

}
