/*
 * Robolectric tests that drive PushHelper end to end. push builds a PushData from JSON and runs
 * prepareNotification, and the assertions then read the shadow NotificationManager or the
 * broadcasts Robolectric recorded. A local HttpServer, started for each test, serves the png bytes
 * for paths ending ".png", 50000 zero bytes for other paths, and a 404 for any path starting
 * "/no", so the image and download code run against real HTTP. Background work is awaited with
 * poll instead of fixed sleeps.
 */
package com.obretor.notify;

import static com.obretor.notify.PushHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import com.obretor.push.*;
import com.obretor.push.model.PushData;
import com.obretor.util.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer http;
	String url;

	@Before
	public void setUp() throws Exception {
		// BadgeManager needs the application before badge-carrying pushes and badge calls run.
		BadgeManager.initialize(app);
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		// Port 0 lets the system pick a free port, which is read back into url.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			byte[] b = p.endsWith(".png") ? png : new byte[50000];
			// The "/no" prefix wins over the suffix, so "/no.png" gets a 404 even though it is a
			// .png path.
			x.sendResponseHeaders(p.startsWith("/no") ? 404 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		http.stop(0);
	}

	void push(String pl, int st, int bc, int ni) {
		PushData d = new PushData();
		// pl is a JSON string nested inside the outer JSON, hence JSONObject.quote, and it always
		// includes content "c"; be is true exactly when bc is non-zero. For example,
		// push("\"tag\":\"b\"", 1, 3, 1) sends st 1, bc 3, be true and ni 1.
		d.decode("{\"id\":1,\"pl\":" + JSONObject.quote("{\"content\":\"c\"," + pl + "}") + ",\"st\":" + st
				+ ",\"bc\":" + bc + ",\"be\":" + (bc != 0) + ",\"ni\":" + ni + "}");
		prepareNotification(d, app);
	}

	Notification n(String tag, int id) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, id);
	}

	static <T> T poll(Callable<T> c) throws Exception {
		// Tries up to 100 times at 50 ms intervals, about 5 seconds, then returns one last call's
		// result, which may still be null.
		for (int i = 0; i < 100 && c.call() == null; i++)
			Thread.sleep(50);
		return c.call();
	}

	<T extends View> T v(View v, String name) {
		// Adds the "obretor_" prefix, so "custom_notif_icon" resolves to
		// obretor_custom_notif_icon.
		return v.findViewById(app.getResources().getIdentifier("obretor_" + name, "id", app.getPackageName()));
	}

	String sent(String intKey, String key) {
		String s = "";
		for (Intent i : shadowOf(app).getBroadcastIntents())
			s += i.getPackage() + i.getAction().replaceAll(".*\\.", "") + i.getIntExtra(intKey, 0) + i.getStringExtra(key) + " ";
		return s;
	}

	@Test
	public void showsNotification() {
		push("\"ticker\":\"t\",\"tag\":\"g\",\"sound\":true,\"vibrate\":true,\"autoCancel\":true,\"ongoing\":true", 1, 0, 7);
		Notification n = n("g", 7);
		assertEquals("t Obretor Push c", n.tickerText + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("3 18", n.defaults + " " + (n.flags & 18)); // sound+vibrate, auto-cancel+ongoing
		PayloadBuilder pb = new PayloadBuilder();
		pb.parse(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("com.obretor.PAYLOAD"));
		assertEquals("intercept_push1", pb.action + pb.pushData.getId());
		// A PushData with nothing decoded posts no notification.
		prepareNotification(new PushData(), app);
		assertNull(n(null, 0));
	}

	@Test
	public void imageInCustomLayout() throws Exception {
		String i = "\"image\":\"" + url;
		// The 404 image with st 0 leaves id 3 unposted, while st 1 at id 4 still posts; the
		// assertions below check both.
		push(i + "no.png\"", 0, 0, 3);
		push(i + "no.png\"", 1, 0, 4);
		push(i + "i.png\"", 0, 0, 2);
		// Inflating the contentView checks that the fetched image landed in the custom layout's
		// icon.
		View v = poll(() -> n(null, 2)).contentView.apply(app, null);
		assertNotNull(((ImageView) v(v, "custom_notif_icon")).getDrawable());
		assertNotNull(poll(() -> n(null, 4)));
		assertNull(n(null, 3));
	}

	@Test
	public void downloadsWithProgress() throws Exception {
		push("\"tag\":\"d\",\"icon\":2131693567,\"download\":true,\"downloadUrl\":\"" + url + "f.bin\"", 0, 0, 5);
		// Polls until the percent text reads 100%, which happens only after the final update
		// following a complete copy.
		View v = poll(() -> {
			View x = n("d", 5).contentView.apply(app, null);
			return ((TextView) v(x, "push_download_percent")).getText().equals("100%") ? x : null;
		});
		assertEquals(100, ((ProgressBar) v(v, "push_download_progress")).getProgress());
		assertEquals(0, n("d", 5).icon); // no such drawable: the app's icon
		assertEquals(50000, new File(app.getFilesDir(), "f.bin").length());
	}

	@Test
	public void badges() {
		String p = app.getPackageName();
		push("\"tag\":\"b\"", 1, 3, 1);
		setBadgeCount(app, 5);
		assertEquals(5, BadgeManager.getBadgeCount(p));
		// clearNotifications leaves badge_flag_ set to 1 in the hosts preferences.
		clearNotifications(app);
		assertEquals(1, app.getSharedPreferences("com.obretor.push.hosts", 0).getInt("badge_flag_" + p, 0));
		String a = "nullBADGE_COUNT_UPDATE";
		// Three implicit badge broadcasts in order: 3 from the push's bc, 5 from setBadgeCount,
		// and 0 from clearNotifications.
		assertEquals(a + 3 + p + " " + a + 5 + p + " " + a + 0 + p + " ", sent("badge_count", "badge_count_package_name"));
		// With this property set, a push with bc -1 stores a count of 1 and sends no further badge
		// broadcast, so the total stays at 3.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		push("\"tag\":\"b\"", 1, -1, 2);
		assertEquals(1, BadgeManager.getBadgeCount(p));
		assertEquals(3, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void settingsAndBroadcasts() {
		setStatEnabled(app, false);
		setStatLastUploadTime(app, 5);
		setFatalErrorLastUploadTime(app, 6);
		markApFirstInstall(app);
		assertTrue(!isStatEnabled(app) && isApFirstInstall(app));
		// 5 * 10 + 6 = 56 checks both stored times in one assertion.
		assertEquals(56, getStatLastUploadTime(app) * 10 + getFatalErrorLastUploadTime(app));
		ResultMessage r = new ResultMessage();
		r.target = "t";
		sendResult(app, r);
		BroadcastMessage m = new BroadcastMessage();
		m.target = "t";
		sendMessage(app, m);
		sendRegisterCommand("t", 9);
		sendNetworkUnavailable(app, "t", "x");
		sendUnregisterError(app, "t", "x");
		sendNotificationClick(app, "t", "{\"content\":\"c\"}");
		// The expected codes: sendRegisterCommand sends a RESULT with addition 9,
		// network-unavailable sends code 1, and the unregister error sends code 4.
		assertEquals("tRESULT0null tMESSAGE0null tRESULT09 tRESULT1null tRESULT4null tCLICK0null ",
				sent("com.obretor.CODE", "com.obretor.ADDITION"));
		assertTrue(sent("", "com.obretor.MESSAGE").contains("CLICK0{\"content\":\"c\""));
		byte[] k = getPluginMd5();
		assertEquals("hi", decryptFromBase64(k, encryptToBase64(k, "hi")));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5String("abc"));
		assertEquals("hi", new String(gzipDecompress(gzipCompress("hi".getBytes()))));
	}

	@Test
	public void logs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "obretor");
		dir.mkdirs();
		// log output to log.txt is expected to appear only once log_flag.txt exists in the obretor
		// directory.
		new File(dir, "log_flag.txt").createNewFile();
		log("t", "hello");
		assertTrue(new File(dir, "log.txt").exists());
		logFatalError("boom");
		logCrash(new Exception("bang"));
		assertTrue(readFatalErrorLog().contains("boom") && readCrashLog().contains("bang"));
		deleteFatalErrorLog();
		deleteCrashLog();
		assertNull(readFatalErrorLog());
		assertNull(readCrashLog());
	}

	@Test
	public void noStatPlugin() throws Exception {
		assertEquals(0, getVersion(app));
		File f = new File(app.getFilesDir(), "p.jar");
		f.createNewFile();
		// Plugin preferences that name a version and point at an empty file still give no daily
		// stat and no plugin path.
		app.getSharedPreferences("com.obretor.push.plugin", 0).edit().putInt("version", 18200)
				.putString("path", f.getPath()).putString("md5", "AA==").commit();
		assertNull(getHeadDailyAppStat(app));
		assertNull(PluginConfig.getPluginPath(app));
	}
}
