/*
 * Robolectric tests of PushProviderImpl's content URIs. push_data is backed by MessageStore,
 * push_settings is a full read-write table, host is a read-only view of BadgeManager's host
 * records, and any other segment is refused. Each test calls init with the application before
 * onCreate. Messages are seeded directly through MessageStore.saveMessage, so provider queries
 * show that both paths reach the same store.
 */
package com.obretor.push;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.PushData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushProviderTest {

    private static final String BASE = "content://com.obretor.push.provider/";

    private final PushProviderImpl provider = new PushProviderImpl();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        provider.init(context);
        assertTrue(provider.onCreate());
    }

    private static void save(int id, String hostKey) {
        PushData data = new PushData();
        // hk becomes hostKey, and pl is an empty JSON object.
        data.decode("{\"id\":" + id + ",\"pl\":\"{}\",\"hk\":\"" + hostKey + "\"}");
        MessageStore.getInstance().saveMessage(data);
    }

    private Cursor query(String segment, String selection, String... args) {
        return provider.query(Uri.parse(BASE + segment), null, selection, args, null);
    }

    @Test
    public void pushDataIsQueriedInsertedAndDeleted() {
        save(1, "a");
        save(2, "b");
        Uri uri = Uri.parse(BASE + "push_data");
        assertEquals("vnd.android.cursor.dir/push_data", provider.getType(uri));
        ContentValues values = new ContentValues();
        values.put("id", 3);
        values.put("hostKey", "a");
        values.put("payload", "{\"id\":3}");
        assertNotNull(provider.insert(uri, values));
        // The provider insert counts together with the two directly saved messages, giving 3.
        assertEquals(3, query("push_data", null).getCount());
        Cursor c = query("push_data", "hostKey=?", "a");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        PushData stored = new PushData();
        // The payload column holds a full PushData encoding that decodes back with its hostKey;
        // the first row for "a" is the one with id 1.
        stored.decode(c.getString(c.getColumnIndexOrThrow("payload")));
        assertEquals(1, stored.getId());
        assertEquals("a", stored.hostKey);
        // delete returns the number of rows removed, here only id 3.
        assertEquals(1, provider.delete(uri, "id=?", new String[] { "3" }));
        assertEquals(1, query("push_data", "hostKey=?", "a").getCount());
    }

    @Test
    public void pushSettingsAreInsertedQueriedUpdatedAndDeleted() {
        Uri uri = Uri.parse(BASE + "push_settings");
        ContentValues values = new ContentValues();
        values.put("appPackage", "com.app");
        values.put("adType", 2);
        values.put("channel", "ch");
        values.put("tags", "[1,2]");
        values.put("maxBytes", 4096L);
        assertNotNull(provider.insert(uri, values));
        Cursor c = query("push_settings", "appPackage=?", "com.app");
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("adType")));
        assertEquals("ch", c.getString(c.getColumnIndexOrThrow("channel")));
        assertEquals("[1,2]", c.getString(c.getColumnIndexOrThrow("tags")));
        assertEquals(4096L, c.getLong(c.getColumnIndexOrThrow("maxBytes")));
        ContentValues change = new ContentValues();
        change.put("waitTime", 30);
        // update touches only the supplied column; channel keeps "ch" afterwards.
        assertEquals(1, provider.update(uri, change, "appPackage=?", new String[] { "com.app" }));
        c = query("push_settings", "appPackage=?", "com.app");
        c.moveToFirst();
        assertEquals(30, c.getInt(c.getColumnIndexOrThrow("waitTime")));
        assertEquals("ch", c.getString(c.getColumnIndexOrThrow("channel")));
        assertEquals(1, provider.delete(uri, "appPackage=?", new String[] { "com.app" }));
        assertEquals(0, query("push_settings", null).getCount());
    }

    @Test
    public void hostRecordsAreQueriedAndReadOnly() {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        BadgeManager.addHost("com.other", 5);
        Cursor c = query("host", null);
        // Two records are expected: the app's own package, marked isCurrent 1, and com.other,
        // marked 0.
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            String pkg = c.getString(c.getColumnIndexOrThrow("packageName"));
            assertTrue(pkg.equals(own) || pkg.equals("com.other"));
            assertEquals(pkg.equals(own) ? 1 : 0, c.getInt(c.getColumnIndexOrThrow("isCurrent")));
            // Each row's hostKey is the md5String of its package name.
            assertEquals(PushHelper.md5String(pkg), c.getString(c.getColumnIndexOrThrow("hostKey")));
            if (!pkg.equals(own))
                assertEquals(5, c.getInt(c.getColumnIndexOrThrow("priority")));
        }
        Uri uri = Uri.parse(BASE + "host");
        // Writes to host are ignored: insert returns null, and delete and update return 0.
        assertNull(provider.insert(uri, new ContentValues()));
        assertEquals(0, provider.delete(uri, null, null));
        assertEquals(0, provider.update(uri, new ContentValues(), null, null));
    }

    @Test
    public void unservedUriGetsNullOrZero() {
        save(1, "a");
        Uri uri = Uri.parse(BASE + "other");
        // An unknown segment gets null from query and getType, and 0 from update and delete; the
        // push_data row stays.
        assertNull(provider.query(uri, null, null, null, null));
        assertNull(provider.getType(uri));
        ContentValues values = new ContentValues();
        values.put("id", 2);
        assertNull(provider.insert(uri, values));
        assertEquals(0, provider.update(uri, values, null, null));
        assertEquals(0, provider.delete(uri, null, null));
        assertEquals(1, query("push_data", null).getCount());
    }

    @Test
    public void removeMessagesRemovesOnlyThatApps() {
        save(1, "a");
        save(2, "b");
        save(3, "a");
        // removeMessages returns how many messages it removed, and only those with the given
        // hostKey.
        assertEquals(2, MessageStore.getInstance().removeMessages("a"));
        Cursor c = query("push_data", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("b", c.getString(c.getColumnIndexOrThrow("hostKey")));
    }
}
