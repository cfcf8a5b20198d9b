/*
 * The base type for JSON bodies: subclasses supply toJson and fromJson. encode and decode wrap
 * those two as strings. JsonUtils builds lists of these entries through a ModelFactory.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of every JSON body: a model that turns into a JSON object and back.
 */
public abstract class HostEntry {

    protected abstract JSONObject toJson();

    protected abstract void fromJson(JSONObject root);

    public String encode() {
        JSONObject root = toJson();
        // A subclass whose toJson returns null encodes as the empty string.
        return root == null ? "" : root.toString();
    }

    /**
     * Text that is not a JSON object is only logged, and the fields keep their values.
     */
    public void decode(String data) {
        try {
            // Both a parse failure and an exception thrown inside fromJson are caught here;
            // assignments made before the exception stay in place.
            fromJson(new JSONObject(data));
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }

    /**
     * The "al" list, each element read as an AppInfo.
     */
    protected ArrayList<HostEntry> readEntries(JSONObject root) {
        return JsonUtils.jsonToEntries(root.optJSONArray("al"), new AppInfoFactory());
    }
}
