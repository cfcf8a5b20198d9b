/*
 * Checks the SDK's packet layer and models without a network. Packets are written, checked byte by
 * byte, and read back through Packet.parse with the same PacketCipher. ConnectionStateMachine is
 * fed a scripted string of events. The JSON models are round-tripped through decode and encode,
 * and PushHelper.splitWhiteList is run on a 120-entry list. The write and parse helpers wrap
 * in-memory streams in CommonUtils with the other side null, so each helper can only write or only
 * read.
 */
package com.obretor.push.model;

import static com.obretor.push.model.PacketType.*;
import static org.junit.Assert.*;

import com.obretor.notify.PushHelper;
import com.obretor.push.BadgeManager;
import com.obretor.util.CommonUtils;
import com.obretor.util.PacketCipher;
import java.io.*;
import java.nio.*;
import java.util.*;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	/**
	 * Keyed with the plugin MD5, the same key the AES cipher below uses to open the written
	 * bodies.
	 */
	final PacketCipher cipher = new PacketCipher(PushHelper.getPluginMd5());

	byte[] write(Packet p) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(p.writeTo(new CommonUtils(null, out), cipher));
		return out.toByteArray();
	}

	Packet parse(byte[] wire, PacketType type) {
		return Packet.parse(new CommonUtils(new ByteArrayInputStream(wire), null), type, cipher);
	}

	@Test
	public void requestsReadBackAsReplies() throws Exception {
		BadgeManager.initialize(RuntimeEnvironment.getApplication());
		AdIdList ids = new AdIdList();
		AddAppRequestBody apps = new AddAppRequestBody();
		PushSettings tags = new PushSettings();
		HostEntry alias = new UnbindAliasRequestBody();
		// Each row holds the request type, its body (null for none), the tag expected in the first
		// two header bytes, and the type parse returns when those same bytes are read back while
		// that request waits. For example, HeartBeat's bytes carry tag 4 and come back as Ack.
		Object[][] table = { { RegisterRequest, null, 1, RegisterResponse },
				{ LoginRequest, new LoginRequestBody(), 2, LoginResponse }, { HeartBeat, null, 4, Ack },
				{ PushMessageAck, ids, 3, PushMessage }, { ClickMessageRequest, ids, 7, ClickMessageResponse },
				{ LogStatisticsRequest, new LogStatisticsRequestBody(), 10, LogStatisticsResponse },
				{ DeleteAppRequest, apps, 6, DeleteAppResponse }, { AddAppRequest, apps, 5, AddAppResponse },
				{ AddTagRequest, tags, 8, AddTagResponse }, { DeleteTagRequest, tags, 9, DeleteTagResponse },
				{ BindAliasRequest, alias, 11, BindAliasResponse },
				{ UnbindAliasRequest, alias, 12, UnbindAliasResponse } };
		Cipher aes = Cipher.getInstance("AES");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PushHelper.getPluginMd5(), "AES"));
		for (Object[] row : table) {
			Packet p = Packet.create((PacketType) row[0], row[1]);
			byte[] wire = write(p);
			ByteBuffer h = ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(row[2], (int) h.getShort(0));
			// Bytes 32 to 35 hold the body length, little-endian, so the header takes exactly 36
			// bytes.
			assertEquals(wire.length - 36, h.getInt(32));
			if (p.getBody() != null) {
				byte[] body = Arrays.copyOfRange(wire, 36, wire.length);
				String json = p.getBody().encode();
				// Decrypting with the plugin key and then gunzipping must give exactly encode()'s
				// text, so a body is the JSON, gzipped, then AES-encrypted.
				byte[] text = new GZIPInputStream(new ByteArrayInputStream(aes.doFinal(body))).readAllBytes();
				assertEquals(json, new String(text));
			}
			assertEquals(row[3], parse(wire, (PacketType) row[0]).getType());
		}
	}

	@Test
	public void parseTakesPushRejectsOthers() {
		PushData data = new PushData();
		data.decode("{\"id\":9}");
		PushMessagePacket push = new PushMessagePacket();
		push.fillBody(data);
		byte[] wire = write(push);
		// Tries the push bytes against every type declared up to and including PushMessageAck.
		// Only RegisterRequest and LoginRequest refuse them; every other type returns the push
		// with its id 9.
		for (PacketType t : Arrays.copyOf(values(), PushMessageAck.ordinal() + 1)) {
			Packet r = parse(wire, t);
			assertEquals(t == RegisterRequest || t == LoginRequest, r == null);
			if (r != null)
				assertEquals(9, ((PushData) r.getBody()).getId());
		}
		byte[] beat = write(Packet.create(HeartBeat, null));
		// Heartbeat bytes are not an answer to AddAppRequest, and a null expected type matches
		// nothing; both give null.
		assertNull(parse(beat, AddAppRequest));
		assertNull(parse(beat, null));
		// The header declares tag 4 and a 65537-byte body. Parse returns null after reading only
		// the 36 header bytes, so all 65537 body bytes stay unread.
		ByteBuffer big = ByteBuffer.allocate(36 + 65537).order(ByteOrder.LITTLE_ENDIAN);
		big.putShort(0, (short) 4).putInt(28, 0x8005).putInt(32, 65537);
		ByteArrayInputStream in = new ByteArrayInputStream(big.array());
		assertNull(Packet.parse(new CommonUtils(in, null), HeartBeat, cipher));
		assertEquals(65537, in.available());
	}

	@Test
	public void stateMachineTable() {
		List<String> log = new ArrayList<>();
		ConnectionStateMachine sm = new ConnectionStateMachine(new ConnectionListener() {
			public void onRegistered() { log.add("reg"); }
			public void onSend(Object r) { log.add("S " + r); }
			public void onReceive(Object r) { log.add("R " + r); }
			public void onRequestDone(Object r) { log.add("D " + r); }
		}, ConnectionState.UNREGISTERED);
		// S, R and D pick StateEvent values 0, 1 and 2, which log through onSend, onReceive and
		// onRequestDone; the text after the space is the record. Traced from UNREGISTERED: "R a"
		// arrives before any send and is dropped. "S r" then "R r1" are both logged and fire reg.
		// "D x" and "D y" are dropped. "S z" is dropped while q still waits, and "R n" after "S
		// ack" is dropped.
		for (String s : "R a,S r,R r1,D x,D y,S l,R l1,D l2,S q,S z,R q1,S q2,R q3,D q4,R m,S ack,R n,D d,R m2,D d2".split(","))
			sm.dispatch(StateEvent.values()["SRD".indexOf(s.charAt(0))], s.substring(2));
		assertEquals("[S r, R r1, reg, S l, R l1, D l2, S q, R q1, S q2, R q3, D q4, R m, S ack, D d, R m2, D d2]",
				log.toString());
	}

	/** Decodes the first text, expects the last from encode(). */
	static void check(HostEntry m, String... json) {
		m.decode(json[0].replace('\'', '"'));
		assertEquals(json[json.length - 1].replace('\'', '"'), m.encode());
	}

	@Test
	public void modelsRoundTrip() {
		PushSettings s = new PushSettings();
		String all = "{'ad':1,'pp':2,'ap':'p','ch':'c','mb':3,'mp':4,'tg':[5,6],'tt':7,'wt':8,'mt':9,'nt':10}";
		check(s, all);
		// The two-text checks reuse the decoded instance and pin what a partial decode changes.
		// Decoding {'ap':'q'} still encodes the full settings with 'ap':'p'. Decoding {'ad':0}
		// leaves only ad and pp, both 0.
		check(s, "{'ap':'q'}", all);
		check(s, "{'ad':0}", "{'ad':0,'pp':0}");
		CampaignConfig c = new CampaignConfig();
		check(c, "{'al':[{'ad':1,'pn':'p','do':0,'am':1,'ar':2,'mi':3,'ma':4}],'st':5,'et':6,'ve':7,'ot':{'k':1}}");
		// The non-object entry 3 in 'al' is dropped, and the empty entry encodes as pn ''.
		check(c, "{'al':[{},3]}", "{'al':[{'pn':''}]}");
		DeviceInfo d = new DeviceInfo();
		check(d, "{'dd':'d','tk':1,'al':[{'pn':'a'}],'sh':2,'av':'v','pv':'p','pm':'m','pb':'b','co':'c','rt':3,"
				+ "'sv':4,'mn':'n','at':5,'lo':1.5,'la':2.5,'lt':{'ct':'x','pr':'y','cy':'z'},'ou':6,'ik':7,'ae':8,'ft':9}");
		// tk keeps 1 despite the 2 given, and lt is replaced whole. Only dd, tk, sh, ou, ft and
		// the string fields (now '') remain.
		check(d, "{'tk':2,'lt':{'pr':'q'}}", "{'dd':'d','tk':1,'sh':2,'av':'','pv':'','pm':'','pb':'','co':'',"
				+ "'mn':'','lt':{'pr':'q'},'ou':6,'ft':9}");
		AdRecord a = new AdRecord();
		check(a, "{'mt':1,'md':2,'ad':3}");
		// mt takes the new 4, while md and ad keep 2 and 3.
		check(a, "{'mt':4,'ad':5}", "{'mt':4,'md':2,'ad':3}");
		AdIdList ids = new AdIdList();
		check(ids, "{'ad':[1,2]}");
		check(ids, "{}", "{'ad':[1,2]}");
		BaseResponse b = new BaseResponse();
		check(b, "{'code':3}");
		check(b, "{}", "{'code':3}");
		ServerInfoResponse si = new ServerInfoResponse();
		check(si, "{'code':1,'ip':'h:1','pem':'c'}");
		check(si, "{'ip':'i'}", "{'code':1,'ip':'i'}");
		PushData pd = new PushData();
		all = "{'id':1,'pl':'x','st':1,'bc':-1,'be':true,'ni':5,'hk':'k'}";
		check(pd, all);
		check(pd, "{'pl':'y'}", all);
		// A decode with an id resets the flags and counts to zero and drops pl and hk. A decode
		// without an id changes nothing.
		check(pd, "{'id':2}", "{'id':2,'st':0,'bc':0,'be':false,'ni':0}");
	}

	@Test
	public void splitWhiteList() throws Exception {
		CampaignConfig c = new CampaignConfig();
		c.startTime = 100L;
		JSONArray wl = new JSONArray();
		for (int i = 0; i < 120; i++)
			wl.put(i);
		c.extras = new JSONObject().put("wl", wl);
		List<CampaignConfig> out = new ArrayList<>();
		// 120 entries split into parts of at most 50: sizes 50, 50 and 20, starting at entries 0,
		// 50 and 100. Each part's start time is 100 plus its position plus one (101, 102, 103),
		// and the source's extras end up null.
		PushHelper.splitWhiteList(c, out::add);
		assertNull(c.extras);
		assertEquals(3, out.size());
		for (int i = 0; i < 3; i++) {
			JSONArray part = out.get(i).extras.getJSONArray("wl");
			assertEquals(i < 2 ? 50 : 20, part.length());
			assertEquals(i * 50, part.getInt(0));
			assertEquals(101L + i, (long) out.get(i).startTime);
		}
	}
}
