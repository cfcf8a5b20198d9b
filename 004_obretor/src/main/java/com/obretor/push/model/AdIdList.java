/*
 * Holds a list of integer ids and maps it to and from a JSON object under the key "ad", logging
 * any failure instead of throwing it.
 */
package com.obretor.push.model;

import java.util.ArrayList;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

public final class AdIdList extends HostEntry {
	
	public ArrayList<Integer> adIds;
	

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			root.put("ad", JsonUtils.intsToJson(adIds));
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		try {
			// If "ad" is missing or not an array, the exception is logged and adIds keeps its
			// previous value.
			adIds = JsonUtils.jsonToInts(root.getJSONArray("ad"));
		} catch (Exception e) {
			PushHelper.logException(e);
		}
	}
}
