/*
 * A client-flagged request carrying a LoginRequestBody; the cast rejects other types, and the
 * header is 2, as in its response.
 */
package com.obretor.push.model;

class LoginRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (LoginRequestBody) body;
		initHeader((short) 2);
	}

	@Override
	protected final HostEntry newBody() {
		return new LoginRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LoginRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
