/*
 * Holds a list of package names under the key "ap". PushService uses it as the body of a
 * delete-app request. readApps is shared with RegisterRequestBody.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps to add to, or delete from, the device's registration.
 */
public final class AddAppRequestBody extends HostEntry {

	/**
	 * Package names.
	 */
	public List<String> apps;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			// With a null list, putOpt leaves "ap" out, and fromJson then reads the list back as
			// null.
			root.putOpt("ap", apps == null ? null : new JSONArray(apps));
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		apps = readApps(root.optJSONArray("ap"));
	}

	/**
	 * Returns null for a missing array and an empty list for an empty one, so null and empty
	 * survive a round trip.
	 */
	static List<String> readApps(JSONArray array) {
		if (array == null)
			return null;
		List<String> apps = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
			apps.add(array.optString(i));
		return apps;
	}
}
