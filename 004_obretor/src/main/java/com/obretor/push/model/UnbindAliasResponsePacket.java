/*
 * Reply to alias unbinding with a generic BaseResponse body. parse accepts it only when the header
 * tag is 12.
 */
package com.obretor.push.model;

final class UnbindAliasResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return new BaseResponse();
	}

	@Override
	public final PacketType getType() {
		return PacketType.UnbindAliasResponse;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 12);
	}
}
