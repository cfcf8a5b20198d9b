/*
 * A client-flagged request carrying an AdIdList of clicked message ids; the cast rejects other
 * types, and the header is 7.
 */
package com.obretor.push.model;

class ClickMessageRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (AdIdList) body;
		initHeader((short) 7);
	}

	@Override
	protected final HostEntry newBody() {
		return new AdIdList();
	}

	@Override
	public final PacketType getType() {
		return PacketType.ClickMessageRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
