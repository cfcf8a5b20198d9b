/*
 * A client-flagged request with a PushSettings body for deleting tags; the cast rejects other
 * types, and the header is 9.
 */
package com.obretor.push.model;

class DeleteTagRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (PushSettings) body;
		initHeader((short) 9);
	}

	@Override
	protected final HostEntry newBody() {
		return new PushSettings();
	}

	@Override
	public final PacketType getType() {
		return PacketType.DeleteTagRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
