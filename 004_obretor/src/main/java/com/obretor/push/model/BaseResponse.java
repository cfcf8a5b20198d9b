/*
 * Reads and writes a single integer status under "code"; ServerInfoResponse builds on both methods
 * by calling them first.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

/**
 * 基本的请求返回类型;
 * 
 */
public class BaseResponse extends HostEntry {

    public int code;

    @Override
    protected JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("code", code);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected void fromJson(JSONObject root) {
        try {
            // A missing or non-integer "code" is logged, and code keeps its previous value, which
            // is 0 on a new object.
            code = root.getInt("code");
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }
}
