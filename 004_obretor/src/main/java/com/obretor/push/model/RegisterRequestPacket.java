/*
 * Registration request that ignores the argument passed to create. Instead it fills its body from
 * device and app data: device id, app list, app and OS versions, brand, model, SDK version,
 * channel and an optional numeric uid. An empty or missing app list throws, so create logs the
 * error and returns null.
 */
package com.obretor.push.model;

import android.os.Build;
import android.text.TextUtils;
import com.obretor.notify.PushHelper;
import com.obretor.push.BadgeManager;
import com.obretor.util.CommonUtils;

final class RegisterRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		initHeader((short) 1);
		//device信息
		RegisterRequestBody registerRequest = new RegisterRequestBody();
		// The body is attached before the app-list check, but a throw there still makes create
		// discard the whole packet.
		this.body = registerRequest;
		//读取device id
		registerRequest.deviceId = CommonUtils.getDeviceId(BadgeManager.getContext());
		//应用列表不能为空
		if ((registerRequest.apps = BadgeManager.getAppList()) == null || registerRequest.apps.isEmpty()) 
			throw new RuntimeException("Cannot register, app list is empty!");

		//获取应用version
		registerRequest.appVersion = CommonUtils.getAppVersion(BadgeManager.getContext());
		registerRequest.osVersion = Build.VERSION.RELEASE;
		registerRequest.brand = Build.BRAND;
		registerRequest.model = Build.MODEL;
		registerRequest.sdkVersion = "1.8.2|4807";
		
		//渠道号
		registerRequest.channel = CommonUtils.getChannelId(BadgeManager.getContext());
		
		//uid
		String uidString = CommonUtils.getUid();
		// An empty uid leaves the field at its default. A non-numeric one, e.g. "abc", makes
		// parseLong throw; the error is logged and the field stays unset.
		if (!TextUtils.isEmpty(uidString)) {
			try {
				registerRequest.uid = Long.parseLong(uidString);
			} catch (Exception e) {
				PushHelper.logException(e);
			}
		}
	}

	@Override
	protected final HostEntry newBody() {
		return new RegisterRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.RegisterRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
