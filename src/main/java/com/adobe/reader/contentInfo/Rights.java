package com.adobe.reader.contentInfo;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * The rights of a record, read once from the SDK's rights handle.
 */
class Rights {
    static class Permission {
        /**
         * End of the permission in ms since the epoch; 0 = none.
         */
        long mExpiration;
    }

    private final Permission mDisplayPermission = new Permission();

    Rights(long handle) {
        mDisplayPermission.mExpiration = RMSDK_API.rights_getDisplayExpiration(handle);
    }

    Permission getDisplayPermission() {
        return mDisplayPermission;
    }
}
