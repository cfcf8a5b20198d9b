package com.norlania.mozart.mobile.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void opensAndRoutesStartsThroughMozart() {
        baseactivity activity = Robolectric.buildActivity(baseactivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, activity.getBaseContext());
        assertNotNull(activity.getLayoutInflater().getFactory2());

        Intent open = new Intent("test.OPEN");
        activity.startActivityForResult(open, 1);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.startActivityForResult(open, 2, null);
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.startActivityFromFragment(new Fragment(), open, 3, null);
        assertSame(open, shadowOf(activity).getNextStartedActivity());

        Intent service = new Intent().setComponent(new ComponentName(app, "test.Service"));
        activity.startService(service);
        assertEquals(service, shadowOf(app).getNextStartedService());
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { }
            public void onServiceDisconnected(ComponentName name) { }
        };
        assertTrue(activity.bindService(service, conn, 0));
        assertEquals(conn, shadowOf(app).getBoundServiceConnections().get(0));
    }
}
