/*
 * Base for the push protocol's framed packets: a 36-byte little-endian header followed by a text
 * body that is gzip-compressed and encrypted. parse reads one frame from a stream and picks the
 * reply subclass from the request type it is waiting on. create builds an outgoing packet through
 * the subclass's fillBody, and writeTo serialises header and body together. Subclasses supply the
 * body class, the header tag and the flag.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import com.obretor.util.CommonUtils;
import com.obretor.util.PacketCipher;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Packet {

	/**
	 * Incremented once per initHeader call and shared across every packet instance.
	 */
	private static int 			nextId 	= 1;
	
	private boolean 			clientSide = true;
	protected PacketHeader header;
	protected HostEntry body;
	
	/**
	 * Returns null on every failure: null stream, unreadable header, unmatched type, body over
	 * 65536 bytes, or a failed body read. A tag-3 push frame is accepted whenever the expected
	 * type is neither register nor login, including when type is null.
	 */
	public static Packet parse(CommonUtils stream, final PacketType type, PacketCipher cipher) {
		do {
			if (stream == null)
				break;
			
			// The six fixed fields take 20 bytes, so the token array must be at most 16 bytes for
			// writeTo's 36-byte buffer to hold it.
			final int headerSize = 36;
			byte[] buffer = stream.readBytes(headerSize);
			PacketHeader header = null;
			if (buffer != null) {
				header = new PacketHeader();
				ByteBuffer buf = ByteBuffer.wrap(buffer);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				header.type = buf.getShort();
				header.version = buf.getShort();
				header.dataLength = buf.getInt();
				buf.get(header.token);
				header.magic = buf.getInt();
				header.flags = buf.getInt();
				header.checksum = buf.getInt();
			}
			if (header == null) {
				//读取header错误
				break;
			}
			
			Packet packet = null;
			boolean typeMatched = false;
			//注册或登录时只匹配对应的返回包
			boolean registerOrLogin = type != null && (type == PacketType.RegisterRequest || type == PacketType.LoginRequest);
			// For example, while waiting for a heartbeat reply, a tag-3 frame still yields a
			// PushMessagePacket. During register or login, only the matching reply is taken.
			if (!registerOrLogin && header.type == 3) {
				//匹配push message包
				packet = new PushMessagePacket();
				typeMatched = true;
			} else {
				// A non-push frame cannot be mapped to a reply class without knowing the request
				// it answers.
				if (type == null) {
					//未知包
					break;
				}
				// Each request type maps to its reply class and the header tag that reply must
				// carry. A different tag leaves typeMatched false, and the frame is dropped.
				switch (type) {
				case RegisterRequest: {
					packet = new RegisterResponsePacket();
					typeMatched = header.type == 1;
					break;
				}
				case LoginRequest: {
					packet = new LoginResponsePacket();
					typeMatched = header.type == 2;
					break;
				}
				case AddAppRequest: {
					packet = new AddAppResponsePacket();
					typeMatched = header.type == 5;
					break;
				}
				case DeleteAppRequest: {
					packet = new DeleteAppResponsePacket();
					typeMatched = header.type == 6;
					break;
				}
				case AddTagRequest: {
					packet = new AddTagResponsePacket();
					typeMatched = header.type == 8;
					break;
				}
				case DeleteTagRequest: {
					packet = new DeleteTagResponsePacket();
					typeMatched = header.type == 9;
					break;
				}
				case BindAliasRequest: 
					packet = new BindAliasResponsePacket();
					typeMatched = header.type == 11;
					break;
				case UnbindAliasRequest: 
					packet = new UnbindAliasResponsePacket();
					typeMatched = header.type == 12;
					break;
				case ClickMessageRequest: {
					packet = new ClickMessageResponsePacket();
					typeMatched = header.type == 7;
					break;
				}
				case LogStatisticsRequest: {
					packet = new LogStatisticsResponsePacket();
					typeMatched = header.type == 10;
					break;
				}
				case HeartBeat: 
					packet = new HeartBeatResponsePacket();
					typeMatched = header.type == 4;
					break;
				default: 
					break;				
				}
			}
			if (!typeMatched)
				//包类型不匹配
				break;
			
			//处理包内容
			String data = null;
			// The body length comes from the checksum field, which writeTo fills with the encoded
			// body size. The dataLength field holds the packet sequence number instead.
			int dataLength = header.checksum;
			int flags = header.flags;
			// Oversized bodies are refused before reading; e.g. a value of 70000 returns null and
			// leaves those bytes unread in the stream.
			if (dataLength > 65536) {
				PushHelper.log("obretor", "packet length is too large, length is " + dataLength);
				break;
			}
			if (dataLength == 0)
				data = "";
			else {
				buffer = stream.readBytes(dataLength);
				if (buffer == null)
					break;
				
				// Flag bit 0x8000 marks encryption and bit 4 marks compression. Decryption must
				// come first because writeTo compresses before encrypting.
				boolean encrypted = (flags & 0x8000) != 0;
				boolean compressed = (flags & 4) != 0;
				if (encrypted)
					buffer = cipher.decrypt(buffer);
				if (compressed)
					buffer = PushHelper.gzipDecompress(buffer);
				// Decoded with the platform default charset, the same one getBytes uses in
				// writeTo.
				data = new String(buffer);
			}
			
			if (data == null)
				break;
			
			//初始化包结构体
			packet.body = packet.newBody();
			if (packet.body != null)
				packet.body.decode(data);
			packet.header = header;
			
			return packet;
		} while (false);
		
		return null;
	}
	
	/**
	 * Returns null for the reply and push types, which have no case here. It also returns null
	 * when fillBody throws, e.g. RegisterRequestPacket with an empty app list.
	 */
	public static  Packet create(PacketType type, Object argument) {
		Packet packet = null;
		switch (type) {
		case RegisterRequest: 
			packet = new RegisterRequestPacket();
			break;
		case LoginRequest: 
			packet = new LoginRequestPacket();
			break;
		case AddAppRequest: 
			packet = new AddAppRequestPacket();
			break;
		case DeleteAppRequest: 
			packet = new DeleteAppRequestPacket();
			break;
		case AddTagRequest: 
			packet = new AddTagRequestPacket();
			break;
		case DeleteTagRequest: 
			packet = new DeleteTagRequestPacket();
			break;
		case BindAliasRequest: 
			packet = new BindAliasRequestPacket();
			break;
		case UnbindAliasRequest: 
			packet = new UnbindAliasRequestPacket();
			break;
		case ClickMessageRequest: 
			packet = new ClickMessageRequestPacket();
			break;
		case LogStatisticsRequest: 
			packet = new LogStatisticsRequestPacket();
			break;
		case HeartBeat: 
			packet = new HeartBeatRequestPacket();
			break;
		case PushMessageAck:
			packet = new PushMessageAckPacket();
			break;
		default: 
			break;
		}
		
		if (packet != null) {
			try {
				packet.fillBody(argument);
			} catch (Exception e) {
				PushHelper.logException(e);
				packet = null;
			} 
		}
		
		return packet;
	}
	
	public final PacketHeader getHeader() {
		return header;
	}
	
	public final HostEntry getBody() {
		return body;
	}
	
	public final boolean writeTo(CommonUtils stream, PacketCipher cipher) {
		do {
			// Nothing can be written until fillBody or parse has set a header.
			if (header == null || stream == null)
				break;
			
			//先编码包内容，以便header写入正确的长度
			byte[] buffer = null;
			if (body != null) {
				// The body is encoded first so its final compressed and encrypted size can go into
				// checksum; a packet without a body sends 0 there.
				buffer = body.encode().getBytes();
				buffer = PushHelper.gzipCompress(buffer);
				buffer = cipher.encrypt(buffer);
				header.checksum = buffer.length;
			} else
				header.checksum = 0;
			
			//写入header
			ByteBuffer out = ByteBuffer.allocate(36);
			out.order(ByteOrder.LITTLE_ENDIAN);
			out.putShort(header.type);
			out.putShort(header.version);
			out.putInt(header.dataLength);
			out.put(header.token);
			out.putInt(header.magic);
			out.putInt(header.flags);
			out.putInt(header.checksum);
			byte[] headerBuf = out.array();
			// Header and body are joined into one array so they go out in a single writeBytes
			// call.
			out = ByteBuffer.allocate(buffer != null ? headerBuf.length + buffer.length : headerBuf.length);
			out.put(headerBuf);
			if (buffer != null) {
				out.put(buffer);
			}
				
			return stream.writeBytes(out.array());
		} while (false);
		
		return false;
	}
	
	protected final void initHeader(short packetTag) {
		header = new PacketHeader();
		header.type = packetTag;
		// dataLength carries the shared sequence number, e.g. the third packet initialised gets 3;
		// version is always 1.
		header.dataLength = nextId++;
		header.version = 1;
	}

	protected final void setBody(Object body) {
		assert (body != null);
		this.body = (HostEntry) body;
	}
	
	/**
	 * clientSide starts true and nothing here changes it, so this yields CLIENT and getServerFlag
	 * yields SERVER.
	 */
	protected final int getClientFlag() {
		return clientSide ? PacketFlags.CLIENT : PacketFlags.SERVER;
	}
	
	protected final int getServerFlag() {
		return clientSide ? PacketFlags.SERVER : PacketFlags.CLIENT;
	}
	
	/**
	 * newBody supplies an empty body for parse to decode into; fillBody sets both the body and the
	 * header for create.
	 */
	protected abstract HostEntry newBody();
	protected abstract void fillBody(Object body);
	public abstract PacketType getType();
	abstract int getFlag();
}
