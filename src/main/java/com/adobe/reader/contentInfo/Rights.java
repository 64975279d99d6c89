package com.adobe.reader.contentInfo;

class Rights {
    static class Permission {
        long mExpiration;
    }

    Rights(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    Permission getDisplayPermission() {
        throw new UnsupportedOperationException("TODO");
    }
}
