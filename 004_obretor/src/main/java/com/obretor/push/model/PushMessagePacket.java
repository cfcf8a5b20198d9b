/*
 * Server-pushed message: parse builds it for header tag 3 and decodes a PushData body into it. It
 * reports the server-side flag.
 */
package com.obretor.push.model;

final class PushMessagePacket extends Packet {

	@Override
	protected final HostEntry newBody() {
		return new PushData();
	}

	@Override
	public final PacketType getType() {
		return PacketType.PushMessage;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 3);
	}

	@Override
	final int getFlag() {
		return getServerFlag();
	}
}
