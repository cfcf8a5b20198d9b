/*
 * Reads the add-tag reply as a BaseResponse; fillBody stores it through setBody and sets header 8,
 * like the request.
 */
package com.obretor.push.model;

final class AddTagResponsePacket extends ResponsePacket {

	@Override
	protected final HostEntry newBody() {
		return new BaseResponse();
	}

	@Override
	public final PacketType getType() {
		return PacketType.AddTagResponse;
	}

	@Override
	protected final void fillBody(Object body) {
		setBody(body);
		initHeader((short) 8);
	}
}
