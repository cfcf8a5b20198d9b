/*
 * Robolectric test that builds a baseactivity through its whole setup and then checks three
 * things: its base context is the application itself, its layout inflater has a Factory2, and its
 * activity and service starts reach the shadow recorders.
 */
package com.norlania.mozart.mobile.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest implements ServiceConnection {
    /**
     * The test class is itself the ServiceConnection passed to bindService, so the bound
     * connection can be checked by identity; both callbacks are left empty.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {}
    public void onServiceDisconnected(ComponentName name) {}

    @Test
    public void opensAndRoutesStartsThroughMozart() {
        baseactivity activity = Robolectric.buildActivity(baseactivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, activity.getBaseContext());
        assertNotNull(activity.getLayoutInflater().getFactory2());

        // One empty intent serves all three start overloads; only the request codes 1, 2 and 3
        // tell the recorded starts apart.
        Intent open = new Intent();
        activity.startActivityForResult(open, 1);
        activity.startActivityForResult(open, 2, null);
        activity.startActivityFromFragment(new Fragment(), open, 3, null);
        // The loop expects the most recent start first, so the codes come back as 3, 2, 1.
        for (int code = 3; code > 0; code--)
            assertEquals(code, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Intent service = new Intent(app, Service.class);
        activity.startService(service);
        assertSame(service, shadowOf(app).getNextStartedService());
        activity.bindService(service, this, 0);
        // get(0) holds because this is the only connection bound in the test.
        assertSame(this, shadowOf(app).getBoundServiceConnections().get(0));
    }
}
