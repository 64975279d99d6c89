package com.adobe.reader;

import android.content.SharedPreferences;

/**
 * The app's own settings, kept in the application's SharedPreferences: sync switches, the last
 * sync time of each user and whether the user skipped the activation screen.
 */
public class AppStates {
    private static final String PREFS_NAME = "AppStates";
    private static final String KEY_SYNC = "isSync";
    private static final String KEY_AUTO_DOWNLOAD = "isAutoDownloadEnabled";
    private static final String KEY_LAST_SYNC_TIME = "lastSyncTime.";
    private static final String KEY_SKIPPED_ACTIVATION = "hasSkippedActivation";

    private static final AppStates sAppStates = new AppStates();

    private AppStates() {
    }

    public static AppStates sharedAppStates() {
        return sAppStates;
    }

    private SharedPreferences prefs() {
        return ReaderApp.getAppContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Sync is on unless turned off.
     */
    public boolean getIsSync() {
        return prefs().getBoolean(KEY_SYNC, true);
    }

    public boolean getIsAutoDownloadEnabled() {
        return prefs().getBoolean(KEY_AUTO_DOWNLOAD, true);
    }

    /**
     * The UTC time of the user's last successful sync, null before the first.
     */
    public String getLastSyncTime(String user) {
        return prefs().getString(KEY_LAST_SYNC_TIME + user, null);
    }

    public void setLastSyncTime(String user, String time) {
        prefs().edit().putString(KEY_LAST_SYNC_TIME + user, time).apply();
    }

    public boolean getHasSkippedActivation() {
        return prefs().getBoolean(KEY_SKIPPED_ACTIVATION, false);
    }

    public void setHasSkippedActivation(boolean skipped) {
        prefs().edit().putBoolean(KEY_SKIPPED_ACTIVATION, skipped).apply();
    }
}
