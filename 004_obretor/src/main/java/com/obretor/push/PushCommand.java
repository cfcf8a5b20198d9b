/*
 * parse reads a command and its parameter from JSON, execute applies it to the shared BadgeManager
 * or statistics state, and build makes the JSON that parse reads back.
 */
package com.obretor.push;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

/**
 * A command carried by com.obretor.action.CONFIGURE in its "configure" extra, as JSON with
 * "command" and "param".
 */
public class PushCommand {

    public String command;

    public String param;

    public void parse(String config) {
        try {
            JSONObject root = new JSONObject(config);
            command = root.optString("command", null);
            param = root.optString("param", null);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }

    /**
     * relocate makes param the current host; stat turns statistics on ("true") or off.
     */
    public void execute() {
        // Unknown commands do nothing, and relocate without a param is ignored. For example,
        // {"command":"relocate","param":"a.b"} makes a.b the current host.
        if ("relocate".equals(command) && param != null)
            BadgeManager.setCurrentHost(param);
        else if ("stat".equals(command))
            PushHelper.setStatEnabled(BadgeManager.getAppContext(), Boolean.parseBoolean(param));
    }

    public static String build(String command, String param) {
        JSONObject root = new JSONObject();
        try {
            root.put("command", command);
            // putOpt drops a null param, so parse reads it back as null.
            root.putOpt("param", param);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root.toString();
    }
}
