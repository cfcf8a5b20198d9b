/*
 * Reply to registration, which parse builds when tag 1 arrives after a RegisterRequest. fillBody
 * also stamps tag 1 when one is built locally.
 */
package com.obretor.push.model;

final class RegisterResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return new RegisterResponseBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.RegisterResponse;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 1);
	}
}
