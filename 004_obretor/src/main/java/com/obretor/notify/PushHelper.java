/*
 * Turns incoming push payloads into system notifications, keeps the launcher badge count in step,
 * and reaches a separately loaded statistics plugin through reflection. prepareNotification parses
 * the payload and either shows the notification at once or waits for an image through
 * onBitmapLoaded. In both cases showNotification then builds the notification, sets the badge and
 * posts it. Small settings live in one multi-process shared-preferences file, and the plugin class
 * loader and stat instance are cached in static fields after the first successful load. The
 * remaining static helpers send result broadcasts, do AES with a zero-padded key, gzip, MD5 and
 * campaign white-list splitting, and write log files to external storage.
 */
package com.obretor.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.widget.RemoteViews;

import com.obretor.push.BadgeManager;
import com.obretor.push.PayloadBuilder;
import com.obretor.push.PluginConfig;
import com.obretor.push.rom.RomChannel;
import com.obretor.push.model.CampaignConfig;
import com.obretor.push.model.PushData;
import com.obretor.util.BitmapCallback;
import com.obretor.util.BroadcastMessage;
import com.obretor.util.CommonUtils;
import com.obretor.util.DownloadNotification;
import com.obretor.util.MessageSink;
import com.obretor.util.ResultMessage;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance exists only to carry the push, context and parsed message across the asynchronous
 * image load; every other member is static.
 */
public class PushHelper implements BitmapCallback {

	/**
	 * These three fields are captured at construction so onBitmapLoaded finishes the same
	 * notification the image load was started for.
	 */
	final PushData pushData;

	final Context appContext;

	final PushConfig message;

	/**
	 * Entry point for a received push: a payload whose parsed content is null is dropped and
	 * nothing is shown. With no image URL the notification is built immediately without a large
	 * icon. Otherwise the image is loaded first, and showing continues in onBitmapLoaded with this
	 * same data.
	 */
	public static void prepareNotification(PushData data, Context context) {
		log("obretor", "prepare to show notification: " + data.getId());

		PushConfig msg = new PushConfig();
		msg.parse(data.payload);
		if (msg.content == null)
			return;

		if (TextUtils.isEmpty(msg.imageUrl))
			showNotification(context, msg, data, null);
		else
			CommonUtils.loadBitmap(msg.imageUrl, new PushHelper(data, context,
					msg));
	}

	/**
	 * Builds and posts the notification for one push. Any exception is written to the crash log
	 * instead of propagating, so a bad payload never reaches the caller. The badge step runs after
	 * building because its reflective path reads a field of the built notification object.
	 */
	private static void showNotification(Context context, PushConfig message,
			PushData data, Bitmap bmp) {
		log("obretor", "show notification: " + message.describe());

		try {
			// Sound and vibration are opt-in bits; with both false, defaults stays 0 and no system
			// default sound or vibration is used.
			int defaults = 0;
			if (message.sound)
				defaults |= Notification.DEFAULT_SOUND;
			if (message.vibrate)
				defaults |= Notification.DEFAULT_VIBRATE;

			// The click target is a broadcast limited to this app's own package. It carries the
			// push wrapped as an intercept_push payload, so a tap is reported to the app's
			// receiver instead of opening an activity directly.
			Intent intent = new Intent("com.obretor.action.BROADCAST");
			PayloadBuilder payloadBuilder = new PayloadBuilder();
			payloadBuilder.action = "intercept_push";
			payloadBuilder.pushData = data;
			payloadBuilder.packageName = context.getPackageName();
			intent.setPackage(context.getPackageName());
			intent.putExtra("com.obretor.PAYLOAD",
					CommonUtils.encodePayload(payloadBuilder.build()));

			// An empty title falls back to the app label and an empty ticker to the content, e.g.
			// a push with content Sale and no ticker scrolls Sale.
			String appName = TextUtils.isEmpty(message.title) ? CommonUtils
					.getAppName(context) : message.title;
			String tickerName = TextUtils.isEmpty(message.ticker) ? message.content
					: message.ticker;

			// The custom layout is used only when style is not 1 and the host app defines the
			// layout plus all four view ids. If even one id is missing, getIdentifier returns 0
			// and the standard layout is used.
			boolean showCustomUI = false;
			if (data.style != 1) {
				String pkgName = context.getPackageName();
				showCustomUI = context
						.getResources()
						.getIdentifier("obretor_custom_notification", "layout",
								pkgName) != 0
						&& context.getResources().getIdentifier(
								"obretor_custom_notif_icon", "id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_custom_notif_title",
										"id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_custom_notif_content",
										"id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_custom_notif_time",
										"id", pkgName) != 0;
			}

			// The download layout needs a download URL, the download flag and all six resources. A
			// download push whose resources are missing leaves notif null below, so nothing is
			// posted at all.
			boolean showDownload = false;
			if (!TextUtils.isEmpty(message.downloadUrl) && message.isDownload) {
				String pkgName = context.getPackageName();
				showDownload = context
						.getResources()
						.getIdentifier("obretor_push_download", "layout",
								pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_push_download_icon",
										"id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_push_download_title",
										"id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier("obretor_push_download_progress",
										"id", pkgName) != 0
						&& context
								.getResources()
								.getIdentifier(
										"obretor_push_download_percent", "id",
										pkgName) != 0
						&& context
								.getResources()
								.getIdentifier(
										"obretor_push_download_message", "id",
										pkgName) != 0;
			}

			Notification notif = null;
			if (showDownload)
				notif = DownloadNotification.create(context, message, data);
			else if (!message.isDownload) {
				// A random request code keeps each PendingIntent distinct, so a later push does
				// not match and reuse an earlier one with stale extras; FLAG_ONE_SHOT lets it fire
				// once.
				PendingIntent pi = PendingIntent
						.getBroadcast(context, UUID.randomUUID().hashCode(),
								intent, PendingIntent.FLAG_ONE_SHOT);

				notif = buildNotification(context, bmp, message.icon,
						tickerName, appName, message.content,
						message.autoCancel, defaults, message.ongoing, pi,
						showCustomUI);
			}

			// The badge is attempted only when the push enables it, and a badge failure is logged
			// to the crash file without stopping the post below.
			if (notif != null) {
				int badge = data.badgeCount;
				if (data.badgeEnabled)
					try {
						// Badge value for the reflective path: a positive count is shown as is, -1
						// shows 1, and anything else clears to 0. Unlike updateBadge, -1 here does
						// not add to the stored count.
						int shownBadge;
						if (badge > 0)
							shownBadge = badge;
						else if (badge == -1)
							shownBadge = 1;
						else
							shownBadge = 0;

						// The ROM name is mapped to a type string; only the MI2 type takes the
						// reflective path, and every other ROM goes straight to updateBadge.
						String romName = RomChannel.getInstance(context)
								.getName();
						String romTypeStr = RomChannel
								.getInstance(context).romTypes.get(romName);
						if (!TextUtils.isEmpty(romName)
								&& romTypeStr
										.equals("MI2")) {
							// The stored path must split on ampersand into exactly three parts:
							// part 1 names a field of the notification, and part 2 names a method
							// taking an int on that field's value. Any other part count sets no
							// badge.
							String xiaomiInvoke = RomChannel.reflectionPaths
									.get("MI2");
							String[] invokes = xiaomiInvoke.split("&");
							if (invokes.length == 3) {
								try {
									Field localField = notif.getClass()
											.getDeclaredField(invokes[1]);
									Object miuiNotif = localField.get(notif);
									Method m = miuiNotif.getClass()
											.getDeclaredMethod(invokes[2],
													int.class);
									m.invoke(miuiNotif, shownBadge);

									// After the reflective call succeeds, the count is persisted
									// and the flag is set to 1 for zero and to 0 otherwise, the
									// same values setBadgeCount and clearNotifications store.
									BadgeManager.saveBadgeCount(
											context.getPackageName(), shownBadge);
									if (shownBadge == 0)
										BadgeManager.setBadgeFlag(
												context.getPackageName(), 1);
									else
										BadgeManager.setBadgeFlag(
												context.getPackageName(), 0);
								} catch (NoSuchFieldException e) {
									// Each reflection failure falls back to the ROM badge call
									// through updateBadge and is then logged.
									updateBadge(context, badge);
									logException(e);
								} catch (IllegalAccessException e) {
									updateBadge(context, badge);
									logException(e);
								} catch (NoSuchMethodException e) {
									updateBadge(context, badge);
									logException(e);
								} catch (InvocationTargetException e) {
									updateBadge(context, badge);
									logException(e);
								}
							}
						} else {
							updateBadge(context, badge);
						}
					} catch (Exception e) {
						logCrash(e);
					}
				// A non-empty tag lets pushes with the same notifyId coexist; the id is narrowed
				// from long to int, so only its low 32 bits count.
				postNotification(context, notif, message.tag,
						(int) data.notifyId);
			}
		} catch (Exception e) {
			logCrash(e);
		}
	}

	/**
	 * Maps the push badge to a count for setBadgeCount: a positive value is kept, -1 increments
	 * the stored count (a stored 3 gives 4), and 0 or any other negative value clears the badge.
	 */
	private static void updateBadge(Context context, int badge) {
		if (badge > 0)
			badge = badge;
		else if (badge == -1)
			badge = BadgeManager.getBadgeCount(context.getPackageName()) + 1;
		else
			badge = 0;
		PushHelper.setBadgeCount(context, badge);
	}

	/**
	 * Private, and called only by prepareNotification to hand the pending notification to the
	 * image loader.
	 */
	private PushHelper(PushData data, Context context, PushConfig msg) {
		pushData = data;
		appContext = context;
		message = msg;
	}

	/**
	 * Runs when the image load ends. With style 1 the notification is shown even without a bitmap;
	 * for any other style a null bitmap means the push is never shown.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bmp) {
		if (pushData.style == 1
				|| bmp != null)
			showNotification(appContext, message, pushData, bmp);
	}

	/**
	 * All settings share one preferences file. On API 11 and above it is opened multi-process, so
	 * values written by another process of the app are reread. A null context yields null, and the
	 * callers below turn that into their default values through their catch.
	 */
	@SuppressLint("NewApi")
	private static SharedPreferences getPrefs(Context context) {
		if (context == null)
			return null;

		final String NAME = "com.obretor.push.setting";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return context.getSharedPreferences(NAME,
					Context.MODE_MULTI_PROCESS);
		else
			return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Defaults to enabled when the key is unset or the preferences cannot be read.
	 */
	public static boolean isStatEnabled(Context context) {
		try {
			return getPrefs(context).getBoolean("enable_stat", true);
		} catch (Exception e) {
			logException(e);
		}
		return true;
	}

	public static void setStatEnabled(Context context, boolean enabled) {
		try {
			// commit writes synchronously, so the new value is stored before the method returns.
			getPrefs(context).edit().putBoolean("enable_stat", enabled).commit();
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * 0 means no upload recorded, and it is also what an unreadable store returns.
	 */
	public static long getFatalErrorLastUploadTime(Context context) {
		try {
			return getPrefs(context).getLong("fatal_error_last_upload_time", 0);
		} catch (Exception e) {
			logException(e);
		}
		return 0;
	}

	public static void setFatalErrorLastUploadTime(Context context,
			long timeInMillis) {
		try {
			getPrefs(context).edit()
					.putLong("fatal_error_last_upload_time", timeInMillis)
					.commit();
		} catch (Exception e) {
			logException(e);
		}
	}

	public static long getStatLastUploadTime(Context context) {
		try {
			return getPrefs(context).getLong("stat_last_upload_time", 0);
		} catch (Exception e) {
			logException(e);
		}
		return 0;
	}

	public static void setStatLastUploadTime(Context context, long timeInMillis) {
		try {
			getPrefs(context).edit()
					.putLong("stat_last_upload_time", timeInMillis).commit();
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The flag is only ever set to true by this class; no method here resets it.
	 */
	public static void markApFirstInstall(Context context) {
		try {
			getPrefs(context).edit().putBoolean("ap_first_install", true)
					.commit();
		} catch (Exception e) {
			logException(e);
		}
	}

	public static boolean isApFirstInstall(Context context) {
		try {
			return getPrefs(context).getBoolean("ap_first_install", false);
		} catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * Despite the name, this only clears the badge: the ROM badge is set to 0, the stored count is
	 * reset, and the flag is set to 1, the same value showNotification stores for a zero badge.
	 */
	public static void clearNotifications(Context context) {
		try {
			RomChannel.getInstance(context).setBadge(0);
			BadgeManager.saveBadgeCount(context.getPackageName(), 0);
			BadgeManager.setBadgeFlag(context.getPackageName(), 1);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Negative counts are ignored and 0 routes to clearNotifications. A positive count is pushed
	 * to the ROM and persisted, and the flag is set to 0.
	 */
	public static void setBadgeCount(Context context, int badgeCount) {
		if (badgeCount < 0)
			return;

		if (badgeCount == 0)
			clearNotifications(context);
		else
			try {
				RomChannel.getInstance(context).setBadge(badgeCount);
				BadgeManager.saveBadgeCount(context.getPackageName(),
						badgeCount);
				BadgeManager.setBadgeFlag(context.getPackageName(), 0);
			} catch (Exception e) {
				logException(e);
			}
	}

	/**
	 * Reads the UI version property and strips every V before parsing, so V10 gives 10. An unset
	 * property or a failed parse leaves the fallback 6; text such as 10.2 fails parsing and also
	 * returns 6.
	 */
	public static int getMiuiVersion() {
		String version = "";
		int ver = 6;
		try {
			version = PushHelper.getSystemProperty("ro.miui.ui.version.name");
			if (null != version && !"".equals(version)) {
				ver = Integer.parseInt(version.replace("V", ""));
			}
		} catch (NumberFormatException e) {
			logException(e);
		} catch (Exception e) {
			logCrash(e);
		}
		return ver;
	}

	/**
	 * Runs the getprop command and returns only its first output line, which is null when the
	 * command prints nothing; an IOException returns null. The finally block closes the reader
	 * again so an early failure still releases it.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			logException(ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					logException(e);
				}
			}
		}
		return line;
	}

	/**
	 * Cached plugin entry object. It stays null after a failed load, so getStatApi retries the
	 * load on every later call until one succeeds.
	 */
	private static Object statApi = null;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	private static synchronized Object getStatApi(Context context) {
		if (statApi == null) {
			String packageName = "com.obretor";
			statApi = loadStatClass(context, packageName
					+ ".stat.api.StatInternalApi");
		}
		return statApi;
	}

	/**
	 * Every stat call passes this gate: with the preference switch off or no loadable plugin, the
	 * call does nothing and returns null.
	 */
	private static boolean isStatAvailable(Context context) {
		return isStatEnabled(context) && getStatApi(context) != null;
	}

	/**
	 * Used for plugin methods that take only a Context; failures inside invokeMethod also come
	 * back as null.
	 */
	private static Object invokeStatApi(Context context, String method) {
		if (!isStatAvailable(context))
			return null;

		return invokeMethod(getStatApi(context), method,
				new Class<?>[] { Context.class }, new Object[] { context });
	}

	public static void onHostCreate(Context context) {
		invokeStatApi(context, "onHostCreate");
	}

	public static void onHostDestroy(Context context) {
		invokeStatApi(context, "onHostDestroy");
	}

	/**
	 * Used for plugin methods that take a Context and one more argument. argClass must match the
	 * plugin's declared parameter type exactly; for example, setToken passes long.class and
	 * reflection unboxes the Long.
	 */
	private static Object callStatApi(Context context, String method,
			Object arg, Class<?> argClass) {
		if (!isStatAvailable(context))
			return null;

		return invokeMethod(getStatApi(context), method, new Class<?>[] {
				Context.class, argClass }, new Object[] { context, arg });
	}

	public static void setClientList(Context context, List<String> clients) {
		callStatApi(context, "setClientList", clients, List.class);
	}

	public static void addClient(Context context, String client) {
		callStatApi(context, "addClient", client, String.class);
	}

	public static void deleteClient(Context context, String client) {
		callStatApi(context, "deleteClient", client, String.class);
	}

	public static void setPrivateKey(Context context, String key) {
		callStatApi(context, "setPrivateKey", key, String.class);
	}

	public static void setToken(Context context, long token) {
		callStatApi(context, "setToken", token, long.class);
	}

	public static void setSdkVersion(Context context, String version) {
		callStatApi(context, "setSdkVersion", version, String.class);
	}

	/**
	 * Returns null when stats are disabled, the plugin is missing or the call fails.
	 */
	public static String getHeadDailyAppStat(Context context) {
		return (String) invokeStatApi(context, "getHeadDailyAppStat");
	}

	public static void deleteHeadDailyAppStat(Context context) {
		invokeStatApi(context, "deleteHeadDailyAppStat");
	}

	public static void setLocation(Context context, String location) {
		callStatApi(context, "setLocation", location, String.class);
	}

	/**
	 * Built by hand because the method needs two double parameters; the doubles are boxed into the
	 * argument array and unboxed again by reflection.
	 */
	public static void setGpsLocation(Context context, double latitude,
			double longitude) {
		if (!isStatAvailable(context))
			return;

		invokeMethod(getStatApi(context), "setGpsLocation", new Class<?>[] {
				Context.class, double.class, double.class }, new Object[] {
				context, latitude, longitude });
	}

	public static void onReceive(Context context, Intent intent) {
		callStatApi(context, "onReceive", intent, Intent.class);
	}

	/**
	 * 0 stands for no plugin, stats disabled or a failed call.
	 */
	public static int getVersion(Context context) {
		if (!isStatAvailable(context))
			return 0;

		Object version = invokeStatApi(context, "getVersion");
		return version == null ? 0 : (Integer) version;
	}

	/**
	 * Instantiates the named class from the plugin class loader with its no-arg constructor; a
	 * null loader gives null.
	 */
	public static Object loadStatClass(Context context, String className) {
		return newInstanceOf(getPluginLoader(context), className);
	}

	/**
	 * Looks the method up by name and exact parameter types among public methods, including
	 * inherited ones. Every reflection or invocation error becomes a null result, so callers
	 * cannot tell a failure from a method that returns null.
	 */
	public static Object invokeMethod(Object instance, String method,
			Class<?>[] actualParam, Object[] param) {
		Object ret = null;
		if (instance != null)
			try {
				Method m = instance.getClass().getMethod(method, actualParam);
				log("StatPluginLoader- " + method + " -invoke- ", "invoked");
				ret = m.invoke(instance, param);
			} catch (Exception e) {
				logException(e);
			}
		return ret;
	}

	/**
	 * Creates a dex class loader over the file, with the app cache directory as its
	 * optimized-output directory and the app's loader as parent. The loader is kept only if both
	 * required stat classes resolve through it; otherwise the method returns null.
	 */
	private static ClassLoader loadPluginDex(Context context, String pluginPath) {
		if (!TextUtils.isEmpty(pluginPath) && new File(pluginPath).exists())
			try {
				ClassLoader loader = new DexClassLoader(pluginPath, context
						.getCacheDir().getAbsolutePath(), null,
						context.getClassLoader());
				if (isValidPlugin(loader))
					return loader;
			} catch (Exception e) {
				logException(e);
			}
		return null;
	}

	/**
	 * loadClass throws for a missing class instead of returning null, so the catch is what turns
	 * an incomplete plugin into false.
	 */
	private static boolean isValidPlugin(ClassLoader loader) {
		try {
			String packageName = "com.obretor";
			String classPrefix = packageName + ".stat.api.";
			return loader.loadClass(classPrefix + "StatInternalApi") != null
					&& loader.loadClass(classPrefix + "StatProvider") != null;
		} catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * The expected MD5 arrives Base64 encoded and is turned into a string by
	 * CommonUtils.bytesToString. It is then compared case-insensitively with the file's MD5 hex.
	 * Missing arguments or any read error count as a mismatch.
	 */
	private static boolean verifyPluginFile(String pluginPath,
			String pluginMd5Base64) {
		if (TextUtils.isEmpty(pluginPath) || TextUtils.isEmpty(pluginMd5Base64))
			return false;

		try {
			String md5 = CommonUtils.bytesToString(Base64.decode(
					pluginMd5Base64, Base64.DEFAULT));
			File file = new File(pluginPath);
			FileInputStream fin = new FileInputStream(file);
			String actualMd5 = PushHelper.md5Stream(fin);
			return md5 != null && md5.equalsIgnoreCase(actualMd5);
		} catch (Exception ignore) {
			// ignore
		}
		return false;
	}

	/**
	 * Cached across calls; a null result is not cached, so the whole selection in getPluginLoader
	 * reruns on the next call.
	 */
	private static ClassLoader pluginLoader = null;

	/**
	 * Picks the plugin source once per process. A downloaded plugin is used only if all four
	 * checks pass: its recorded version is at least 18200, its MD5 matches, it loads with both
	 * stat classes, and its own getVersion also reports at least 18200. Any failure clears the
	 * downloaded plugin's configuration and falls through to the bundled copy.
	 */
	private static synchronized ClassLoader getPluginLoader(Context context) {
		if (pluginLoader == null) {
			ClassLoader loader = null;

			if (PluginConfig.getPluginVersion(context) >= 18200) {
				String pluginPath = PluginConfig.getPluginPath(context);
				String md5 = PluginConfig.getPluginMd5(context);
				if (verifyPluginFile(pluginPath, md5))
					loader = loadPluginDex(context, pluginPath);
				if (loader != null)
					try {
						Object inst = loader.loadClass(
								"com.obretor.stat.api.StatInternalApi")
								.newInstance();
						// A null version makes the unboxing comparison below throw; the catch then
						// rejects the plugin the same way as a low version.
						Integer ver = (Integer) invokeMethod(inst,
								"getVersion",
								new Class<?>[] { Context.class },
								new Object[] { context });
						if (ver < 18200)
							loader = null;
					} catch (Exception e) {
						loader = null;
						logException(e);
					}
				if (loader == null)
					PluginConfig.clearPlugin(context);
			}

			// Fallback path: an existing stat_plugin.jar is reused only if its MD5 equals the
			// bundled asset's. Otherwise the asset is copied over it, and the path returned by
			// CommonUtils.copyAsset is loaded.
			if (loader == null) {
				File pluginFile = context.getFileStreamPath("stat_plugin.jar");
				String realPluginPath = pluginFile.exists()
						&& isPluginUpToDate(context, pluginFile) ? pluginFile
						.getAbsolutePath() : CommonUtils.copyAsset(context,
						"stat_plugin/stat_plugin.jar", pluginFile);
				loader = loadPluginDex(context, realPluginPath);
			}

			pluginLoader = loader;
		}
		return pluginLoader;
	}

	/**
	 * Any failure reading either stream returns false, which makes the caller recopy the asset.
	 */
	private static boolean isPluginUpToDate(Context context, File pluginFile) {
		try {
			FileInputStream fin = new FileInputStream(pluginFile);
			String file1Md5 = PushHelper.md5Stream(fin);
			String file2Md5 = PushHelper.md5Stream(context.getAssets().open(
					"stat_plugin/stat_plugin.jar"));
			return file2Md5 != null && file2Md5.equalsIgnoreCase(file1Md5);
		} catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * Encrypts the default-charset bytes of content with aesEncrypt, then Base64-encodes them
	 * without padding or line breaks. Empty input and every failure yield an empty string, never
	 * null.
	 */
	public static String encryptToBase64(byte[] seed, String content) {
		if (TextUtils.isEmpty(content))
			return "";

		try {
			byte[] bytes = PushHelper.aesEncrypt(seed,
					content.getBytes());
			if (bytes != null && bytes.length != 0) {
				bytes = Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
				if (bytes != null && bytes.length != 0)
					return new String(bytes, "UTF-8");
			}
		} catch (Exception e) {
			logException(e);
		}
		return "";
	}

	/**
	 * Reverse of encryptToBase64: decodes with the same flags, decrypts, and reads the plaintext
	 * as UTF-8. Empty input or any failure yields an empty string.
	 */
	public static String decryptFromBase64(byte[] seed, String base64) {
		if (TextUtils.isEmpty(base64))
			return "";

		try {
			byte[] bytes = Base64.decode(base64, Base64.NO_PADDING
					| Base64.NO_WRAP);
			if (bytes != null && bytes.length != 0) {
				bytes = PushHelper.aesDecrypt(seed, bytes);
				if (bytes != null && bytes.length != 0)
					return new String(bytes, "UTF-8");
			}
		} catch (Exception e) {
			logException(e);
		}
		return "";
	}

	/**
	 * Uses the provider's default AES transformation with the key from padKey. A null or empty
	 * seed or data returns null, and a cipher failure is written to the crash log and also returns
	 * null.
	 */
	@SuppressLint({ "GetInstance", "TrulyRandom" })
	public static byte[] aesEncrypt(byte[] seed, byte[] cleartext) {
		byte[] result = null;
		if (seed == null || cleartext == null) {
			return null;
		}
		if ((seed.length == 0) || (cleartext.length == 0)) {
			return null;
		}
		try {
			byte[] rawKey = padKey(seed);
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			result = cipher.doFinal(cleartext);
		} catch (Exception e) {
			logCrash(e);
		}
		return result;
	}

	/**
	 * Needs the same seed used to encrypt; an exception from doFinal is logged as a crash and
	 * returns null.
	 */
	@SuppressLint("GetInstance")
	public static byte[] aesDecrypt(byte[] seed, byte[] encrypted) {
		byte[] result = null;
		if (seed == null || encrypted == null) {
			return null;
		}
		if ((seed.length == 0) || (encrypted.length == 0)) {
			return null;
		}
		try {
			byte[] rawKey = padKey(seed);
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			result = cipher.doFinal(encrypted);
		} catch (Exception e) {
			logCrash(e);
		}
		return result;
	}

	/**
	 * Always yields a 16-byte AES-128 key: a 5-byte seed is followed by 11 zero bytes, and a
	 * 20-byte seed keeps only its first 16 bytes.
	 */
	private static byte[] padKey(byte[] seed) {
		byte[] padded = new byte[16];
		System.arraycopy(seed, 0, padded, 0, Math.min(seed.length, 16));
		return padded;
	}

	/**
	 * A zero token sends nothing. Otherwise the token travels as decimal text in the extra field,
	 * sent with the app context held by BadgeManager.
	 */
	public static void sendRegisterCommand(String target, long token) {
		if (token == 0)
			return;

		ResultMessage resultMessage = new ResultMessage();
		resultMessage.command = "register";
		resultMessage.target = target;
		resultMessage.extra = "" + token;
		PushHelper.sendResult(BadgeManager.getAppContext(), resultMessage);
	}

	/**
	 * Reports the failure with code 1 and a fixed error text to the target package.
	 */
	public static void sendNetworkUnavailable(Context context, String target,
			String command) {
		ResultMessage resultMessage = new ResultMessage();
		resultMessage.command = command;
		resultMessage.target = target;
		resultMessage.code = 1;
		resultMessage.error = "Network not available";
		PushHelper.sendResult(context, resultMessage);
	}

	public static void sendUnregisterError(Context context, String target,
			String command) {
		ResultMessage rm = new ResultMessage();
		rm.command = command;
		rm.target = target;
		rm.code = 4;
		rm.error = "Unregister error";
		PushHelper.sendResult(context, rm);
	}

	/**
	 * Broadcasts a result to the single target package, attaching error and extra only when they
	 * are non-null. A null target is recorded in the fatal-error log and nothing is sent.
	 */
	public static void sendResult(Context context, ResultMessage message) {
		log("ClientIntentUtil", "Target: " + message.target + " Command: "
				+ message.command + " code: " + message.code + " extra: "
				+ message.extra);
		if (null == message.target) {
			logFatalError("no target to send result!");
		} else {
			try {
				Intent intent = new Intent(
						"com.obretor.action.RESULT");
				intent.setPackage(message.target);
				intent.putExtra("com.obretor.COMMAND", message.command);
				intent.putExtra("com.obretor.CODE", message.code);
				if (message.error != null)
					intent.putExtra("com.obretor.ERROR", message.error);
				if (null != message.extra)
					intent.putExtra("com.obretor.ADDITION", message.extra);
				context.sendBroadcast(intent);
			} catch (Exception e) {
				logCrash(e);
			}
		}
	}

	/**
	 * Same delivery rules as sendResult: only the target package receives it, and null fields are
	 * left out of the intent.
	 */
	public static void sendMessage(Context context, BroadcastMessage message) {
		if (null == message.target)
			logFatalError("no target to send");
		else
			try {
				Intent intent = new Intent("com.obretor.action.MESSAGE");
				intent.setPackage(message.target);
				if (message.message != null)
					intent.putExtra("com.obretor.MESSAGE", message.message);
				if (message.addition != null)
					intent.putExtra("com.obretor.ADDITION",
							message.addition);
				context.sendBroadcast(intent);
			} catch (Exception e) {
				logCrash(e);
			}
	}

	/**
	 * Re-parses the stored push JSON and forwards msg.toJson() rather than the raw text, so the
	 * receiver gets the form PushConfig produces.
	 */
	public static void sendNotificationClick(Context context, String target,
			String pushJson) {
		if (null == target)
			logFatalError("no target to send");
		else
			try {
				Intent intent = new Intent(
						"com.obretor.action.notification.CLICK");
				PushConfig msg = new PushConfig();
				msg.parse(pushJson);
				intent.setPackage(target);
				intent.putExtra("com.obretor.MESSAGE", msg.toJson());
				context.sendBroadcast(intent);
			} catch (Exception e) {
				logCrash(e);
			}
	}

	/**
	 * On an IOException the input is returned uncompressed, so the result alone does not show
	 * whether compression happened.
	 */
	public static byte[] gzipCompress(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzipout = new GZIPOutputStream(bos);
			gzipout.write(data);
			gzipout.close();
			return bos.toByteArray();
		} catch (IOException e) {
			logException(e);
		}
		return data;
	}

	/**
	 * Reads in 256-byte chunks until read returns 0 or -1. Input that is not gzip makes the stream
	 * throw, and the original bytes come back unchanged.
	 */
	public static byte[] gzipDecompress(byte[] data) {
		try {
			GZIPInputStream gzipin = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int size;
			byte[] bytes = new byte[256];
			while ((size = gzipin.read(bytes)) > 0)
				bos.write(bytes, 0, size);
			return bos.toByteArray();
		} catch (IOException e) {
			logException(e);
		}
		return data;
	}

	/**
	 * An empty tag uses the id-only notify. With a tag, the tag and id together identify the
	 * notification, so the same id under two tags gives two notifications.
	 */
	public static void postNotification(Context context,
			Notification notification, String tag, int notifyId) {
		try {
			NotificationManager notifyMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (TextUtils.isEmpty(tag))
				notifyMgr.notify(notifyId, notification);
			else
				notifyMgr.notify(tag, notifyId, notification);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Builds a notification with the legacy field-based API. The small icon falls back to the app
	 * icon when the given resource is 0 or cannot be loaded, and the ticker falls back from ticker
	 * to title to content.
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildNotification(Context context,
			Bitmap largeIcon, int smallIconRid, String ticker, String title,
			String content, boolean autoCancel, int defaults, boolean ongoing,
			PendingIntent pendingIntent, boolean customUI) {

		Notification notif = new Notification();
		if (smallIconRid != 0 && hasDrawable(context, smallIconRid))
			notif.icon = smallIconRid;
		else
			notif.icon = context.getApplicationInfo().icon;

		if (!TextUtils.isEmpty(ticker))
			notif.tickerText = ticker;
		else if (!TextUtils.isEmpty(title))
			notif.tickerText = title;
		else
			notif.tickerText = content;
		notif.when = System.currentTimeMillis();
		notif.setLatestEventInfo(context, title == null ? "" : title,
				content == null ? "" : content, pendingIntent);
		if (autoCancel)
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
		if (ongoing)
			notif.flags |= Notification.FLAG_ONGOING_EVENT;
		notif.defaults = defaults;

		// With customUI, the host layout replaces the standard view set by setLatestEventInfo.
		// Each view is filled only if its id exists and the value is present, so a missing bitmap
		// leaves the layout's own icon.
		if (customUI) {
			String pkgName = context.getPackageName();
			int layoutResId = context.getResources().getIdentifier(
					"obretor_custom_notification", "layout", pkgName);
			notif.contentView = layoutResId == 0 ? null : new RemoteViews(
					pkgName, layoutResId);
			if (notif.contentView != null) {
				RemoteViews views = notif.contentView;
				long when = notif.when;

				int iconRid = context.getResources().getIdentifier(
						"obretor_custom_notif_icon", "id", pkgName);
				if (iconRid != 0 && largeIcon != null)
					views.setImageViewBitmap(iconRid, largeIcon);

				int titleRid = context.getResources().getIdentifier(
						"obretor_custom_notif_title", "id", pkgName);
				if (titleRid != 0 && !TextUtils.isEmpty(title))
					views.setTextViewText(titleRid, title);

				int contentRid = context.getResources().getIdentifier(
						"obretor_custom_notif_content", "id", pkgName);
				if (contentRid != 0 && !TextUtils.isEmpty(content))
					views.setTextViewText(contentRid, content);

				// Shows the post time as 24-hour hours and minutes, e.g. 14:05.
				int timeRid = context.getResources().getIdentifier(
						"obretor_custom_notif_time", "id", pkgName);
				if (timeRid != 0) {
					Time time = new Time();
					time.set(when);
					views.setTextViewText(timeRid, time.format("%H:%M"));
				}
			}
		}

		return notif;
	}

	/**
	 * A resource id of 0, or one that cannot be loaded, counts as absent.
	 */
	public static boolean hasDrawable(Context context, int drawableRid) {
		if (drawableRid != 0)
			try {
				return context.getResources().getDrawable(drawableRid) != null;
			} catch (Exception e) {
				logException(e);
			}
		return false;
	}

	/**
	 * Debug logging is switched on just by the presence of obretor/log_flag.txt on mounted
	 * external storage; the file's content is never read. Any error means disabled.
	 */
	public static synchronized boolean isLogEnabled() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				return new File(Environment.getExternalStorageDirectory(),
						"obretor/log_flag.txt").exists();
			return false;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Each line carries the process and thread ids because several processes of the app may append
	 * to the same file; synchronized orders writers only within one process.
	 */
	public static synchronized void log(String tag, String message) {
		String processId = "Process id: " + android.os.Process.myPid()
				+ " Thread id: " + Thread.currentThread().getId() + " ";
		if (isLogEnabled())
			appendLog("obretor/log.txt", tag, processId + message);
	}

	/**
	 * Stack traces go to the same log.txt and are gated by the same flag file.
	 */
	public static synchronized void logException(Exception e) {
		if (isLogEnabled())
			writeException(e, "obretor/log.txt");
	}

	/**
	 * Opens the external file in append mode and creates missing parent directories. It returns
	 * null on any failure, so callers skip writing.
	 */
	private static final FileOutputStream openLogStream(String name) {
		FileOutputStream out = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					name);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file, true);
		} catch (Throwable t) {
			t.getMessage();
		}
		return out;
	}

	/**
	 * Writes a timestamp line and then the stack trace. Unlike appendLog it does not check that
	 * storage is mounted; if the open fails, nothing is written.
	 */
	private static void writeException(Throwable e, String filename) {
		FileOutputStream out = openLogStream(filename);
		if (out != null) {
			PrintStream ps = new PrintStream(out);
			try {
				ps.write((currentTimeString() + "\n").getBytes());
				e.printStackTrace(ps);
				ps.close();
			} catch (Throwable t) {
				t.getMessage();
			}
		}
	}

	/**
	 * Written whenever storage is mounted, regardless of the debug flag; readFatalErrorLog reads
	 * back this same file.
	 */
	public static synchronized void logFatalError(String message) {
		appendLog("obretor/fatal_error.txt", "", message);
	}

	/**
	 * Not gated by the debug flag either; readCrashLog reads back this file.
	 */
	public static synchronized void logCrash(Throwable throwable) {
		writeException(throwable, "obretor/crash.txt");
	}

	/**
	 * Appends one line per call: timestamp, type, a tab, then the message, ended by CRLF. All
	 * errors are swallowed.
	 */
	private static final void appendLog(String filename, String logType,
			String message) {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				FileOutputStream out = openLogStream(filename);
				if (out != null) {
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(out));
					writer.write(currentTimeString() + " " + logType + " \t" + message
							+ "\r\n");
					writer.close();
				}
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	/**
	 * Calendar months are zero-based, hence the +1. The result is local time as year-MM-dd
	 * HH:mm:ss.SSS.
	 */
	private static String currentTimeString() {
		Calendar now = Calendar.getInstance();
		return String.format(Locale.getDefault(),
				"%d-%02d-%02d %02d:%02d:%02d.%03d", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				now.get(Calendar.SECOND), now.get(Calendar.MILLISECOND));
	}

	/**
	 * Reads in 8 KiB chunks and stops once at least 64 Ki characters have collected, so the result
	 * can exceed that by less than one chunk. A missing file or any error returns null.
	 */
	private static String readExternalFile(String filename) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					filename);
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				StringBuilder b = new StringBuilder();
				int bufferSize = 8 * 1024;
				char[] buffer = new char[bufferSize];
				int len;
				do {
					len = reader.read(buffer);
					if (len > 0)
						b.append(buffer, 0, len);
				} while (len > 0 && b.length() < 64 * 1024);
				reader.close();
				return b.toString();
			}
		} catch (Throwable t) {
			// ignore
		}
		return null;
	}

	/**
	 * A missing file is not an error; delete simply returns false.
	 */
	private static void deleteExternalFile(String filename) {
		try {
			new File(Environment.getExternalStorageDirectory(), filename)
					.delete();
		} catch (Throwable t) {
			t.getMessage();
		}
	}

	public static synchronized String readFatalErrorLog() {
		return readExternalFile("obretor/fatal_error.txt");
	}

	public static synchronized String readCrashLog() {
		return readExternalFile("obretor/crash.txt");
	}

	public static synchronized void deleteFatalErrorLog() {
		deleteExternalFile("obretor/fatal_error.txt");
	}

	public static synchronized void deleteCrashLog() {
		deleteExternalFile("obretor/crash.txt");
	}

	/**
	 * Needs a public no-arg constructor; any failure, including a null loader, yields null.
	 */
	public static Object newInstanceOf(ClassLoader loader, String className) {
		try {
			if (loader != null) {
				Class<?> clazz = loader.loadClass(className);
				if (clazz != null)
					return clazz.newInstance();
			}
		} catch (Exception e) {
			logException(e);
		}
		return null;
	}

	/**
	 * Hashes the default-charset bytes of the string; returns null if the digest fails.
	 */
	public static byte[] md5Bytes(String message) {
		return md5Digest(message.getBytes());
	}

	/**
	 * The hex comes from BigInteger, so leading zero digits are dropped and the result can be
	 * shorter than 32 characters.
	 */
	public static String md5String(String message) {
		try {
			return new BigInteger(1, md5Digest(message.getBytes())).toString(16);
		} catch (Exception e) {
			logException(e);
		}
		return "";
	}

	public static String md5Hex(byte[] message) {
		try {
			return new BigInteger(1, md5Digest(message)).toString(16);
		} catch (Exception e) {
			logException(e);
		}
		return "";
	}

	/**
	 * Shared by the byte and hex helpers. A null result makes the BigInteger constructors throw,
	 * so the hex helpers return an empty string.
	 */
	private static byte[] md5Digest(byte[] message) {
		byte[] bytes = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(message);
			bytes = digester.digest();
		} catch (Exception e) {
			logException(e);
		}
		return bytes;
	}

	/**
	 * Digest of a fixed string, so every call returns the same 16 bytes.
	 */
	public static byte[] getPluginMd5() {
		return md5Digest("com.obretor.push.plugin".getBytes());
	}

	/**
	 * Reading through the DigestInputStream feeds every byte into the digest, so the loop only
	 * drains the stream. The hex is formatted as in md5String, and any error returns null.
	 */
	public static String md5Stream(InputStream inputStream) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			DigestInputStream digestInputStream = new DigestInputStream(inputStream,
					messageDigest);

			byte[] buffer = new byte[8192];
			while (true) {
				int read = digestInputStream.read(buffer, 0, buffer.length);
				if (read == -1)
					break;
			}
			digestInputStream.close();
			return new BigInteger(1, messageDigest.digest()).toString(16);
		} catch (Exception e) {
			logException(e);
		}
		return null;
	}

	/**
	 * Copies up to maxCount items starting at start; with 120 items, start 100 and maxCount 50,
	 * end is 120 and 20 items are copied.
	 */
	private static JSONArray sliceJsonArray(JSONArray all, int start, int maxCount) {
		JSONArray sliced = new JSONArray();
		int end = Math.min(start + maxCount, all.length());
		for (int j = 0; j < end - start; j++)
			sliced.put(all.opt(start + j));

		return sliced;
	}

	/**
	 * Splits the campaign's wl array into campaigns of at most 50 entries and hands each piece to
	 * the sink in order. Each piece keeps the version and end time, but its startTime is offset by
	 * its index plus one. For example, 120 entries give pieces of 50, 50 and 20 with start times
	 * startTime+1 to startTime+3. A missing or empty list emits nothing.
	 */
	public static void splitWhiteList(CampaignConfig campaign, MessageSink sink) {
		JSONArray bigWhiteList;
		try {
			bigWhiteList = campaign.extras.optJSONArray("wl");
			if (bigWhiteList == null || bigWhiteList.length() == 0)
				return;
		} catch (Exception e) {
			logException(e);
			return;
		}

		int maxWlCount = 50; // max white list size in per campaign
		// Ceiling division: 120 entries give (120 + 49) / 50 = 3 pieces.
		int splitCount = (bigWhiteList.length() + maxWlCount - 1)
				/ maxWlCount;
		for (int i = 0; i < splitCount; i++) {
			CampaignConfig middleCampaign = new CampaignConfig();
			middleCampaign.version = campaign.version;
			middleCampaign.startTime = campaign.startTime + i + 1;
			middleCampaign.endTime = campaign.endTime;

			middleCampaign.extras = new JSONObject();
			try {
				JSONArray middleWhiteList = sliceJsonArray(bigWhiteList,
						i * maxWlCount, maxWlCount);
				middleCampaign.extras.putOpt("wl", middleWhiteList);
			} catch (Exception e) {
				logException(e);
			}
			sink.accept(middleCampaign);
		}
		// The original extras are dropped only after at least one piece has been emitted, since an
		// empty list returned earlier.
		campaign.extras = null;
	}
}
