/*
 * Binds clients to an UpdaterServiceStub whose calls set, test and clear one package name.
 * isUpdateRunning is true from startUpdate until stopUpdate.
 */
package org.example.pushapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obretor.push.updater.UpdaterServiceStub;

/**
 * The app's updater: remembers which package it updates until it is stopped.
 */
public class UpdaterService extends Service {

    /**
     * volatile because binder calls can arrive on threads other than the one that set the value;
     * null means no update.
     */
    private volatile String updating;

    private final UpdaterServiceStub binder = new UpdaterServiceStub() {
        @Override
        public void startUpdate(String packageName) {
            updating = packageName;
        }

        @Override
        public boolean isUpdateRunning() {
            return updating != null;
        }

        @Override
        public void stopUpdate() {
            updating = null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
