/*
 * Holds the fields of a packet header, with a default magic value, version 1, a 16-byte token and
 * flags set at construction.
 */
package com.obretor.push.model;

public final class PacketHeader {
	
	public int magic = -76508268;
	
	public short version = 1;
	
	public short type;
	
	public int dataLength;
	
	public int checksum;
	
	public byte[] token = new byte[16];
	
	/**
	 * 标志位
	 */
	public int flags = 1;
	
	
	PacketHeader() {
		// Starting from 1, OR-ing in 0x8000 and then 4 leaves flags at 0x8005, which is 32773.
		flags |= 0x8000;
		flags |= 4;
	}
}
