/*
 * Adds the long "token" to the base reply, writing and reading it after the base fields.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

/**
 * The register reply: the code and the token the device logs in with.
 */
public final class RegisterResponseBody extends BaseResponse {

	public long token;

	@Override
	protected final JSONObject toJson() {
		// This builds on the parent's object, so BaseResponse.toJson must not return null.
		JSONObject root = super.toJson();
		try {
			root.put("token", token);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		super.fromJson(root);
		token = root.optLong("token");
	}
}
