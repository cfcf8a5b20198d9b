/*
 * Base for reply packets, each of which reports the RESPONSE flag rather than a client or server
 * flag.
 */
package com.obretor.push.model;

abstract class ResponsePacket extends Packet {
	
	@Override
	int getFlag() {
		return PacketFlags.RESPONSE;
	}
}
