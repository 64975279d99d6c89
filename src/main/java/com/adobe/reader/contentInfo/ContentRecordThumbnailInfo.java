package com.adobe.reader.contentInfo;

import android.graphics.Bitmap;

class ContentRecordThumbnailInfo {
    ContentRecordThumbnailInfo(ContentRecord record) {
    }

    boolean isThumbnailNew() {
        throw new UnsupportedOperationException("TODO");
    }

    void load(String url) {
        throw new UnsupportedOperationException("TODO");
    }

    void initializeThumbnail() {
        throw new UnsupportedOperationException("TODO");
    }

    Bitmap getThumbnail() {
        throw new UnsupportedOperationException("TODO");
    }

    void setThumbnail(Bitmap thumbnail) {
        throw new UnsupportedOperationException("TODO");
    }

    void removeThumbnailFile() {
        throw new UnsupportedOperationException("TODO");
    }
}
