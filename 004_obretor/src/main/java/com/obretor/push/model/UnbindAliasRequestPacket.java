/*
 * Client request wrapping an UnbindAliasRequestBody under header tag 12. parse pairs it with
 * UnbindAliasResponsePacket, which must come back carrying that same tag.
 */
package com.obretor.push.model;

class UnbindAliasRequestPacket extends Packet {

	@Override
	protected final void fillBody(Object body) {
		assert (body != null);
		this.body = (UnbindAliasRequestBody) body;
		initHeader((short) 12);
	}

	@Override
	protected final HostEntry newBody() {
		return new UnbindAliasRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.UnbindAliasRequest;
	}

	@Override
	final int getFlag() {
		return getClientFlag();
	}
}
