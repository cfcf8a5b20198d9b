/*
 * A client-flagged request carrying a LogStatisticsRequestBody; the cast rejects other types, and
 * the header is 10, as in its response.
 */
package com.obretor.push.model;

class LogStatisticsRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (LogStatisticsRequestBody) body;
		initHeader((short) 10);
	}

	@Override
	protected final HostEntry newBody() {
		return new LogStatisticsRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LogStatisticsRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
