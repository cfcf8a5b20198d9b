/*
 * Request, reply and push kinds with ordinals 0 to 23 in declaration order, so fromOrdinal(0) is
 * RegisterRequest and 24 gives null. Ordinals are not header tags: AddAppRequest is ordinal 2 but
 * tag 5.
 */
package com.obretor.push.model;

public enum PacketType {
	RegisterRequest,
	LoginRequest,
	AddAppRequest,
	DeleteAppRequest,
	ClickMessageRequest,
	LogStatisticsRequest,
	AddTagRequest,
	DeleteTagRequest,
	BindAliasRequest,
	UnbindAliasRequest,
	HeartBeat,
	PushMessageAck,
	
	RegisterResponse,
	LoginResponse,
	AddAppResponse,
	DeleteAppResponse,
	ClickMessageResponse,
	LogStatisticsResponse,
	AddTagResponse,
	DeleteTagResponse,
	BindAliasResponse,
	UnbindAliasResponse,
	Ack,
	
	PushMessage;
	
	public static PacketType fromOrdinal(int ordinal) {
		for (PacketType type : PacketType.values())
			if (type.ordinal() == ordinal)
				return type;
		
		return null;
	}
}
