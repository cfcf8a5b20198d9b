/*
 * build writes the action, package, target and encoded message into plain JSON. parse expects that
 * JSON encrypted and base64-encoded under the plugin md5, so build and parse round-trip only with
 * that encoding step in between. build leaves null fields out, and parse reads missing keys back
 * as null.
 */
package com.obretor.push;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.PushData;

import org.json.JSONObject;

/**
 * The payload that travels between the SDK's apps: what to do, for which package, on which
 * target, and the message it concerns.
 */
public class PayloadBuilder {

    public String action;

    public String packageName;

    public String target;

    public PushData pushData;

    public String build() {
        JSONObject root = new JSONObject();
        try {
            root.putOpt("action", action);
            root.putOpt("package", packageName);
            root.putOpt("target", target);
            // The message is stored as its encoded string rather than as a nested object, and
            // parse turns it back with PushData.decode.
            if (pushData != null)
                root.put("push", pushData.encode());
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root.toString();
    }

    /**
     * Reads what CommonUtils.encodePayload made of build(); text that does not decode leaves
     * every field null.
     */
    public void parse(String encoded) {
        try {
            JSONObject root = new JSONObject(PushHelper.decryptFromBase64(PushHelper.getPluginMd5(), encoded));
            action = root.optString("action", null);
            packageName = root.optString("package", null);
            target = root.optString("target", null);
            String push = root.optString("push", null);
            // With no push key, pushData keeps its current value, which is null on a fresh
            // builder.
            if (push != null) {
                pushData = new PushData();
                pushData.decode(push);
            }
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }

    public String describe() {
        return "action: " + action + " package: " + packageName + " target: " + target
                + " push: " + (pushData == null ? null : pushData.getId());
    }
}
