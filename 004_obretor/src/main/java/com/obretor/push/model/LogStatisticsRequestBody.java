/*
 * The body of the statistics upload that PushService fills from PushHelper. It holds three
 * optional strings under the keys "ds", "fe" and "cr".
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;

import org.json.JSONObject;

/**
 * What the statistics upload carries: the daily app statistics, the fatal-error log and the
 * crash log; each left out when there is none.
 */
public final class LogStatisticsRequestBody extends HostEntry {

	public String dailyStat;

	public String fatalError;

	public String crash;

	@Override
	protected final JSONObject toJson() {
		JSONObject root = new JSONObject();
		try {
			root.putOpt("ds", dailyStat);
			root.putOpt("fe", fatalError);
			root.putOpt("cr", crash);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root;
	}

	@Override
	protected final void fromJson(JSONObject root) {
		// The null fallback turns absent keys back into null, so a field left out by putOpt
		// decodes as null again.
		dailyStat = root.optString("ds", null);
		fatalError = root.optString("fe", null);
		crash = root.optString("cr", null);
	}
}
