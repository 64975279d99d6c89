package com.adobe.reader;

public class AppStates {
    public static AppStates sharedAppStates() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean getIsSync() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean getIsAutoDownloadEnabled() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getLastSyncTime(String user) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setLastSyncTime(String user, String time) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean getHasSkippedActivation() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setHasSkippedActivation(boolean skipped) {
        throw new UnsupportedOperationException("TODO");
    }
}
