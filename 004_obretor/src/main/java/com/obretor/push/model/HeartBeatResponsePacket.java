/*
 * Parsed without a body because newBody returns null; its type is Ack, and its header is 4, like
 * the heartbeat request.
 */
package com.obretor.push.model;

/**
 * The server's answer to a heartbeat, with no body.
 */
final class HeartBeatResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return null;
	}

	@Override
	public final PacketType getType() {
		return PacketType.Ack;
	}

	@Override
	protected final void fillBody(Object body) {
		initHeader((short) 4);
	}
}
