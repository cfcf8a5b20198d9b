/*
 * Converts one notification's display settings to and from JSON. parse fills the fields from a
 * JSON object, toJson writes them back under the same keys, and describe gives a one-line summary
 * for logs. Two fields use a different JSON key: imageUrl is stored as "image" and isDownload as
 * "download". If a key changes, parse and toJson must change together.
 */
package com.obretor.notify;

import org.json.JSONObject;

/**
 * How a push message is shown: the PushData payload JSON.
 */
public class PushConfig {
	public String content;
	public String title;
	public String ticker;
	public String imageUrl;
	public int icon;
	public boolean sound;
	public boolean vibrate;
	public boolean autoCancel;
	public boolean ongoing;
	public String tag;
	public String downloadUrl;
	public boolean isDownload;

	/**
	 * Missing keys fall back to null, 0 or false; text that is not JSON leaves the fields as they are.
	 */
	public void parse(String json) {
		try {
			// Only this constructor can throw, because the opt getters never do. So either every
			// field is assigned or none is.
			JSONObject root = new JSONObject(json);
			content = root.optString("content", null);
			title = root.optString("title", null);
			ticker = root.optString("ticker", null);
			imageUrl = root.optString("image", null);
			icon = root.optInt("icon");
			sound = root.optBoolean("sound");
			vibrate = root.optBoolean("vibrate");
			autoCancel = root.optBoolean("autoCancel");
			ongoing = root.optBoolean("ongoing");
			tag = root.optString("tag", null);
			downloadUrl = root.optString("downloadUrl", null);
			isDownload = root.optBoolean("download");
		} catch (Exception e) {
			PushHelper.logException(e);
		}
	}

	public String describe() {
		return "title: " + title + " content: " + content + " tag: " + tag
				+ " image: " + imageUrl + " download: " + downloadUrl;
	}

	public String toJson() {
		JSONObject root = new JSONObject();
		try {
			// putOpt skips null values, so a null text field leaves its key out, and parse reads
			// it back as null. The primitive fields are always written.
			root.putOpt("content", content);
			root.putOpt("title", title);
			root.putOpt("ticker", ticker);
			root.putOpt("image", imageUrl);
			root.put("icon", icon);
			root.put("sound", sound);
			root.put("vibrate", vibrate);
			root.put("autoCancel", autoCancel);
			root.put("ongoing", ongoing);
			root.putOpt("tag", tag);
			root.putOpt("downloadUrl", downloadUrl);
			root.put("download", isDownload);
		} catch (Exception e) {
			PushHelper.logException(e);
		}
		return root.toString();
	}
}
