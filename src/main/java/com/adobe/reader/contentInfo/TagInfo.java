package com.adobe.reader.contentInfo;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * A tag of a record, such as "adept::purchased".
 */
class TagInfo {
    private final String mId;

    TagInfo(long handle) {
        mId = RMSDK_API.tag_getId(handle);
    }

    String tagId() {
        return mId;
    }
}
