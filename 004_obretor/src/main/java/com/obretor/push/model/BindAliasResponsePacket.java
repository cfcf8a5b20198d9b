/*
 * Reads the bind-alias reply as a BaseResponse; fillBody stores it through setBody and sets header
 * 11, like the request.
 */
package com.obretor.push.model;

final class BindAliasResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return new BaseResponse();
	}

	@Override
	public final PacketType getType() {
		return PacketType.BindAliasResponse;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 11);
	}
}
