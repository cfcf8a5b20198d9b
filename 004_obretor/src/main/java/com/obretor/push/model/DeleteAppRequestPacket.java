/*
 * A client-flagged request whose AddAppRequestBody lists the packages to delete; the cast rejects
 * other types, and the header is 6.
 */
package com.obretor.push.model;

class DeleteAppRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (AddAppRequestBody) body;
		initHeader((short) 6);
	}

	@Override
	protected final HostEntry newBody() {
		return new AddAppRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.DeleteAppRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
