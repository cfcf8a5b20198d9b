/*
 * Holds one package name under "ap" and its alias under "al", and BindAliasRequestPacket carries
 * it too. Here "ap" is a single string, not a list as in AddAppRequestBody.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

/**
 * An app's alias, to bind or unbind.
 */
public final class UnbindAliasRequestBody extends HostEntry {

	public String packageName;

	public String alias;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			// putOpt leaves out a null name or alias, and fromJson turns each absent key back into
			// null.
			root.putOpt("ap", packageName);
			root.putOpt("al", alias);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		packageName = root.optString("ap", null);
		alias = root.optString("al", null);
	}
}
