/*
 * A client-flagged request whose body is an UnbindAliasRequestBody (package and alias); the cast
 * rejects other types, and the header is 11.
 */
package com.obretor.push.model;

class BindAliasRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (UnbindAliasRequestBody) body;
		initHeader((short) 11);
	}

	@Override
	protected final HostEntry newBody() {
		return new UnbindAliasRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.BindAliasRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
