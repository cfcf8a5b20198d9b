/*
 * Static converters between Java lists and org.json arrays for the body classes. A null input
 * always gives null, and an empty one gives an empty result, so absent and empty stay distinct.
 */
package com.obretor.push.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Converts lists to JSON arrays and back; null in gives null out.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONArray intsToJson(List<Integer> list) {
        // Android's org.json JSONArray list constructor wraps each element, so [1,2] becomes the
        // JSON array [1,2].
        return list == null ? null : new JSONArray(list);
    }

    public static ArrayList<Integer> jsonToInts(JSONArray array) {
        if (array == null)
            return null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.optInt(i));
        return list;
    }

    public static JSONArray shortsToJson(List<Short> list) {
        return list == null ? null : new JSONArray(list);
    }

    public static ArrayList<Short> jsonToShorts(JSONArray array) {
        if (array == null)
            return null;
        ArrayList<Short> list = new ArrayList<Short>();
        for (int i = 0; i < array.length(); i++)
            list.add((short) array.optInt(i));
        return list;
    }

    public static JSONArray entriesToJson(List<HostEntry> list) {
        if (list == null)
            return null;
        JSONArray array = new JSONArray();
        for (HostEntry entry : list)
            array.put(entry.toJson());
        return array;
    }

    /**
     * Elements that are not JSON objects are skipped.
     */
    public static ArrayList<HostEntry> jsonToEntries(JSONArray array, ModelFactory factory) {
        if (array == null)
            return null;
        ArrayList<HostEntry> list = new ArrayList<HostEntry>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // The factory must return a new instance on each call; a shared instance would
                // leave every slot holding the last element's values.
                HostEntry entry = factory.create();
                entry.fromJson(item);
                list.add(entry);
            }
        }
        return list;
    }
}
