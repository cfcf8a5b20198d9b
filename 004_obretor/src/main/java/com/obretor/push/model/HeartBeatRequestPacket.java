/*
 * PushService sends this on wake_up_alarm; fillBody ignores its argument and only sets header 4,
 * and the packet is client-flagged.
 */
package com.obretor.push.model;

/**
 * A heartbeat has no body.
 */
final class HeartBeatRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		initHeader((short) 4);
	}

	@Override
	protected final HostEntry newBody() {
		return null;
	}

	@Override
	public final PacketType getType() {
		return PacketType.HeartBeat;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
