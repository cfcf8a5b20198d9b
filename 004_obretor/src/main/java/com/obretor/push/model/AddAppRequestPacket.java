/*
 * Client request packet that wraps a caller-supplied AddAppRequestBody and stamps header tag 5.
 * parse expects the matching reply to carry that same tag.
 */
package com.obretor.push.model;

class AddAppRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (AddAppRequestBody) body;
		initHeader((short) 5);
	}

	@Override
	protected final HostEntry newBody() {
		return new AddAppRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.AddAppRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
