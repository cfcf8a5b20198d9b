/*
 * Reads the login reply as a BaseResponse; setBody stores it, and the header is 2.
 */
package com.obretor.push.model;

final class LoginResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return new BaseResponse();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LoginResponse;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 2);
	}
}
