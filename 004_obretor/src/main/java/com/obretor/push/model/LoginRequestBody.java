/*
 * The login body is the token, always written under "token", and the device id under "dd", left
 * out when null. Decoding turns a missing token into 0 and a missing id into null.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

public final class LoginRequestBody extends HostEntry {

	public long token;

	public String deviceId;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			root.put("token", token);
			root.putOpt("dd", deviceId);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		token = root.optLong("token");
		deviceId = root.optString("dd", null);
	}
}
