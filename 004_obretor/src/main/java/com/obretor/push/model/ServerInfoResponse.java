/*
 * Extends BaseResponse with a server address string and a certificate string, adding "ip" and
 * "pem" to the JSON that the parent builds and reads.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

public final class ServerInfoResponse extends BaseResponse {
	
	/**
	 * ip地址:端口
	 */
	public String ip;
	
	/**
	 * 证书
	 */
	public String certificate;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = super.toJson();
		if (root == null) {
			return null;
		}
		try {
			root.putOpt("ip", ip);
			root.putOpt("pem", certificate);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		// The parent reads "code" first and logs its own failures, so ip and certificate are still
		// read if "code" is missing; each becomes null when its key is absent.
		super.fromJson(root);
		try {
			ip = root.optString("ip", null);
			certificate = root.optString("pem", null);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
	}
}
