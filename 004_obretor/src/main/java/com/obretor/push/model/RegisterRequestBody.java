/*
 * The registration body is the device id, the package list and device and build strings, each
 * under a two-letter key. toJson leaves out null strings and the null list but always writes uid.
 * fromJson reads the list through AddAppRequestBody.readApps, the same parser the add-app body
 * uses.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device and the apps that register for pushes.
 */
public final class RegisterRequestBody extends HostEntry {

	public String deviceId;

	/**
	 * Package names.
	 */
	public List<String> apps;

	public String appVersion;

	public String osVersion;

	public String brand;

	public String model;

	public String sdkVersion;

	public String channel;

	public long uid;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			root.putOpt("dd", deviceId);
			// A null list is left out; otherwise each name becomes a string element of the "ap"
			// array.
			root.putOpt("ap", apps == null ? null : new JSONArray(apps));
			root.putOpt("av", appVersion);
			root.putOpt("ov", osVersion);
			root.putOpt("br", brand);
			root.putOpt("mo", model);
			root.putOpt("sv", sdkVersion);
			root.putOpt("ch", channel);
			// uid is written with put, so 0 still appears under "ui", unlike the string fields.
			root.put("ui", uid);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		deviceId = root.optString("dd", null);
		// Because the parser is shared, a missing "ap" gives null apps and an empty array gives an
		// empty list.
		apps = AddAppRequestBody.readApps(root.optJSONArray("ap"));
		appVersion = root.optString("av", null);
		osVersion = root.optString("ov", null);
		brand = root.optString("br", null);
		model = root.optString("mo", null);
		sdkVersion = root.optString("sv", null);
		channel = root.optString("ch", null);
		// A missing "ui" reads as 0.
		uid = root.optLong("ui");
	}
}
