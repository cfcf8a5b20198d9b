/*
 * Stored form of one host inside BadgeManager's JSON list. toJson and fromJson map the fields to
 * the short keys pn, pr and hk, and BadgeManager reaches them through HostEntry's encode and
 * decode.
 */
package com.obretor.push;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.HostEntry;

import org.json.JSONObject;

/**
 * An app that carries the push SDK and can host the push service.
 */
public class HostRecord extends HostEntry {

    public String packageName;

    /**
     * The highest priority is elected host.
     */
    public int priority;

    /**
     * md5 of the package name; stored messages are keyed by it.
     */
    public String hostKey;

    @Override
    protected JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("pn", packageName);
            root.put("pr", priority);
            root.put("hk", hostKey);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected void fromJson(JSONObject root) {
        packageName = root.optString("pn", null);
        // A record without pr reads back as 1, the same default HostManager uses for an app
        // without OBRETOR_PRIORITY.
        priority = root.optInt("pr", 1);
        hostKey = root.optString("hk", null);
    }
}
