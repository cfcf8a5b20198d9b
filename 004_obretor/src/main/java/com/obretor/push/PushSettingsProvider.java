/*
 * Reuses PushDataProvider's segment check and pass-through with "push_settings" and the store's
 * settings table.
 */
package com.obretor.push;

/**
 * Serves URIs whose last segment is "push_settings": each app's PushSettings, one row per
 * appPackage, its fields as columns. Other URIs get null or 0.
 */
public class PushSettingsProvider extends PushDataProvider {

    public PushSettingsProvider() {
        super("push_settings", MessageStore.TABLE_SETTINGS);
    }
}
