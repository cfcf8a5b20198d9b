/*
 * One push message in JSON with short keys. toJson always writes id, style, the badge fields and
 * notifyId, and leaves out null strings. fromJson reads them back.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

/**
 * A push message: its id, the notification's PushConfig JSON as payload, and how it is shown.
 */
public final class PushData extends HostEntry {

    /**
     * This has no setter; only fromJson assigns it, so a new instance reports 0 until decoded.
     */
    private int id;

    /**
     * The PushConfig JSON.
     */
    public String payload;

    /**
     * 1 shows the notification even when its image fails to load.
     */
    public int style;

    /**
     * -1 adds one to the stored count.
     */
    public int badgeCount;

    public boolean badgeEnabled;

    public long notifyId;

    /**
     * md5 of the package the message is for.
     */
    public String hostKey;

    public int getId() {
        return id;
    }

    @Override
    protected JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("id", id);
            root.putOpt("pl", payload);
            root.put("st", style);
            // This is stored as-is; any handling of -1 happens where the message is applied, not
            // here.
            root.put("bc", badgeCount);
            root.put("be", badgeEnabled);
            root.put("ni", notifyId);
            root.putOpt("hk", hostKey);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    /**
     * "id" is required; the other keys fall back to null, 0 or false.
     */
    @Override
    protected void fromJson(JSONObject root) {
        try {
            // getInt throws when "id" is missing or not numeric, and the catch then skips every
            // line below, so {"pl":"x"} leaves payload and the rest unchanged.
            id = root.getInt("id");
            payload = root.optString("pl", null);
            style = root.optInt("st");
            badgeCount = root.optInt("bc");
            badgeEnabled = root.optBoolean("be");
            notifyId = root.optLong("ni");
            hostKey = root.optString("hk", null);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }
}
